/*
 * Gives named access to the address-download tab's text field and its paste and download texts,
 * each found once under the root given to bind.
 */
package com.cyrovel.facebook_video_downloader.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.cyrovel.facebook_video_downloader.R;

/** What the data-binding compiler generates from layout/fragment_url_download.xml: one field per view id. */
public class FragmentUrlDownloadBinding extends ViewDataBinding {
    public final EditText etText;
    public final TextView tvPaste;
    public final TextView tvDowload;

    private FragmentUrlDownloadBinding(View root) {
        super(root);
        etText = root.findViewById(R.id.etText);
        tvPaste = root.findViewById(R.id.tvPaste);
        tvDowload = root.findViewById(R.id.tvDowload);
    }

    /**
     * A new binding per call; binding one root twice gives two objects pointing at the same views.
     */
    public static FragmentUrlDownloadBinding bind(View root) {
        return new FragmentUrlDownloadBinding(root);
    }
}
