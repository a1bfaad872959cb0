/*
 * App-wide compile-time constants for the policy page, push notifications and splash delay.
 */
package com.cyrovel.facebook_video_downloader.data

object Constants {
    const val URL_PRIVACY_POLICY = "https://appmaker.example/privacy"



    const val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"

    //SPLASH SCREEN Timeout in millisecond
    const val SPLASH_SCREEN_TIMEOUT = "4000"

}
