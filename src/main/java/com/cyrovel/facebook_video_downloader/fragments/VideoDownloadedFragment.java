/*
 * Lists the mp4 files in the download folder and plays the tapped one. The list is rebuilt in
 * onResume, so files that arrive while the screen is away appear when it resumes. The fragment is
 * its own click interface: the adapter passes the tapped file to getPosition, which starts the
 * player with that file's absolute path.
 */
package com.cyrovel.facebook_video_downloader.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cyrovel.facebook_video_downloader.R;
import com.cyrovel.facebook_video_downloader.activities.VideoPlayerActivity;
import com.cyrovel.facebook_video_downloader.adapter.FileListAdapter;
import com.cyrovel.facebook_video_downloader.helper.FileListClickInterface;
import com.cyrovel.facebook_video_downloader.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The downloads tab: the videos in the app's download folder, read again each time the tab is shown;
 * a tap plays one.
 */
public class VideoDownloadedFragment extends Fragment implements FileListClickInterface {
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.fragment_video_downloaded, container, false);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        List<File> videos = new ArrayList<>();
        // listFiles gives null when the folder doesn't exist or can't be read, which leaves an
        // empty list instead of a crash.
        File[] files = Utils.downloadFolder().listFiles();
        if (files != null) {
            // Files sort by path, so within one folder by name: fb_1.mp4 comes before fb_2.mp4,
            // and fb_10.mp4 also comes before fb_2.mp4.
            Arrays.sort(files);
            for (File file : files) {
                // Only plain files whose names end in lowercase ".mp4" are listed; folders and
                // names such as "a.MP4" are skipped.
                if (file.isFile() && file.getName().endsWith(".mp4")) videos.add(file);
            }
        }
        listView.setAdapter(new FileListAdapter(requireContext(), videos, this));
    }

    @Override
    public void getPosition(int position, File path) {
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        intent.putExtra("PathVideo", path.getAbsolutePath());
        startActivity(intent);
    }
}
