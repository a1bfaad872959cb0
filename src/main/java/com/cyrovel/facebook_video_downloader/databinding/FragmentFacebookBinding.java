/*
 * Gives named access to the Facebook tab's views: the pull-to-refresh container, the web view, the
 * browse panel and its browse and how-to texts. All are looked up once under the root given to
 * bind.
 */
package com.cyrovel.facebook_video_downloader.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.databinding.ViewDataBinding;

import com.cyrovel.facebook_video_downloader.R;

/** What the data-binding compiler generates from layout/fragment_facebook.xml: one field per view id. */
public class FragmentFacebookBinding extends ViewDataBinding {
    public final SwipeRefreshLayout swipeToRefresh;
    public final WebView webView;
    public final LinearLayout LLViewBrowse;
    public final TextView tvBrowseFacebook;
    public final TextView tvHowToUse;

    private FragmentFacebookBinding(View root) {
        super(root);
        // Views are found anywhere under the root, so their nesting in the layout doesn't matter,
        // but a missing id leaves that field null.
        swipeToRefresh = root.findViewById(R.id.swipeToRefresh);
        webView = root.findViewById(R.id.webView);
        LLViewBrowse = root.findViewById(R.id.LLViewBrowse);
        tvBrowseFacebook = root.findViewById(R.id.tvBrowseFacebook);
        tvHowToUse = root.findViewById(R.id.tvHowToUse);
    }

    public static FragmentFacebookBinding bind(View root) {
        return new FragmentFacebookBinding(root);
    }
}
