/*
 * Builds the whole settings screen in one pass of onCreateView. It inflates the layout and reads
 * premium, notification and theme state from a private preferences file named after the app
 * package. It then shows or hides rows, sets labels and fonts, and attaches a click listener to
 * each card. Premium means any one of four purchase flags is true; it is read once for labels but
 * read again from preferences on each theme click. Clicks either rewrite preference keys and
 * update the status labels held in fields, or launch other screens or store, share and browser
 * intents, several also logging an analytics event tagged with the saved language. Most steps sit
 * in try blocks that print and swallow exceptions, so a failure inside one block still lets the
 * setup after it run.
 */
package com.ixnonor.crafts.fragment.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import healthy.recipes.mealplans.R;

public class SettingsFragment extends Fragment {

    View rootView;
    /**
     * Opened in onCreateView and read again inside every click listener, so a click sees the
     * currently stored values rather than those present at creation.
     */
    SharedPreferences preferences;
    ImageView removeAdsArrow;
    /**
     * Kept as fields because the notification and theme click listeners rewrite these labels long
     * after onCreateView has returned.
     */
    TextView notificationStatusText,themeStatusText;
    ScrollView scrollView;
    Boolean trueValue = true;
    /**
     * Snapshot taken once at creation; the theme listener checks the same four flags again itself,
     * while the Remove ads row keeps this snapshot until the view is rebuilt.
     */
    boolean isPremium = false;

    /**
     * Defaults to true when the key was never written, so a fresh install starts with the
     * notification label on (unless the permission check below overrides it).
     */
    boolean notificationsEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings2, container, false);
        // Private file keyed by the package name; the analytics code in the listeners opens the
        // same file through getActivity(), so both read one set of keys.
        preferences = requireContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Any single flag is enough, e.g. only sixMonthSubscribed stored as true gives isPremium
        // true; keys that were never written count as false.
        isPremium = preferences.getBoolean("purchased",false) || preferences.getBoolean("monthlySubscribed",false)
                || preferences.getBoolean("sixMonthSubscribed",false) || preferences.getBoolean("ConsumablePremiumFullApp",false);

        notificationsEnabled = preferences.getBoolean("notification", true);


        CardView tellFriendRelative = rootView.findViewById(R.id.tellFriendRelative);
        CardView privacyPolicyRelative = rootView.findViewById(R.id.privacyPolicy);
        CardView termsofuseRelative = rootView.findViewById(R.id.TermsOfUse);
        CardView rateAppRelative = rootView.findViewById(R.id.RateApp);
        CardView moreappsRelative = rootView.findViewById(R.id.moreappsRelative);
        CardView removeAds = rootView.findViewById(R.id.RemoveAds);
        CardView notificationRelative = rootView.findViewById(R.id.autoMay);
        CardView changePrefsRelative = rootView.findViewById(R.id.changePrefs);
        CardView favsRelative = rootView.findViewById(R.id.favs);
        CardView changelanguageRelative = rootView.findViewById(R.id.changelanguage);
        CardView newCategoryRelative = rootView.findViewById(R.id.newCategory);
        CardView darkThemeRelative = rootView.findViewById(R.id.darkTheme);
        CardView needHelpRelative = rootView.findViewById(R.id.NeedHelpRelative);

        removeAdsArrow = rootView.findViewById(R.id.RemoveAdsarrow);
        scrollView = rootView.findViewById(R.id.scrollView);

        try {
            // Only a build with this exact package id hides the more-apps and share rows; every
            // other package keeps them.
            if(getActivity().getPackageName().equals("draw.animals.stepbystep.tutorial")){
                moreappsRelative.setVisibility(View.GONE);
                tellFriendRelative.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // The help row is hidden in every build, whatever the package.
            needHelpRelative.setVisibility(View.GONE);
            needHelpRelative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // Any package id containing the substring "kids" hides the request-category row; the else
        // branch sets it visible explicitly for all others.
        if (getActivity().getPackageName().contains("kids")) {
            newCategoryRelative.setVisibility(View.GONE);
        }
        else {
            newCategoryRelative.setVisibility(View.VISIBLE);
        }

        try {
            // Flags 0 asks only for basic package info; the label text is "Version " followed by
            // versionName.
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String versionNum = "Version " + pInfo.versionName;
            TextView versionTxt = rootView.findViewById(R.id.version);
            versionTxt.setText(versionNum);
            versionTxt.setTypeface(getRobotoTypeface(getContext()));
            Log.d("versionnum", "no: " + versionNum);

        } catch (PackageManager.NameNotFoundException e) {
            Log.d("versionnum", "error: " + e.getMessage());
            e.printStackTrace();
        }

        // Each font call loads the asset again through getRobotoTypeface; an exception anywhere in
        // this block skips the rest of it, including the notification label text and the
        // permission check.
        try {
            ((TextView) rootView.findViewById(R.id.privacyPolicyText1)).setTypeface(getRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.changelanguageText)).setTypeface(getRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.TermsOfUseText1)).setTypeface(getRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.text1)).setTypeface(getRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.newCategoryText)).setTypeface(getRobotoTypeface(getContext()));
            themeStatusText = ((TextView) rootView.findViewById(R.id.darkThemearrow));
            themeStatusText.setTypeface(getRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.text4)).setTypeface(getRobotoTypeface(getContext()));
            TextView removeAdsText = rootView.findViewById(R.id.RemoveAdsText);
            removeAdsText.setTypeface(getRobotoTypeface(getContext()));
            // Premium users see a premium label instead of the remove-ads wording.
            if (isPremium) {
            removeAdsText.setText(getString(R.string.premium_user));
            }
            notificationStatusText = ((TextView) rootView.findViewById(R.id.autoMayarrow));
            notificationStatusText.setTypeface(getRobotoTypeface(getContext()));
            // The label follows the stored flag first; the permission check just below may then
            // override it.
            if(notificationsEnabled) {
                notificationStatusText.setText(getString(R.string.notify_on));
            } else {
                notificationStatusText.setText(getString(R.string.notify_off));
            }

            try {
                // Without the runtime notification permission the label is forced to the off
                // string and the stored flag is written false, so the next tap on the notification
                // row takes the turn-on path.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED) {
                    notificationStatusText.setText(getContext().getResources().getString(R.string.off));
                    preferences.edit().putBoolean("notification",false).apply();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }


            ((TextView) rootView.findViewById(R.id.autoMayText)).setTypeface(getRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.favsText)).setTypeface(getRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.changePrefsText)).setTypeface(getRobotoTypeface(getContext()));


        } catch (Exception e) {
            e.printStackTrace();
        }

        // A disabled view does not deliver clicks, so for premium users the Remove ads listener
        // attached further down never runs.
        if (isPremium) {
            removeAdsArrow.setVisibility(View.GONE);
            removeAds.setEnabled(false);
        }

        try {
            // Stored theme codes map as -1 to Auto, 2 to Dark and 1 to Light; any other stored
            // number leaves the label with its layout text.
            if(preferences.getInt("themeOfApp", -1) == -1){

                themeStatusText.setText("Auto");
            }
            else if(preferences.getInt("themeOfApp", -1) == 2){

                themeStatusText.setText("Dark");
            }
            else if(preferences.getInt("themeOfApp", -1) == 1){

                themeStatusText.setText("Light");

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The try only guards attaching the listener; exceptions thrown later inside onClick
            // are handled by the inner catches.
            darkThemeRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Premium is checked again from preferences at click time instead of using
                    // isPremium, so a purchase stored after creation unlocks the theme switch at
                    // once.
                    if(preferences.getBoolean("purchased",false) || preferences.getBoolean("monthlySubscribed",false)
                            || preferences.getBoolean("sixMonthSubscribed",false) || preferences.getBoolean("ConsumablePremiumFullApp",false)) {
                        try {

                            // Each tap advances Auto to Dark to Light and back to Auto, e.g.
                            // stored 2 becomes 1 with night mode off and the label "Light"; other
                            // stored values make the tap do nothing.
                            if(preferences.getInt("themeOfApp", -1) == -1){
                                // The new code is written before setDefaultNightMode, which can
                                // recreate running AppCompat activities; apply() updates the
                                // in-memory values immediately, so a recreated screen reads the
                                // new code.
                                preferences.edit().putInt("themeOfApp", 2).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                themeStatusText.setText("Dark");
                            }
                            else if(preferences.getInt("themeOfApp", -1) == 2){
                                preferences.edit().putInt("themeOfApp", 1).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                themeStatusText.setText("Light");

                            }
                            else if(preferences.getInt("themeOfApp", -1) == 1){
                                preferences.edit().putInt("themeOfApp", -1).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                themeStatusText.setText("Auto");

                            }

                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    else {
                        boolean consumable = preferences.getBoolean("ConsumablePremiumFullApp",false);
                        try {
                            if(consumable){

                            }
                            else {
                                // Non-premium users get a dialog whose positive button dismisses
                                // it and opens the onboarding screen with the same fromCardView
                                // extra the Remove ads row sends.
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog.setTitle(getString(R.string.discovered_premium));
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.get_it_now), (dialog, which) -> {
                                    dialog.dismiss();
                                    try {
                                        Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                                        intent.putExtra("fromCardView","fromCardView");
                                        getContext().startActivity(intent);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                });
                                alertDialog.show();
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            });
        } catch (Exception e) {
            Log.d("settingstheme", "error: " + e.getMessage());
            e.printStackTrace();
        }

        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The premiumFromSettings flag is cleared before the onboarding screen is launched
                // with the fromCardView extra.
                preferences.edit().putBoolean("premiumFromSettings",false).apply();

                try {
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView","fromCardView");
                    getContext().startActivity(intent);
                    Log.d("clickedcard", "ads");

                    // Analytics sits in its own try, so a logging failure does not undo the
                    // already started screen.
                    try {

                        Bundle bundle = new Bundle();

                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        // The language parameter falls back to "en" when languageset was never
                        // stored.
                        bundle.putString("language", sharedPreferences.getString("languageset", "en"));
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        firebaseAnalytics.logEvent("settingsPremiumButton", bundle);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        newCategoryRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the sign-up screen, then logs settingsRequestCategory with the same
                    // language parameter as the other events.
                    Intent intent = new Intent(getActivity(), SignupActivity.class);
                    startActivity(intent);

                    try {

                        Bundle bundle = new Bundle();

                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        bundle.putString("language", sharedPreferences.getString("languageset", "en"));
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        firebaseAnalytics.logEvent("settingsRequestCategory", bundle);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        notificationRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored flag rather than notificationsEnabled, so it reflects the
                // permission override applied during creation.
                if(!preferences.getBoolean("notification", true)){
                    notificationStatusText.setText(getString(R.string.notify_on));
                    preferences.edit().putBoolean("notification", true).apply();
                    // On API 33 and later, turning notifications on without the runtime permission
                    // only resets NotifyPermissionAsked to false; no permission request is made
                    // here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) !=
                                PackageManager.PERMISSION_GRANTED) {
                            try {
                                preferences.edit().putBoolean("NotifyPermissionAsked", false).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Log.d("notificatonis", "f " + preferences.getBoolean("notification",true));

                }
                else if(preferences.getBoolean("notification", true)){
                    notificationStatusText.setText(getString(R.string.notify_off));
                    preferences.edit().putBoolean("notification",false).apply();
                    Log.d("notificatonis", "t " +preferences.getBoolean("notification", true));
                }
                Log.d("clickedcard", "notification");


            }
        });

        changePrefsRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reuses the onboarding screen, telling it through the changePrefs extra that
                    // it was opened to edit preferences.
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("changePrefs","changePrefs");
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            changelanguageRelative.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("premiumidVals", "5 multiplelanguages: " + preferences.getBoolean("multiplelanguages", false));
        // The language row is shown only when multiplelanguages is true; a missing key counts as
        // false and hides it.
        if (preferences.getBoolean("multiplelanguages", false)) {
            changelanguageRelative.setVisibility(View.VISIBLE);
        }
        else {
            changelanguageRelative.setVisibility(View.GONE);
        }
        changelanguageRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Opens the language picker and then logs settingslanguageChoser.
                    Intent intent = new Intent(getContext(), LanguageActivity.class);
                    startActivity(intent);
                    try {
                        Bundle bundle = new Bundle();

                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        bundle.putString("language", sharedPreferences.getString("languageset", "en"));
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        firebaseAnalytics.logEvent("settingslanguageChoser", bundle);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        privacyPolicyRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Privacy and terms open the same activity; only the key of the extra differs,
                    // "privacy" here and "termsofuse" in the next listener.
                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("privacy", "privacy");
                    startActivity(
                            intent
                    );
                    Log.d("clickedcard", "pirvacy policy");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        termsofuseRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("termsofuse", "termsofuse");
                    startActivity(
                            intent
                    );
                    Log.d("clickedcard", "terms of use");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        favsRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // Launched through the host activity; any failure is only printed.
                    Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                    getActivity().startActivity(intent);


                } catch (Exception e) {

                    try {
                        e.printStackTrace();

                    } catch (Exception z) {
                        z.printStackTrace();
                    }
                }

            }
        });

        tellFriendRelative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    Log.d("clickedcard", "tell friends");
                    // Shares plain text with a fixed subject and a store link built from this
                    // app's package name, shown through a system chooser.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT,
                            "Enjoy this awesome app");
                    share.putExtra(Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id="
                                    + getActivity()
                                    .getPackageName());
                    startActivity(
                            Intent.createChooser(share,
                                    "Enjoy this awesome app"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rateAppRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Log.d("clickedcard", "rate app");

                    // The toast appears before the store is opened, even if the launch below then
                    // fails.
                    Toast.makeText(getContext(), "Please add review in Google Play.", Toast.LENGTH_SHORT).show();

                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with
                    // MULTIPLE_TASK opens it as a separate task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // Only ActivityNotFoundException is caught around the first launch; if the
                    // browser fallback also fails, the outer catch prints it.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No store app installed: open the store page in a browser
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        moreappsRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Opens a fixed developer listing page on the store in whatever app handles
                    // the web link.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Logged whether or not the launch above succeeded.
                Log.d("clickedcard", "more apps");
            }
        });

        try {
            // Each card gets its own ripple drawable as foreground, loaded separately so no two
            // views share one drawable instance.
            privacyPolicyRelative.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple,
                    null));
            termsofuseRelative.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple,
                    null));
            tellFriendRelative.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple,
                    null));
            newCategoryRelative.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple,
                    null));
            moreappsRelative.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple,
                    null));
            rateAppRelative.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple,
                    null));
            removeAds.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple,
                    null));
            favsRelative.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple,
                    null));
            darkThemeRelative.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple,
                    null));
            // A missing ripple resource for the notification row is caught here; a failure on any
            // earlier card skips this row and the ones after it through the outer catch.
            try {
                notificationRelative.setForeground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ripple,
                        null));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Returned with all listeners attached; the fields set above stay bound to this view
        // hierarchy.
        return rootView;
    }


    /**
     * Creates a new Typeface from the bundled asset on every call, so each label set up in
     * onCreateView gets its own instance; a null context would throw.
     */
    public Typeface getRobotoTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

}
