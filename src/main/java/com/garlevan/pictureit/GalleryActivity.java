/*
 * Queries the media store for every image's file path, newest first by DATE_ADDED, wraps each path
 * in an Image and hands the list to RecyclerAdapter in a three-column grid.
 */
package com.garlevan.pictureit;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's images from the media store, newest first; RecyclerAdapter uploads the
 * tapped one.
 */
public class GalleryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        List<Image> images = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        // Only the DATA column is requested, so getString(0) below is the file path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty and the grid blank rather than failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(new Image(cursor.getString(0)));
            }
            // The cursor is closed once every row has been copied into images.
            cursor.close();
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new RecyclerAdapter(this, images));
    }
}
