/*
 * Draws a circular progress indicator: a grey oval as the track and, over it, an arc in the app's
 * main colour whose sweep is the clamped value's share of 360 degrees. The setters only store
 * state and invalidate; onDraw works out the square, stroke and arc from the current size and
 * padding on each pass.
 */
package com.norvara.user.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.norvara.user.R;

/**
 * Round page-loading indicator: a grey track with an arc that grows clockwise from the top for
 * value 0..100. Ring style draws strokes; otherwise the arc is a filled sector.
 */
public class CircleProgressView extends View {

    private Paint trackPaint;
    private Paint progressPaint;
    private RectF arcRect = new RectF();

    private boolean ringStyle = true;
    private int value = 0;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.rgb(230, 230, 230));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorMain));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        // Run once here so the paints already match the default ring style before the first draw.
        applyStyle();
    }

    // true: ring (stroke) style; false: filled pie.
    public void setCircleRingStyle(boolean ring) {
        ringStyle = ring;
        applyStyle();
        invalidate();
    }

    public void setValue(int value) {
        // Out-of-range input is clamped rather than rejected, e.g. 130 draws a full circle and -5
        // draws none.
        if (value < 0) {
            value = 0;
        } else if (value > 100) {
            value = 100;
        }
        this.value = value;
        invalidate();
    }

    private void applyStyle() {
        Paint.Style style = ringStyle ? Paint.Style.STROKE : Paint.Style.FILL;
        trackPaint.setStyle(style);
        progressPaint.setStyle(style);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }

        // The stroke is a tenth of the diameter, kept inside the view.
        float stroke = ringStyle ? Math.max(2f, size / 10f) : 0f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);

        // Centres the largest square and pulls each edge in by half the stroke, since a stroke
        // straddles its path; e.g. 100x60 content gives size 60, stroke 6, and a 54-wide oval
        // starting 23 px right of and 3 px below the padding.
        float left = getPaddingLeft() + (w - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (h - size) / 2f + stroke / 2f;
        arcRect.set(left, top, left + size - stroke, top + size - stroke);

        canvas.drawOval(arcRect, trackPaint);
        // The sweep starts at -90 degrees, which is twelve o'clock; value 25 sweeps 90 degrees to
        // three o'clock, and useCenter is set only in fill style, so the arc closes into a sector.
        canvas.drawArc(arcRect, -90f, 360f * value / 100f, !ringStyle, progressPaint);
    }
}
