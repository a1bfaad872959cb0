package com.cyrovel.facebook_video_downloader.api;

import android.app.Activity;

import com.cyrovel.facebook_video_downloader.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Client of the video API (the address is the string video_api_url): asks it for the mp4 links of a
 * page, off the main thread, and hands the JSON reply to the observer on the main thread.
 */
public class CommonClassForAPI {
    private final String apiUrl;

    private CommonClassForAPI(Activity activity) {
        // Read once per instance; getInstance builds a new instance on every call.
        apiUrl = activity.getString(R.string.video_api_url);
    }

    public static CommonClassForAPI getInstance(Activity activity) {
        return new CommonClassForAPI(activity);
    }

    /** The observer's own methods are called, so the same observer serves every request. */
    public void callFbHDData(DisposableObserver<JsonObject> observer, String url) {
        // The fetch runs on an io thread at subscribe; any exception, a non-200 answer included,
        // reaches onError on the main thread.
        Observable.fromCallable(() -> fetch(url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer::onNext, observer::onError, observer::onComplete);
    }

    private JsonObject fetch(String url) throws IOException {
        // The encoded page address is appended with nothing in between, so video_api_url must end
        // exactly where that value belongs.
        HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl + URLEncoder.encode(url, "UTF-8")).openConnection();
        try {
            // Any status but 200 is an error, including a redirect the connection did not follow.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Video API answered HTTP " + connection.getResponseCode());
            }
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // A reply that is valid JSON but not an object makes getAsJsonObject throw, which
                // also ends in onError.
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } finally {
            // Runs on every path, after the reader is closed.
            connection.disconnect();
        }
    }
}
