/*
 * Checks the downloads tab, the pager's third page. It starts empty, then lists two mp4 files
 * created in the download folder once the tab is left and shown again. The rows appear in sorted
 * order, and tapping the second row starts the player with that file's absolute path.
 */
package com.cyrovel.facebook_video_downloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrovel.facebook_video_downloader.activities.MainActivity;
import com.cyrovel.facebook_video_downloader.activities.VideoPlayerActivity;
import com.cyrovel.facebook_video_downloader.util.Utils;

import org.junit.Test;

import java.io.File;
import java.io.IOException;

public class DownloadsTabTest extends AppTest {
    private static void show(MainActivity activity, int tab) {
        // The test relies on leaving tab 2 and showing it again to make the tab read the download
        // folder anew.
        activity.getBinding().viewpager.setCurrentItem(tab);
        idle();
    }

    @Test
    public void listsDownloadedVideosAgainEachTimeAndPlaysTheTappedOne() throws IOException {
        MainActivity activity = start();
        show(activity, 2);
        assertEquals(0, ((ListView) activity.findViewById(R.id.lvVideos)).getCount());

        File first = new File(Utils.downloadFolder(), "fb_1.mp4");
        File second = new File(Utils.downloadFolder(), "fb_2.mp4");
        first.createNewFile();
        second.createNewFile();
        show(activity, 0);
        show(activity, 2);
        ListView list = activity.findViewById(R.id.lvVideos);
        assertEquals(2, list.getCount());
        assertEquals("fb_1.mp4", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("fb_2.mp4", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        // getView with no recycled view builds a fresh row that carries the same tap listener,
        // bound to position 1 and the second file.
        click(list.getAdapter().getView(1, null, list));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(second.getAbsolutePath(), play.getStringExtra("PathVideo"));
    }
}
