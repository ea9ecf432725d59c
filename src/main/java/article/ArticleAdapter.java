/*
 * Binds Article objects to rows that show author, title, description and a Glide-loaded image, and
 * opens SecondMainActivity's article reader for the tapped row. The screenWidth given at
 * construction picks the mode once for the whole adapter: a positive width means the full list
 * layout with an image half the width tall, and zero means the compact home layout at its XML
 * size. The list is held by reference, not copied, so a caller that changes it must notify the
 * adapter.
 */
package article;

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

// Articles as a vertical list (ArticleRead, with the screen width) or a horizontal home strip (TrackingFragment); a tap opens the reader.
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<Article> articles;
    /**
     * Zero, as set by the two-argument constructor, selects item_article_home; any positive value
     * selects item_article and sizes its image.
     */
    private final int screenWidth;

    public ArticleAdapter(Activity activity, ArrayList<Article> articles) {
        this(activity, articles, 0);
    }

    public ArticleAdapter(Activity activity, ArrayList<Article> articles, int screenWidth) {
        this.activity = activity;
        this.articles = articles;
        this.screenWidth = screenWidth;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = screenWidth > 0 ? R.layout.item_article : R.layout.item_article_home;
        View view = LayoutInflater.from(activity).inflate(layout, parent, false);
        if (screenWidth > 0) {
            // The height is set before the view is attached, so the first layout already uses it.
            // With a width of 1080 pixels the image is 540 high, a 2:1 frame.
            view.findViewById(R.id.articleItemImage).getLayoutParams().height = screenWidth / 2;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Article article = articles.get(position);
        holder.author.setText(article.author);
        holder.title.setText(article.title);
        holder.description.setText(article.description);
        // The placeholder tile shows while the image loads. Rows are recycled, and into() on the
        // same ImageView replaces a load still pending from an earlier binding.
        Glide.with(activity).load(article.image).placeholder(R.drawable.tile_default_diet).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id goes as a string because SecondMainActivity reads it with getStringExtra
                // and passes it on to ArticleSlidingFragment. The articlefragment flag is what
                // keeps SecondMainActivity from finishing at once.
                Intent intent = new Intent(activity, SecondMainActivity.class);
                intent.putExtra("articlefragment", true);
                intent.putExtra("id", String.valueOf(article.id));
                intent.putExtra("push", false);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title, author, description;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.articleItemImage);
            title = view.findViewById(R.id.articleItemTitle);
            author = view.findViewById(R.id.articleItemAuthor);
            description = view.findViewById(R.id.articleItemDescription);
        }
    }
}
