/*
 * Builds the course grid by handing every argument unchanged to CourseAdapter and choosing only
 * the row layout, so all binding and click behaviour lives in the parent class.
 */
package courses;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;

import healthy.recipes.mealplans.R;
import helpers.ApiClient;

/** The course list as a two-column grid (tablets): course-select row, then one row per plan. */
public class CourseGridAdapter extends CourseAdapter {

    public CourseGridAdapter(Activity activity, Context context, ArrayList<DietPlan> plans, InterstitialAd interstitialAd,
                            ApiClient apiClient, ArrayList<String> courseNames, ArrayList<String> coursePackageNames,
                            Fragment fragment, ArrayList<String> types, ArrayList<Integer> positions) {
        // The grid row layout is the only difference from CourseListAdapter, so a change to these
        // arguments must be made in both subclasses and in the parent.
        super(activity, context, plans, interstitialAd, apiClient, courseNames, coursePackageNames, fragment, types,
                positions, R.layout.item_course_plan_grid);
    }
}
