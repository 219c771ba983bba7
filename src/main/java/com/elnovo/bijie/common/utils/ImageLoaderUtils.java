/*
 * Wraps Universal Image Loader: init configures the shared ImageLoader singleton, and the
 * loadingImage overloads all lead to one method. That method shows an optional fallback drawable
 * and reports the outcome through an optional LoadListener. init must run before any load, since
 * loadingImage calls ImageLoader.getInstance() directly.
 */
package com.elnovo.bijie.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.elnovo.bijie.R;

import java.io.File;

public class ImageLoaderUtils {

    public static void loadingImage(Context context, ImageView imageView, String imagePath) {
        // 0 means no fallback drawable, so setImageById leaves the view as it is.
        loadingImage(context, imageView, imagePath, 0x00);
    }

    public static void loadingImage(final Context context, final ImageView imageView, String imagePath, final int defaultDrawable) {
        loadingImage(context , imageView , imagePath , defaultDrawable , null);
    }

    public static void loadingImage(final Context context, final ImageView imageView, String imagePath, final int defaultDrawable , final LoadListener listener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // With no fallback the view is emptied first, so it does not keep an earlier picture while
        // this one loads.
        if (defaultDrawable == 0) {
            imageView.setImageDrawable(null);
        }
        // Paths shorter than five characters, such as "abc", count as missing: the fallback is
        // shown and onFail fires without asking the loader.
        if (imagePath == null || imagePath.length() < 5) {
            setImageById(context, imageView, defaultDrawable);
            if (listener != null) {
                listener.onFail();
            }
            return ;
        }
        // Options are null here, so the loader uses the default options set in init.
        imageLoader.displayImage(imagePath, imageView, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                setImageById(context, imageView, defaultDrawable);
                if (listener != null) {
                    listener.onFail();
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // With a listener, the bitmap goes to onComplete and this code does not set it on
                // imageView; the listener decides what to show.
                if (listener != null) {
                    listener.onComplete(view , bitmap);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        }, null);
    }

    /**
     * Does nothing for id 0; otherwise loads the drawable from the app resources.
     */
    private static void setImageById(Context context, ImageView imageView, int defaultDrawable) {
        if (defaultDrawable != 0) {

            imageView.setImageDrawable(context.getResources().getDrawable(defaultDrawable));
        }
    }

    /**
     * A concrete class with empty methods, so callers override only onComplete or onFail.
     */
    public static class LoadListener {
        public void onComplete(View view , Bitmap bitmap) {

        }

        public void onFail() {

        }
    }

    public static void init(Context context) {
        // Defaults for every load: memory and disk caching on, and RGB_565 bitmaps at 2 bytes per
        // pixel instead of 4 for ARGB_8888. Downsampling uses powers of two, so a 1000-pixel-wide
        // image shown at 300 is decoded at 500.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .showImageOnLoading(R.drawable.ic_picture_loading)
                .showImageOnFail(R.drawable.ic_picture_loadfailed)
                .build();

        // The disk cache lives in the app cache directory and has no size limit.
        File cacheDir = StorageUtils.getCacheDirectory(context);
        // Three loader threads take tasks in FIFO order; denyCacheImageMultipleSizesInMemory keeps
        // one decoded size per image in the memory cache.
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
                context)
                .threadPoolSize(3)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(20 * 1024 * 1024) // 内存缓存大小
                .memoryCacheSizePercentage(13) // 内存缓存占最大可用内存的百分比
                .imageDownloader(new BaseImageDownloader(context))
                .defaultDisplayImageOptions(
                        DisplayImageOptions.createSimple())
                .defaultDisplayImageOptions(options)
                .build();
        // Initialises the singleton that every loadingImage call uses.
        ImageLoader.getInstance().init(imageLoaderConfiguration);
    }

}
