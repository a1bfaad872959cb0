/*
 * Fills a list with one text row per file, showing only the file's name, and binds each row's tap
 * to the click interface with that row's position and file, so whoever supplies the interface
 * decides what a tap does.
 */
package com.cyrovel.facebook_video_downloader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyrovel.facebook_video_downloader.R;
import com.cyrovel.facebook_video_downloader.helper.FileListClickInterface;

import java.io.File;
import java.util.List;

/**
 * Rows of file names; a tap hands the row's position and file to the click interface.
 */
public class FileListAdapter extends ArrayAdapter<File> {
    private final FileListClickInterface clickInterface;

    public FileListAdapter(Context context, List<File> files, FileListClickInterface clickInterface) {
        // No text view id is given, so the base adapter requires item_video to be a TextView at
        // its root, and getView casts to that.
        super(context, R.layout.item_video, files);
        this.clickInterface = clickInterface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        File file = getItem(position);
        row.setText(file.getName());
        // The listener is set again on every call, recycled rows included, so a reused row reports
        // its new position and file rather than the old ones.
        row.setOnClickListener(v -> clickInterface.getPosition(position, file));
        return row;
    }
}
