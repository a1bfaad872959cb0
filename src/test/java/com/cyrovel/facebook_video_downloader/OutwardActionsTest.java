/*
 * Tests the actions that leave MainActivity: share, rate and more-apps intents, the Facebook
 * button with and without the Facebook app, the privacy page, logging out, and VideoPlayerActivity
 * playing a path. The started() helper clicks a view and returns the intent Robolectric recorded
 * for it, and each check reads that intent's action, data or component. The privacy and player
 * tests then build the target activity from the intent to check what it loads.
 */
package com.cyrovel.facebook_video_downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyrovel.facebook_video_downloader.activities.MainActivity;
import com.cyrovel.facebook_video_downloader.activities.VideoPlayerActivity;
import com.cyrovel.facebook_video_downloader.activities.WebviewAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

public class OutwardActionsTest extends AppTest {
    /**
     * The package name gets appended to this prefix to form a store-page link.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    /**
     * getNextStartedActivity removes the intent from Robolectric's queue and gives null if nothing
     * started, so each click is paired with the one intent it caused.
     */
    private static Intent started(MainActivity activity, int navItem) {
        click(activity.findViewById(navItem));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareRateAndMoreAppsStartTheirIntents() {
        MainActivity activity = start();
        Intent share = started(activity, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, so the shared text has to be
        // read from that inner intent.
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_PAGE + activity.getPackageName()));

        Intent rate = started(activity, R.id.nav_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE_PAGE + activity.getPackageName(), rate.getDataString());

        Intent more = started(activity, R.id.nav_more_apps);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().contains("/store/apps/developer?id="));
    }

    @Test
    public void facebookButtonOpensTheAppOrItsStorePage() {
        MainActivity activity = start();
        // Robolectric's package manager does not know the Facebook package yet, so the button
        // falls back to that package's store page.
        assertEquals(STORE_PAGE + "com.facebook.katana", started(activity, R.id.fbBtn).getDataString());

        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.LoginActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Adding a MAIN/LAUNCHER activity for the package makes it launchable, so the same button
        // now has to target that component instead of the store.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(facebook);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(facebook, launcher);
        assertEquals(facebook, started(activity, R.id.fbBtn).getComponent());
    }

    @Test
    public void privacyPolicyOpensTitledWebPage() {
        Intent intent = started(start(), R.id.nav_privacy_policy);
        assertEquals(WebviewAcitivity.class.getName(), intent.getComponent().getClassName());
        // The page is built from the exact intent MainActivity started, so its title and its "URL"
        // extra both come from the app.
        WebviewAcitivity page = Robolectric.buildActivity(WebviewAcitivity.class, intent).setup().get();
        assertEquals(string(R.string.privacy_policy), ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        // The WebView shadow records the last URL it was asked to load; it must be the URL the
        // intent carried.
        assertEquals(intent.getStringExtra("URL"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void logOutEndsTheFacebookSession() {
        MainActivity activity = start();
        // A cookie is set first so that getting null afterwards proves logging out removed it.
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=100");
        click(activity.findViewById(R.id.nav_log_out));
        assertNull(CookieManager.getInstance().getCookie("https://m.facebook.com"));
    }

    @Test
    public void playerPlaysWebAddressAndFilePath() {
        // One web address and one local file path, to check that both kinds reach the player the
        // same way.
        for (String path : new String[]{"http://localhost/video.mp4", "/sdcard/Download/FBVideos/fb_1.mp4"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("PathVideo", path);
            VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
            ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
            assertEquals(path, video.getVideoPath());
            // START means the view got the path and was also told to play.
            assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        }
    }
}
