/*
 * Lists the user's saved favorites from the app database in a RecyclerView, or shows an
 * empty-state layout when there are none. onViewCreated finds both views, takes the shared
 * ApiClient from the host or builds one, reads the favorites and calls showFavorites.
 * showFavorites picks a list or a two-column grid and builds the adapter. The adapter is attached
 * only while the device is online; otherwise a no-connection dialog offers Retry, which checks
 * again and attaches it, or Cancel, which finishes the host activity.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.FavoriteItem;

import adapters.FavoriteAdapter;

import java.util.ArrayList;

import helpers.ApiClient;

import healthy.recipes.mealplans.R;

public class Favorite extends Fragment {

    private View rootView;
    /**
     * Taken from the host in onViewCreated; its db supplies the favorites list.
     */
    ApiClient favoritesHelper;
    private ConstraintLayout noDataLayout;
    private RecyclerView recyclerView;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        return (rootView);
    }

    /**
     * Returns true when the lookup throws, so the adapter is attached instead of the dialog being
     * shown.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Builds a non-cancelable dialog tied to the given recycler view and adapter. It returns null
     * if building throws, and every show() call on it sits inside a try.
     */
    private AlertDialog createNoInternetDialog(Context context, RecyclerView recyclerView, FavoriteAdapter adapter) {
        AlertDialog alertDialog = null;
        try {
            alertDialog = new AlertDialog.Builder(context).setCancelable(false).setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet)).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Retry setting the adapter
                            try {
                                if(isNetworkAvailable(context)){
                                    recyclerView.setAdapter(adapter);
                                }else{
                                    // Offline again: a new dialog is shown, so retries can repeat
                                    // until the network returns.
                                    createNoInternetDialog(context,recyclerView,adapter).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // Cancel closes the whole host activity; if the context is not an
                            // Activity, the cast throws and is only logged.
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    /**
     * Until the adapter is attached, the visible recycler view stays empty, since onViewCreated
     * has already hidden the no-data layout.
     */
    public void setAdapterIfConnected(Context context, RecyclerView recyclerView, FavoriteAdapter adapter) {
        try {
            if (isNetworkAvailable(context)) {
                recyclerView.setAdapter(adapter);
            } else {

                createNoInternetDialog(context,recyclerView,adapter).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Precondition: recyclerView must already be found, so this runs only after onViewCreated.
     */
    public void showFavorites(ArrayList<FavoriteItem> favorites) {
        //Define the values for max offscreen items
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        // onViewCreated passes at least one item, so this branch means exactly one favorite gets a
        // full-width row. Two or more switch to two columns; for example, five items fill rows of
        // 2, 2 and 1.
        if (favorites.size() <= 1) {
            //single item: linear list
            recyclerView.setLayoutManager(linearLayoutManager);
        } else {
            //several items: two-column grid
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
        FavoriteAdapter favoriteAdapter = new FavoriteAdapter(getContext(), favorites);
        setAdapterIfConnected(getContext(), recyclerView, favoriteAdapter);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //find layouts
        noDataLayout = (ConstraintLayout) view.findViewById(R.id.noDataLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.favoriteRecyclerView);

        try {
            // Uses the host's client when the host is MainActivity and the client is non-null, and
            // otherwise builds a new ApiClient.
            favoritesHelper = ((MainActivity)getActivity()).appManager;
            if(favoritesHelper==null){
                favoritesHelper = new ApiClient(getActivity(),null,null);
            }
        }catch (Exception e){
            favoritesHelper = new ApiClient(getActivity(),null,null);
        }

        try {
            ArrayList<FavoriteItem> favItemsList = favoritesHelper.db.getFavorites();
            // Null and empty are both treated as no favorites and swap in the empty-state layout.
            if (favItemsList == null || favItemsList.size() <= 0) {
                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                showFavorites(favItemsList);
            }
        } catch (Exception e) {
            // Failures while reading or showing favorites are logged and not rethrown, so the
            // screen keeps whatever visibility was set before the failure.
            Log.d("thearticleadapter", "from error " + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
