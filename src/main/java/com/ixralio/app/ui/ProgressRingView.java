/*
 * Draws a circular progress ring with a centred label. A full track circle is drawn first, then a
 * round-capped arc starting at twelve o'clock whose sweep is progress × 360°, then optional text.
 * Both setters normalise their input and invalidate, so the next onDraw uses the new values.
 */
package com.ixralio.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixralio.app.R;

/** 首页用的环形图：显示本月支出占已设定预算的比例。 */
public class ProgressRingView extends View {

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float progress = 0f;
    private String text = "";

    /**
     * Chains to the two-argument constructor with null attrs, so init runs exactly once.
     */
    public ProgressRingView(Context c) { this(c, null); }

    public ProgressRingView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init();
    }

    public ProgressRingView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        init();
    }

    private void init() {
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(dp(7));
        track.setColor(ContextCompat.getColor(getContext(), R.color.divider));
        bar.setStyle(Paint.Style.STROKE);
        bar.setStrokeWidth(dp(7));
        bar.setStrokeCap(Paint.Cap.ROUND);
        bar.setColor(ContextCompat.getColor(getContext(), R.color.primary));
        label.setColor(ContextCompat.getColor(getContext(), R.color.text_sub));
        label.setTextSize(dp(11));
        label.setTextAlign(Paint.Align.CENTER);
    }

    /** 设置进度（限制在 0~1） */
    public void setProgress(float value) {
        // Example: 1.3 clamps to 1 for a full ring, and -0.2 clamps to 0, which draws no arc.
        this.progress = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    /**
     * null is stored as "", so onDraw can test isEmpty without a null check.
     */
    public void setText(String s) { this.text = s == null ? "" : s; invalidate(); }

    @Override protected void onDraw(Canvas c) {
        // The diameter is the shorter side minus 10dp, leaving room for the 7dp stroke that
        // straddles the rect edge. Example: 120×120 px at density 2 gives size 100 and a rect from
        // 10 to 110.
        float size = Math.min(getWidth(), getHeight()) - dp(10);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF r = new RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        c.drawArc(r, 0, 360, false, track);               // 底圈
        // Angles run clockwise from three o'clock, so -90 starts at the top. For example, progress
        // 0.25 sweeps 90° to three o'clock.
        if (progress > 0) c.drawArc(r, -90, 360 * progress, false, bar); // 已用比例
        // drawText's y is the baseline, so shifting it down 4dp roughly centres the text
        // vertically.
        if (!text.isEmpty()) c.drawText(text, cx, cy + dp(4), label);
    }

    private int dp(float v) {
        // Rounds to whole pixels, e.g. 7dp at density 2.75 gives 19px.
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
