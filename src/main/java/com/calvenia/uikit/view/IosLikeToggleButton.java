package com.calvenia.uikit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A switch drawn as a rounded track with a round knob: green with the knob on the right when on,
 * grey with the knob on the left when off. A tap flips it and tells the listener.
 */
public class IosLikeToggleButton extends View {

    public interface ToggleChangedListener {
        void onToggleChanged(boolean toggled);
    }

    public boolean toggleOn;
    private ToggleChangedListener toggleChangedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IosLikeToggleButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            toggleOn = !toggleOn;
            refreshToggle(toggleOn);
            if (toggleChangedListener != null) {
                toggleChangedListener.onToggleChanged(toggleOn);
            }
        });
    }

    public void setToggleChangedListener(ToggleChangedListener listener) {
        toggleChangedListener = listener;
    }

    /** Redraws the switch in the given state. */
    public void refreshToggle(boolean on) {
        setSelected(on);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2f;
        paint.setColor(toggleOn ? Color.rgb(52, 199, 89) : Color.rgb(200, 200, 204));
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toggleOn ? w - r : r, r, r - 3, paint);
    }
}
