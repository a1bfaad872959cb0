/*
 * Starts the app under Robolectric from its launch intent and prints its first screen as text: the
 * header title, each tab's title with the shown one marked, then the texts of the current page.
 * print walks the view tree depth-first and prints each visible TextView that has text, indented
 * by two spaces.
 */
package com.cyrovel.facebook_video_downloader;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrovel.facebook_video_downloader.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric, its host here: launches MainActivity as Android would and prints what
 * its screen shows. Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Header: " + activity.getBinding().head.tvHeaderTitle.getText());
        TabLayout tabs = activity.getBinding().tabs;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + i + (tabs.getSelectedTabPosition() == i ? " (shown): " : ": ") + tabs.getTabAt(i).getText());
        }
        // The pager's child at the current item's index is taken as the page on screen.
        View page = activity.getBinding().viewpager.getChildAt(activity.getBinding().viewpager.getCurrentItem());
        print(page);
    }

    private static void print(View view) {
        // A view that is GONE or INVISIBLE is skipped together with all its children, so hidden
        // panels print nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
