package com.norvara.user.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Images inside a text (e.g. an ImageSpan). load() returns at once a placeholder drawable
 * sideLen wide; the image is fetched in the background and, once decoded, drawn in that same
 * drawable, sized sideLen wide with its own aspect ratio, and the host is laid out again.
 * Once the host is laid out, the drawable is narrowed to the host's text width when wider.
 */
public class InlineImageLoader {
    private static final String TAG = InlineImageLoader.class.getSimpleName();

    // Shared by all loaders, so a long report does not start one thread per image.
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private View host;
    private int sideLen;
    private float noteTextSize;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public InlineImageLoader(View host, Context context, int sideLen) {
        this.host = host;
        this.noteTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics());
        // A zero width would give a zero-sized placeholder, which callers divide by.
        this.sideLen = sideLen > 0 ? sideLen : 1;
    }

    public Drawable load(final String url) {
        final UrlDrawable drawable = new UrlDrawable(sideLen, sideLen * 3 / 4, noteTextSize);
        drawable.setBounds(0, 0, drawable.width, drawable.height);
        if (url == null || url.length() == 0) {
            drawable.failed = true;
            return drawable;
        }

        host.post(new Runnable() {
            @Override
            public void run() {
                fitHost(drawable);
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            drawable.failed = true;
                        } else {
                            drawable.setBitmap(bitmap, sideLen);
                        }
                        fitHost(drawable);
                    }
                });
            }
        });
        return drawable;
    }

    // A span wider than the text wraps onto a line of its own, and the layout leaves a line's
    // trailing space undrawn, so an image on a space would not show at all.
    private void fitHost(Drawable drawable) {
        int room = host.getWidth() - host.getPaddingLeft() - host.getPaddingRight();
        Rect bounds = drawable.getBounds();
        if (room > 0 && bounds.width() > room) {
            drawable.setBounds(0, 0, room, Math.max(1, bounds.height() * room / bounds.width()));
        }
        refreshHost();
    }

    // Setting the same text again makes the TextView measure its spans, so the new bounds count.
    private void refreshHost() {
        if (host instanceof TextView) {
            TextView textView = (TextView) host;
            textView.setText(textView.getText());
        } else {
            host.requestLayout();
        }
        host.invalidate();
    }

    private Bitmap fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "image " + url + " answered " + conn.getResponseCode());
                return null;
            }
            byte[] data = readAll(conn.getInputStream());

            // Decode no larger than needed: halve while the width stays at least sideLen.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= sideLen) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            Log.e(TAG, "image " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Grey box with a short note until the bitmap arrives, then the bitmap scaled to its bounds.
     */
    static class UrlDrawable extends Drawable {
        int width;
        int height;
        boolean failed;
        private Bitmap bitmap;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private Paint boxPaint = new Paint();
        private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        UrlDrawable(int width, int height, float textSize) {
            this.width = width;
            this.height = height > 0 ? height : 1;
            boxPaint.setColor(Color.rgb(240, 240, 240));
            textPaint.setColor(Color.GRAY);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(textSize);
        }

        void setBitmap(Bitmap bitmap, int sideLen) {
            this.bitmap = bitmap;
            width = sideLen;
            height = Math.max(1, sideLen * bitmap.getHeight() / Math.max(1, bitmap.getWidth()));
            setBounds(0, 0, width, height);
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, bounds, paint);
                return;
            }
            canvas.drawRect(bounds, boxPaint);
            String note = failed ? "图片加载失败" : "图片加载中...";
            canvas.drawText(note, bounds.exactCenterX(), bounds.exactCenterY(), textPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            boxPaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
