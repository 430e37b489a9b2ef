/*
 * Replacement for the unserved library com.github.lzyzsd.circleprogress: a donut progress view
 * that draws a ring, the progress as an arc over it from the top clockwise, and the percentage
 * in the middle, with Canvas. The maximum is 100; the arc stays full above it while the text
 * shows the value given. Written from the app's call sites.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {

    private static final float MAX = 100f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private float progress = 0f;

    public DonutProgress(Context context) {
        super(context);
        initPaints();
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.rgb(204, 204, 204));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Negative values draw as 0.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, progress);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - stroke) / 2f;
        ringBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        canvas.drawOval(ringBounds, ringPaint);
        float sweep = 360f * Math.min(progress, MAX) / MAX;
        canvas.drawArc(ringBounds, -90f, sweep, false, arcPaint);

        textPaint.setTextSize(size / 5f);
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText((int) progress + "%", centerX, baseline, textPaint);
    }
}
