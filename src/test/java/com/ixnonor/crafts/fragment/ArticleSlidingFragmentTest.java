/*
 * Robolectric tests for ArticleSlidingFragment hosted in SecondMainActivity: loading one article
 * or the whole feed into its ViewPager, reading paragraphs aloud, and sharing. Expected content is
 * read from the articles.json file the server serves, so assertions follow the data instead of
 * fixed strings. Reader intents come either from MainActivity.openArticle or are built directly.
 * open captures the AsyncTask that loads articles, runs it on a real thread, then idles the looper
 * so its result is posted. The custom TextToSpeech shadow makes isSpeaking answer as it would on a
 * device.
 */
package com.ixnonor.crafts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.google.firebase.FirebaseApp;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.MainActivityFetchesTest;
import com.ixnonor.crafts.activity.SecondMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import ketorecipes.vegetarian.R;

// The article reader: SecondMainActivity as MainActivity.openArticle starts it, fed by the stand-in content server.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArticleSlidingFragmentTest.SpeakingTextToSpeech.class)
public class ArticleSlidingFragmentTest {

    // Robolectric's TextToSpeech never reports speaking; on a device it speaks from speak() until stop() or the end
    @Implements(TextToSpeech.class)
    public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
        /**
         * Speaking means some text was spoken and stop() has not been called since. Code that
         * checks isSpeaking therefore sees playback in progress between speak() and stop().
         */
        @Implementation
        protected boolean isSpeaking() {
            return getLastSpokenText() != null && !isStopped();
        }
    }

    static JSONArray feed() throws Exception {
        // The path is relative to the directory the tests run from, and the file is decoded as
        // UTF-8.
        return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/articles.json")), "UTF-8"));
    }

    static JSONObject article(int id) throws Exception {
        JSONArray feed = feed();
        // A linear search by numeric id; an absent id fails the test instead of returning null.
        for (int i = 0; i < feed.length(); i++) {
            if (feed.getJSONObject(i).getInt("id") == id) return feed.getJSONObject(i);
        }
        throw new AssertionError("no article " + id);
    }

    // the intent MainActivity.openArticle starts
    static Intent readerIntent(String id) {
        // Carries the same extras openArticle sets, so a test can open the reader without starting
        // MainActivity.
        return new Intent(RuntimeEnvironment.getApplication(), SecondMainActivity.class)
                .putExtra("articlefragment", true).putExtra("id", id).putExtra("push", false);
    }

    @After
    public void tearDown() {
        // Clears FirebaseApp instances so a test that initialises Firebase leaves none behind for
        // later tests in the same process.
        FirebaseApp.clearInstancesForTest();
    }

    static MainActivity startMain() {
        Robolectric.setupContentProvider(InitializationProvider.class, "ketorecipes.vegetarian.androidx-startup");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // what MainActivity.openArticle starts (a push's or a link's article: it is never held back)
    static Intent openArticle(MainActivity main, String id) {
        main.openArticle(id, true);
        // A short idle lets work posted by openArticle run before the started intents are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent intent;
        // openArticle may start other activities first, so started intents are drained until the
        // reader's appears. If none does, intent becomes null and the test fails there.
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (!SecondMainActivity.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    // starts the reader; its LoadArticlesTask runs on a background thread once the pager is laid out, as on a device
    static ArticleSlidingFragment open(Intent intent) throws Exception {
        // A one-slot array lets the lambda store the captured task, since a lambda cannot assign a
        // local variable.
        final Runnable[] task = new Runnable[1];
        // Every AsyncTask executed from here on is recorded instead of run, and each one
        // overwrites the last, so only the final task is kept.
        ShadowPausedAsyncTask.overrideExecutor(r -> task[0] = r);
        SecondMainActivity activity = Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get();
        // Runs the captured load on a real thread, keeping doInBackground off the main looper as
        // on a device.
        Thread background = new Thread(task[0]);
        background.start();
        // Waits at most 20 s for the load to finish.
        background.join(20000);
        // The task's completion is posted to the main looper; idling delivers it so the pager gets
        // its adapter.
        shadowOf(Looper.getMainLooper()).idle();
        return (ArticleSlidingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.second_container);
    }

    static View page(ArticleSlidingFragment fragment, String title) {
        // Only pages the ViewPager currently has as children are searched, so a page not yet
        // created is reported as missing.
        for (int i = 0; i < fragment.viewPager.getChildCount(); i++) {
            View page = fragment.viewPager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.main_title)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no page " + title);
    }

    @Test
    public void loadsOneArticleByIdAndAllArticlesAndSwipes() throws Exception {
        JSONArray feed = feed();
        JSONObject seventh = article(7);
        MainActivity main = startMain();
        ArticleSlidingFragment one = open(openArticle(main, "7"));
        // An id yields a one-page adapter, and the progress view is hidden once loading ends.
        assertEquals(1, one.viewPager.getAdapter().getCount());
        assertEquals(View.GONE, one.getView().findViewById(R.id.progressView).getVisibility());
        View page = page(one, seventh.getString("Title"));
        assertEquals(View.GONE, page.findViewById(R.id.authorText).getVisibility());
        LinearLayout paragraphs = page.findViewById(R.id.recyclerView);
        // One paragraph view per entry in the decsription array.
        assertEquals(seventh.getJSONArray("decsription").length(), paragraphs.getChildCount());
        // the first paragraph opens with an upper-cased, enlarged letter
        CharSequence first = ((TextView) paragraphs.getChildAt(0).findViewById(R.id.main_title1)).getText();
        String text = seventh.getJSONArray("decsription").getString(0);
        // For example, a paragraph starting "keto is" is shown as "Keto is"; only the first
        // character changes.
        assertEquals(text.substring(0, 1).toUpperCase() + text.substring(1), first.toString());
        assertEquals(1, ((Spanned) first).getSpans(0, 1, RelativeSizeSpan.class).length);
        // Later paragraphs are shown unchanged.
        assertEquals(seventh.getJSONArray("decsription").getString(1),
                ((TextView) paragraphs.getChildAt(1).findViewById(R.id.main_title1)).getText().toString());
        // the main image and the paragraph's image come from the served img list
        ImageView mainImage = page.findViewById(R.id.main_image);
        ImageView paragraphImage = paragraphs.getChildAt(0).findViewById(R.id.main_image1);
        // Images load asynchronously, so this polls for up to about 10 s until both views hold
        // bitmaps.
        for (int i = 0; i < 200 && !(mainImage.getDrawable() instanceof BitmapDrawable && paragraphImage.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mainImage.getDrawable() instanceof BitmapDrawable);
        assertTrue(paragraphImage.getDrawable() instanceof BitmapDrawable);
        // The second paragraph's image view stays empty.
        assertNull(((ImageView) paragraphs.getChildAt(1).findViewById(R.id.main_image1)).getDrawable());

        // without an id: the whole feed, newest last, so the reader starts at the feed's last article
        ArticleSlidingFragment all = open(openArticle(main, ""));
        // An empty id loads every article in the feed.
        assertEquals(feed.length(), all.viewPager.getAdapter().getCount());
        page(all, feed.getJSONObject(feed.length() - 1).getString("Title"));
        // Page 1 shows the feed's second-to-last article, so pager order is the reverse of the
        // feed.
        all.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        page(all, feed.getJSONObject(feed.length() - 2).getString("Title"));
        Context context = RuntimeEnvironment.getApplication();
        // Moving to page 1 alone does not set the scrolled flag.
        assertFalse(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("scrolled", false));
        all.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Reaching page 2 updates currentPage and stores scrolled as true.
        assertEquals(2, all.currentPage);
        assertTrue(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("scrolled", false));
    }

    @Test
    public void listenPauseNextPreviousAndStopReadTheParagraphs() throws Exception {
        JSONArray paragraphs = article(7).getJSONArray("decsription");
        // Opened directly, without starting MainActivity.
        ArticleSlidingFragment reader = open(readerIntent("7"));
        View page = reader.viewPager.getChildAt(0);
        // The shadow records every speak() call, and the assertions compare that record with the
        // paragraphs.
        ShadowTextToSpeech tts = Shadow.extract(reader.tts);
        // listen reads the paragraphs in turn, each one's end starting the next, and resets the controls after the last
        page.findViewById(R.id.listen_button).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ttsControlView).getVisibility());
        // Idling delivers the utterance-finished callbacks, each of which starts the next
        // paragraph, so all three paragraphs of article 7 are spoken in one pass.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(paragraphs.getString(0), paragraphs.getString(1), paragraphs.getString(2)), tts.getSpokenTextList());
        // After the last paragraph the speech is stopped and the controls are hidden.
        assertTrue(tts.isStopped());
        assertEquals(View.GONE, page.findViewById(R.id.ttsControlView).getVisibility());
        // listen again, next, previous, pause, play (re-reads the paragraph), stop
        page.findViewById(R.id.listen_button).performClick();
        assertEquals(paragraphs.getString(0), tts.getLastSpokenText());
        page.findViewById(R.id.skipNext).performClick();
        assertEquals(paragraphs.getString(1), tts.getLastSpokenText());
        page.findViewById(R.id.skipPrevious).performClick();
        assertEquals(paragraphs.getString(0), tts.getLastSpokenText());
        page.findViewById(R.id.playAndPause).performClick();
        assertTrue(tts.isStopped());
        page.findViewById(R.id.playAndPause).performClick();
        // Count check: 3 from the first pass, then one each for listen, next, previous and play,
        // giving 7; pause speaks nothing.
        assertEquals(7, tts.getSpokenTextList().size());
        // Play after pause starts the current paragraph over from its beginning.
        assertEquals(paragraphs.getString(0), tts.getLastSpokenText());
        page.findViewById(R.id.stopTtsBtn).performClick();
        assertTrue(tts.isStopped());
        assertEquals(View.GONE, page.findViewById(R.id.ttsControlView).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_button).getVisibility());
    }

    @Test
    public void shareWritesTheImageAndSendsItWithTheFallbackLink() throws Exception {
        // Initialises Firebase so the share code can request a short link.
        MainActivityFetchesTest.startFirebase();
        ArticleSlidingFragment reader = open(readerIntent("7"));
        View page = reader.viewPager.getChildAt(0);
        SecondMainActivity activity = (SecondMainActivity) reader.getActivity();
        // the short-link request goes out and fails, as offline (no Firebase server here)
        for (int i = 0; i < 20; i++) {
            // Gives the short-link request about a second to fail before sharing.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        page.findViewById(R.id.share11).performClick();
        // The shared image is written under the app's external files folder; a non-empty file
        // shows it was drawn and saved.
        File image = new File(Environment.getExternalStorageDirectory(), "Android/data/ketorecipes.vegetarian/Files/Article_share_image.jpg");
        assertTrue(image.length() > 0);
        // Sharing goes through a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The image is shared as a content URI under the app's provider authority, not as a file
        // path.
        assertEquals(Uri.parse("content://ketorecipes.vegetarian.my.package.name.provider/share_images/Article_share_image.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // so no short link: the fallback link
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Read full article. Download app. \nhttps://links.example/?link=https://articles.example/article/7&"));
        // The text ends with the article's hashtags, written as a JSON array string.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(article(7).getJSONArray("hastags").toString()));
        // a tap on another item comes as onMenuItemSelect, a tap on the selected one as onMenuItemReselect
        page.findViewById(R.id.whatsapp).performClick();
        // Drains whatever the first tap started, so the next read sees the intent from the
        // reselect.
        shadowOf(activity).getNextStartedActivity();
        page.findViewById(R.id.whatsapp).performClick();
        // The reselect opens a chooser whose inner intent is bound to that app's package.
        assertEquals("com.whatsapp", ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        page.findViewById(R.id.twitter).performClick();
        // A tap on a different item opens that item's app package directly.
        assertEquals("com.twitter.android", ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }
}
