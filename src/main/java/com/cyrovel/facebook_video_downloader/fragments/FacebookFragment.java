/*
 * Shows a mobile social site in a WebView and injects script that turns inline video elements into
 * click handlers calling back into Java through a JavaScript bridge. A click reaches processVideo
 * on the bridge thread, which posts showWatchDialog to the UI thread; from there the video is
 * either handed to VideoPlayerActivity or passed to startDownloadApp. startDownloadApp enqueues
 * the file with DownloadManager and starts a DownloadProgressCounter thread that polls the manager
 * and updates the shared downloading dialog. The manager, that dialog with its views, the current
 * poller and the loaded interstitial are fields shared by these paths, and all of them are set up
 * in onCreateView before any download can start.
 */
package com.cyrovel.facebook_video_downloader.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.cyrovel.facebook_video_downloader.R;
import com.cyrovel.facebook_video_downloader.activities.MainActivity;
import com.cyrovel.facebook_video_downloader.activities.VideoPlayerActivity;
import com.cyrovel.facebook_video_downloader.databinding.FragmentFacebookBinding;
import com.cyrovel.facebook_video_downloader.util.SharePrefs;
import com.cyrovel.facebook_video_downloader.util.Utils;

import java.io.File;

public class FacebookFragment extends Fragment {

    /**
     * Set in onCreateView; every view of the fragment layout is reached through it.
     */
    private FragmentFacebookBinding binding;
    Activity activity;
    DownloadManager manager;
    Dialog dialogDownloading;
    /**
     * Poller for the most recent download only; replaced on each new download and interrupted in
     * onStop.
     */
    DownloadProgressCounter downloaderThread;
    ProgressBar progressDownloading;
    TextView tvCloseDialog;
    TextView tvFileName;
    TextView tvFileSize;
    NativeAd nativeAd;
    TemplateView templateView;
    /**
     * Holds at most one loaded interstitial; it is cleared after being shown so each loaded ad is
     * shown once.
     */
    InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_facebook, container, false);
        activity = getActivity();

        initViews();
        FBInterstitialAdsINIT();

        // Fetched before the dialog is built; startDownloadApp and the poller both query this same
        // manager instance.
        manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Builds the downloading dialog and stores its views in fields; startDownloadApp writes
        // tvFileName and shows dialogDownloading, so this must run before any download starts.
        downloadingDialogINIT();
        return binding.getRoot();

    }

    private void initViews() {
        // The saved flag picks which pane shows first: the browse prompt (LLViewBrowse) or the web
        // view inside swipeToRefresh.
        if(SharePrefs.getInstance(activity).getBoolean(SharePrefs.ISSHOWBROWSE)){
            binding.swipeToRefresh.setVisibility(View.GONE);
            binding.LLViewBrowse.setVisibility(View.VISIBLE);
        }else {
            binding.swipeToRefresh.setVisibility(View.VISIBLE);
            binding.LLViewBrowse.setVisibility(View.GONE);
        }
        binding.tvBrowseFacebook.setOnClickListener(v -> {
            // Clearing the flag makes every later view creation open straight on the web view.
            SharePrefs.getInstance(activity).putBoolean(SharePrefs.ISSHOWBROWSE,false);
            binding.swipeToRefresh.setVisibility(View.VISIBLE);
            binding.LLViewBrowse.setVisibility(View.GONE);

        });
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException on click.
        binding.tvHowToUse.setOnClickListener(v -> {
            ((MainActivity)getActivity()).changePosition();
        });
        binding.webView.getSettings().setSupportZoom(true);
        binding.webView.getSettings().setBuiltInZoomControls(true);
        // Needed because both the injected scripts and their onClick handlers run as page
        // JavaScript.
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        binding.webView.getSettings().setDisplayZoomControls(true);
        binding.webView.getSettings().setUseWideViewPort(true);
        binding.webView.getSettings().setLoadWithOverviewMode(true);
        binding.webView.getSettings().setDomStorageEnabled(true);
        // Exposes processVideo to page scripts under the global name Android, which is the name
        // the injected onClick handlers call.
        binding.webView.addJavascriptInterface(new JavaScriptInterface(activity), "Android");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            binding.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        binding.webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // The page has finished, so the pull-to-refresh spinner is stopped here, including
                // after a swipe-triggered reload.
                binding.swipeToRefresh.setRefreshing(false);
                // For each div carrying data-sigil that contains inlineVideo, the script deletes
                // the sigil, parses the element's data-store JSON and sets an onClick that passes
                // its src and videoID to Android.processVideo. Deleting the sigil removes the
                // element from later div[data-sigil] matches, so repeated runs skip it.
                String js_clear_data_store_attribute =
                        "javascript:(function() { " +
                                "var el = document.querySelectorAll('div[data-sigil]');" +
                                "for(var i=0;i<el.length; i++){" +
                                "var sigil = el[i].dataset.sigil;" +
                                "if(sigil.indexOf('inlineVideo') > -1){" +
                                "delete el[i].dataset.sigil;" +
                                "var jsonData = JSON.parse(el[i].dataset.store);" +
                                "el[i].setAttribute('onClick', 'Android.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\");');" +
                                "}}})()";
                binding.webView.loadUrl(js_clear_data_store_attribute);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                binding.swipeToRefresh.setRefreshing(false);
                // Same tagging as in onPageFinished, run on every resource load so video elements
                // added after the page finished, such as ones loaded while scrolling, also get a
                // click handler.
                String js_clear_data_store_attribute =
                        "javascript:(function prepareVideo() { " +
                                "var el = document.querySelectorAll('div[data-sigil]');" +
                                "for(var i=0;i<el.length; i++)" +
                                "{" +
                                "var sigil = el[i].dataset.sigil;" +
                                "if(sigil.indexOf('inlineVideo') > -1)" +
                                "{" +
                                "delete el[i].dataset.sigil;" +
                                "console.log(i);" +
                                "var jsonData = JSON.parse(el[i].dataset.store);" +
                                "el[i].setAttribute('onClick', 'Android.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\");');" +
                                "}" +
                                "}})()";
                binding.webView.loadUrl(js_clear_data_store_attribute);
                // Installs a window.onscroll handler that, for each video element whose parent has
                // no img yet, adds a 68 by 68 absolutely placed image and then removes the video.
                // The offsets come from the next sibling's size: a 320px by 180px sibling gives
                // top (180 / 2) - 20 = 70px and left (320 / 2) - 20 = 140px.
                String js_add_images_view_video =
                        "javascript: var e = 0;" +
                                "window.onscroll = function() { " +
                                "var ij = document.querySelectorAll(\"video\");" +
                                "for (var f = 0; f < ij.length; f++) " +
                                "{" +
                                "if ((ij[f].parentNode.querySelectorAll(\"img\")).length == 0)" +
                                "{" +
                                "var nextimageWidth = (ij[f].nextSibling.style.width);" +
                                "var nextImageHeight = (ij[f].nextSibling.style.height);" +
                                "var Nxtimgwd = parseInt(nextimageWidth, 10);" +
                                "var Nxtimghght = parseInt(nextImageHeight, 10);" +
                                "var DOM_img = document.createElement(\"img\");" +
                                "DOM_img.height = \"68\";" +
                                "DOM_img.width = \"68\";" +
                                "DOM_img.style.top = ((Nxtimghght / 2) - 20) + \"px\";" +
                                "DOM_img.style.left = ((Nxtimgwd / 2) - 20) + \"px\";" +
                                "DOM_img.style.position = \"absolute\";" +
                                "DOM_img.src = \"https://image.ibb.co/kobwsk/one.png\";" +
                                "ij[f].parentNode.appendChild(DOM_img);" +
                                "}" +
                                "ij[f].remove();}e++;}";
                // Assigning window.onscroll replaces any handler set by an earlier load, so
                // handlers do not pile up across resource loads.
                binding.webView.loadUrl(js_add_images_view_video);

            }
        });
        binding.webView.setWebChromeClient(new WebChromeClient(){

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // When the current address contains the stories cursor path, the web view is
                // hidden and scrolled back to the top.
                String currentURL = binding.webView.getUrl();
                if (currentURL != null) {
                    if (currentURL.contains("/stories.php?aftercursorr")) {
                        binding.webView.setVisibility(View.INVISIBLE);
                        binding.webView.scrollTo(0, 0);
                    }
                }
            }
        });
        // Initial page; later navigation happens inside the WebView.
        binding.webView.loadUrl("https://m.facebook.com/");
        binding.swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               // A reload fires onPageFinished again, which stops the refresh spinner.
               binding.webView.reload();
            }
        });
        binding.webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each back press once; the key is consumed only
                // when the WebView has history, otherwise false lets the activity handle back.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && binding.webView.canGoBack()) {
                    binding.webView.goBack();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Bottom sheet offering download, watch or cancel for one video URL received from the bridge.
     */
    public void showWatchDialog(final String urlLink, String vid) {

        final BottomSheetDialog dialogDownload = new BottomSheetDialog(activity, R.style.SheetDialog);
        dialogDownload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDownload.setContentView(R.layout.watch_or_download_dialog);
        dialogDownload.setCancelable(true);
        dialogDownload.setCanceledOnTouchOutside(true);

        TextView tvDownload = dialogDownload.findViewById(R.id.tvDownload);
        TextView tvWatch = dialogDownload.findViewById(R.id.tvWatch);
        TextView tvCancel = dialogDownload.findViewById(R.id.tv_cancel);
        RelativeLayout rlHdDownload = dialogDownload.findViewById(R.id.RLHDDownload);

        dialogDownload.show();

        // The HD row is disabled and hidden, so only the single download option is offered.
        rlHdDownload.setEnabled(false);
        rlHdDownload.setBackgroundResource(R.drawable.round_button_download);
        rlHdDownload.setVisibility(View.GONE);

        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name is fb_ plus the current millisecond count, e.g. 12345 gives
                // fb_12345.mp4, saved under the RootDirectoryFB folder inside Downloads.
                startDownloadApp(urlLink, Utils.RootDirectoryFB, activity, "fb_" + System.currentTimeMillis() + ".mp4");
                // Runs after the download is enqueued; shows an interstitial only if one has
                // finished loading.
                showInterstitial();
                dialogDownload.dismiss();
            }
        });

        tvWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                // The remote URL itself is passed as PathVideo, so the player is given the network
                // address rather than a local file.
                intent.putExtra("PathVideo", urlLink);
                activity.startActivity(intent);
                dialogDownload.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDownload.dismiss();
            }
        });
    }

    /**
     * Enqueues the URL with DownloadManager into Downloads/folderName + strName, shows the
     * progress dialog, starts a poller for the new download id and asks the media scanner about
     * the target path.
     */
    public void startDownloadApp(String url, String folderName, final Context context, final String strName) {
        FancyToast.makeText(context, context.getResources().getString(R.string.download_started), FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
        Uri Download_Uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(strName);
        request.setVisibleInDownloadsUi(true);
        // folderName and strName are joined with no separator, so folderName must end with a path
        // separator for the file to land inside that folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, folderName + strName);
        tvFileName.setText(strName);
        dialogDownloading.show();

        // Interrupting the old poller wakes it from sleep with an exception, which its run method
        // catches before returning; in both branches a new poller tracks the id returned by
        // enqueue.
        if (downloaderThread != null) {
            downloaderThread.interrupt();
            downloaderThread = new DownloadProgressCounter(manager.enqueue(request));
            downloaderThread.start();
        } else {
            downloaderThread = new DownloadProgressCounter(manager.enqueue(request));
            downloaderThread.start();

        }

        // Asks the media scanner to index the destination path, or on older API levels sends a
        // media-mounted broadcast for the file; any exception is only printed.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(context,
                        new String[]{new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folderName + strName).getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folderName + strName))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the downloading dialog once per view creation and keeps its progress bar, labels and
     * ad template in fields for startDownloadApp and the poller.
     */
    public void downloadingDialogINIT() {
        dialogDownloading = new Dialog(activity, R.style.FullWidth_Dialog);
        dialogDownloading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDownloading.setContentView(R.layout.layout_downloading_dialog);

        progressDownloading = dialogDownloading.findViewById(R.id.progressDownloading);
        tvCloseDialog = dialogDownloading.findViewById(R.id.tvCloseDialog);
        tvFileName = dialogDownloading.findViewById(R.id.tvFileName);
        tvFileSize = dialogDownloading.findViewById(R.id.tvFileSize);
        templateView = dialogDownloading.findViewById(R.id.my_template);

        tvCloseDialog.setOnClickListener(v -> dialogDownloading.dismiss());

        // The native ad template stays hidden until the AdLoader callback below supplies an ad,
        // styles it and makes it visible.
        templateView.setVisibility(View.GONE);
        MobileAds.initialize(activity, initializationStatus -> {
        });

        // The ad unit id comes from string resources; the call-to-action background takes the app
        // accent color.
        AdLoader adLoader = new AdLoader.Builder(activity, getResources().getString(R.string.admob_native_ad_id))
                .forNativeAd(nativeAd -> {
                    NativeTemplateStyle styles = new
                            NativeTemplateStyle.Builder().withCallToActionBackgroundColor(new ColorDrawable(ContextCompat.getColor(activity, R.color.colorAccent))).build();
                    templateView.setStyles(styles);
                    templateView.setNativeAd(nativeAd);
                    templateView.setVisibility(View.VISIBLE);
                }).build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Polls DownloadManager every 300 ms for one download id and posts progress, completion or
     * failure to the downloading dialog on the UI thread.
     */
    public class DownloadProgressCounter extends Thread {
        private final long downloadId;
        private final DownloadManager.Query query;
        private Cursor cursor;
        /**
         * Read lazily because DownloadManager reports the total size as -1 until it is known; the
         * poll keeps re-reading it while it is not positive.
         */
        private int totalBytes;
        private int lastBytesDownloadedSoFar;

        public DownloadProgressCounter(long downloadId) {
            this.downloadId = downloadId;
            this.query = new DownloadManager.Query();
            this.query.setFilterById(downloadId);
        }

        public void run() {
            boolean downloading = true;

            while (downloading) {

                try {
                    Thread.sleep(300); // sleep a bit

                    // A new cursor is queried on every poll and closed at the end of that poll.
                    cursor = manager.query(query);

                    if (cursor.moveToFirst()) {
                        if (totalBytes <= 0) {
                            totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        }

                        final int bytesDownloadedSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        Log.i("FLAG", "done" + status);
                        // A successful status ends the loop after this poll's progress update has
                        // been posted.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            downloading = false;
                            Log.i("FLAG", "done");
                        }
                        if (status == DownloadManager.STATUS_RUNNING) {
                            Log.i("FLAG", "STATUS_RUNNING");
                        }
                        // On failure the dialog is dismissed and the loop is left at once,
                        // skipping the progress update; the dismiss after the loop then runs as
                        // well.
                        if (status == DownloadManager.STATUS_FAILED) {
                            Log.i("FLAG", "Fail");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialogDownloading.dismiss();
                                }
                            });
                            cursor.close();
                            break;
                        }
                        // The loop also ends once all bytes are in, whatever status is reported.
                        if (bytesDownloadedSoFar == totalBytes && totalBytes > 0) {
                            Log.d("FLAG", "run: all bytes in");
                            downloading = false;
                        }
                        // Percent from bytes so far over total, e.g. 5,000,000 of 20,000,000 bytes
                        // gives (5,000,000 / 20,000,000) * 100 = 25.
                        final int downloadProgress = (int) (((double) bytesDownloadedSoFar / totalBytes) * 100f);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reaching 100 closes the dialog and shows a completion toast; the
                                // bar and size label are still updated afterwards.
                                if (downloadProgress >= 100) {
                                    dialogDownloading.dismiss();
                                    FancyToast.makeText(activity, "Download Completed", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                                }
                                progressDownloading.setProgress(downloadProgress);
                                lastBytesDownloadedSoFar = bytesDownloadedSoFar;
                                tvFileSize.setText(Utils.getFileSize(bytesDownloadedSoFar) + "/" + Utils.getFileSize(totalBytes));
                            }
                        });
                    } else {
                        // An empty cursor means no download with this id is known to the manager,
                        // so polling stops.
                        downloading = false;
                    }
                    cursor.close();
                } catch (Exception e) {
                    // Any exception, including the interrupt thrown out of sleep, closes the
                    // cursor and returns without dismissing the dialog.
                    if (cursor != null) cursor.close();
                    return;
                }

            }
            // Reached when the loop ends by success, byte count, failure or a missing row;
            // dismissing a dialog that is already closed has no effect.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialogDownloading.dismiss();
                }
            });
        }
    }

    /**
     * Stops progress polling when the fragment stops; the enqueued download is left to
     * DownloadManager.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (downloaderThread != null) {
            downloaderThread.interrupt();
        }
    }

    /**
     * Bridge object registered with the WebView under the name Android.
     */
    private class JavaScriptInterface {
        private Context context;

        JavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Bridge methods run on a WebView background thread rather than the UI thread, so the
         * dialog is posted through runOnUiThread; a call with an empty video id is ignored.
         */
        @JavascriptInterface
        public void processVideo(final String url, final String vid) {
            System.out.println("URL " + url);
            System.out.println("vid " + vid);
            if (!vid.equals("")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWatchDialog(url, vid);
                    }
                });
            }
        }

    }

    /**
     * Initializes Mobile Ads and loads one interstitial; the callback stores it on success and
     * clears the field on failure.
     */
    public void FBInterstitialAdsINIT() {
        MobileAds.initialize(getActivity(), initializationStatus -> {
        });
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(activity, getString(R.string.admob_interstitial_ad_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });

    }

    /**
     * Shows the loaded interstitial once and then clears it; later downloads show nothing unless
     * another load fills the field.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
            mInterstitialAd = null;
        }
    }
}
