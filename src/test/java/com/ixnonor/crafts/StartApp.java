package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.android.vending.billing.InAppBillingService;
import com.google.firebase.provider.FirebaseInitProvider;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// The README's start command: runs the app from SplashScreen in Robolectric, follows it to the screen it opens,
// prints that screen's visible texts and writes a screenshot (target/screenshot.png). -DfirstRun=true starts as a
// new user (onboarding); otherwise as a returning one, after an earlier session of MainActivity.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InAppBillingService.install(); // as on a phone with Google Play (stubs/play)
        // Robolectric starts no manifest providers: start androidx.startup's, which initializes WorkManager
        Robolectric.setupContentProvider(InitializationProvider.class, "ketorecipes.vegetarian.androidx-startup");
        // and Firebase's, which reads the values google-services would generate
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ketorecipes.vegetarian.firebaseinitprovider");
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("appOpened", !Boolean.getBoolean("firstRun")).commit();
        if (!Boolean.getBoolean("firstRun")) {
            // a returning user's earlier session, whose start-up fetches fill the store the home screen reads
            ActivityController<MainActivity> earlier = Robolectric.buildActivity(MainActivity.class).setup();
            // 5000 ms is 100 rounds of 50 ms.
            idle(5000);
            // Destroyed so that only the screen SplashScreen opens is followed.
            earlier.pause().stop().destroy();
        }
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The next intent is passed on whole, extras included.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashScreen opened " + next.getComponent().getClassName());
        // visible() attaches the window so the views get a size. A zero-sized root would make
        // createBitmap throw.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
        // let the start-up fetches from the content server arrive
        idle(5000);
        View root = screen.getWindow().getDecorView();
        System.out.println("Visible texts:");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /**
     * Background threads run in real time and post to the main looper, hence a real sleep before
     * each idle. millis / 50 rounds; under 50 ms gives none.
     */
    static void idle(long millis) throws InterruptedException {
        for (long i = 0; i < millis / 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void printTexts(View view) {
        // A view that is not visible is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
