/*
 * Drives the Facebook tab through the parts a page would touch: the browse text, the refresh
 * listener, the web view's key listener, the script bridge registered as "Android", and the
 * download manager. The first test covers browsing, refresh and going back. The second covers the
 * sheet a tapped video opens. The third runs the download progress dialog once for each way a
 * download can end.
 */
package com.cyrovel.facebook_video_downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrovel.facebook_video_downloader.activities.MainActivity;
import com.cyrovel.facebook_video_downloader.activities.VideoPlayerActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

public class FacebookTabTest extends AppTest {
    /**
     * The video address the fake page hands to the bridge; the player intent and the download
     * request must both carry it unchanged.
     */
    private static final String VIDEO = "https://video.example/v/1.mp4";

    /** Calls the web view's "Android" interface as the page's script does when a video is tapped. */
    private static void tapVideo(MainActivity activity, String id) throws Exception {
        // Robolectric's shadow returns the object that the tab's web view registered as a script
        // interface under the name "Android".
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("Android");
        Method processVideo = bridge.getClass().getMethod("processVideo", String.class, String.class);
        // setAccessible lets the call go through even when the bridge's class isn't public, which
        // getMethod alone doesn't allow.
        processVideo.setAccessible(true);
        processVideo.invoke(bridge, VIDEO, id);
        idle();
    }

    @Test
    public void browseShowsFacebookWhichRefreshesAndGoesBack() {
        MainActivity activity = start();
        click(activity.findViewById(R.id.tvBrowseFacebook));
        assertEquals(View.GONE, activity.findViewById(R.id.LLViewBrowse).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipeToRefresh).getVisibility());
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        assertEquals("https://m.facebook.com/", web.getLastLoadedUrl());

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeToRefresh);
        // The refresh listener is private in SwipeRefreshLayout, so it is read from its mListener
        // field and called as a swipe would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals(1, web.getReloadInvocations());

        web.setCanGoBack(true);
        // WebView hands key events to its engine, so the key listener is called as the view would call it.
        Object listeners = ReflectionHelpers.callInstanceMethod(webView, "getListenerInfo");
        View.OnKeyListener keys = ReflectionHelpers.getField(listeners, "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // A true result means the key was used: the web view went back one page instead of the
        // screen handling back.
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web.getGoBackInvocations());
        // With no page to go back to, back is left to the screen.
        web.setCanGoBack(false);
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
    }

    @Test
    public void tappedVideoOpensSheetToWatchOrCancel() throws Exception {
        MainActivity activity = start();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        // A finished page makes the tab inject its script by loading it as the web view's next
        // address. The check looks for the call that sends each video's src and videoID to the
        // bridge.
        web.getWebViewClient().onPageFinished(webView, "https://m.facebook.com/");
        assertTrue(web.getLastLoadedUrl().contains("Android.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']"));
        Dialog before = ShadowDialog.getLatestDialog();
        // A tap with an empty video id opens no dialog, so the latest dialog is still the one from
        // before.
        tapVideo(activity, "");
        assertSame(before, ShadowDialog.getLatestDialog());

        tapVideo(activity, "42");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        // The RLHDDownload row stays hidden in this sheet.
        assertEquals(View.GONE, sheet.findViewById(R.id.RLHDDownload).getVisibility());
        click(sheet.findViewById(R.id.tvWatch));
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals(VIDEO, watch.getStringExtra("PathVideo"));

        // Each tap opens a new sheet, so the latest dialog is fetched again before cancelling.
        tapVideo(activity, "42");
        sheet = ShadowDialog.getLatestDialog();
        click(sheet.findViewById(R.id.tv_cancel));
        assertFalse(sheet.isShowing());
    }

    /** Robolectric's download cursor answers getInt for the status alone; this one gives the byte counts too. */
    @Implements(DownloadManager.class)
    public static class ByteCountingDownloadManager extends ShadowDownloadManager {
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            Cursor result = super.query(query);
            String[] columns = {DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR};
            MatrixCursor cursor = new MatrixCursor(columns);
            // Each row's three values are copied into a MatrixCursor, which answers any getter for
            // any of its columns.
            while (result.moveToNext()) {
                cursor.addRow(new Object[]{result.getInt(result.getColumnIndex(columns[0])),
                        result.getLong(result.getColumnIndex(columns[1])), result.getLong(result.getColumnIndex(columns[2]))});
            }
            // The copy holds its own values, so the base cursor can be closed before the copy is
            // returned.
            result.close();
            return cursor;
        }
    }

    @Test
    @Config(shadows = ByteCountingDownloadManager.class)
    public void downloadShowsProgressUntilDoneOrFailedOrClosed() throws Exception {
        MainActivity activity = start();
        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // STATUS_RUNNING: every byte is in while the status still says running.
        int[] ends = {DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_FAILED, DownloadManager.STATUS_RUNNING, 0};
        for (int i = 0; i < ends.length; i++) {
            tapVideo(activity, "42");
            click(ShadowDialog.getLatestDialog().findViewById(R.id.tvDownload));
            assertEquals(string(R.string.download_started), toast());
            DownloadManager.Request request = manager.getRequest(i);
            assertEquals(VIDEO, shadowOf(request).getUri().toString());
            String path = shadowOf(request).getDestination().getPath();
            // One or more slashes may sit between Download and FBVideos; the file name must be
            // fb_, then digits, then .mp4.
            assertTrue(path, path.matches(".*/Download/+FBVideos/fb_\\d+\\.mp4"));

            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            TextView name = progress.findViewById(R.id.tvFileName);
            // The dialog names the file by the last segment of the request's destination path.
            assertEquals(path.substring(path.lastIndexOf('/') + 1), name.getText().toString());
            // The close button dismisses the dialog without the download having ended.
            if (ends[i] == 0) {
                click(progress.findViewById(R.id.tvCloseDialog));
                assertFalse(progress.isShowing());
                break;
            }
            shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
            shadowOf(request).setTotalSize(2_000_000);
            shadowOf(request).setBytesSoFar(500_000);
            TextView size = progress.findViewById(R.id.tvFileSize);
            // Through getFileSize, 500,000 of 2,000,000 bytes read as 488.3 KB (500,000 / 1024)
            // over 1.9 MB (2,000,000 / 1024²). await keeps the looper turning until the dialog's
            // update has run.
            await(() -> size.getText().toString().equals("488.3 KB/1.9 MB"));
            // The bar shows the share done in percent: 500,000 × 100 / 2,000,000 = 25.
            assertEquals(25, ((ProgressBar) progress.findViewById(R.id.progressDownloading)).getProgress());
            if (ends[i] == DownloadManager.STATUS_RUNNING) shadowOf(request).setBytesSoFar(2_000_000);
            else shadowOf(request).setStatus(ends[i]);
            // Each ending must close the dialog by itself: success, failure, or every byte in
            // while the status still says running.
            await(() -> !progress.isShowing());
        }
    }
}
