/*
 * Builds its navigation graph at creation, choosing either the search or the web page as the start
 * destination and giving the page its arguments from pageArguments. A shared TextToSpeech engine
 * reads for the pages: when an utterance ends, the current CookbookWebViewFragment is told, and
 * onFragmentPaused stops speech when a page goes away. Up in the action bar goes through the back
 * dispatcher. NavigationHelper pops the nav stack, or finishes the screen on its last page.
 */
package com.ixnonor.crafts.activity;

import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.ixnonor.crafts.fragment.CookbookWebViewFragment;

import healthy.recipes.mealplans.R;
import helpers.ApiClient;

/**
 * The second screen: a video list, an article, a video player (each a CookbookWebViewFragment whose
 * url is built from the extras) or the search, in its own nav host.
 */
public class SecondMainActivity extends AppCompatActivity {

    static final String VIDEO_LIST_URL = "https://app.example/videos/list.php";
    static final String ARTICLE_URL = "https://app.example/articles/article.php";
    static final String PLAYER_URL = "https://app.example/videos/playUnified.html";

    public ApiClient apiClient;
    public TextToSpeech speechPlayer;
    public NavigationHelper navigationHelper;
    NavController navController;

    /** Back leaves the page: the previous page of the nav back stack, or the screen on the last one. */
    public class NavigationHelper {
        public void navigateBack() {
            if (navController != null && navController.getPreviousBackStackEntry() != null) {
                navController.popBackStack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_main);
        apiClient = new ApiClient(this, null, null);
        navigationHelper = new NavigationHelper();

        speechPlayer = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });
        speechPlayer.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // The page on screen when the utterance ends is the one told, which need not be
                // the page that started it.
                CookbookWebViewFragment page = currentPage();
                if (page != null) {
                    page.notifySpeechComplete();
                }
            }

            @Override
            public void onError(String utteranceId) {
            }
        });

        // The graph is inflated in code so that its start destination can be chosen from the
        // extras.
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
        navController = host.getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.xml.second_nav_graph);
        Bundle args = new Bundle();
        // The search page starts with empty arguments; the page extras are not read.
        if (getIntent().getBooleanExtra("searchFragment", false)) {
            graph.setStartDestination(R.id.secondSearchFragment);
        } else {
            graph.setStartDestination(R.id.secondWebViewFragment);
            args = pageArguments();
        }
        navController.setGraph(graph, args);
    }

    /** The page's url and title, read off the extras. */
    Bundle pageArguments() {
        Bundle args = new Bundle();
        String url;
        String title = null;
        // The flags are checked in order: player, then article, then the video list, which is also
        // the fallback when neither flag is set.
        if (getIntent().getBooleanExtra("playerfragment", false)) {
            // Example: code "a b" gives "?code=a%20b". A missing code gives "?code=", because
            // encode turns null into an empty string.
            url = PLAYER_URL + "?code=" + encode(getIntent().getStringExtra("code"));
            if (getIntent().getStringExtra("channel") != null) {
                url += "&channel=" + encode(getIntent().getStringExtra("channel"));
            }
            title = getIntent().getStringExtra("title");
            args.putBoolean("video", true);
        } else if (getIntent().getBooleanExtra("articlefragment", false)) {
            // Booleans are appended as "true" or "false", for example "&push=false" for a
            // favourite opened from FavoriteAdapter.
            url = ARTICLE_URL + "?id=" + encode(getIntent().getStringExtra("id"))
                    + "&push=" + getIntent().getBooleanExtra("push", false);
        } else {
            url = VIDEO_LIST_URL + "?code=" + encode(getIntent().getStringExtra("code"))
                    + "&tag=" + getIntent().getBooleanExtra("tag", false) + "&backstack=true";
            title = getIntent().getStringExtra("name");
        }
        args.putString("url", url);
        args.putBoolean("params", true);
        // Only the player and list pages get a title; the article page gets none.
        if (title != null) {
            args.putString("title", title);
        }
        return args;
    }

    private static String encode(String value) {
        return Uri.encode(value == null ? "" : value);
    }

    CookbookWebViewFragment currentPage() {
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
        if (host == null) {
            return null;
        }
        // The host's primary navigation fragment is the destination on screen. Any other fragment
        // type gives null.
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        return shown instanceof CookbookWebViewFragment ? (CookbookWebViewFragment) shown : null;
    }

    /** A page is showing: the action bar offers the way back. */
    public void onFragmentShown() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /** A page is paused or leaves: its speech stops. */
    public void onFragmentPaused() {
        if (speechPlayer != null) {
            speechPlayer.stop();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through the back dispatcher, so it goes back the same way the back button does.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // The speech engine is shut down before the activity is destroyed, so its resources are
        // released.
        if (speechPlayer != null) {
            speechPlayer.shutdown();
        }
        super.onDestroy();
    }
}
