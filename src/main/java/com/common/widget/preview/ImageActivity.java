/*
 * Shows one image full screen: startAct puts the title and URL into extras, and onCreate reads
 * them back, sets the title, and loads the URL into a bare ImageView through ImageLoad.
 */
package com.common.widget.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.common.base.NavbarActivity;
import com.common.widget.photo.ImageLoad;

/**
 * 图片预览
 */
public class ImageActivity extends NavbarActivity {

    public static void startAct(Context context, String fileName, String fileUrl) {
        Intent intent = new Intent(context, ImageActivity.class);
        // The extra keys must match the ones read in onCreate.
        intent.putExtra("fileName", fileName);
        intent.putExtra("fileUrl", fileUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText(getIntent().getStringExtra("fileName"));
        ImageView imageView = new ImageView(this);
        // The ImageView is the whole content view, so it fills the screen area below the theme's
        // decor.
        setContentView(imageView);
        // A missing fileUrl extra arrives as null, which ImageLoad shows as the placeholder only.
        ImageLoad.displayImage(this, getIntent().getStringExtra("fileUrl"), imageView, ImageLoad.Type.Normal);
    }
}
