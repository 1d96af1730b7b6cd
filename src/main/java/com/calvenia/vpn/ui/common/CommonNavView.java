/*
 * A FrameLayout that inflates the nav layout into itself and takes its title from the android:text
 * attribute given in XML. Taps on the back button are reported to a listener that is set later
 * with setListener.
 */
package com.calvenia.vpn.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airrift.alpha.tool.R;

/**
 * The screens' top bar: a back button on the left and the title (the layout's android:text).
 */
public class CommonNavView extends FrameLayout {

    public enum NavTitle {
        LEFT
    }

    public interface NavListener {
        void onNavClick(NavTitle title);
    }

    private NavListener listener;

    /**
     * Only this two-argument constructor exists, so the view is built by XML inflation.
     * obtainStyledAttributes with a one-element array puts android:text at index 0, and recycle
     * releases the TypedArray.
     */
    public CommonNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.app_view_common_nav, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.tv_nav_title)).setText(a.getText(0));
        a.recycle();
        findViewById(R.id.iv_nav_left).setOnClickListener(v -> {
            // Taps made before setListener is called are ignored.
            if (listener != null) {
                listener.onNavClick(NavTitle.LEFT);
            }
        });
    }

    public void setListener(NavListener listener) {
        this.listener = listener;
    }
}
