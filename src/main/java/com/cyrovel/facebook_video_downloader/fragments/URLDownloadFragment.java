/*
 * Takes a video page URL from a text field, either typed or pasted from the launching intent or
 * the clipboard, checks it, and asks CommonClassForAPI for download links through the shared
 * observer. When the JSON reply lists mp4 links, the SD and HD URLs are picked out and offered in
 * a bottom sheet to download or watch. If the reply cannot be parsed or the call errors, a
 * background Jsoup fetch reads the page's og:video meta tag instead. An interstitial ad is loaded
 * when the view is created, held in mInterstitialAd, and shown at most once per load after a
 * download choice. The progress dialog opened before the request is hidden by whichever path
 * finishes.
 */
package com.cyrovel.facebook_video_downloader.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.cyrovel.facebook_video_downloader.R;
import com.cyrovel.facebook_video_downloader.activities.VideoPlayerActivity;
import com.cyrovel.facebook_video_downloader.api.CommonClassForAPI;
import com.cyrovel.facebook_video_downloader.databinding.FragmentUrlDownloadBinding;
import com.cyrovel.facebook_video_downloader.util.SharePrefs;
import com.cyrovel.facebook_video_downloader.util.Utils;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class URLDownloadFragment extends Fragment {
    /**
     * Assigned in onCreateView; every other method reaches views through it, so none of them may
     * run before onCreateView.
     */
    private FragmentUrlDownloadBinding binding;
    private ClipboardManager clipBoard;
    Activity activity;
    /**
     * URLs and pasted text are accepted only if they contain this text or "fb"; contains is
     * case-sensitive.
     */
    private String strName = "facebook";
    CommonClassForAPI commonClassForAPI;
    /**
     * Holds at most one loaded ad: null until a load succeeds, after a failed load, and after the
     * ad has been shown.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Set by the fallback task from the og:video tag and reset to empty once the sheet is shown.
     */
    private String videoUrl;

    public URLDownloadFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_url_download, container, false);
        activity = getActivity();
        // callVideoDownload skips the request entirely while this is null.
        commonClassForAPI = CommonClassForAPI.getInstance(activity);
        // The ad load starts before the views are wired, so an ad may be ready by the first
        // download.
        FBInterstitialAdsINIT();
        initViews();
        return binding.getRoot();
    }

    private void initViews() {
        clipBoard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        binding.tvPaste.setOnClickListener(view -> pasteText());

        if (!SharePrefs.getInstance(activity).getBoolean(SharePrefs.ISSHOWHOWTOFB))
            SharePrefs.getInstance(activity).putBoolean(SharePrefs.ISSHOWHOWTOFB, true);

        binding.tvDowload.setOnClickListener(view -> {
            String url = binding.etText.getText().toString();
            // Empty and malformed input get the same enter_url warning; matches() needs the whole
            // string to be a URL, so surrounding spaces fail.
            if (url.equals("")) {
                FancyToast.makeText(activity, getResources().getString(R.string.enter_url), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            } else if (!Patterns.WEB_URL.matcher(url).matches()) {
                FancyToast.makeText(activity, getResources().getString(R.string.enter_url), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            } else {
                getFacebookData();
            }
        });
    }

    private void getFacebookData() {
        try {
            // Runs before the URL check, so it happens even when the URL is rejected next.
            Utils.createFileFolder();
            String url = binding.etText.getText().toString();
            if (url.contains(strName) || url.contains("fb")) {
                // Hidden later by the observer's onNext or onComplete, or by the fallback task's
                // onPostExecute.
                Utils.showProgressDialog(activity);
                callVideoDownload(url);
            } else {
                FancyToast.makeText(activity, getResources().getString(R.string.enter_valid_url), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callVideoDownload(String url) {
        try {
            if (new Utils(activity).isNetworkAvailable()) {
                if (commonClassForAPI != null) {
                    // The reply arrives asynchronously at the observer field, and the same
                    // observer instance serves every request.
                    commonClassForAPI.callFbHDData(observer, url);
                }
            } else {
                FancyToast.makeText(activity, "No Internet Connection", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pasteText() {
        try {
            // Cleared first, so when no candidate text qualifies the field ends up empty.
            binding.etText.setText("");
            // Text from the hosting activity's "CopyIntent" extra takes precedence; the clipboard
            // is read only when that extra is null or empty.
            String copyData = getActivity().getIntent().getStringExtra("CopyIntent");
            if (copyData == null || copyData.equals("")) {
                // Both clipboard branches read the first item's text and keep it only if it
                // contains strName or "fb". An item with no text throws, and the outer catch
                // leaves the field empty.
                if (!clipBoard.hasPrimaryClip()) {
                    // Paste Nothing
                    Log.d("ContentValues", "PasteText");
                } else if (!(clipBoard.getPrimaryClipDescription().hasMimeType(
                        ClipDescription.MIMETYPE_TEXT_PLAIN))) {
                    if ((clipBoard.getPrimaryClip().getItemAt(0).getText().toString().contains(strName)) || (clipBoard.getPrimaryClip().getItemAt(0).getText().toString().contains("fb"))) {
                        binding.etText.setText(clipBoard.getPrimaryClip().getItemAt(0).getText().toString());
                    }
                } else {
                    ClipData.Item clipData = clipBoard.getPrimaryClip().getItemAt(0);

                    if ((clipData.getText().toString().contains(strName)) || (clipData.getText().toString().contains("fb"))) {
                        binding.etText.setText(clipData.getText().toString());
                    }
                }
            } else {
                if (copyData.contains(strName) || copyData.contains("fb"))
                    binding.etText.setText(copyData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onNext parses the links. A parse failure or onError falls back to CallGetFacebookData, using
     * the field's current text.
     */
    private DisposableObserver<JsonObject> observer = new DisposableObserver<JsonObject>() {
        @Override
        public void onNext(JsonObject jsonObject) {
            Utils.hideProgressDialog();
            try {
                // Expects a "links" array of objects with type, quality and url; a missing key
                // throws and triggers the fallback below.
                JsonArray jsonArray = jsonObject.get("links").getAsJsonArray();
                String urlSD = "", urlHD = "";
                // Only mp4 entries of quality SD or HD are kept, and a later match overwrites an
                // earlier one. Example: [{mp4,SD,a},{mp4,HD,b},{webm,HD,c}] gives urlSD=a,
                // urlHD=b.
                for (int i = 0; i < jsonArray.size(); i++) {
                    String type = jsonArray.get(i).getAsJsonObject().get("type").getAsString();
                    if (type.equalsIgnoreCase("mp4")) {
                        String quality = jsonArray.get(i).getAsJsonObject().get("quality").getAsString();
                        if (quality.equalsIgnoreCase("SD")) {
                            urlSD = jsonArray.get(i).getAsJsonObject().get("url").getAsString();
                        } else if (quality.equalsIgnoreCase("HD")) {
                            urlHD = jsonArray.get(i).getAsJsonObject().get("url").getAsString();
                        }
                    }
                }

                // Also called when nothing matched; the sheet then gets an empty SD URL and hides
                // the HD row.
                showWatchDialog(urlSD, urlHD);

            } catch (Exception e) {
                e.printStackTrace();
                // fall back to reading the page directly
                CallGetFacebookData downloadTask = new CallGetFacebookData();
                // Reads the text field again, so the fallback uses whatever the field holds now.
                downloadTask.execute(binding.etText.getText().toString());
            }
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            // The progress dialog stays open on this path until the fallback's onPostExecute hides
            // it.
            CallGetFacebookData downloadTask = new CallGetFacebookData();
            downloadTask.execute(binding.etText.getText().toString());
        }

        @Override
        public void onComplete() {
            Utils.hideProgressDialog();
        }
    };


    @SuppressLint("StaticFieldLeak")
    class CallGetFacebookData extends AsyncTask<String, Void, Document> {
        Document facebookDoc;

        @Override
        protected Document doInBackground(String... strings) {
            try {
                String url = strings[0];
                // Runs off the main thread; Jsoup performs a GET and parses the HTML.
                facebookDoc = Jsoup.connect(url).get();

            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
                // On failure facebookDoc stays null and null is returned; onPostExecute handles
                // that through its NullPointerException catch.
                Log.d("ContentValues", "doInBackground: Error");
            }
            return facebookDoc;

        }

        @Override
        protected void onPostExecute(Document document) {
            Utils.hideProgressDialog();
            try {
                // Takes the last og:video tag. With no tag, last() is null and attr throws; a null
                // document throws too. Both cases reach the no_video_found toast.
                videoUrl = document.select("meta[property=\"og:video\"]")
                        .last().attr("content");

                // An empty content attribute shows nothing, gives no toast and leaves the field's
                // text in place.
                if (!videoUrl.equals("")) {
                    // The og:video URL is passed as the SD link with an empty HD link, so the HD
                    // row is hidden.
                    showWatchDialog(videoUrl, "");
                    videoUrl = "";

                    showInterstitial();

                    binding.etText.setText("");
                }
            } catch (NullPointerException e) {
                Utils.hideProgressDialog();
                FancyToast.makeText(activity, getResources().getString(R.string.no_video_found), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                e.printStackTrace();
            }
        }
    }


    public void showWatchDialog(String urlSD, String urlHD) {
        // Hides the progress dialog again, so the sheet never opens over it, whichever path
        // called.
        Utils.hideProgressDialog();

        System.out.println(urlSD + " - " + urlHD);

        BottomSheetDialog dialogDownload = new BottomSheetDialog(activity, R.style.SheetDialog);
        dialogDownload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDownload.setContentView(R.layout.watch_or_download_dialog);
        dialogDownload.setCancelable(true);
        dialogDownload.setCanceledOnTouchOutside(true);

        final TextView tvDownload = dialogDownload.findViewById(R.id.tvDownload);
        final TextView tvHDDownload = dialogDownload.findViewById(R.id.tvHDDownload);
        final TextView tvWatch = dialogDownload.findViewById(R.id.tvWatch);
        final TextView tvCancel = dialogDownload.findViewById(R.id.tv_cancel);
        final ProgressBar pbHdProgress = dialogDownload.findViewById(R.id.pbHdProgress);
        final RelativeLayout rlHdDownload = dialogDownload.findViewById(R.id.RLHDDownload);

        // The HD row appears only when an HD URL was found, and then its progress bar is hidden.
        if (urlHD.equals("")) {
            rlHdDownload.setVisibility(View.GONE);
        } else {
            rlHdDownload.setVisibility(View.VISIBLE);
            pbHdProgress.setVisibility(View.GONE);
            tvHDDownload.setVisibility(View.VISIBLE);
        }


        // Shown before the listeners are set; this runs on the main thread, so no click can be
        // dispatched until the method returns.
        dialogDownload.show();
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Names the file "fb_" plus the current epoch milliseconds plus ".mp4", so
                // repeated clicks get distinct names unless they fall in the same millisecond.
                Utils.startDownload(urlSD, activity, "fb_" + System.currentTimeMillis() + ".mp4");

                showInterstitial();

                dialogDownload.dismiss();
            }
        });
        tvHDDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here the ad comes before the download, the reverse of the SD button; both
                // dismiss the sheet afterwards.
                showInterstitial();

                Utils.startDownload(urlHD, activity, "fb_" + System.currentTimeMillis() + ".mp4");

                dialogDownload.dismiss();
            }
        });

        tvWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                // Watch always passes the SD URL as the "PathVideo" extra and leaves the sheet
                // open.
                intent.putExtra("PathVideo", urlSD);
                activity.startActivity(intent);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDownload.dismiss();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Exceptions from the superclass call are printed and swallowed.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void howtoUseDialogNeedToCall() {
    }

    public void FBInterstitialAdsINIT() {
        // The completion callback is empty, and the ad load below starts without waiting for it.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        String adUnitId = getString(R.string.admob_interstitial_ad_id);


        AdRequest adRequest = new AdRequest.Builder().build();
        // The callback stores the ad on success and clears the field on failure, so
        // showInterstitial's null check reflects the latest load.
        InterstitialAd.load(activity, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    private void showInterstitial() {
        if (mInterstitialAd != null) {
            // Nulled right after show, so each loaded ad appears once; nothing here loads another,
            // so later calls show nothing until FBInterstitialAdsINIT runs again.
            mInterstitialAd.show(activity);
            mInterstitialAd = null;
        }
    }
}
