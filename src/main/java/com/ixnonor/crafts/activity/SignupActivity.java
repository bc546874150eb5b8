/*
 * Shows a sign-up form, checks the email and user name, then posts a subset of the typed values as
 * a form request and closes the screen once the server responds. A tap on the button calls
 * attemptSignup, which first runs validateInputs; a failed check goes to onSignupFailed, which
 * shows a toast and re-enables the button. On success the button is disabled while the
 * asynchronous request runs, and its callback either takes the same failure path or re-enables the
 * button and finishes the activity.
 */
package com.ixnonor.crafts.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import healthy.recipes.mealplans.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignupActivity extends AppCompatActivity {

    EditText userNameInput;
    EditText firstNameInput;
    EditText lastNameInput;
    EditText addressInput;
    EditText emailInput;
    EditText mobileInput;
    EditText passwordInput;
    EditText confirmPasswordInput;
    Button signupButton;
    TextView loginLink;
    /**
     * Set on each attempt that passes validation: categoryRequest holds the trimmed user name, and
     * fullName joins first and last name with one space, so "Ada" and "Lee" give "Ada Lee" (an
     * empty last name leaves a trailing space).
     */
    String categoryRequest;
    String fullName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the activity is created in portrait from the start.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        userNameInput = (EditText) findViewById(R.id.user_name);
        firstNameInput = (EditText) findViewById(R.id.input_name);
        lastNameInput = (EditText) findViewById(R.id.input_second_name);
        addressInput = (EditText) findViewById(R.id.input_address);
        emailInput = (EditText) findViewById(R.id.input_email);
        mobileInput = (EditText) findViewById(R.id.input_mobile);
        passwordInput = (EditText) findViewById(R.id.input_password);
        confirmPasswordInput = (EditText) findViewById(R.id.input_reEnterPassword);

        signupButton = (Button) findViewById(R.id.btn_signup);
        loginLink = (TextView) findViewById(R.id.link_login);

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSignup();
            }
        });

    }

    /**
     * Shared by the validation and network failure paths; re-enabling the button lets the user
     * retry after attemptSignup disabled it.
     */
    public void onSignupFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();

        signupButton.setEnabled(true);
    }

    public void attemptSignup() {
        if (!validateInputs()) {
            onSignupFailed();
            return;
        }

        // Disabled so further taps cannot send a second request while this one is in flight; both
        // outcomes of the callback turn it back on.
        signupButton.setEnabled(false);

        String name = firstNameInput.getText().toString().trim();
        String secondName = lastNameInput.getText().toString().trim();
        String userName = userNameInput.getText().toString().trim();
        String address = addressInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String mobile = mobileInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String reEnterPassword = confirmPasswordInput.getText().toString().trim();


        categoryRequest=userName;
        fullName=name+" "+secondName;

        // Each key maps to a one-element list as Ion's form body expects; only the action, email,
        // user name (sent as categoryRequest), newsletter flag and package name go to the server.
        Map<String, List<String>> map = new HashMap<>();
        map.put("action", Arrays.asList("signup"));
        map.put("email", Arrays.asList(email));
        map.put("categoryRequest", Arrays.asList(userName));

        CheckBox checkBox= (CheckBox) findViewById(R.id.checkbox_verify);
        // The newsletter flag is always sent, as "1" when the box is ticked and "0" otherwise.
        if(checkBox.isChecked()) {
            map.put("newsletter", Arrays.asList("1"));
        }else{
            map.put("newsletter", Arrays.asList("0"));
        }
        map.put("appname", Arrays.asList(getPackageName()));

        Ion.with(getApplicationContext())
                .load("POST","https://backend.example/otherapps/videoFeeds/makeup_json.php")
                .setHeader("bolton",getString(R.string.colour))
                .setBodyParameters(map)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // A failed request keeps the screen and what was typed, says so and
                        // re-enables the button.
                        if (e != null) {
                            onSignupFailed();
                            return;
                        }
                        // Each step has its own try so a failure in one does not skip the other.
                        try {
                            signupButton.setEnabled(true);
                        }catch (Exception ke){
                            ke.printStackTrace();
                        }

                        try{

                            finish();
                        }catch (Exception ke){
                            ke.printStackTrace();
                        }

                    }
                });



    }


    /**
     * Checks only the email and user name, and checks both instead of stopping at the first error
     * so that every bad field is flagged at once; a passing field has its error cleared so an
     * earlier message disappears. Example: an empty email and user name "bob" mark the email
     * field, clear the user name error and return false.
     */
    public boolean validateInputs() {
        boolean valid = true;

        // Only the user name is trimmed, so "   " counts as empty; the email is matched untrimmed,
        // so a trailing space makes it fail the pattern.
        String userName = userNameInput.getText().toString().trim();
        String name = firstNameInput.getText().toString();
        String secondName = lastNameInput.getText().toString();
        String address = addressInput.getText().toString();
        String email = emailInput.getText().toString();
        String mobile = mobileInput.getText().toString();
        String password = passwordInput.getText().toString();
        String reEnterPassword = confirmPasswordInput.getText().toString();

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError("enter a valid email address");
            valid = false;
        } else {
            emailInput.setError(null);
        }



        if (userName.isEmpty()) {
            userNameInput.setError("Cannot be empty");
            valid = false;
        } else {
            userNameInput.setError(null);
        }

        return valid;
    }
}
