/*
 * Fills a list whose rows are diet plans, optionally preceded by one course-picker row. Every
 * position after that row maps to dietPlans at position minus courseRows(), so both view types
 * share one index space. Tapping a plan calls the static openPlan, which RecentPlanAdapter also
 * uses. Tapping a course stores its package name under "currentCourseId" and restarts MainActivity
 * in a fresh task. Course names and package names are read as parallel lists by index.
 */
package dietplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.diet_list.DietExploreActivity;

import java.util.ArrayList;

import helper.AppHelper;
import ketorecipes.vegetarian.R;

// The vertical list of diet plans (DietListFragment); a tap opens the plan in DietExploreActivity. With the courses of
// courseVisibility, the first row picks the course whose plans the list shows (MainActivity's fromCourseSelect).
public class DietPlanAdapter extends RecyclerView.Adapter<DietPlanAdapter.ViewHolder> {
    private final Context context;
    private final Activity activity;
    private final ArrayList<DietPlan> dietPlans;
    private final ArrayList<String> courseNames;
    private final ArrayList<String> coursePackageNames;

    // appHelper is passed by DietListFragment but not needed here.
    public DietPlanAdapter(Context context, Activity activity, ArrayList<DietPlan> dietPlans, AppHelper appHelper,
                           ArrayList<String> courseNames, ArrayList<String> coursePackageNames) {
        this.context = context;
        this.activity = activity;
        this.dietPlans = dietPlans;
        this.courseNames = courseNames;
        this.coursePackageNames = coursePackageNames;
    }

    /**
     * Gives 1 only when both course lists were passed, else 0. The same value is the offset
     * between adapter positions and dietPlans indexes.
     */
    int courseRows() {
        return courseNames != null && coursePackageNames != null ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0, the course picker, can only be position 0: with courses and 3 plans, positions 0
        // to 3 give types 0, 1, 1, 1.
        return position < courseRows() ? 0 : 1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(viewType == 0 ? R.layout.item_course_picker : R.layout.item_diet_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            bindCourses(holder.courses);
            return;
        }
        // With the course row, position 1 reads dietPlans.get(0); without it, position 0 does.
        final DietPlan plan = dietPlans.get(position - courseRows());
        holder.badge.setText(plan.badge);
        holder.name.setText(plan.name);
        holder.description.setText(plan.description);
        holder.goals.setText(TextUtils.join(" · ", plan.goals));
        holder.quote.setText(plan.quote);
        // Glide.with(activity) ties the load to the activity's lifecycle; the placeholder shows
        // until the cover arrives.
        Glide.with(activity).load(plan.coverImage).placeholder(R.drawable.tile_default_diet).into(holder.image);
        // The listener is set again on each bind, so a recycled row opens the plan it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlan(activity, plan);
            }
        });
    }

    // a plan tapped here or on the home screen's strip opens in DietExploreActivity
    public static void openPlan(Activity activity, DietPlan plan) {
        // From this entry point "youOrAll" is always "all".
        Intent intent = new Intent(activity, DietExploreActivity.class);
        intent.putExtra("appName", plan.packageName);
        intent.putExtra("dietName", plan.name);
        intent.putExtra("youOrAll", "all");
        activity.startActivity(intent);
    }

    void bindCourses(LinearLayout courses) {
        // A recycled picker row still holds its old course views; clearing them first keeps
        // courses from being added twice.
        courses.removeAllViews();
        // Read once per bind; only the course whose package name equals this value is drawn bold.
        String current = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId", "");
        // coursePackageNames is read with the same index as courseNames, so it must be at least as
        // long.
        for (int i = 0; i < courseNames.size(); i++) {
            final String packageName = coursePackageNames.get(i);
            TextView course = (TextView) LayoutInflater.from(context).inflate(R.layout.item_course, courses, false);
            course.setText(courseNames.get(i));
            course.setTypeface(null, packageName.equals(current) ? Typeface.BOLD : Typeface.NORMAL);
            course.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("currentCourseId", packageName).apply();
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("fromCourseSelect", true);
                    // NEW_TASK together with CLEAR_TASK removes every activity of the task, so
                    // MainActivity, with "fromCourseSelect" set, becomes its only screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
            courses.addView(course);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the picker; with an empty plan list the picker still shows alone.
        return courseRows() + dietPlans.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView badge, name, description, goals, quote;
        LinearLayout courses;

        public ViewHolder(View view) {
            super(view);
            // Both layouts share this holder, so the views missing from the inflated layout stay
            // null; onBindViewHolder touches only the set that matches the view type.
            courses = view.findViewById(R.id.coursePicker);
            image = view.findViewById(R.id.dietPlanImage);
            badge = view.findViewById(R.id.dietPlanBadge);
            name = view.findViewById(R.id.dietPlanName);
            description = view.findViewById(R.id.dietPlanDescription);
            goals = view.findViewById(R.id.dietPlanGoals);
            quote = view.findViewById(R.id.dietPlanQuote);
        }
    }
}
