/*
 * Fills small rows with each DietPlan's badge, name and cover image. A tap goes through
 * DietPlanAdapter.openPlan, so this strip and the full plan list start DietExploreActivity with
 * the same extras. Positions map straight onto dietPlans, with no header offset.
 */
package recentplans;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import dietplan.DietPlan;
import dietplan.DietPlanAdapter;
import helper.AppHelper;
import ketorecipes.vegetarian.R;

// The featured diet plans strip on the home screen (TrackingFragment); a tap opens the plan as the diet-plan list does.
public class RecentPlanAdapter extends RecyclerView.Adapter<RecentPlanAdapter.ViewHolder> {
    private final Activity activity;
    /**
     * Kept by reference rather than copied; after changing it, the owner has to notify the adapter
     * for the rows to update.
     */
    private final ArrayList<DietPlan> dietPlans;

    // appHelper is passed by TrackingFragment but not needed here.
    public RecentPlanAdapter(Activity activity, ArrayList<DietPlan> dietPlans, AppHelper appHelper) {
        this.activity = activity;
        this.dietPlans = dietPlans;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_recent_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final DietPlan plan = dietPlans.get(position);
        holder.badge.setText(plan.badge);
        holder.name.setText(plan.name);
        // Glide.with(activity) ties the load to the activity's lifecycle, stopping it when the
        // activity is destroyed; the placeholder shows until the image arrives.
        Glide.with(activity).load(plan.coverImage).placeholder(R.drawable.tile_default_diet).into(holder.image);
        // Set again on each bind, so a recycled row opens the plan it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DietPlanAdapter.openPlan(activity, plan);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dietPlans.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView badge, name;

        public ViewHolder(View view) {
            super(view);
            // All three ids must exist in item_recent_plan, or the bind throws on a null view.
            image = view.findViewById(R.id.recentPlanImage);
            badge = view.findViewById(R.id.recentPlanBadge);
            name = view.findViewById(R.id.recentPlanName);
        }
    }
}
