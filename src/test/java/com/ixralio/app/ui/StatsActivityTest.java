/*
 * Robolectric test of the statistics screen: this month's totals, the category share legend and
 * ranking, and checks that the donut and bar charts paint the expected colours. Native graphics
 * mode makes drawing into a Bitmap produce real pixels to inspect.
 */
package com.ixralio.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixralio.app.App;
import com.ixralio.app.AppTest;
import com.ixralio.app.R;
import com.ixralio.app.data.Repo;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatsActivityTest extends AppTest {

    /**
     * Draws the view at its laid-out size into an ARGB bitmap and collects each distinct pixel
     * colour. The view must already have nonzero width and height.
     */
    private static Set<Integer> colours(View v) {
        Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bm));
        Set<Integer> seen = new HashSet<>();
        for (int x = 0; x < bm.getWidth(); x++) for (int y = 0; y < bm.getHeight(); y++) seen.add(bm.getPixel(x, y));
        return seen;
    }

    @Test public void showsTotalsShareTrendAndRanking() throws Exception {
        signIn("amy");
        App.I.repo.sync();
        save("expense", 90, category("餐饮"), Repo.today());
        save("expense", 30, category("交通"), Repo.today());
        save("income", 1000, category("工资"), Repo.today());
        // This 2001 shopping record falls outside this month, so it shows in no total, legend or
        // ranking.
        save("expense", 70, category("购物"), "2001-01-01");
        StatsActivity a = Robolectric.buildActivity(StatsActivity.class).setup().get();

        assertEquals("¥120", text(a, R.id.tv_expense));
        assertEquals("¥1,000", text(a, R.id.tv_income));
        assertEquals("¥880", text(a, R.id.tv_balance));
        LinearLayout legend = a.findViewById(R.id.legend);
        assertEquals(2, legend.getChildCount());
        LinearLayout first = (LinearLayout) legend.getChildAt(0);
        assertEquals("餐饮", ((TextView) first.getChildAt(1)).getText().toString());
        // Shares are of this month's expense: 90 / 120 = 75% for 餐饮 and 30 / 120 = 25% for 交通.
        assertEquals("75%", ((TextView) first.getChildAt(2)).getText().toString());
        assertEquals("25%", ((TextView) ((LinearLayout) legend.getChildAt(1)).getChildAt(2)).getText().toString());
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.list_rank)).getChildCount());

        int food = App.I.repo.category(category("餐饮")).color, bus = App.I.repo.category(category("交通")).color;
        Set<Integer> donut = colours(a.findViewById(R.id.donut));
        // Each expense category's own colour must appear in the donut.
        assertTrue(donut.contains(food) && donut.contains(bus));
        Set<Integer> bars = colours(a.findViewById(R.id.bar));
        // The trend bars paint in the app's expense and income colours.
        assertTrue(bars.contains(a.getColor(R.color.expense)) && bars.contains(a.getColor(R.color.income)));
    }
}
