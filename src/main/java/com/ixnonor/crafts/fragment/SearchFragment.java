/*
 * Shows a searchable list of the main activity's pending topics. On the first view creation it
 * inflates the layout, takes an API client from the activity or builds one, and fills the list
 * with every topic by filtering on the empty key. Each text change re-filters without regard to
 * case, hands the new list to the adapter, refreshes it, and toggles the no-results label. The
 * inflated view is kept and returned unchanged on later calls.
 */
package com.ixnonor.crafts.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.SearchResultsAdapter;

import java.util.ArrayList;

import healthy.recipes.mealplans.R;
import helpers.ApiClient;

public class SearchFragment extends Fragment {

    EditText searchBox;
    /**
     * Replaced by a new list on every filter pass, so any holder of the old reference must be
     * given the new one.
     */
    public ArrayList<String> results = new ArrayList<>();
    SearchResultsAdapter adapter;
    View rootView;
    ApiClient apiClient;
    RecyclerView resultsView;
    Boolean isFirstLoad = true;
    TextView noResultsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Setup runs only once per fragment instance; later calls return the cached view with its
        // listener and adapter already attached.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.search_fragment, container, false);


            // The cast fails if the host is not the main activity, and the field may be null;
            // either way a client is built with null extra arguments.
            try {
                apiClient = ((MainActivity) getActivity()).appManager;
                if (apiClient == null) {
                    apiClient = new ApiClient(getActivity(), null, null);
                }
            } catch (Exception e) {
                apiClient = new ApiClient(getActivity(), null, null);
            }
            resultsView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            searchBox = (EditText) rootView.findViewById(R.id.search_box);

            noResultsView = (TextView) rootView.findViewById(R.id.noresults);
            // A span count of 1 lays the grid out as a single vertical column.
            GridLayoutManager grid = new GridLayoutManager(getActivity(), 1);
            resultsView.setLayoutManager(grid);
            try {
                // The empty string is contained in every topic, so the list starts with all
                // pending topics.
                filterResults("");
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter = new SearchResultsAdapter(results, getActivity());
            resultsView.setAdapter(adapter);

            searchBox.setHint("Search here");
            searchBox.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        filterResults(s.toString().toLowerCase());
                        // Needed because the filter pass built a new list; the adapter still holds
                        // the previous one.
                        adapter.setResults(results);
                        adapter.notifyDataSetChanged();
                        try {
                            // Only reached on text changes, so the label's initial visibility
                            // comes from the layout.
                            if (results.size() < 1) {
                                noResultsView.setVisibility(View.VISIBLE);
                            } else {
                                noResultsView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(
                        CharSequence s, int start,
                        int count, int after
                ) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        return rootView;
    }

    // Rebuilds the result list from the activity's topics whose text contains the key, ignoring case
    private void filterResults(String key) {
        try {
            // Topics are lowercased too, so "cake" matches "Carrot Cake" once both read "carrot
            // cake".
            key = key.toLowerCase();
            results = new ArrayList<>();
            // A null topic list or a null topic throws here; the catch leaves whatever matches
            // were added before it.
            for (String topic : MainActivity.pendingTopics) {
                if (topic.toLowerCase().contains(key)) {
                    results.add(topic);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
