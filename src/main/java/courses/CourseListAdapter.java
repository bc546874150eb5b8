/*
 * Builds the single-column course list by handing every argument unchanged to CourseAdapter and
 * choosing only the row layout, so binding and clicks come from the parent class.
 */
package courses;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;

import healthy.recipes.mealplans.R;
import helpers.ApiClient;

/** The course list as a single-column list (phones): course-select row, then one row per plan. */
public class CourseListAdapter extends CourseAdapter {

    public CourseListAdapter(Activity activity, Context context, ArrayList<DietPlan> plans, InterstitialAd interstitialAd,
                            ApiClient apiClient, ArrayList<String> courseNames, ArrayList<String> coursePackageNames,
                            Fragment fragment, ArrayList<String> types, ArrayList<Integer> positions) {
        // The list row layout is the only difference from CourseGridAdapter, so both constructors
        // must keep the parent's parameter order.
        super(activity, context, plans, interstitialAd, apiClient, courseNames, coursePackageNames, fragment, types,
                positions, R.layout.item_course_plan_list);
    }
}
