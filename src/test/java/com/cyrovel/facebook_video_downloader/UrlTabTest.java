/*
 * End-to-end tests of the URL tab: pasting, link checks, the network check, fetching a link, and
 * the watch or download sheet that follows. A JDK HttpServer on a free loopback port answers with
 * one of three HTML pages, picked by how the request path ends, and a child JVM runs
 * stubs/server/VideoApiServer.java on port 8090. Both servers start once in startServers, stay up
 * for every test in the class, and stop in stopServers. Each test opens the URL tab, types a link,
 * clicks download and then waits for the dialog the answer brings up.
 */
package com.cyrovel.facebook_video_downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.cyrovel.facebook_video_downloader.activities.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The URL tab against this machine only: a page server here and the video API stand-in on the app's port. */
public class UrlTabTest extends AppTest {
    private static HttpServer pages;
    private static Process api;
    private static String site;

    @BeforeClass
    public static void startServers() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 leaves the queue length to the
        // system default.
        pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pages.createContext("/", exchange -> {
            // Both video links point back at this server, so the app fetches everything locally.
            String sd = site + "/sd.mp4", hd = site + "/hd.mp4";
            // A path ending in "both" gives a script with sd_src and hd_src, slashes escaped as \/
            // as in JSON; "og" gives two og:video tags, HD first and SD last; any other path gives
            // a page with no video. So /fb/both, /fb/og and /fb/none cover all three.
            String body = exchange.getRequestURI().getPath().endsWith("both")
                    ? "<script>{\"sd_src\":\"" + sd.replace("/", "\\/") + "\",\"hd_src\":\"" + hd.replace("/", "\\/") + "\"}</script>"
                    : exchange.getRequestURI().getPath().endsWith("og")
                    ? "<meta property=\"og:video\" content=\"" + hd + "\"><meta property=\"og:video\" content=\"" + sd + "\">"
                    : "<p>no video</p>";
            byte[] bytes = ("<html><head>" + body + "</head></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            // The content length is the exact byte count of the UTF-8 body.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        pages.start();
        // An address that Patterns.WEB_URL takes, as the tab checks it: loopback by number.
        site = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + pages.getAddress().getPort();
        // Uses the java binary of the JVM running the tests, so the child runs on the same
        // runtime.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Launches the single source file directly, relative to the test's working directory.
        // stderr is merged into stdout so any startup error is also read below.
        api = new ProcessBuilder(java, "stubs/server/VideoApiServer.java", "8090").redirectErrorStream(true).start();
        // Blocks until the child prints its first line and treats that as the ready signal. If the
        // child exits without printing, readLine returns null and the tests carry on.
        new BufferedReader(new InputStreamReader(api.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopServers() {
        // Stops with no grace period for open exchanges.
        pages.stop(0);
        api.destroy();
    }

    private static MainActivity urlTab(Intent intent) {
        MainActivity activity = start(intent);
        // Page 1 is the URL tab. Idling lets the page switch settle before the test touches its
        // views.
        activity.getBinding().viewpager.setCurrentItem(1);
        idle();
        return activity;
    }

    private static MainActivity urlTab() {
        return urlTab(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private static void download(MainActivity activity, String link) {
        ((EditText) activity.findViewById(R.id.etText)).setText(link);
        click(activity.findViewById(R.id.tvDowload));
    }

    /** Downloads the link and waits for the watch or download sheet that the answer opens. */
    private static Dialog sheetFor(MainActivity activity, String link) throws InterruptedException {
        download(activity, link);
        // The fetch finishes away from the click, so the test polls until the newest dialog is a
        // bottom sheet.
        await(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        return ShadowDialog.getLatestDialog();
    }

    private static String field(MainActivity activity) {
        return ((EditText) activity.findViewById(R.id.etText)).getText().toString();
    }

    @Test
    public void pasteTakesLaunchTextElseFacebookClipboardText() {
        // The "CopyIntent" extra handed in at launch is what paste takes, whatever the clipboard
        // holds.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("CopyIntent", "https://fb.watch/abc");
        MainActivity activity = urlTab(launch);
        click(activity.findViewById(R.id.tvPaste));
        assertEquals("https://fb.watch/abc", field(activity));

        activity = urlTab();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without that extra, paste takes Facebook links from the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.facebook.com/watch/?v=1"));
        click(activity.findViewById(R.id.tvPaste));
        assertEquals("https://www.facebook.com/watch/?v=1", field(activity));
        // A link that is not from Facebook is not pasted, and the field is left empty.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://video.example/v/1"));
        click(activity.findViewById(R.id.tvPaste));
        assertEquals("", field(activity));
    }

    @Test
    public void linkWithSdAndHdOffersBothToDownloadAndWatch() throws Exception {
        MainActivity activity = urlTab();
        Dialog sheet = sheetFor(activity, site + "/fb/both");
        // The HD row appears only when the page gave both links.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.RLHDDownload).getVisibility());

        click(sheet.findViewById(R.id.tvWatch));
        // Watch plays the SD link.
        assertEquals(site + "/sd.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("PathVideo"));
        click(sheet.findViewById(R.id.tvDownload));
        // Two downloads are queued in order, SD then HD, and the loop below expects them at
        // indexes 0 and 1.
        click(sheet.findViewById(R.id.tvHDDownload));
        assertEquals(string(R.string.download_started), toast());
        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        String[] expected = {site + "/sd.mp4", site + "/hd.mp4"};
        for (int i = 0; i < 2; i++) {
            DownloadManager.Request request = manager.getRequest(i);
            assertEquals(expected[i], shadowOf(request).getUri().toString());
            String path = shadowOf(request).getDestination().getPath();
            // The destination may have repeated slashes before FBVideos; the file name is fb_
            // followed by digits, then .mp4.
            assertTrue(path, path.matches(".*/Download/+FBVideos/fb_\\d+\\.mp4"));
        }
    }

    @Test
    public void withoutApiLinksThePagesLastOgVideoIsOffered() throws Exception {
        MainActivity activity = urlTab();
        Dialog sheet = sheetFor(activity, site + "/fb/og");
        // The og page gives a single link, so the HD row is hidden. A successful fetch also clears
        // the field.
        assertEquals(View.GONE, sheet.findViewById(R.id.RLHDDownload).getVisibility());
        assertEquals("", field(activity));
        click(sheet.findViewById(R.id.tvWatch));
        // The page lists HD first and SD last, and the SD link is the one played, so the last
        // og:video tag wins.
        assertEquals(site + "/sd.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("PathVideo"));

        // Dismissing the sheet means the newest dialog after the next click is the progress
        // dialog.
        sheet.dismiss();
        // A page with no video, and a link without a scheme that neither the API nor the page reader can fetch.
        for (String link : new String[]{site + "/fb/none", "www.facebook.com/watch/?v=1"}) {
            download(activity, link);
            Dialog progress = ShadowDialog.getLatestDialog();
            // The progress dialog must close with no newer dialog after it, and the field has to
            // keep the failed link.
            await(() -> !progress.isShowing());
            assertEquals(progress, ShadowDialog.getLatestDialog());
            assertEquals(link, field(activity));
        }
    }

    @Test
    public void badLinksAndNoNetworkWarn() {
        MainActivity activity = urlTab();
        // An empty field and text that is not a URL both ask for a URL. A well-formed link that is
        // not from Facebook asks for a valid one.
        String[][] cases = {{"", string(R.string.enter_url)}, {"not a link", string(R.string.enter_url)},
                {"https://video.example/v/1", string(R.string.enter_valid_url)}};
        for (String[] c : cases) {
            download(activity, c[0]);
            // The input string is the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1], toast());
        }
        // With no active network, a link that would otherwise work only gives the literal
        // no-connection toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        download(activity, site + "/fb/both");
        assertEquals("No Internet Connection", toast());
    }
}
