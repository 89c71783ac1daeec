/*
 * Draws the statistics screen's donut: a full track circle, then one arc per category starting at
 * twelve o'clock, each sweeping its percent of the circle in the category's colour. An empty list
 * draws only the track. setData invalidates, so the next onDraw uses the new list.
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
import com.ixralio.app.data.Repo;
import com.ixralio.app.util.Ui;

import java.util.ArrayList;
import java.util.List;

/** 统计页的分类占比环图 */
public class DonutChartView extends View {

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<Repo.CatStat> data = new ArrayList<>();

    /** Inflated from the stats layout, which is the only place that creates it. */
    public DonutChartView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(Ui.dp(getContext(), 16));
        track.setColor(ContextCompat.getColor(getContext(), R.color.divider));
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(Ui.dp(getContext(), 16));
    }

    public void setData(List<Repo.CatStat> list) {
        this.data = list;
        invalidate();
    }

    @Override protected void onDraw(Canvas c) {
        float size = Math.min(getWidth(), getHeight()) - Ui.dp(getContext(), 18);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF r = new RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        c.drawArc(r, 0, 360, false, track);
        float start = -90;
        for (Repo.CatStat s : data) {
            float sweep = (float) (360 * s.percent);
            arc.setColor(s.color);
            c.drawArc(r, start, sweep, false, arc);
            start += sweep;
        }
    }
}
