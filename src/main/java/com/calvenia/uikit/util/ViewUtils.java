package com.calvenia.uikit.util;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.blankj.utilcode.util.SizeUtils;

/**
 * Small layout changes made from code; sizes given as float are in dp.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void setMarginTop(View view, float dp) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin = SizeUtils.dp2px(dp);
        view.setLayoutParams(lp);
    }

    public static void setMarginStart(View view, float dp) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMarginStart(SizeUtils.dp2px(dp));
        view.setLayoutParams(lp);
    }

    /** Height in pixels, or a LayoutParams constant such as WRAP_CONTENT. */
    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public static void setHeight(View view, float dp) {
        setHeight(view, SizeUtils.dp2px(dp));
    }

    public static void setHeightDp(View view, int dp) {
        setHeight(view, (float) dp);
    }

    public static void setSize(View view, float widthDp, float heightDp) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = SizeUtils.dp2px(widthDp);
        lp.height = SizeUtils.dp2px(heightDp);
        view.setLayoutParams(lp);
    }

    /** Clips the view to rounded corners of the given radius. */
    public static void setCornerRadius(View view, float dp) {
        final int radius = SizeUtils.dp2px(dp);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(radius > 0);
    }

    /** The common look of a small icon: rounded by a quarter of its size. */
    public static void applyStyle(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), Math.min(v.getWidth(), v.getHeight()) / 4f);
            }
        });
        view.setClipToOutline(true);
    }
}
