/*
 * Base for the screen tests. start launches MainActivity through its full start-up and then runs
 * what start-up queued on the main looper. click, string and toast are short forms for a tap, a
 * resource string and the latest toast text.
 */
package com.cyrovel.facebook_video_downloader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cyrovel.facebook_video_downloader.activities.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts MainActivity as the app does and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // setup leaves tasks posted during start-up waiting on the paused main looper; idling runs
        // them so the screen is complete before a test inspects it.
        idle();
        return activity;
    }

    protected static MainActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 50 ms of real time so background threads can progress, then moves the
        // main looper's clock 50 ms to run what they posted; 200 rounds make the 10 s limit.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in 10 s");
    }
}
