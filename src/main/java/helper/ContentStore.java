package helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;

import model.VideoItem;

// AppHelper's store: the home categories and the favourites, kept in the app's preferences.
public class ContentStore {

    SharedPreferences prefs;

    public ContentStore(Context context) {
        // This is the app-wide preference file named after the package. Keys here share it with
        // "languageset", "currentCourseId" and others.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    // JSON array text of {category, imgurl, …}, "" when none fetched yet
    public String getHomeCategories() {
        return prefs.getString("homeCategories", "");
    }

    void saveHomeCategories(String json) {
        // apply() writes to disk later; getHomeCategories sees the new value at once.
        prefs.edit().putString("homeCategories", json).apply();
    }

    // pref "favorites": JSON array of video links "<code>/<channel>/<title>" (see VideoItem.parseLink)
    public ArrayList<VideoItem> getFavorites() {
        ArrayList<VideoItem> favorites = new ArrayList<>();
        try {
            // A missing pref gives an empty list. JSON that cannot be parsed also gives an empty
            // list.
            JSONArray links = new JSONArray(prefs.getString("favorites", "[]"));
            for (int i = 0; i < links.length(); i++) {
                VideoItem video = new VideoItem();
                video.parseLink(links.getString(i));
                favorites.add(video);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favorites;
    }
}
