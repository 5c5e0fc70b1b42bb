/*
 * Static helpers for view backgrounds, status bar and screen metrics, Universal Image Loader image
 * display, cache size, HTTP byte download and the app version name. The helpers are independent:
 * the two cache size methods share the recursive getFolderSize walk over the loader's cache
 * directory, and downloadBytes passes its stream to readStream.
 */
package com.norvara.user.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.norvara.user.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonUtils {
    //设置圆角背景
    public static void setRoundBackground(Context context, View view, int radiusdp, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        //设置矩形
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The radius is given in dp and converted to pixels with DensityUtils before use.
        gradientDrawable.setCornerRadius(DensityUtils.dpToPx(context, radiusdp));
        gradientDrawable.setColor(color);
        view.setBackgroundDrawable(gradientDrawable);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks the status bar height up by its system dimen name and returns 0 when the resource
        // is not found.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = context.getResources().getDimensionPixelSize(resId);
        }
        return result;
    }

    //获取屏幕基本信息
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * A null path returns without touching the view, which keeps its previous image. With cache
     * true and the file already in the disk cache, it is decoded on the calling thread and set
     * directly. Otherwise the loader loads it asynchronously, showing R.drawable.norvara while
     * loading, for an empty URI and on failure.
     */
    public static void loadImage(Context context, ImageView view, boolean cache, String path) {
        if (null == path) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.norvara)
                .showImageForEmptyUri(R.drawable.norvara)
                .showImageOnFail(R.drawable.norvara)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();

        if (cache) {
            File file = DiskCacheUtils.findInCache(path, ImageLoader.getInstance().getDiskCache());
            if (file != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                view.setImageBitmap(bitmap);
            } else {
                ImageLoader.getInstance().displayImage(path, view, options);
            }
        } else {
            ImageLoader.getInstance().displayImage(path, view, options);
        }
    }

    /**
     * Same flow as loadImage but with the loader's default options, so no placeholder is shown.
     */
    public static void loadImageSimple(Context context, ImageView view, boolean cache, String path) {
        if (null == path) {
            return;
        }

        if (cache) {
            File file = DiskCacheUtils.findInCache(path, ImageLoader.getInstance().getDiskCache());
            if (file != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                view.setImageBitmap(bitmap);
            } else {
                ImageLoader.getInstance().displayImage(path, view);
            }
        } else {
            ImageLoader.getInstance().displayImage(path, view);
        }
    }

    /**
     * Expects a readable directory, since the array from listFiles is iterated without a null
     * check; it returns the byte length of every file below it, summed recursively.
     */
    public static long getFolderSize(File file) {
        File[] fileList = file.listFiles(); // 获得该目录下的所有文件或文件夹File
        long size = 0;
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size += getFolderSize(fileList[i]);
            } else {
                size += fileList[i].length();
            }
        }
        return size;
    }

    public static long getCacheSize(Context context) {
        return getFolderSize(StorageUtils.getCacheDirectory(context));
    }
    public static String getCacheSizeText(Context context) {
        // Formats the same byte total as getCacheSize into readable text with a unit such as KB or
        // MB.
        return Formatter.formatFileSize(context, getFolderSize(StorageUtils.getCacheDirectory(context)));
    }

    //下载
    public static byte[] downloadBytes(String path) {
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            InputStream is = conn.getInputStream();
            return readStream(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, then closes the input stream it was given.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * Queries the package by its literal name rather than context.getPackageName(); returns ""
     * when the lookup fails or the name is empty.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo("com.norvara.user", 0).versionName;
            if (TextUtils.isEmpty(version)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
