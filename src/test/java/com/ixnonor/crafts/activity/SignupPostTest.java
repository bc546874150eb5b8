package com.ixnonor.crafts.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.CheckBox;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import healthy.recipes.mealplans.R;
import host.AppStart;

/** The signup form's POST, as the content server received it. */
@RunWith(RobolectricTestRunner.class)
public class SignupPostTest {

    @Test
    public void signupPostReachesTheServerWithTheFieldsSent() throws Exception {
        MainActivity main = MainScreenTest.start(null);
        // as the settings' "request a new category" row opens it
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, new Intent(main, SignupActivity.class)).setup().get();
        String email = "cook" + System.nanoTime() + "@mail.example";
        signup.userNameInput.setText("Vegan desserts");
        signup.emailInput.setText(email);
        ((CheckBox) signup.findViewById(R.id.checkbox_verify)).setChecked(true);
        signup.signupButton.performClick();

        String path = "backend.example/otherapps/videoFeeds/makeup_json.php";
        Map<String, String> sent = null;
        for (int i = 0; i < 200 && (sent == null || !signup.isFinishing()); i++) {
            Thread.sleep(25);
            AppStart.idle(50);
            for (Map<String, String> form : ContentServer.start().receivedForms(path)) {
                if (email.equals(form.get("email"))) sent = form;
            }
        }
        assertNotNull(sent);
        assertEquals("signup", sent.get("action"));
        assertEquals("Vegan desserts", sent.get("categoryRequest"));
        assertEquals("1", sent.get("newsletter"));
        assertEquals(signup.getPackageName(), sent.get("appname"));
        // the answer closes the form and turns the button back on
        assertTrue(signup.isFinishing());
        assertTrue(signup.signupButton.isEnabled());
    }
}
