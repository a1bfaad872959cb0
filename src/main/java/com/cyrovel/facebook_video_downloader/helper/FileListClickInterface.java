/*
 * Callback for a file list click, passing the clicked position and file.
 */
package com.cyrovel.facebook_video_downloader.helper;

import java.io.File;

public interface FileListClickInterface {
    void getPosition(int position, File path);
}
