package com.norvara.user.base;

import android.app.Application;
import android.content.Context;

import com.norvara.user.common.HttpsImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application. Keeps the application context for UserLocalData and sets up Universal
 * Image Loader, which CommonUtils and SettingActivity use.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        initImageLoader();
    }

    public static Context getContext() {
        return context;
    }

    //图片加载配置
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new HttpsImageDownloader(this))
                .build();

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton: a new Application in the same process (as under
        // a test host) replaces the configuration left by the previous one.
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(config);
    }
}
