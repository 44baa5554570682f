package com.ixvevo.driver.helper;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads an image URL into an ImageView; the placeholder shows while loading, on failure and for
 * an empty URL.
 */
public class LoadImage {

    public static void imageLoader(ImageView imageView, String url, int placeholderRes) {
        display(imageView, url, placeholderRes, false);
    }

    // Same, with the image kept in memory and on disk
    public static void imageLoaderCached(ImageView imageView, String url, int placeholderRes) {
        display(imageView, url, placeholderRes, true);
    }

    private static void display(ImageView imageView, String url, int placeholderRes, boolean cached) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(cached)
                .cacheOnDisk(cached)
                .build();
        loader.displayImage(url, imageView, options);
    }
}
