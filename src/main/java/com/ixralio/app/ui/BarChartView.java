/*
 * Draws the statistics screen's monthly trend: for each month a pair of bars, expense then income,
 * scaled so that the largest value of all fills the height above the labels, with the month under
 * each pair. setData invalidates, so the next onDraw uses the new list.
 */
package com.ixralio.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixralio.app.R;
import com.ixralio.app.data.Repo;
import com.ixralio.app.util.Ui;

import java.util.ArrayList;
import java.util.List;

/** 统计页的月度收支柱状图 */
public class BarChartView extends View {

    private final Paint expense = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint income = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<Repo.MonthStat> data = new ArrayList<>();

    /** Inflated from the stats layout, which is the only place that creates it. */
    public BarChartView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        expense.setColor(ContextCompat.getColor(getContext(), R.color.expense));
        income.setColor(ContextCompat.getColor(getContext(), R.color.income));
        label.setColor(ContextCompat.getColor(getContext(), R.color.text_sub));
        label.setTextSize(Ui.dp(getContext(), 10));
        label.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<Repo.MonthStat> list) {
        this.data = list;
        invalidate();
    }

    @Override protected void onDraw(Canvas c) {
        if (data.isEmpty()) return;
        double max = 0;
        for (Repo.MonthStat m : data) max = Math.max(max, Math.max(m.expense, m.income));
        float bottom = getHeight() - Ui.dp(getContext(), 18);
        float height = bottom - Ui.dp(getContext(), 4);
        float gap = Ui.dp(getContext(), 1);
        float slot = getWidth() / (float) data.size();
        float w = Math.min(Ui.dp(getContext(), 10), slot / 4);
        for (int i = 0; i < data.size(); i++) {
            Repo.MonthStat m = data.get(i);
            float cx = slot * i + slot / 2;
            // With nothing recorded in any month, max stays 0 and no bar is drawn.
            float he = max > 0 ? (float) (m.expense / max) * height : 0;
            float hi = max > 0 ? (float) (m.income / max) * height : 0;
            c.drawRect(cx - w - gap, bottom - he, cx - gap, bottom, expense);
            c.drawRect(cx + gap, bottom - hi, cx + w + gap, bottom, income);
            c.drawText(Integer.parseInt(m.month.substring(5, 7)) + "月", cx, getHeight() - Ui.dp(getContext(), 4), label);
        }
    }
}
