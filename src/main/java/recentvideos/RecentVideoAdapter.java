/*
 * Fills rows with each RecentVideo's name, channel and thumbnail; a tap starts SecondMainActivity
 * with "playerfragment" set. The entry's effectCode and effectName go out under the keys "code"
 * and "title", the same keys FavoriteAdapter sends, so both strips reach the player in the same
 * way. Positions map straight onto the videos list.
 */
package recentvideos;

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
import trackingitems.RecentVideo;

// The recently watched videos strip on the home screen (TrackingFragment); a tap opens the player as MainActivity's video links do.
public class RecentVideoAdapter extends RecyclerView.Adapter<RecentVideoAdapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<RecentVideo> videos;

    public RecentVideoAdapter(Activity activity, ArrayList<RecentVideo> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_recent_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final RecentVideo video = videos.get(position);
        // effectName serves as the video's title: it is shown here and also sent as the "title"
        // extra.
        holder.name.setText(video.effectName);
        holder.channel.setText(video.channel);
        // Glide.with(activity) stops the load when the activity is destroyed; the shared diet
        // placeholder shows until the thumbnail arrives.
        Glide.with(activity).load(video.imageUrl).placeholder(R.drawable.tile_default_diet).into(holder.image);
        // Set again on each bind, so a recycled row plays the video it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No flags are set, so each tap puts a new player screen on top of the home
                // screen.
                Intent intent = new Intent(activity, SecondMainActivity.class);
                intent.putExtra("playerfragment", true);
                intent.putExtra("code", video.effectCode);
                intent.putExtra("title", video.effectName);
                intent.putExtra("channel", video.channel);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, channel;

        public ViewHolder(View view) {
            super(view);
            // All three ids must exist in item_recent_video, or the bind throws on a null view.
            image = view.findViewById(R.id.recentVideoImage);
            name = view.findViewById(R.id.recentVideoName);
            channel = view.findViewById(R.id.recentVideoChannel);
        }
    }
}
