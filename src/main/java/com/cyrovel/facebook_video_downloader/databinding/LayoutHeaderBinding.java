/*
 * Gives named access to the header bar's menu icon, title text and two text buttons, found once
 * under the root given to bind. The main screen's binding reaches it as its head field.
 */
package com.cyrovel.facebook_video_downloader.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.cyrovel.facebook_video_downloader.R;

/** What the data-binding compiler generates from layout/layout_header.xml: one field per view id. */
public class LayoutHeaderBinding extends ViewDataBinding {
    public final ImageView menuAppBtn;
    public final TextView tvHeaderTitle;
    public final TextView fbBtn;
    public final TextView exitAppBtn;

    private LayoutHeaderBinding(View root) {
        super(root);
        menuAppBtn = root.findViewById(R.id.menuAppBtn);
        tvHeaderTitle = root.findViewById(R.id.tvHeaderTitle);
        fbBtn = root.findViewById(R.id.fbBtn);
        exitAppBtn = root.findViewById(R.id.exitAppBtn);
    }

    /**
     * No caching: each call looks the views up again.
     */
    public static LayoutHeaderBinding bind(View root) {
        return new LayoutHeaderBinding(root);
    }
}
