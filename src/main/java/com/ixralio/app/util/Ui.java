/*
 * Static helpers for building views in code. dp turns density-independent values into rounded
 * pixel sizes, which margins and round build on. money and month format amounts and year-month
 * keys for Chinese display.
 */
package com.ixralio.app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

public class Ui {
    public static int dp(Context ctx, float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, ctx.getResources().getDisplayMetrics()));
    }

    public static String money(double v) {
        // The sign is dropped, so callers must show direction themselves; -1234.5 becomes
        // "1,234.50" with grouping commas.
        return String.format(Locale.CHINA, "%,.2f", Math.abs(v));
    }

    // Turns "yyyy-MM..." into "yyyy年M月"; shorter input is returned unchanged.
    public static String month(String ym) {
        if (ym == null || ym.length() < 7) return ym;
        // The month digits go through parseInt to drop a leading zero, so "03" becomes "3";
        // non-digits there throw NumberFormatException.
        return ym.substring(0, 4) + "年" + Integer.parseInt(ym.substring(5, 7)) + "月";
    }

    public static void margins(View view, int left, int top, int right, int bottom) {
        // The view must already have MarginLayoutParams, or this cast fails.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(dp(view.getContext(), left), dp(view.getContext(), top), dp(view.getContext(), right), dp(view.getContext(), bottom));
        view.setLayoutParams(params);
    }

    public static GradientDrawable round(Context ctx, int color, float radiusDp) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(dp(ctx, radiusDp));
        return d;
    }

    public static GradientDrawable oval(Context ctx, int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        return d;
    }

    public static int alpha(int color, float weight) {
        // The weight is expected in 0..1 and replaces the colour's own alpha, e.g. 0.5 gives
        // Math.round(127.5) = 128.
        return Color.argb(Math.round(255 * weight), Color.red(color), Color.green(color), Color.blue(color));
    }
}
