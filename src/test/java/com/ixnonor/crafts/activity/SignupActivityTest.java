/*
 * Checks SignupActivity's validation by filling the name and email fields and pressing signup. An
 * invalid field gets its own error while the button stays enabled and the activity stays open. A
 * valid pair disables the button and keeps the name in categoryRequest.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    SignupActivity activity;

    @Before
    public void setUp() {
        // A fresh resumed activity for each test, so errors and button state never carry over from
        // one test to the next.
        activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
    }

    /**
     * Both fields are set before the click, since the click runs the validation on whatever the
     * fields hold.
     */
    private void fill(String userName, String email) {
        activity.userNameInput.setText(userName);
        activity.emailInput.setText(email);
        activity.signupButton.performClick();
    }

    @Test
    public void emptyUserNameShowsItsErrorAndKeepsTheForm() {
        // A name of only spaces counts as empty, while the valid email beside it gets no error.
        fill("   ", "ann@example.com");
        assertEquals("Cannot be empty", activity.userNameInput.getError().toString());
        assertNull(activity.emailInput.getError());
        assertTrue(activity.signupButton.isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void malformedEmailShowsItsErrorAndKeepsTheForm() {
        fill("ann", "ann@");
        assertNotNull(activity.emailInput.getError());
        assertNull(activity.userNameInput.getError());
        assertTrue(activity.signupButton.isEnabled());
        assertFalse(activity.isFinishing());

        // surrounding spaces are not trimmed off the email
        fill("ann", " ann@example.com");
        // Only a leading space differs from a valid address, yet the email is rejected.
        assertNotNull(activity.emailInput.getError());
    }

    @Test
    public void validFormDisablesTheButtonWhileTheRequestRuns() {
        fill("ann", "ann@example.com");
        assertNull(activity.emailInput.getError());
        assertNull(activity.userNameInput.getError());
        // The disabled button shows the request is under way.
        assertEquals("ann", activity.categoryRequest);
        assertFalse(activity.signupButton.isEnabled());
    }
}
