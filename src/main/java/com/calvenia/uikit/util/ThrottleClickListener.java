package com.calvenia.uikit.util;

import android.os.SystemClock;
import android.view.View;

import com.airrift.alpha.tool.R;

/**
 * A click listener that passes a click on to onThrottleClick only when the previous one was more
 * than 500 ms ago, so a double tap does not run an action twice.
 */
public interface ThrottleClickListener extends View.OnClickListener {

    long INTERVAL = 500L;

    void onThrottleClick(View view);

    @Override
    default void onClick(View view) {
        Object last = view.getTag(R.id.uikit_throttle_click_time);
        long now = SystemClock.elapsedRealtime();
        if (last instanceof Long && now - (Long) last < INTERVAL) {
            return;
        }
        view.setTag(R.id.uikit_throttle_click_time, now);
        onThrottleClick(view);
    }
}
