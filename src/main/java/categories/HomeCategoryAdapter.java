/*
 * Shows each HomeCategory as its name and a Glide-loaded image in the home strip, and starts
 * SecondMainActivity with a set of category extras when a row is tapped. The adapter keeps the
 * caller's list by reference and only reads it. The item count and rows therefore follow whatever
 * that list holds when RecyclerView asks.
 */
package categories;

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
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.util.ArrayList;

import ketorecipes.vegetarian.R;
import trackingitems.HomeCategory;

// The recipe categories strip on the home screen (TrackingFragment); a tap opens the category as MainActivity.openCategory does.
public class HomeCategoryAdapter extends RecyclerView.Adapter<HomeCategoryAdapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<HomeCategory> categories;

    public HomeCategoryAdapter(Activity activity, ArrayList<HomeCategory> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The category is captured as final so the listener created in this binding sends this
        // position's category. The next binding of the holder sets a new listener.
        final HomeCategory category = categories.get(position);
        holder.name.setText(category.category);
        Glide.with(activity).load(category.imgurl).placeholder(R.drawable.tile_default_diet).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, SecondMainActivity.class);
                // The extras send the category's name as both code and name. sliding is the string
                // "true" while tag is a boolean false, so a receiver must read each with the
                // matching getter.
                intent.putExtra("videofragment", true);
                intent.putExtra("code", category.category);
                intent.putExtra("name", category.category);
                intent.putExtra("sliding", "true");
                intent.putExtra("tag", false);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.homeCategoryImage);
            name = view.findViewById(R.id.homeCategoryName);
        }
    }
}
