/*
 * Builds a two-level list: each outer row shows one app grouping and holds a horizontal
 * RecyclerView fed by the inner AppsAdapter. The outer row count comes from types, and positions
 * maps each row to an index into groups, so the three lists must be replaced together through
 * updateGroupings. Images go through the shared loadImage, which hides an image view when it has
 * no address. The inner cards are sized from the width and height given at construction. Tapping a
 * card calls openApp, which starts OtherAppsActivity with the app's name and logs the event.
 */
package appgroups;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.fragment.grouping.OtherAppsActivity;

import java.util.ArrayList;

import healthy.recipes.mealplans.R;
import helpers.ApiClient;

/**
 * One row per app grouping: its name, description and image over a horizontal strip of its apps.
 * Tapping an app opens OtherAppsActivity for it.
 */
public class GroupingAdapter extends RecyclerView.Adapter<GroupingAdapter.GroupHolder> {
    private final Activity activity;
    private final Context context;
    private final ApiClient apiClient;
    /**
     * Starts empty, so a row bound before the first update is hidden instead of failing.
     */
    private ArrayList<GroupingGroup> groups = new ArrayList<>();
    private ArrayList<String> types;
    private ArrayList<Integer> positions;
    private final int width;
    private final int height;

    public GroupingAdapter(Activity activity, Context context, ApiClient apiClient, ArrayList<String> types,
                           ArrayList<Integer> positions, int width, int height) {
        this.activity = activity;
        this.context = context;
        this.apiClient = apiClient;
        this.types = types;
        this.positions = positions;
        this.width = width;
        this.height = height;
    }

    /**
     * Replaces all three lists at once and redraws every row. types and positions must line up,
     * because a row's index into groups is read from positions at that same position.
     */
    public void updateGroupings(ArrayList<GroupingGroup> groups, ArrayList<String> types, ArrayList<Integer> positions) {
        this.groups = groups;
        this.types = types;
        this.positions = positions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Rows follow types, not groups, so a type with no matching group still takes a slot and
        // is hidden when bound.
        return types == null ? 0 : types.size();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grouping_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        // Example: positions [2, 0] with three groups shows group 2 and then group 0. An index of
        // 3 or -1 hides that row.
        int index = positions.get(position);
        if (groups == null || index < 0 || index >= groups.size()) {
            // Holders are reused, so the next bind that finds a group must make the row visible
            // again.
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        GroupingGroup group = groups.get(index);
        holder.name.setText(group.getName());
        holder.description.setText(group.getShortDescription());
        // An empty description collapses its view, so no blank gap is left under the name.
        holder.description.setVisibility(group.getShortDescription().equals("") ? View.GONE : View.VISIBLE);
        loadImage(group.getImageUrl(), holder.image);
        // Each bind creates a new inner adapter, so a recycled row never shows another grouping's
        // apps. A null app list gives an empty strip.
        holder.apps.setAdapter(new AppsAdapter(group.getApps() == null ? new ArrayList<>() : group.getApps()));
    }

    private void loadImage(String url, ImageView view) {
        try {
            // Visibility is set on every call because views are recycled: an image with an address
            // is shown, and one without is hidden so the row stays compact.
            if (url != null && !url.equals("")) {
                view.setVisibility(View.VISIBLE);
                Glide.with(context).load(url).placeholder(R.drawable.tile_default_diet).into(view);
            } else {
                view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void openApp(GroupingApp app) {
        try {
            Intent intent = new Intent(activity, OtherAppsActivity.class);
            intent.putExtra("appName", app.getName());
            activity.startActivity(intent);
            // The event is logged only after startActivity returns. If starting fails, the
            // exception skips the log.
            ApiClient.logEvent("Grouping app opened", app.getName(), app.getPackageName(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;
        final ImageView image;
        final RecyclerView apps;

        GroupHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.groupName);
            description = itemView.findViewById(R.id.groupDescription);
            image = itemView.findViewById(R.id.groupImage);
            apps = itemView.findViewById(R.id.groupAppsRv);
            // The strip scrolls sideways. Its layout manager is set once, when the holder is
            // created, and stays with the view.
            apps.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /** The apps of one grouping as cards, about a third of the screen wide. */
    class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppHolder> {
        private final ArrayList<GroupingApp> apps;

        AppsAdapter(ArrayList<GroupingApp> apps) {
            this.apps = apps;
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @NonNull
        @Override
        public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grouping_app, parent, false);
            // Without a known width, the card keeps the size from its layout.
            if (width > 0) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = width / 3;
                // The integer steps run left to right. With width 1080 and height 1920, the card
                // is 360 wide and min(360*4/3 = 480, 640) = 480 high. A height of 0 or less leaves
                // only the 4:3 rule.
                params.height = Math.min(width / 3 * 4 / 3, height > 0 ? height / 3 : Integer.MAX_VALUE);
                view.setLayoutParams(params);
            }
            return new AppHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AppHolder holder, int position) {
            GroupingApp app = apps.get(position);
            holder.name.setText(app.getName());
            try {
                // An empty colour keeps the card's default background. A colour Color.parseColor
                // cannot read throws, and the exception is only logged.
                if (!app.getColor().equals("")) {
                    holder.card.setCardBackgroundColor(Color.parseColor(app.getColor()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The back image loads first, then the front. Each one hides itself when its address
            // is empty.
            loadImage(app.getBackImageUrl(), holder.back);
            loadImage(app.getFrontImageUrl(), holder.front);
            holder.itemView.setOnClickListener(v -> openApp(app));
        }

        class AppHolder extends RecyclerView.ViewHolder {
            final CardView card;
            final ImageView front;
            final ImageView back;
            final TextView name;

            AppHolder(View itemView) {
                super(itemView);
                card = itemView.findViewById(R.id.appCard);
                front = itemView.findViewById(R.id.appFrontImage);
                back = itemView.findViewById(R.id.appBackImage);
                name = itemView.findViewById(R.id.appName);
            }
        }
    }
}
