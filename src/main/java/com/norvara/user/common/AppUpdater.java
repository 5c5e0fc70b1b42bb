/*
 * Downloads an APK on a background thread while a modal dialog shows the percent complete, then
 * starts the system installer for the saved file. download() builds the dialog and starts the
 * thread. The thread writes to the app's external files dir plus /user/ and the given version
 * name. It posts message codes 1 (progress), 2 (finished) and 3 (failure) to the handler, which
 * updates or dismisses the dialog on the handler's thread. The Cancel button sets the cancelled
 * flag, which the read loop checks before each chunk.
 */
package com.norvara.user.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norvara.user.R;
import com.norvara.user.main.my.Info.MyFileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdater {
    private Context context;

    private String savePath;
    private ProgressBar progressBar;
    private Dialog progressDialog;
    private String url;
    /**
     * Replaced by the version passed to download and used as the saved file's name.
     */
    private String fileName = "1.0";
    private boolean cancelled = false;

    private int progress;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public void download(String url, String version) {
        this.url = url;
        this.fileName = version;

        // Reset on every download so that an earlier cancel does not stop this one at once.
        cancelled = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("下载中");

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        progressBar = view.findViewById(R.id.id_progress);

        builder.setView(view);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelled = true;
            }
        });
        progressDialog = builder.create();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        startDownloadThread();
    }

    private void startDownloadThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With external storage not mounted the thread returns without posting any
                    // message.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        return;
                    }

                    // 存到应用自己的外部目录，其他应用不能在安装前替换安装包
                    savePath = context.getExternalFilesDir(null).getAbsolutePath() + "/user";

                    File file = new File(savePath);

                    if (!file.exists()) {
                        file.mkdir();
                        file.mkdirs();
                    }

                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.connect();

                    InputStream is = conn.getInputStream();
                    int length = conn.getContentLength();

                    File apkFile = new File(savePath, fileName);
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte buf[] = new byte[1024];

                    while (!cancelled) {
                        int numread = is.read(buf);
                        count += numread;
                        // Casting to float first avoids integer division, e.g. 512000 of 2048000
                        // bytes gives 25.
                        progress = (int) ((float) count / length * 100);
                        handler.sendEmptyMessage(1);

                        // A negative read marks end of stream; code 2 is posted and the loop exits
                        // before the negative count reaches write.
                        if ( numread < 0 ) {
                            //下载完成
                            handler.sendEmptyMessage(2);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    }

                    fos.close();
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from connecting, reading or writing posts code 3, which
                    // dismisses the dialog and shows a failure toast.
                    handler.sendEmptyMessage(3);
                }

            }
        }).start();

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs AppUpdater, so
     * that thread must have one for these messages to reach the UI.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case 1:
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    progressDialog.dismiss();
                    installApk();
                    break;
                case 3:
                    //下载失败
                    progressDialog.dismiss();
                    Toast.makeText(context, "下载失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns without doing anything if the file is missing. On API 24 and up the file is exposed
     * as a content URI from MyFileProvider under the package name plus ".fileprovider", with read
     * permission granted. Older versions pass a plain file URI.
     */
    protected void installApk() {
        File file = new File(savePath, fileName);
        if (!file.exists()) {
            return;
        }

        // 安装apk的过程
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = MyFileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        context.startActivity(intent);
    }
}
