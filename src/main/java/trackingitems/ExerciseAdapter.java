/*
 * Fills rows with a meal's title, name, info line, nutrition line and picture. The lock icon and
 * the tap action are both chosen per row from premiumLocked: a locked row opens
 * OnBoardingMainActivity with a "fromCardView" extra, and an unlocked row does nothing when
 * tapped. Positions map straight onto the list passed in.
 */
package trackingitems;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.util.ArrayList;

import ketorecipes.vegetarian.R;

// The meals of one diet-plan day (TrackingFragment, DietExploreActivity); a premium-locked meal shows a lock and a tap opens the premium offer.
public class ExerciseAdapter extends RecyclerView.Adapter<ExerciseAdapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<Exercise> exercises;

    public ExerciseAdapter(Activity activity, ArrayList<Exercise> exercises) {
        this.activity = activity;
        this.exercises = exercises;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_exercise, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Exercise exercise = exercises.get(position);
        holder.title.setText(exercise.title);
        holder.name.setText(exercise.name);
        // duration (an int) and serves (a string) fill the format in that order, so
        // item_exercise_info's specifiers must take an int first and a string second, or
        // formatting throws.
        holder.info.setText(activity.getString(R.string.item_exercise_info, exercise.duration, exercise.serves));
        // Four strings, in the order cal, carb, fat, prot.
        holder.nutrition.setText(activity.getString(R.string.item_exercise_nutrition,
                exercise.cal, exercise.carb, exercise.fat, exercise.prot));
        Glide.with(activity).load(exercise.img).placeholder(R.drawable.tile_default_diet).into(holder.image);
        // Both branches set the lock and the listener because holders are recycled; without the
        // else, a row reused from a locked meal would keep its lock and its premium tap.
        if (exercise.premiumLocked) {
            holder.lock.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromCardView");
                    activity.startActivity(intent);
                }
            });
        } else {
            holder.lock.setVisibility(View.GONE);
            // A null listener leaves an unlocked row with no tap action.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return exercises.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image, lock;
        TextView title, name, info, nutrition;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.exerciseImage);
            // exerciseLock must exist in item_exercise, since every bind sets its visibility.
            lock = view.findViewById(R.id.exerciseLock);
            title = view.findViewById(R.id.exerciseTitle);
            name = view.findViewById(R.id.exerciseName);
            info = view.findViewById(R.id.exerciseInfo);
            nutrition = view.findViewById(R.id.exerciseNutrition);
        }
    }
}
