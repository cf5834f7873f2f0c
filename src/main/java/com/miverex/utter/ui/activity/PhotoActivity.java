package com.miverex.utter.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.miverex.utter.R;
import com.miverex.utter.bot.PhotoCaptureManager;
import com.miverex.utter.util.FileUtils;

/**
 * Shows a downloaded photo full screen. Extras: "filePath" (local file), "msgId",
 * "isFromSharedMedia". The menu saves a copy to the gallery.
 */
public class PhotoActivity extends AbstractActivity {
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        filePath = getIntent().getStringExtra("filePath");

        Toolbar toolbar = (Toolbar) findViewById(R.id.a_action_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        ((ImageView) findViewById(R.id.a_photo_image)).setImageDrawable(FileUtils.decodeBitmap(filePath, FileUtils.createOptions()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_to_gallery) {
            PhotoCaptureManager.getInstance().addImageToGallery(this, filePath);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
