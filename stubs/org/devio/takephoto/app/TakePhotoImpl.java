// Stand-in for TakePhoto (org.devio.takephoto, not served by any registry here): opens the
// system album picker, then crops the picked image to the aspect ratio (centred), shrinks it
// when compression is on, writes it as JPEG to the output Uri's file (or a cache file) and
// reports the file through takeSuccess.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {

    public static final int REQUEST_PICK = 1005;
    // Without compression, images are still decoded no larger than this.
    private static final int MAX_DECODE = 2048;

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private Uri outPutUri;
    private CropOptions cropOptions;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable("takephoto_outPutUri");
            cropOptions = (CropOptions) savedInstanceState.getSerializable("takephoto_cropOptions");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("takephoto_outPutUri", outPutUri);
        outState.putSerializable("takephoto_cropOptions", cropOptions);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // The showCompressDialog argument is ignored in this stub, so no dialog appears while
        // compressing, unlike the TakePhoto library, which shows a progress dialog when it is
        // true.
        compressConfig = config;
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(TResult.of(null), "没有可用的相册");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.takeCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            listener.takeFail(TResult.of(null), "没有获取到图片");
            return;
        }
        try {
            // This stub never shows a crop screen: the picked image is cropped at once to a
            // centred aspectX:aspectY rectangle. The TakePhoto library instead opens a crop
            // activity where the user chooses the area.
            File file = cropAndSave(data.getData());
            String path = file.getAbsolutePath();
            listener.takeSuccess(TResult.of(new TImage(path)));
        } catch (Exception | OutOfMemoryError e) {
            listener.takeFail(TResult.of(null), "图片处理失败：" + e.getMessage());
        }
    }

    private File cropAndSave(Uri source) throws IOException {
        int maxPixel = compressConfig != null ? compressConfig.getMaxPixel() : MAX_DECODE;

        // Read the size first, then decode with a sample size that keeps enough pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (shortSide / (options.inSampleSize * 2) >= maxPixel) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(source, options);
        if (bitmap == null) {
            throw new IOException("无法读取图片");
        }

        // Centred crop to aspectX:aspectY.
        int ax = cropOptions != null && cropOptions.getAspectX() > 0 ? cropOptions.getAspectX() : 1;
        int ay = cropOptions != null && cropOptions.getAspectY() > 0 ? cropOptions.getAspectY() : 1;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cw = w;
        int ch = h;
        if ((long) w * ay > (long) h * ax) {
            cw = Math.max(1, h * ax / ay);
        } else {
            ch = Math.max(1, w * ay / ax);
        }
        bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);

        // Longest side down to maxPixel.
        int longSide = Math.max(cw, ch);
        if (longSide > maxPixel) {
            float scale = (float) maxPixel / longSide;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(cw * scale)),
                    Math.max(1, Math.round(ch * scale)), true);
        }

        // Lower the quality, then the size, until the file fits maxSize.
        int quality = 90;
        byte[] bytes = jpeg(bitmap, quality);
        while (compressConfig != null && bytes.length > compressConfig.getMaxSize()) {
            if (quality > 10) {
                quality -= 10;
            } else if (bitmap.getWidth() > 16 && bitmap.getHeight() > 16) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 3 / 4,
                        bitmap.getHeight() * 3 / 4, true);
            } else {
                break;
            }
            bytes = jpeg(bitmap, quality);
        }

        File file;
        if (outPutUri != null && "file".equals(outPutUri.getScheme())) {
            file = new File(outPutUri.getPath());
        } else {
            file = new File(activity.getCacheDir(), "takephoto_" + System.currentTimeMillis() + ".jpg");
            if (outPutUri != null) {
                // A content Uri (e.g. a FileProvider's) gets a copy too.
                try (OutputStream out = activity.getContentResolver().openOutputStream(outPutUri)) {
                    if (out != null) {
                        out.write(bytes);
                    }
                } catch (Exception ignored) {
                    // The cache file below is what the listener receives.
                }
            }
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            if (in == null) {
                throw new IOException("无法读取图片");
            }
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
