/*
 * Holds direct references to the main screen's views, looked up once when bind is called. The root
 * itself is the drawer layout, and the included header gets its own binding. The tabs, pager,
 * banner ad, navigation view, drawer menu rows and day-night switch each get a field. An id absent
 * from the inflated layout leaves its field null.
 */
package com.cyrovel.facebook_video_downloader.databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.infideap.drawerbehavior.AdvanceDrawerLayout;
import com.vimalcvs.switchdn.DayNightSwitch;

import androidx.databinding.ViewDataBinding;

import com.cyrovel.facebook_video_downloader.R;

/** What the data-binding compiler generates from layout/activity_main.xml: one field per view id. */
public class ActivityMainBinding extends ViewDataBinding {
    public final AdvanceDrawerLayout drawerLayout;
    public final LayoutHeaderBinding head;
    public final TabLayout tabs;
    public final ViewPager viewpager;
    public final AdView adView;
    public final NavigationView navView;
    public final LinearLayout navHome;
    public final LinearLayout navDownloadUrl;
    public final LinearLayout navDownloadList;
    public final LinearLayout navHowTo;
    public final LinearLayout navLanguage;
    public final LinearLayout navLogOut;
    public final LinearLayout navShare;
    public final LinearLayout navRate;
    public final LinearLayout navPrivacyPolicy;
    public final LinearLayout navMoreApps;
    public final LinearLayout navAbout;
    public final DayNightSwitch dayNightSwitch;

    private ActivityMainBinding(View root) {
        super(root);
        // The root passed to bind must be the drawer layout itself; any other root fails here with
        // a ClassCastException.
        drawerLayout = (AdvanceDrawerLayout) root;
        // The header is an included layout, so its views are reached through the nested binding,
        // for example head.tvHeaderTitle, not through fields of this class.
        head = LayoutHeaderBinding.bind(root.findViewById(R.id.head));
        tabs = root.findViewById(R.id.tabs);
        viewpager = root.findViewById(R.id.viewpager);
        adView = root.findViewById(R.id.adView);
        navView = root.findViewById(R.id.navView);
        navHome = root.findViewById(R.id.nav_home);
        navDownloadUrl = root.findViewById(R.id.nav_download_url);
        navDownloadList = root.findViewById(R.id.nav_download_list);
        navHowTo = root.findViewById(R.id.nav_how_to);
        navLanguage = root.findViewById(R.id.nav_language);
        navLogOut = root.findViewById(R.id.nav_log_out);
        navShare = root.findViewById(R.id.nav_share);
        navRate = root.findViewById(R.id.nav_rate);
        navPrivacyPolicy = root.findViewById(R.id.nav_privacy_policy);
        navMoreApps = root.findViewById(R.id.nav_more_apps);
        navAbout = root.findViewById(R.id.nav_about);
        dayNightSwitch = root.findViewById(R.id.dayNightSwitch);
    }

    public static ActivityMainBinding bind(View root) {
        // Each call builds a new binding and looks every view up again; nothing is cached between
        // calls.
        return new ActivityMainBinding(root);
    }
}
