/*
 * Robolectric tests that drive MainActivity through its header, tabs, drawer, dialogs, language
 * sheet, night switch and exit paths, then check shown text, the pager page, open dialogs and
 * recorded intents. Each test starts its own activity with start() from AppTest. Where the app
 * asks for a relaunch, the test follows the recorded intent into a fresh activity to see the
 * result. The night test changes process-wide theme state, so it puts that state back in a finally
 * block for the tests that run after it.
 */
package com.cyrovel.facebook_video_downloader;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;

import com.cyrovel.facebook_video_downloader.activities.MainActivity;
import com.cyrovel.facebook_video_downloader.databinding.ActivityMainBinding;
import com.cyrovel.facebook_video_downloader.helper.ThemeSettings;
import com.cyrovel.facebook_video_downloader.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

public class MainActivityTest extends AppTest {
    @Test
    public void startShowsHeaderTabsAndFacebookIntroAndAsksForStorage() {
        MainActivity activity = start();
        ActivityMainBinding b = activity.getBinding();
        assertEquals(string(R.string.app_name), b.head.tvHeaderTitle.getText().toString());
        assertEquals("Facebook", b.tabs.getTabAt(0).getText());
        assertEquals("URL", b.tabs.getTabAt(1).getText());
        assertEquals("Downloads", b.tabs.getTabAt(2).getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LLViewBrowse).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.swipeToRefresh).getVisibility());
        // The download folder must already exist once the activity has started, before any
        // download is made.
        assertTrue(Utils.downloadFolder().isDirectory());
        // Both the permissions and their order are checked: write first, then read, from the
        // activity's last permission request.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void drawerOpensFromMenuAndItsItemsShowTheirTabs() {
        ActivityMainBinding b = start().getBinding();
        int[] items = {R.id.nav_home, R.id.nav_download_url, R.id.nav_download_list};
        // Visits tabs 2, 1 and 0 so each pass has to move the pager away from the page the
        // previous pass left; a menu item that did nothing would fail the next assertion.
        for (int tab = 2; tab >= 0; tab--) {
            click(b.head.menuAppBtn);
            settle(b.drawerLayout);
            assertTrue(b.drawerLayout.isDrawerOpen(GravityCompat.START));
            click(b.navView.findViewById(items[tab]));
            settle(b.drawerLayout);
            // isDrawerVisible stays true while any part of the drawer is on screen, so this checks
            // that the closing slide has finished, not just that the drawer has stopped counting
            // as open.
            assertFalse(b.drawerLayout.isDrawerVisible(GravityCompat.START));
            assertEquals(tab, b.viewpager.getCurrentItem());
        }
    }

    /** Robolectric draws nothing, so the drawer's slide is stepped here as drawing frames would. */
    private static void settle(View drawerLayout) {
        // A hundred 16 ms steps give the slide 1.6 s of looper time; DrawerLayout.computeScroll
        // moves its drag helper on by one step each time, as a draw pass would.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, MILLISECONDS);
            drawerLayout.computeScroll();
        }
    }

    @Test
    public void howToFromDrawerAndFromFacebookTabShowsUrlTabAndDialog() {
        MainActivity activity = start();
        for (View trigger : new View[]{activity.findViewById(R.id.nav_how_to), activity.findViewById(R.id.tvHowToUse)}) {
            // The pager is reset to the Facebook tab before each trigger, so each trigger has to
            // move it to the URL tab on its own.
            activity.getBinding().viewpager.setCurrentItem(0);
            click(trigger);
            assertEquals(1, activity.getBinding().viewpager.getCurrentItem());
            assertTrue(activity.getHowToUseDialog().isShowing());
            click(activity.getHowToUseDialog().findViewById(R.id.dismissBtn));
            assertFalse(activity.getHowToUseDialog().isShowing());
        }
    }

    @Test
    public void aboutShowsVersion() {
        MainActivity activity = start();
        click(activity.findViewById(R.id.nav_about));
        assertTrue(activity.getAboutAppDialog().isShowing());
        // The expected version is a literal here, so it has to match the app's version name.
        assertEquals("2.0.0", ((TextView) activity.getAboutAppDialog().findViewById(R.id.appVersion)).getText().toString());
    }

    @Test
    public void languageSheetAppliesStoresAndRestartsOrCancels() {
        MainActivity activity = start();
        click(activity.findViewById(R.id.nav_language));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        click(sheet.findViewById(R.id.tv_hindi));
        // The choice is stored in the private preferences file "language" under the key
        // "language"; Hindi gives "hi".
        assertEquals("hi", activity.getSharedPreferences("language", 0).getString("language", null));
        // Robolectric only records the relaunch. Building a new activity from that intent is what
        // makes the stored language show up in the UI.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity hindi = start(restart);
        // The title and the tab label below are the Hindi resources, which proves the relaunched
        // activity uses the stored locale.
        assertEquals("एफबी वीडियो डाउनलोडर", hindi.getBinding().head.tvHeaderTitle.getText().toString());
        assertEquals("डाउनलोड", hindi.getBinding().tabs.getTabAt(2).getText());

        click(hindi.findViewById(R.id.nav_language));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_english));
        // Switching back to English goes through the same store-and-relaunch path.
        MainActivity english = start(shadowOf(hindi).getNextStartedActivity());
        assertEquals("FB Video Downloader", english.getBinding().head.tvHeaderTitle.getText().toString());

        click(english.findViewById(R.id.nav_language));
        sheet = ShadowDialog.getLatestDialog();
        // Cancel closes the sheet. This test checks only that the sheet is gone.
        click(sheet.findViewById(R.id.tv_cancel));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void nightSwitchSavesModeAndRestartsAfterAnimation() {
        MainActivity activity = start();
        // The current mode is read first so the test holds whichever mode it starts in, and so the
        // finally block can restore it.
        boolean night = ThemeSettings.getInstance(activity).nightMode;
        try {
            click(activity.findViewById(R.id.dayNightSwitch));
            assertEquals(!night, ThemeSettings.getInstance(activity).nightMode);
            // Switching to night should set MODE_NIGHT_YES as the process default, and switching
            // to day should set MODE_NIGHT_NO.
            assertEquals(night ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            // One second of looper time lets the app run whatever it holds back until the switch
            // animation ends: the relaunch and the finish.
            ShadowLooper.idleMainLooper(1, SECONDS);
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        } finally {
            ThemeSettings.getInstance(activity).nightMode = night;
            // The default night mode is static for the whole process, so it goes back to
            // follow-system or it would leak into later tests.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    @Test
    public void exitButtonAndDoubleBackFinish() {
        MainActivity activity = start();
        click(activity.findViewById(R.id.exitAppBtn));
        assertTrue(activity.isFinishing());

        activity = start();
        // The first back press only warns with a toast.
        activity.onBackPressed();
        assertEquals(string(R.string.pls_bck_again), toast());
        assertFalse(activity.isFinishing());
        // After 2.1 s of looper time the earlier press no longer counts, so the next press is
        // treated as a first press again. Only the press right after it finishes the activity.
        ShadowLooper.idleMainLooper(2100, MILLISECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
