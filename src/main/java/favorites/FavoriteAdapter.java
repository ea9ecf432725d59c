/*
 * Fills rows with the title and channel of each saved favourite video. A tap starts
 * SecondMainActivity with "playerfragment" set and the video's code, title and channel as extras.
 * The list is held as passed, and its size is read on every getItemCount call.
 */
package favorites;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.SecondMainActivity;

import java.util.ArrayList;

import ketorecipes.vegetarian.R;
import model.VideoItem;

// The favourite videos strip (AppHelper's store.getFavorites()); a tap opens the player as MainActivity's video links do.
public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<VideoItem> favorites;

    public FavoriteAdapter(Activity activity, ArrayList<VideoItem> favorites) {
        this.activity = activity;
        this.favorites = favorites;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // VideoItem's fields start as "", not null, so a link with no channel or title binds empty
        // text rather than failing.
        final VideoItem video = favorites.get(position);
        holder.title.setText(video.getTitle());
        holder.channel.setText(video.getChannel());
        // Set again on each bind, so a recycled row plays the video it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, SecondMainActivity.class);
                // These four extras use the same keys as RecentVideoAdapter's, so both strips open
                // the player in the same way.
                intent.putExtra("playerfragment", true);
                intent.putExtra("code", video.getCode());
                intent.putExtra("title", video.getTitle());
                intent.putExtra("channel", video.getChannel());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both ids must exist in item_favorite, or setText in the bind throws.
         */
        TextView title, channel;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.favoriteTitle);
            channel = view.findViewById(R.id.favoriteChannel);
        }
    }
}
