/*
 * Shows statistics for the current month. These are expense and income totals, an expense-category
 * donut with a legend of the first four categories, a six-month bar trend, and a ranked list of
 * every expense category with a proportional bar. render rebuilds all of this from the repo.
 * Because it clears the dynamic containers first, running it in both onCreate and onResume never
 * duplicates rows.
 */
package com.ixralio.app.ui;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixralio.app.App;
import com.ixralio.app.R;
import com.ixralio.app.data.Repo;
import com.ixralio.app.util.Ui;

import java.util.List;
import java.util.Locale;

public class StatsActivity extends AppCompatActivity {

    /**
     * Fixed when the activity is constructed, so a screen left open across a month boundary keeps
     * showing the old month.
     */
    private final String month = Repo.thisMonth();
    private TextView tvMonth, tvExpense, tvIncome, tvBalance;
    private DonutChartView donut;
    private BarChartView bar;
    private LinearLayout legend, listRank;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_stats);
        tvMonth = findViewById(R.id.tv_month);
        tvExpense = findViewById(R.id.tv_expense);
        tvIncome = findViewById(R.id.tv_income);
        tvBalance = findViewById(R.id.tv_balance);
        donut = findViewById(R.id.donut);
        bar = findViewById(R.id.bar);
        legend = findViewById(R.id.legend);
        listRank = findViewById(R.id.list_rank);

        tvMonth.setText(Ui.month(month));
        // onResume follows onCreate, so render runs twice on first display.
        render();
    }

    @Override protected void onResume() { super.onResume(); render(); }

    /** 重新计算并绘制所有统计 */
    private void render() {
        // Balance is income minus expense, e.g. 8000 − 5234.5 formats as "¥2,766". A negative
        // balance shows as "¥-1,200".
        double[] s = App.I.repo.summary(month); // [支出, 收入]
        tvExpense.setText("¥" + String.format(Locale.CHINA, "%,.0f", s[0]));
        tvIncome.setText("¥" + String.format(Locale.CHINA, "%,.0f", s[1]));
        tvBalance.setText("¥" + String.format(Locale.CHINA, "%,.0f", s[1] - s[0]));

        // 支出分类占比
        List<Repo.CatStat> expCats = App.I.repo.categoryStats(month, "expense");
        // One list feeds the donut, the legend and the ranking, so its order decides which four
        // categories the legend shows.
        donut.setData(expCats);

        // 环图图例（最多显示前 4 个）
        legend.removeAllViews();
        // With fewer than four categories all are listed; an empty list leaves the legend blank.
        for (int i = 0; i < Math.min(expCats.size(), 4); i++) {
            Repo.CatStat cs = expCats.get(i);
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = Ui.dp(this,9);
            row.setLayoutParams(lp);

            View dot = new View(this);
            LinearLayout.LayoutParams dotP = new LinearLayout.LayoutParams(Ui.dp(this,8), Ui.dp(this,8));
            dotP.rightMargin = Ui.dp(this,7);
            dot.setLayoutParams(dotP);
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            gd.setColor(cs.color);
            dot.setBackground(gd);
            row.addView(dot);

            TextView name = new TextView(this);
            name.setText(cs.name);
            name.setTextColor(getColor(R.color.text));
            name.setTextSize(12);
            name.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(name);

            TextView pct = new TextView(this);
            // percent is a fraction, so 0.237 displays as "24%".
            pct.setText(Math.round(cs.percent * 100) + "%");
            pct.setTextColor(getColor(R.color.text_sub));
            pct.setTextSize(12);
            row.addView(pct);
            legend.addView(row);
        }

        // 月度趋势
        bar.setData(App.I.repo.trend(6));

        // 分类排行（进度条 + 金额）
        listRank.removeAllViews();
        // Unlike the legend, the ranking lists every expense category.
        for (Repo.CatStat cs : expCats) {
            LinearLayout item = new LinearLayout(this);
            item.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ip.topMargin = Ui.dp(this,10);
            item.setLayoutParams(ip);

            LinearLayout topRow = new LinearLayout(this);
            topRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView name = new TextView(this);
            name.setText(cs.name);
            name.setTextColor(getColor(R.color.text));
            name.setTextSize(13);
            name.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            topRow.addView(name);
            TextView amt = new TextView(this);
            amt.setText("¥" + Ui.money(cs.amount));
            amt.setTextColor(getColor(R.color.text_sub));
            amt.setTextSize(13);
            topRow.addView(amt);
            item.addView(topRow);

            // 进度条：底 + 已用部分
            View track = new View(this);
            LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Ui.dp(this,6));
            tp.topMargin = Ui.dp(this,5);
            track.setLayoutParams(tp);
            GradientDrawable tGd = new GradientDrawable();
            tGd.setCornerRadius(Ui.dp(this,3));
            tGd.setColor(getColor(R.color.muted));
            track.setBackground(tGd);
            // 用两个子块模拟百分比
            LinearLayout prog = new LinearLayout(this);
            prog.setOrientation(LinearLayout.HORIZONTAL);
            prog.setLayoutParams(tp);
            View fill = new View(this);
            // The fill and rest weights split the bar's width, e.g. w = 0.3 gives 0.3:0.7. Each
            // weight is floored at 0.02, so a tiny share still shows a sliver (w = 0.005 fills
            // about 2%). A full share stops just short of the end (w = 1 fills about 98%).
            float w = (float) cs.percent;
            fill.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, Math.max(w, 0.02f)));
            GradientDrawable fGd = new GradientDrawable();
            fGd.setCornerRadius(Ui.dp(this,3));
            fGd.setColor(cs.color);
            fill.setBackground(fGd);
            prog.addView(fill);
            View rest = new View(this);
            rest.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1f - w, 0.02f)));
            prog.addView(rest);
            // rest has no background of its own, so this muted background shows through as the
            // unfilled track.
            GradientDrawable pGd = new GradientDrawable();
            pGd.setCornerRadius(Ui.dp(this,3));
            pGd.setColor(getColor(R.color.muted));
            prog.setBackground(pGd);
            item.addView(prog);
            listRank.addView(item);
        }
    }
}
