/*
 * Wraps the shared Universal Image Loader singleton with two fixed option sets: a cached default
 * and a no-cache variant. The display methods and loadImage pass the caller's listener straight
 * through to the library. An OutOfMemoryError raised during a call is caught and printed rather
 * than propagated. The display methods also clear the memory cache after such an error, but the
 * request is not retried.
 */
package com.zalnera.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载工具类
 *
 */
public class ImageUtil {

    /**
     * Downsamples by powers of two, honours EXIF orientation, fades in over 100 ms, caches in
     * memory and on disk, and decodes at 4 bytes per pixel.
     */
    private static final DisplayImageOptions DEFAULT_DISPLAY_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(100))
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();

    /**
     * Uses the same decoding as the default set, but a 200 ms fade and no caching, so every load
     * fetches the source again.
     */
    private static final DisplayImageOptions DISPLAY_IMAGE_OPTIONS_NO_CACHE = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(200))
            .cacheOnDisk(false)
            .cacheInMemory(false)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
    
    /**
     * 加载图片
     * @param imageView 显示图片的控件
     * @param uri 图片URL
     * @param listener 图片加载监听器
     */
    public static void displayImage(ImageView imageView, String uri, ImageLoadingListener listener){
        ImageLoader imageLoader = ImageLoader.getInstance();
        try {
            imageLoader.displayImage(uri, imageView, DEFAULT_DISPLAY_IMAGE_OPTIONS, listener);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Dropping cached bitmaps frees heap for later loads; this image is not retried.
            imageLoader.clearMemoryCache();
        }
    }

    public static void displayImageWithoutCache(ImageView imageView, String uri, ImageLoadingListener listener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        try {
            // Both clears act on the singleton's caches, so every image cached by other callers is
            // evicted, not only this uri.
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
            imageLoader.displayImage(uri, imageView, DISPLAY_IMAGE_OPTIONS_NO_CACHE, listener);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            imageLoader.clearMemoryCache();
        }
    }

    /**
     * 仅加载图片，不显示
     * @param uri 图片的URL
     * @param listener 图片加载监听器
     */
    public static void loadImage(String uri, ImageLoadingListener listener){
        ImageLoader imageLoader = ImageLoader.getInstance();
        try {
            imageLoader.loadImage(uri, DEFAULT_DISPLAY_IMAGE_OPTIONS, listener);
        } catch (OutOfMemoryError e) {
            // Unlike the display methods, the memory cache is left intact here.
            e.printStackTrace();
        }
    }
}
