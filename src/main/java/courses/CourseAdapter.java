/*
 * An abstract RecyclerView adapter whose rows are driven by two parallel lists: types says what
 * each row is, and positions maps plan rows to indexes in plans. The course-select row shows one
 * chip per course; tapping a chip stores that course and restarts MainActivity. A plan row binds a
 * DietPlan and opens PackListActivity, showing the held interstitial first when the user is not
 * premium. Subclasses supply only the plan row's layout. A held ad is dropped once shown, and
 * DietListFragment is asked to load the next one.
 */
package courses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.diet_list.DietListFragment;
import com.ixnonor.crafts.keto.you.PackListActivity;

import java.util.ArrayList;

import healthy.recipes.mealplans.R;
import helpers.ApiClient;
import models.PackModel;

/**
 * The course list's rows: first a course-select row (the courses of the "courseVisibility" list),
 * then one row per plan. The list and the grid differ only in the plan row's layout.
 */
abstract class CourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * "coursesSelect" entries map to TYPE_COURSE_SELECT; any other type, including null, maps to
     * TYPE_PLAN.
     */
    static final int TYPE_COURSE_SELECT = 0;
    static final int TYPE_PLAN = 1;

    final Activity activity;
    final Context context;
    final ArrayList<DietPlan> plans;
    /**
     * Not final: setInterstitialAd replaces it, and openPlan clears it once shown, so each ad is
     * shown at most once.
     */
    InterstitialAd interstitialAd;
    final ApiClient apiClient;
    final ArrayList<String> courseNames;
    final ArrayList<String> coursePackageNames;
    final Fragment fragment;
    /**
     * getItemCount uses types alone, and only plan rows read positions at the same index. For
     * example, types [coursesSelect, plan, plan] with positions [0, 0, 1] binds plans 0 and 1 at
     * rows 1 and 2, and the value at row 0 is never read.
     */
    final ArrayList<String> types;
    final ArrayList<Integer> positions;
    /**
     * The layout inflated for plan rows; it is the only thing a subclass sets.
     */
    private final int planLayout;

    CourseAdapter(Activity activity, Context context, ArrayList<DietPlan> plans, InterstitialAd interstitialAd,
                  ApiClient apiClient, ArrayList<String> courseNames, ArrayList<String> coursePackageNames,
                  Fragment fragment, ArrayList<String> types, ArrayList<Integer> positions, int planLayout) {
        this.activity = activity;
        this.context = context;
        this.plans = plans;
        this.interstitialAd = interstitialAd;
        this.apiClient = apiClient;
        this.courseNames = courseNames;
        this.coursePackageNames = coursePackageNames;
        this.fragment = fragment;
        this.types = types;
        this.positions = positions;
        this.planLayout = planLayout;
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public int getItemCount() {
        // A null types list gives an empty list, so getItemViewType and onBindViewHolder are never
        // called on it.
        return types == null ? 0 : types.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Calling equals on the literal means a null entry becomes a plan row instead of throwing.
        return "coursesSelect".equals(types.get(position)) ? TYPE_COURSE_SELECT : TYPE_PLAN;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_COURSE_SELECT) {
            return new CourseSelectHolder(inflater.inflate(R.layout.item_course_select, parent, false));
        }
        return new PlanHolder(inflater.inflate(planLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CourseSelectHolder) {
            bindCourseSelect((CourseSelectHolder) holder);
        } else {
            int index = positions.get(position);
            // An index outside plans skips binding, so a bad mapping cannot throw.
            if (index >= 0 && index < plans.size()) {
                bindPlan((PlanHolder) holder, plans.get(index));
            }
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private void bindCourseSelect(CourseSelectHolder holder) {
        // The chips are rebuilt on every bind, and clearing first stops a rebound holder from
        // collecting duplicates.
        holder.container.removeAllViews();
        boolean show = courseNames != null && coursePackageNames != null && !courseNames.isEmpty();
        // a RecyclerView still gives a GONE row its height: collapse the row when there is no course list
        ViewGroup.LayoutParams params = holder.root.getLayoutParams();
        params.height = show ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        holder.root.setLayoutParams(params);
        holder.root.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            return;
        }
        // The stored course id is compared with each package name to mark the selected chip.
        String currentId = prefs().getString("currentCourseId", "");
        LayoutInflater inflater = LayoutInflater.from(holder.container.getContext());
        // Bounded by both lists, so lists of unequal length cannot throw; extra names without a
        // package name are left out.
        for (int i = 0; i < courseNames.size() && i < coursePackageNames.size(); i++) {
            final int pos = i;
            TextView chip = (TextView) inflater.inflate(R.layout.item_course_chip, holder.container, false);
            chip.setText(courseNames.get(i));
            boolean selected = coursePackageNames.get(i).equals(currentId);
            chip.setSelected(selected);
            // The selected chip uses light text on the primary colour; the others use dark text on
            // pop_up_color_one.
            chip.setTextColor(ContextCompat.getColor(context, selected ? R.color.text_light : R.color.text_dark));
            chip.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.colorPrimary : R.color.pop_up_color_one));
            chip.setOnClickListener(v -> selectCourse(pos));
            holder.container.addView(chip);
        }
    }

    /** Stores the chosen course and reopens the main screen on the course list. */
    void selectCourse(int pos) {
        try {
            // All three keys go in one edit, so the stored id, name and position always describe
            // the same course.
            prefs().edit()
                    .putString("currentCourseId", coursePackageNames.get(pos))
                    .putString("currentCourseName", courseNames.get(pos))
                    .putInt("currentCourseIdPos", pos)
                    .apply();
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("fromCourseSelect", true);
            // CLEAR_TOP with NEW_TASK brings an existing MainActivity forward and closes the
            // screens above it. "fromCourseSelect" marks the reason for the restart.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindPlan(PlanHolder holder, DietPlan plan) {
        holder.name.setText(plan.getName());
        holder.heading.setText(plan.getHeading());
        holder.description.setText(plan.getDescription());
        try {
            // A plan without a cover shows the default tile, which Glide also shows as the
            // placeholder while a cover loads.
            if (plan.getCoverImage() != null && !plan.getCoverImage().equals("")) {
                Glide.with(context).load(plan.getCoverImage()).placeholder(R.drawable.tile_default_diet).into(holder.cover);
            } else {
                holder.cover.setImageResource(R.drawable.tile_default_diet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset on every bind, so a reused row opens the plan it now shows.
        holder.itemView.setOnClickListener(v -> openPlan(plan));
    }

    /** Opens the plan, showing the interstitial first when one is loaded. */
    void openPlan(DietPlan plan) {
        // Premium users, and any tap made while no ad is held, go straight to the plan.
        if (interstitialAd != null && !ApiClient.isPremium) {
            InterstitialAd ad = interstitialAd;
            // Cleared before showing, so a later tap never tries to show the same ad again.
            interstitialAd = null;
            // The callback is set before show. Both dismissal and a failure to show open the plan,
            // so the user reaches it either way.
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    startPlan(plan);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    startPlan(plan);
                }
            });
            // The reload starts before the current ad is shown.
            if (fragment instanceof DietListFragment) {
                // the shown ad is used up: let the fragment load the next one
                ((DietListFragment) fragment).adLoaded = false;
                ((DietListFragment) fragment).loadInterstitialAd();
            }
            ad.show(activity);
        } else {
            startPlan(plan);
        }
    }

    void startPlan(DietPlan plan) {
        try {
            Intent intent = new Intent(activity, PackListActivity.class);
            intent.putExtra("pack_extra", new PackModel(plan.getName(), plan.getCoverImage(), plan.getGoals()));
            // Sent as a string: "true" for a non-premium user and "false" for a premium one, the
            // opposite of ApiClient.isPremium.
            intent.putExtra("itemPremium", ApiClient.isPremium ? "false" : "true");
            activity.startActivity(intent);
            // Logged after the start. An exception in either step is caught and printed, so a
            // failed open leaves the list as it was.
            ApiClient.logEvent("Course plan opened", plan.getName(), plan.getPackageName(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class CourseSelectHolder extends RecyclerView.ViewHolder {
        final View root;
        final LinearLayout container;

        CourseSelectHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.courseSelectRoot);
            container = itemView.findViewById(R.id.courseSelectContainer);
        }
    }

    static class PlanHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView heading;
        final TextView name;
        final TextView description;

        PlanHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.planCover);
            heading = itemView.findViewById(R.id.planHeading);
            name = itemView.findViewById(R.id.planName);
            description = itemView.findViewById(R.id.planDescription);
        }
    }
}
