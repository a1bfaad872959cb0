/*
 * Checks that Utils.getFileSize uses the largest unit worth at least one: 1023 stays "1,023 B",
 * and 1572864 = 1.5 × 1024² gives "1.5 MB". Whole values carry no decimal.
 */
package com.cyrovel.facebook_video_downloader;

import static org.junit.Assert.assertEquals;

import com.cyrovel.facebook_video_downloader.util.Utils;

import org.junit.Test;

public class UtilsTest {
    @Test
    public void fileSizesReadInTheLargestWholeUnit() {
        assertEquals("0 B", Utils.getFileSize(0));
        assertEquals("1,023 B", Utils.getFileSize(1023));
        assertEquals("1 KB", Utils.getFileSize(1024));
        assertEquals("1.5 MB", Utils.getFileSize(1572864));
        assertEquals("2 GB", Utils.getFileSize(2147483648L));
    }
}
