package com.calvenia.uikit.view.countdowntext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A "send code" text: reset() starts a 60 s countdown ("60s" … "1s") during which it is disabled,
 * then it shows its own text again.
 */
public class CountdownTextView extends AppCompatTextView {

    public static final int SECONDS = 60;

    private CharSequence label;
    private int secondsLeft;
    private final Runnable tick = this::tick;

    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        if (secondsLeft == 0) {
            label = getText();
        }
        removeCallbacks(tick);
        secondsLeft = SECONDS + 1;
        setEnabled(false);
        tick();
    }

    private void tick() {
        if (--secondsLeft > 0) {
            setText(secondsLeft + "s");
            postDelayed(tick, 1000);
        } else {
            setText(label);
            setEnabled(true);
        }
    }
}
