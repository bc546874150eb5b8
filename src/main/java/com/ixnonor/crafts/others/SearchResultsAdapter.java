/*
 * Binds a list of topic strings to rows and routes a tap in one of two ways. Inside MainActivity
 * it goes to showInterstitialThen; from any other activity it goes straight to
 * SecondMainActivity's video fragment. Both routes pass the topic as both code and name.
 * setResults swaps the list without notifying, so a caller has to notify the adapter before
 * RecyclerView shows the change.
 */
package com.ixnonor.crafts.others;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.util.ArrayList;

import healthy.recipes.mealplans.R;

/** The search's topics; tapping one opens that topic's video list. */
public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ResultHolder> {

    private ArrayList<String> results;
    private final Activity activity;

    public SearchResultsAdapter(ArrayList<String> results, Activity activity) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never meet null.
        this.results = results != null ? results : new ArrayList<String>();
        this.activity = activity;
    }

    public void setResults(ArrayList<String> results) {
        this.results = results != null ? results : new ArrayList<String>();
    }

    @NonNull
    @Override
    public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false);
        return new ResultHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
        // A new listener is set on every bind, so a reused row opens its current topic, not the
        // one it showed before.
        final String topic = results.get(position);
        holder.title.setText(topic);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTopic(topic);
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    void openTopic(String topic) {
        // MainActivity handles the open itself, with the same topic and flags that the intent
        // below carries as extras.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showInterstitialThen(topic, topic, false, false);
        } else {
            // Outside MainActivity the video list is opened directly, with no interstitial.
            Intent intent = new Intent(activity, SecondMainActivity.class);
            intent.putExtra("videofragment", true);
            intent.putExtra("code", topic);
            intent.putExtra("name", topic);
            intent.putExtra("tag", false);
            activity.startActivity(intent);
        }
    }

    static class ResultHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ResultHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.search_result_title);
        }
    }
}
