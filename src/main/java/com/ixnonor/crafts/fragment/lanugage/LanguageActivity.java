/*
 * Builds a language list from a JSON string kept in shared preferences and marks the stored code
 * with a check. When a row is tapped, it saves that code and restarts the app task from
 * SplashScreen. readLanguages fills the parallel codes and names lists before the adapter is
 * created. The adapter and the click listener both look up codes by row position, so the two lists
 * must keep the same length and order. chooseLanguage relies on prefs, which onCreate sets.
 */
package com.ixnonor.crafts.fragment.lanugage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.activity.SplashScreen;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import healthy.recipes.mealplans.R;

/**
 * Lists the app's languages (stored as JSON under "appLanguages") and switches the app to the one
 * chosen: it is stored under "languageset" and the app restarts from the splash screen in it.
 */
public class LanguageActivity extends AppCompatActivity {
    /**
     * Parallel lists: names.get(i) is the label shown for codes.get(i), and readLanguages always
     * adds to both together.
     */
    final ArrayList<String> codes = new ArrayList<>();
    final ArrayList<String> names = new ArrayList<>();
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Must run before the adapter is built. A missing key gives "", which readLanguages treats
        // as having no languages, so the empty view stays visible.
        readLanguages(prefs.getString("appLanguages", ""));

        TextView empty = findViewById(R.id.languageEmpty);
        ListView list = findViewById(R.id.languageList);
        // Read once here, and every row compares against this value. It is "en" until a language
        // has been chosen.
        String current = prefs.getString("languageset", "en");
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_language, R.id.languageName, names) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Both branches are set because convertView is reused and may still hold an
                // earlier row's check. INVISIBLE keeps the check's space so the row text stays
                // aligned.
                view.findViewById(R.id.languageCheck).setVisibility(codes.get(position).equals(current) ? View.VISIBLE : View.INVISIBLE);
                return view;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> chooseLanguage(codes.get(position)));
        // The empty-state text shows when the JSON was missing or malformed, or held no entry with
        // a usable code.
        empty.setVisibility(codes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Reads {"languages":[...]}; an entry is a language code or an object with "code" and "name". */
    void readLanguages(String json) {
        try {
            if (json.equals("")) {
                return;
            }
            // For example, {"languages":["de",{"code":"fr","name":"Français"}]} gives codes [de,
            // fr] and names [Deutsch, Français].
            JSONArray languages = new JSONObject(json).getJSONArray("languages");
            for (int i = 0; i < languages.length(); i++) {
                Object entry = languages.get(i);
                String code;
                String name;
                if (entry instanceof JSONObject) {
                    code = ((JSONObject) entry).optString("code", "");
                    name = ((JSONObject) entry).optString("name", "");
                } else {
                    // A non-object entry becomes the code as text; a number 5 gives the code "5".
                    code = String.valueOf(entry);
                    name = "";
                }
                // Entries without a code are skipped, so no blank row appears and the lists stay
                // aligned.
                if (code.equals("")) {
                    continue;
                }
                if (name.equals("")) {
                    // A missing name is filled with the language's name in that same language, so
                    // new Locale("de") yields "Deutsch".
                    Locale locale = new Locale(code);
                    name = locale.getDisplayLanguage(locale);
                }
                codes.add(code);
                names.add(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void chooseLanguage(String code) {
        // commit() writes synchronously, so the new code is stored before the task is cleared and
        // SplashScreen starts.
        prefs.edit().putString("languageset", code).commit();
        Intent intent = new Intent(this, SplashScreen.class);
        // NEW_TASK with CLEAR_TASK removes every existing activity of the app, so no screen built
        // in the old language remains behind SplashScreen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
