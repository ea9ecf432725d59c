package dietplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.diet_list.DietExploreActivity;

import java.util.ArrayList;

import helper.AppHelper;
import ketorecipes.vegetarian.R;

// The vertical list of diet plans (DietListFragment); a tap opens the plan in DietExploreActivity.
public class DietPlanAdapter extends RecyclerView.Adapter<DietPlanAdapter.ViewHolder> {
    private final Context context;
    private final Activity activity;
    private final ArrayList<DietPlan> dietPlans;

    // appHelper, courseNames and coursePackageNames are passed by DietListFragment but not needed here.
    public DietPlanAdapter(Context context, Activity activity, ArrayList<DietPlan> dietPlans, AppHelper appHelper,
                           ArrayList<String> courseNames, ArrayList<String> coursePackageNames) {
        this.context = context;
        this.activity = activity;
        this.dietPlans = dietPlans;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_diet_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final DietPlan plan = dietPlans.get(position);
        holder.badge.setText(plan.badge);
        holder.name.setText(plan.name);
        holder.description.setText(plan.description);
        holder.goals.setText(TextUtils.join(" · ", plan.goals));
        holder.quote.setText(plan.quote);
        Glide.with(activity).load(plan.coverImage).placeholder(R.drawable.tile_default_diet).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, DietExploreActivity.class);
                intent.putExtra("appName", plan.packageName);
                intent.putExtra("dietName", plan.name);
                intent.putExtra("youOrAll", "all");
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dietPlans.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView badge, name, description, goals, quote;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.dietPlanImage);
            badge = view.findViewById(R.id.dietPlanBadge);
            name = view.findViewById(R.id.dietPlanName);
            description = view.findViewById(R.id.dietPlanDescription);
            goals = view.findViewById(R.id.dietPlanGoals);
            quote = view.findViewById(R.id.dietPlanQuote);
        }
    }
}
