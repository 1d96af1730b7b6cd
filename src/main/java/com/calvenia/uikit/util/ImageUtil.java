/*
 * Turns server-relative image paths into full URLs against HttpBuilder's base URL before giving
 * them to Glide, and skips Glide calls for an activity that is finishing or destroyed.
 * saveToGallery first inserts a MediaStore row and then streams the PNG into it.
 */
package com.calvenia.uikit.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calvenia.datacenter.http.HttpBuilder;

import java.io.OutputStream;

/**
 * Image loading through Glide, and saving a bitmap to the gallery.
 */
public final class ImageUtil {

    /** Turns a path that the server gives relative to itself into a full URL. */
    public interface UrlResolver {
        String resolve(String url);
    }

    private static final ImageUtil INSTANCE = new ImageUtil();

    /**
     * Worked cases: "a/b.png" and "/a/b.png" both become base + "/a/b.png". A value that contains
     * "://" is passed through as it is, and null stays null.
     */
    public final UrlResolver urlResolver = url ->
            url == null || url.contains("://") ? url : HttpBuilder.getBaseUrl() + (url.startsWith("/") ? url : "/" + url);

    public static ImageUtil getInstance() {
        return INSTANCE;
    }

    /**
     * An Activity that is finishing or destroyed gives false. Any other context only has to be
     * non-null.
     */
    public static boolean isValidContext(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    public void clear(Context context, ImageView view) {
        if (isValidContext(context)) {
            Glide.with(context).clear(view);
        }
    }

    public void load(Context context, String url, ImageView view, int placeholder) {
        if (isValidContext(context)) {
            // The same placeholder is shown while the image loads and when loading fails.
            Glide.with(context).load(urlResolver.resolve(url)).placeholder(placeholder).error(placeholder).into(view);
        }
    }

    /** Writes the bitmap as a PNG into the shared pictures collection; true when it was written. */
    public boolean saveToGallery(Bitmap bitmap, Context context) {
        ContentValues values = new ContentValues();
        // The current time in milliseconds makes the display name differ between saves.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A null Uri means the row was not created, so nothing is written and false is returned.
        if (uri == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // The result is what compress reports. try-with-resources closes the stream in every
            // case, and any exception from opening, writing or closing turns into false.
            return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
