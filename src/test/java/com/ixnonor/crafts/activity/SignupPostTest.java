/*
 * Sends the signup form to the content server. The first test posts for real and finds the form
 * the server recorded by its unique email. The second inserts an Ion loader that fails every
 * request to the backend host, then checks that the form stays open and a toast reports the
 * failure. Both start MainActivity first so the signup intent comes from it. The loader is removed
 * in finally because the default Ion instance is shared by later tests.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.CheckBox;

import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Loader;
import com.koushikdutta.ion.loader.SimpleLoader;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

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
        // nanoTime makes the email unique per run, so the search among the server's received forms
        // finds this submission and not an earlier one.
        String email = "cook" + System.nanoTime() + "@mail.example";
        signup.userNameInput.setText("Vegan desserts");
        signup.emailInput.setText(email);
        ((CheckBox) signup.findViewById(R.id.checkbox_verify)).setChecked(true);
        signup.signupButton.performClick();

        String path = "backend.example/otherapps/videoFeeds/makeup_json.php";
        Map<String, String> sent = null;
        // Polls up to 200 rounds, asking the server each round, until the form with this email has
        // arrived and the activity is finishing; the POST and its answer complete asynchronously.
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
        // With the verify box checked, the form must carry newsletter as the string "1".
        assertEquals("1", sent.get("newsletter"));
        assertEquals(signup.getPackageName(), sent.get("appname"));
        // the answer closes the form and turns the button back on
        assertTrue(signup.isFinishing());
        assertTrue(signup.signupButton.isEnabled());
    }

    @Test
    public void aSignupThatCannotReachTheServerKeepsTheFormAndSaysSo() throws Exception {
        MainActivity main = MainScreenTest.start(null);
        // the network is down for the backend
        Loader down = new SimpleLoader() {
            @Override
            public Future<DataEmitter> load(Ion ion, AsyncHttpRequest request, FutureCallback<Loader.LoaderEmitter> callback) {
                // Returning null declines the request, so Ion passes requests for other hosts on
                // to its remaining loaders.
                if (!"backend.example".equals(request.getUri().getHost())) return null;
                // Reports the failure through the callback immediately and returns a future that
                // never completes as the request's handle.
                callback.onCompleted(new IOException("network is unreachable"), null);
                return new SimpleFuture<>();
            }
        };
        // insertLoader places this loader ahead of the ones already configured, so it sees backend
        // requests first.
        Ion.getDefault(main).configure().insertLoader(down);
        try {
            SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, new Intent(main, SignupActivity.class)).setup().get();
            signup.userNameInput.setText("Vegan desserts");
            signup.emailInput.setText("cook@mail.example");
            signup.signupButton.performClick();
            // The loop ends once the failed request re-enables the button; the extra idle
            // afterwards lets the toast be posted.
            for (int i = 0; i < 200 && !signup.signupButton.isEnabled(); i++) {
                Thread.sleep(25);
                AppStart.idle(50);
            }
            AppStart.idle(200);
            assertTrue(signup.signupButton.isEnabled());
            assertFalse(signup.isFinishing());
            assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
            // The typed email must survive the failure, so the user can retry without retyping it.
            assertEquals("cook@mail.example", signup.emailInput.getText().toString());
        } finally {
            Ion.getDefault(main).configure().getLoaders().remove(down);
        }
    }
}
