/*
 * Checks AppHelper, built from a context and two nulls. Its query builders are joined into the
 * URLs their callers build and parsed back with Uri. Its two HTTP clients and Ion fetch articles
 * and plans over the network. init() fills the store's home categories, which persist for a new
 * helper, and the store reads favorites from preferences. UrlPatterns' regexes are checked by
 * splitting sample links, with the part after the match at index 1.
 */
package helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonArray;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import cz.msebera.android.httpclient.Header;
import ketorecipes.vegetarian.R;
import model.VideoItem;

// AppHelper's URLs as its callers join them, its clients and store against the stand-in content server.
@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    /**
     * The article endpoint that the fetch tests call with id, page and num parameters.
     */
    static final String ARTICLES = "https://articles.example/otherapps/videoFeeds/article_json.php";
    Context context;
    AppHelper appHelper;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        appHelper = new AppHelper(context, null, null);
    }

    @Test
    public void queryBuildersJoinIntoTheirCallersUrls() {
        // languageset "fr" must come out as lang=fr in the feed URL and the plans URL.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("languageset", "fr").commit();
        // ArticleRead and TrackingFragment: the feed URL from the strings
        Uri feed = Uri.parse(context.getString(R.string.app_article_url) + appHelper.getArticleQuery(context) + "&rstream&page=1&num=60");
        // The path must still be the bare script, so the query from getArticleQuery does not run
        // into it. lang and num must both parse as separate parameters.
        assertEquals("/otherapps/videoFeeds/article_json.php", feed.getPath());
        assertEquals("fr", feed.getQueryParameter("lang"));
        assertEquals("60", feed.getQueryParameter("num"));
        // AerobicsFragment and UserWeightActivity: the pages in the assets
        Uri home = Uri.parse("file:///android_asset/onboarding/newhome.html" + appHelper.getUrlParams(context) + "&appname=aerobics.workout.weightloss&dark");
        assertEquals("/android_asset/onboarding/newhome.html", home.getPath());
        assertEquals("0", home.getQueryParameter("premium"));
        Uri weight = Uri.parse("file:///android_asset/onboarding/weight.html" + appHelper.getUrlParams(context) + "&pageType=change");
        // appname is not appended here, so this value comes from getUrlParams: the package name.
        assertEquals("ketorecipes.vegetarian", weight.getQueryParameter("appname"));
        assertEquals("change", weight.getQueryParameter("pageType"));
        // DietListFragment, the article by id and the courses: URLs that already carry a query
        Uri plans = Uri.parse("https://learn.example/app-console/get-learn-series-api.php?page=home&type=home" + appHelper.getCommonParams(context));
        // type=home still parses, so getCommonParams joins onto the query already present; lang=fr
        // comes from it.
        assertEquals("home", plans.getQueryParameter("type"));
        assertEquals("fr", plans.getQueryParameter("lang"));
        Uri article = Uri.parse(ARTICLES + "?id=5" + appHelper.getExtraQueryParams(context));
        assertEquals("5", article.getQueryParameter("id"));
        // getQueryParams goes straight after the path and is followed by &apppage, so it opens the
        // query; appname comes from it.
        Uri splash = Uri.parse("https://appvendor.example/splash.php" + appHelper.getQueryParams(context) + "&apppage=home");
        assertEquals("home", splash.getQueryParameter("apppage"));
        assertEquals("ketorecipes.vegetarian", splash.getQueryParameter("appname"));
    }

    @Test
    public void httpClientCompletesOffTheMainThreadAndIonFetches() throws Exception {
        // A one-slot array lets the anonymous handler pass the body back to the test.
        final String[] body = new String[1];
        Thread background = new Thread(() -> appHelper.getHttpClient().get(context, ARTICLES + "?id=7" + appHelper.getExtraQueryParams(context),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        body[0] = new String(response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                        body[0] = "failed " + statusCode;
                    }
                }));
        background.start();
        // Waits at most 20 seconds; if the thread has not finished, body[0] may still be null and
        // the JSON parse fails.
        background.join(20000);
        // the answer is there once get() has returned in doInBackground's thread
        JSONArray articles = new JSONArray(body[0]);
        assertEquals(1, articles.length());
        // The id=7 request returns a one-element array holding article 7.
        assertEquals(7, articles.getJSONObject(0).getInt("id"));

        // Ion blocks for up to 20 seconds. With page=2 and num=5 it must return five articles, the
        // first with id 7.
        JsonArray page = Ion.with(context).load(ARTICLES + appHelper.getQueryParams(context) + "&page=2&num=5")
                .asJsonArray().get(20, TimeUnit.SECONDS);
        assertEquals(5, page.size());
        assertEquals(7, page.get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void clientFetchesThePlansAndInitStoresTheHomeCategories() throws Exception {
        final String[] body = new String[1];
        appHelper.getClient().get(context, "https://learn.example/app-console/get-learn-series-api.php?page=home&type=home"
                + appHelper.getCommonParams(context) + "&appname=ketorecipes.vegetarian", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                body[0] = new String(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                body[0] = "failed " + statusCode;
            }
        });
        // The store starts with an empty string for the home categories, before init().
        assertEquals("", appHelper.store.getHomeCategories());
        appHelper.init();
        // Polls up to 200 times, 50 ms apart, idling the main looper so the callbacks can run,
        // until both the plans body and the categories have arrived.
        for (int i = 0; i < 200 && (body[0] == null || appHelper.store.getHomeCategories().isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(body[0], new org.json.JSONObject(body[0]).getJSONObject("home").getJSONArray("plans").length() > 0);
        JSONArray categories = new JSONArray(appHelper.store.getHomeCategories());
        // The first stored category must be breakfast.
        assertEquals("breakfast", categories.getJSONObject(0).getString("category"));
        // kept across a new helper, as after a restart
        assertEquals(categories.toString(), new JSONArray(new AppHelper(context, null, null).store.getHomeCategories()).toString());
    }

    @Test
    public void favoritesComeFromThePreferences() {
        // With no favorites key yet, the list is empty.
        assertTrue(appHelper.store.getFavorites().isEmpty());
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("favorites", "[\"abc123/Keto Kitchen/Soups / stews\"]").commit();
        // Each entry splits into code, channel and title at its first two slashes, and the title
        // keeps any later ones, as "Soups / stews" shows.
        ArrayList<VideoItem> favorites = appHelper.store.getFavorites();
        assertEquals(1, favorites.size());
        assertEquals("abc123", favorites.get(0).getCode());
        assertEquals("Keto Kitchen", favorites.get(0).getChannel());
        assertEquals("Soups / stews", favorites.get(0).getTitle());
    }

    @Test
    public void urlPatternsSplitEachLinkForm() {
        // Splitting around the matched prefix leaves what follows at index 1, here the package and
        // the message.
        assertEquals("ketorecipes.vegetarian/Try this", UrlPatterns.sharePattern.split("https://applinks.example/share/ketorecipes.vegetarian/Try this")[1]);
        // The article pattern also matches without a scheme.
        assertEquals("5/fat-bombs", UrlPatterns.articlePattern.split("applinks.example/article/5/fat-bombs")[1]);
        assertEquals("soups/", UrlPatterns.categoryPattern.split("https://applinks.example/category/soups/")[1]);
        // Only the leading openurl prefix acts as a separator; the repeated one inside the target
        // stays whole at index 1.
        assertEquals("https://applinks.example/openurl/x", UrlPatterns.openUrlPattern.split("https://applinks.example/openurl/https://applinks.example/openurl/x")[1]);
        assertEquals("https://example.org/", UrlPatterns.openUrl2Pattern.split("https://applinks.example/openurl2/https://example.org/")[1]);
        assertEquals("https://example.org/", UrlPatterns.openUrlExternallyPattern.split("https://applinks.example/openurlexternally/https://example.org/")[1]);
        assertEquals("code42", UrlPatterns.referralPattern.split("https://applinks.example/referralurl/code42")[1]);
        // openurl must not match inside an openurlexternally link, so the two forms stay apart.
        assertFalse(UrlPatterns.openUrlPattern.matcher("https://applinks.example/openurlexternally/x").find());
    }
}
