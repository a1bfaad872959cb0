/*
 * Hosts the app's three pages in a ViewPager that is linked to a tab strip, with a styled side
 * drawer whose items switch pages, show dialogs, change language or theme, or hand off to helper
 * actions. onCreate fills the shared binding and activity fields first, because every later method
 * dereferences them with !!. It then builds the pager, requests storage permissions and creates
 * the reusable dialogs, and only after that wires the drawer items that show those dialogs.
 * Changing the language or the theme starts a fresh MainActivity, so the new settings apply when
 * its views are inflated again.
 */
package com.cyrovel.facebook_video_downloader.activities

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import com.shashank.sony.fancytoastlib.FancyToast
import com.cyrovel.facebook_video_downloader.R
import com.cyrovel.facebook_video_downloader.adapter.TabAdapter
import com.cyrovel.facebook_video_downloader.databinding.ActivityMainBinding
import com.cyrovel.facebook_video_downloader.fragments.FacebookFragment
import com.cyrovel.facebook_video_downloader.fragments.URLDownloadFragment
import com.cyrovel.facebook_video_downloader.fragments.VideoDownloadedFragment
import com.cyrovel.facebook_video_downloader.helper.ThemeSettings
import com.cyrovel.facebook_video_downloader.util.AppLangSessionManager
import com.cyrovel.facebook_video_downloader.util.SharePrefs
import com.cyrovel.facebook_video_downloader.util.Utils
import com.vimalcvs.switchdn.DayNightSwitch
import com.vimalcvs.switchdn.DayNightSwitchAnimListener

import java.util.Locale

class MainActivity : AppCompatActivity() {
    /**
     * Holds the data-bound views of activity_main; it is null until onCreate assigns it, so no
     * method here may run before that.
     */
    var binding: ActivityMainBinding? = null
    var adapter: TabAdapter? = null
    /**
     * True only during the short window after a first back press; a second press within that
     * window exits.
     */
    var doubleBackToExitPressedOnce = false
    /**
     * Points at this same instance and serves as the Context for helpers and dialogs; it must be
     * set before AppLangSessionManager or initViews use it.
     */
    var activity: MainActivity? = null
    /**
     * Both dialogs are built once in onCreate and reused on every show, so their !! uses depend on
     * howToDialog and dialogAboutApp having run.
     */
    var aboutAppDialog: Dialog? = null
    var howToUseDialog: Dialog? = null
    /**
     * Checked at startup, and only the entries not yet granted are requested.
     */
    var permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    var appLangSessionManager: AppLangSessionManager? = null
    var navigationView: NavigationView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this@MainActivity, R.layout.activity_main)
        activity = this
        appLangSessionManager = AppLangSessionManager(activity!!)
        initViews()
        // Runtime permission requests exist only from API 23 (M); older versions grant these at
        // install. The request code is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions(0)
        }
        Utils.createFileFolder()
        Utils.showGoogleBannerAd(activity!!, binding!!.adView)
        // Creates the dialogs before the drawer items and changePosition can show them.
        howToDialog()
        dialogAboutApp()
        lightDarkMode()
        // Styles the start drawer: content scaled to 90%, elevation 30, scrim in colorPrimary,
        // corner radius 25 and no rotation. The drawer is then closed, so the screen always opens
        // with it shut.
        binding!!.drawerLayout.setViewScale(Gravity.START, 0.9f)
        binding!!.drawerLayout.setViewElevation(Gravity.START, 30f)
        binding!!.drawerLayout.setViewScrimColor(Gravity.START, ContextCompat.getColor(this@MainActivity, R.color.colorPrimary))
        binding!!.drawerLayout.drawerElevation = 30f
        binding!!.drawerLayout.setRadius(Gravity.START, 25f)
        binding!!.drawerLayout.setViewRotation(Gravity.START, 0f)
        binding!!.drawerLayout.closeDrawer(Gravity.START)
        binding!!.drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {})

        initAppDrawer()

        // No toolbar is passed. Added as a listener, the toggle follows drawer slides, and
        // syncState matches its indicator to the drawer's current closed state.
        val mDrawerToggle = ActionBarDrawerToggle(activity!!,
                binding!!.drawerLayout,
                null,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close)
        binding!!.drawerLayout.addDrawerListener(mDrawerToggle)
        mDrawerToggle.syncState()

        navigationView = binding!!.navView
    }

    /**
     * Each item closes the drawer first and then acts. Page indexes 0, 1 and 2 follow the order in
     * which setupViewPager adds the fragments: Facebook page, URL download, downloads list.
     */
    private fun initAppDrawer() {

        binding!!.navView.findViewById<View>(R.id.nav_home).setOnClickListener {
            closeDrawer()
            binding!!.viewpager!!.currentItem = 0
        }

        binding!!.navView.findViewById<View>(R.id.nav_download_url).setOnClickListener {
            closeDrawer()
            binding!!.viewpager!!.currentItem = 1
        }

        binding!!.navView.findViewById<View>(R.id.nav_download_list).setOnClickListener {
            closeDrawer()
            binding!!.viewpager!!.currentItem = 2
        }

        // Does the same as changePosition: it jumps to the URL page and shows the how-to dialog.
        binding!!.navView.findViewById<View>(R.id.nav_how_to).setOnClickListener {
            closeDrawer()
            binding!!.viewpager!!.currentItem = 1
            howToUseDialog!!.show()
        }

        binding!!.navView.findViewById<View>(R.id.nav_language).setOnClickListener {
            closeDrawer()
            changeLanguage()
        }

        binding!!.navView.findViewById<View>(R.id.nav_log_out).setOnClickListener {
            closeDrawer()
            Utils.Logout(activity)
        }

        binding!!.navView.findViewById<View>(R.id.nav_share).setOnClickListener {
            closeDrawer()
            Utils.ShareApp(activity)
        }

        binding!!.navView.findViewById<View>(R.id.nav_rate).setOnClickListener {
            closeDrawer()
            Utils.RateApp(activity)
        }

        binding!!.navView.findViewById<View>(R.id.nav_privacy_policy).setOnClickListener {
            closeDrawer()
            // Opens the privacy policy in the in-app web view activity, passing the address and a
            // localized title as extras.
            val intent = Intent(activity, WebviewAcitivity::class.java)
            intent.putExtra("URL", "https://apps-policy.example/apps")
            intent.putExtra("Title", resources.getString(R.string.privacy_policy))
            startActivity(intent)
        }

        binding!!.navView.findViewById<View>(R.id.nav_more_apps).setOnClickListener {
            closeDrawer()
            Utils.MoreApp(activity)
        }

        binding!!.navView.findViewById<View>(R.id.nav_about).setOnClickListener {
            closeDrawer()
            aboutAppDialog!!.show()
        }

    }

    private fun openDrawer() {
        binding!!.drawerLayout.openDrawer(Gravity.START)

    }

    private fun closeDrawer() {
        binding!!.drawerLayout.closeDrawer(Gravity.START)
    }

    /**
     * Fills the header, builds the pager, and wires the menu, open-app and exit buttons; exit
     * finishes only this activity.
     */
    private fun initViews() {
        binding!!.head.tvHeaderTitle.text = activity!!.resources.getString(R.string.app_name)
        binding!!.head.menuAppBtn.setImageResource(R.drawable.ic_menu)

        val viewPager = binding!!.viewpager
        setupViewPager(viewPager)
        binding!!.head.menuAppBtn.setOnClickListener { openDrawer() }
        binding!!.head.fbBtn.visibility = View.VISIBLE
        // Asks Utils.OpenApp to launch another installed app by its package name.
        binding!!.head.fbBtn.setOnClickListener { Utils.OpenApp(activity, "com.facebook.katana") }
        binding!!.head.exitAppBtn.setOnClickListener { finish() }
    }

    /**
     * Stores ISSHOWBROWSE as true before the pages are created. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED and the others
     * stay STARTED.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        SharePrefs.getInstance(activity).putBoolean(SharePrefs.ISSHOWBROWSE, true)
        adapter = TabAdapter(activity!!.supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        adapter!!.addFragment(FacebookFragment(), activity!!.resources.getString(R.string.facebook_tab))
        adapter!!.addFragment(URLDownloadFragment(), activity!!.resources.getString(R.string.url_tab))
        adapter!!.addFragment(VideoDownloadedFragment(), activity!!.resources.getString(R.string.downloads))

        viewPager.adapter = adapter
        adapter!!.notifyDataSetChanged()
        // The tab strip is linked after the adapter is set, so it can build one tab per page.
        binding!!.tabs.setupWithViewPager(binding!!.viewpager)
    }

    /**
     * Returns true only when every entry in permissions is granted. Otherwise it requests just the
     * missing ones, using type as the request code, and returns false at once, because the user's
     * answer arrives later. Example: read granted, write denied → requests only write and returns
     * false.
     */
    private fun checkPermissions(type: Int): Boolean {
        val listPermissionsNeeded = ArrayList<String>()
        for (p in permissions) {
            val result = ContextCompat.checkSelfPermission(activity!!, p)
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p)
            }
        }
        return if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(activity!!, listPermissionsNeeded.toTypedArray(), type)
            false
        } else true
    }

    /**
     * Moves to the URL download page (index 1) and shows the how-to dialog. howToUseDialog must already
     * exist, so this is valid only after onCreate has run howToDialog.
     */
    fun changePosition() {
        binding!!.viewpager.currentItem = 1
        howToUseDialog!!.show()
    }

    /**
     * The first press sets the flag, shows a toast, and schedules a reset after 2000 ms. A second
     * press inside those two seconds calls finishAffinity, which closes this activity and those
     * below it in the task.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            finishAffinity()
            finish()
        }
        doubleBackToExitPressedOnce = true
        FancyToast.makeText(activity, resources.getString(R.string.pls_bck_again), FancyToast.LENGTH_LONG, FancyToast.INFO, false).show()
        // This Handler runs on the main thread's looper, so the reset runs on the UI thread.
        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    private fun howToDialog() {
        howToUseDialog = Dialog(this)
        howToUseDialog!!.setContentView(R.layout.popup_how_to)
        // A transparent window background lets the popup layout's own shape show instead of the
        // default dialog frame.
        howToUseDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dismissButton = howToUseDialog!!.findViewById<Button>(R.id.dismissBtn)
        dismissButton.setOnClickListener { howToUseDialog!!.dismiss() }
    }

    private fun dialogAboutApp() {
        aboutAppDialog = Dialog(this)
        aboutAppDialog!!.setContentView(R.layout.popup_about_app_lay)
        aboutAppDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The version label is filled with a fixed string rather than read from package info.
        aboutAppDialog!!.findViewById<TextView>(R.id.appVersion).text = "2.0.0"
    }

    private fun changeLanguage() {
        // Shows a bottom sheet with no title bar. Each language choice applies the locale and then
        // saves it through AppLangSessionManager so later sessions use it.
        val dialog = BottomSheetDialog(activity!!, R.style.SheetDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_language)
        val tvEnglish = dialog.findViewById<TextView>(R.id.tv_english)
        val tvHindi = dialog.findViewById<TextView>(R.id.tv_hindi)
        val tvCancel = dialog.findViewById<TextView>(R.id.tv_cancel)
        dialog.show()
        tvEnglish!!.setOnClickListener {
            setLocale("en")
            appLangSessionManager!!.setLanguage("en")
        }
        tvHindi!!.setOnClickListener {
            setLocale("hi")
            appLangSessionManager!!.setLanguage("hi")
        }
        tvCancel!!.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * A null argument falls back to "en". The shared Resources configuration is updated in place,
     * and a new MainActivity is started so its views inflate with the new locale's strings.
     */
    private fun setLocale(lang: String?) {
        var lang = lang
        if (lang == null) lang = "en"
        val myLocale = Locale(lang)
        val res = resources
        val dm = res.displayMetrics
        val conf = res.configuration
        conf.locale = myLocale
        res.updateConfiguration(conf, dm)
        val refresh = Intent(activity, MainActivity::class.java)
        startActivity(refresh)
    }

    /**
     * The switch starts from the stored night mode. Toggling it closes the drawer, stores the new
     * mode in ThemeSettings and refreshes the theme. When the switch animation ends, the activity
     * restarts so the theme applies.
     */
    private fun lightDarkMode() {
        binding!!.navView.findViewById<DayNightSwitch>(R.id.dayNightSwitch).setDuration(450)
        binding!!.navView.findViewById<DayNightSwitch>(R.id.dayNightSwitch).setIsNight(ThemeSettings.getInstance(this).nightMode)
        binding!!.navView.findViewById<DayNightSwitch>(R.id.dayNightSwitch).setListener { isNight -> //apply mode to app
            closeDrawer()
            ThemeSettings.getInstance(this).nightMode = isNight
            ThemeSettings.getInstance(this).refreshTheme()
        }

        binding!!.navView.findViewById<DayNightSwitch>(R.id.dayNightSwitch).setAnimListener(object : DayNightSwitchAnimListener {
            override fun onAnimStart() {}
            override fun onAnimValueChanged(value: Float) {}
            override fun onAnimEnd() {
                // restart.
                val intent = Intent(this@MainActivity, this@MainActivity.javaClass)
                // Copies the current intent's extras into the new instance, so it starts with the
                // same input.
                intent.putExtras(getIntent())
                startActivity(intent)
                // Replaces the default transition with a fade, and finish removes the old
                // instance, so the restart looks like a seamless theme swap.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            }
        })
    }

    /**
     * Saves ThemeSettings on every destroy, including the one that follows the restart after a
     * theme change.
     */
    override fun onDestroy() {
        super.onDestroy()
        ThemeSettings.getInstance(this).save(this)
    }
}
