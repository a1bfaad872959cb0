/*
 * Gathers static helpers for the download folder, queued downloads, one shared progress dialog,
 * size text and the drawer's outward actions: open, share, rate, more apps and sign-out. The one
 * instance method is the network check, which uses the context given to the constructor.
 * downloadFolder and startDownload both point to the same place, the public Downloads folder
 * joined with RootDirectoryFB.
 */
package com.cyrovel.facebook_video_downloader.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;

import com.cyrovel.facebook_video_downloader.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Shared helpers: the download folder and downloads, the progress dialog, the network check, and the
 * drawer's outward actions.
 */
public class Utils {
    /** The app's folder inside the public Downloads folder, joined with a file name as folder + name. */
    public static String RootDirectoryFB = "FBVideos/";
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private static final String MAKER = "https://play.google.com/store/apps/developer?id=Cyrovel";
    /**
     * This one dialog is shared across the process; the field still holds the last dialog, and so
     * its activity, after it is hidden.
     */
    private static ProgressDialog progressDialog;
    private final Context context;

    public Utils(Context context) {
        this.context = context;
    }

    public static File downloadFolder() {
        // File drops the trailing slash of the folder name, so the result ends in FBVideos.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), RootDirectoryFB);
    }

    public static void createFileFolder() {
        File folder = downloadFolder();
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public static void startDownload(String url, Context context, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(fileName);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, RootDirectoryFB + fileName);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        FancyToast.makeText(context, context.getString(R.string.download_started), FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
    }

    public static String getFileSize(long size) {
        // Zero and negative sizes both read "0 B", which also keeps log10 away from input that
        // isn't positive.
        if (size <= 0) return "0 B";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // The unit index is the floor of log base 1024 of the size, capped at TB. For example,
        // 500,000 bytes gives 1.89, so KB; 2,000,000 gives 2.09, so MB; 1,023 gives 0.99, so B.
        int group = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        // The result has at most one decimal, with thousands grouping. 500,000 / 1024 = 488.28
        // gives "488.3 KB", 2,000,000 / 1024² = 1.91 gives "1.9 MB", and 1,023 gives "1,023 B".
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    public static void showProgressDialog(Activity activity) {
        // Hiding first keeps a second call from leaving an earlier dialog on screen with nothing
        // left pointing at it.
        hideProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showGoogleBannerAd(Activity activity, AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void OpenApp(Activity activity, String packageName) {
        // The launch intent is null when the package isn't installed; the store page for that
        // package opens instead.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        activity.startActivity(intent != null ? intent : view(STORE + packageName));
    }

    public static void ShareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + "\n" + STORE + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static void RateApp(Activity activity) {
        activity.startActivity(view(STORE + activity.getPackageName()));
    }

    public static void MoreApp(Activity activity) {
        activity.startActivity(view(MAKER));
    }

    /** Ends the Facebook session by clearing the cookies that the web view keeps. */
    public static void Logout(Activity activity) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    private static Intent view(String address) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(address));
    }
}
