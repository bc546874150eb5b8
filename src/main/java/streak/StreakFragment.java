/*
 * Once the view exists, reads the streak count from the app's shared preferences and shows it with
 * the distance to the next milestone. It then adds one inflated row for each milestone not yet
 * reached. The static nextMilestone and loadBadge work without a fragment. MILESTONES must stay in
 * ascending order, because nextMilestone returns the first entry above the count.
 */
package streak;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import healthy.recipes.mealplans.R;

/**
 * Shows the current streak ("VideoStreakCount") and the milestones still ahead of it, each with
 * its badge image from the assets ("<position in the list>.png").
 */
public class StreakFragment extends Fragment {

    /** The streak days that earn a badge; the same list MainActivity celebrates with StreakDialog. */
    public static final List<Integer> MILESTONES = Arrays.asList(1, 2, 3, 5, 7, 10, 30, 45, 60, 90, 120, 180, 250, 300, 365);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streak, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A count that was never stored reads as 0, so the next milestone shown is 1.
        int count = prefs.getInt("VideoStreakCount", 0);

        TextView countText = view.findViewById(R.id.streakCountText);
        TextView nextText = view.findViewById(R.id.streakNextMilestone);
        LinearLayout container = view.findViewById(R.id.streakMilestonesContainer);

        countText.setText(getResources().getQuantityString(R.plurals.streak_days, count, count));

        Integer next = nextMilestone(count);
        if (next == null) {
            nextText.setText(R.string.streak_all_reached);
        } else {
            // With a count of 4, the next milestone is 5, so the text receives 1 day to go and 5.
            nextText.setText(getString(R.string.streak_next_milestone, next - count, next));
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < MILESTONES.size(); i++) {
            int milestone = MILESTONES.get(i);
            // Reached milestones are skipped, but i still advances, so each badge file name stays
            // tied to the milestone's place in the whole list.
            if (milestone <= count) continue;
            View row = inflater.inflate(R.layout.item_streak_milestone, container, false);
            ((TextView) row.findViewById(R.id.milestoneDays)).setText(getResources().getQuantityString(R.plurals.streak_days, milestone, milestone));
            ((TextView) row.findViewById(R.id.milestoneRemaining)).setText(getString(R.string.streak_days_to_go, milestone - count));
            // Milestone 7 sits at index 4, so its badge is "5.png".
            Bitmap badge = loadBadge(context, (i + 1) + ".png");
            // A missing badge leaves the layout's default image in place.
            if (badge != null) ((ImageView) row.findViewById(R.id.milestoneImage)).setImageBitmap(badge);
            container.addView(row);
        }
    }

    /** The first milestone above the count, or null when every milestone is reached. */
    public static Integer nextMilestone(int count) {
        for (int milestone : MILESTONES) {
            if (milestone > count) return milestone;
        }
        // Any count of 365 or more, past the last milestone, returns null.
        return null;
    }

    /**
     * Returns null, after logging the error, when the asset cannot be opened or decoded; the
     * stream is always closed.
     */
    static Bitmap loadBadge(Context context, String imageName) {
        try (InputStream in = context.getAssets().open(imageName)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
