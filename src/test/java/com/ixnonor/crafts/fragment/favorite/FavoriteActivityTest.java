/*
 * Seeds the favorites SQLite table through FavoritesDatabase, then builds FavoriteActivity to
 * check how it lays out the stored rows and how it behaves offline. Nothing deletes rows, so
 * several open() calls within one test add up. The next counter keeps ids unique across those
 * inserts.
 */
package com.ixnonor.crafts.fragment.favorite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import healthy.recipes.mealplans.R;
import helpers.FavoritesDatabase;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Id suffix counter, giving "a0", "a1" and so on, so a later open() in the same test never
     * inserts a duplicate id.
     */
    private int next;

    private FavoriteActivity open(int count) {
        FavoritesDatabase store = new FavoritesDatabase(app);
        SQLiteDatabase db = store.getWritableDatabase();
        for (int i = 0; i < count; i++) {
            ContentValues v = new ContentValues();
            v.put("id", "a" + next++);
            v.put("title", "Title " + i);
            v.put("image", "");
            v.put("url", "https://x.example/" + i);
            db.insert(FavoritesDatabase.TABLE, null, v);
        }
        // The helper closes its own handle before the activity opens the table.
        store.close();
        return Robolectric.buildActivity(FavoriteActivity.class).setup().get();
    }

    @Test
    public void noneShowsNoDataLayout() {
        FavoriteActivity a = open(0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.noDataLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.favoriteRecyclerView).getVisibility());
    }

    @Test
    public void oneIsAListSeveralAGrid() {
        // One favorite is shown with a non-grid layout manager.
        RecyclerView one = open(1).findViewById(R.id.favoriteRecyclerView);
        assertEquals(View.VISIBLE, one.getVisibility());
        assertFalse(one.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, one.getAdapter().getItemCount());

        // open(2) adds two rows to the one already stored, so the grid of span 2 holds 3 items.
        RecyclerView many = open(2).findViewById(R.id.favoriteRecyclerView);
        assertEquals(2, ((GridLayoutManager) many.getLayoutManager()).getSpanCount());
        assertEquals(3, many.getAdapter().getItemCount());
    }

    @Test
    public void offlineShowsRetryDialogWhoseCancelCloses() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        FavoriteActivity a = open(1);
        RecyclerView rv = a.findViewById(R.id.favoriteRecyclerView);
        // Offline, no adapter is ever set; only the retry dialog is shown.
        assertNull(rv.getAdapter());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog's click work is queued on the main looper, so it is idled before checking
        // that the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
