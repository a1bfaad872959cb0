/*
 * Plays the video named by the "PathVideo" extra. onCreate inflates the player layout, hooks a
 * media controller to the video view, sets the path and starts playback straight away.
 */
package com.cyrovel.facebook_video_downloader.activities;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrovel.facebook_video_downloader.R;

/**
 * Plays the intent extra "PathVideo", a web address or a file path, with playback controls.
 */
public class VideoPlayerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        VideoView videoView = findViewById(R.id.videoView);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoPath(getIntent().getStringExtra("PathVideo"));
        // Start may be called before the media is prepared; VideoView keeps the request and begins
        // playing once preparing ends.
        videoView.start();
    }
}
