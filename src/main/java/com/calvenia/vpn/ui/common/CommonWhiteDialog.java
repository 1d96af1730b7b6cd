/*
 * Builds its content lazily. The constructors only store the title, icon, texts and ButtonInfo
 * values; onCreate inflates the layout, binds the views, wires the buttons and calls refresh to
 * push the stored state into them. The setters change the stored state and then call refresh,
 * which does nothing until onCreate has bound the views, so they work both before and after show.
 */
package com.calvenia.vpn.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.airrift.alpha.tool.R;

/**
 * The app's white alert: an optional title and icon, a content text, an optional detail input and
 * up to two buttons. A button whose ButtonInfo is null is hidden; the plain constructor shows both
 * with their default labels. Confirm runs actionListener and then viewClickListener (onSureDetail
 * with the typed text when the detail input shows, else onSure); both buttons close the dialog.
 */
public class CommonWhiteDialog extends Dialog {

    public interface ViewClickListener {
        void onCancel();

        void onSure();

        void onSureDetail(String content);
    }

    /**
     * A button's label and its optional action; a null action means a tap only dismisses the
     * dialog and reaches the listeners.
     */
    public static class ButtonInfo {
        public final String text;
        public final Runnable action;

        public ButtonInfo(String text, Runnable action) {
            this.text = text;
            this.action = action;
        }
    }

    public Runnable actionListener;
    public ViewClickListener viewClickListener;

    private CharSequence title;
    /**
     * The constructors overwrite this initial value: it is false when no title is passed, and also
     * in the titleless constructor.
     */
    private boolean showTitle = true;
    private int icon;
    private CharSequence content;
    private String detailHint;
    private ButtonInfo confirm;
    private ButtonInfo cancel;
    /**
     * A spin with icon 0 has no effect, because onCreate skips the animation when there is no
     * icon.
     */
    private final boolean spin;

    private TextView titleText;
    private TextView contentText;
    private EditText detailEdit;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * Example: new CommonWhiteDialog(ctx) has no title, icon or detail input, shows OK and Cancel
     * buttons with no actions, and is cancelable.
     */
    public CommonWhiteDialog(Context context) {
        this(context, null, 0, null, null, new ButtonInfo(context.getString(R.string.app_global_ok), null),
                new ButtonInfo(context.getString(R.string.app_global_cancel), null), true, false);
    }

    /**
     * Titleless variant without a detail input: the chained constructor receives a null title and
     * a null detail hint.
     */
    public CommonWhiteDialog(Context context, int icon, String content, ButtonInfo confirm, ButtonInfo cancel,
                             boolean cancelable, boolean spin) {
        this(context, null, icon, content, null, confirm, cancel, cancelable, spin);
        showTitle = false;
    }

    public CommonWhiteDialog(Context context, String title, int icon, String content, String detailHint,
                             ButtonInfo confirm, ButtonInfo cancel, boolean cancelable, boolean spin) {
        super(context);
        this.title = title;
        // A null title hides the title row; refresh also hides an empty title through
        // TextUtils.isEmpty.
        this.showTitle = title != null;
        this.icon = icon;
        this.content = content;
        this.detailHint = detailHint;
        this.confirm = confirm;
        this.cancel = cancel;
        this.spin = spin;
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_dialog_common_white);
        // getWindow can return null, hence the guard; the transparent background lets the layout's
        // own shape show instead of the default dialog frame.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        titleText = findViewById(R.id.tv_title);
        ImageView iconView = findViewById(R.id.iv_icon);
        contentText = findViewById(R.id.tv_content);
        detailEdit = findViewById(R.id.et_detail);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelButton = findViewById(R.id.btn_cancel);

        // An icon id of 0 means no icon: the view is hidden and no image or animation is set.
        iconView.setVisibility(icon == 0 ? View.GONE : View.VISIBLE);
        if (icon != 0) {
            iconView.setImageResource(icon);
            if (spin) {
                // Turns the icon once per second around its own center and repeats for as long as
                // it is shown.
                RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(1000);
                rotate.setRepeatCount(Animation.INFINITE);
                iconView.startAnimation(rotate);
            }
        }
        // The detail input shows only when a hint was given; the same non-null test later picks
        // onSureDetail over onSure.
        detailEdit.setVisibility(detailHint == null ? View.GONE : View.VISIBLE);
        detailEdit.setHint(detailHint);
        confirmButton.setOnClickListener(v -> {
            // The dialog closes before any callback runs. The button's own action runs first, then
            // actionListener, then viewClickListener.
            dismiss();
            if (confirm != null && confirm.action != null) {
                confirm.action.run();
            }
            if (actionListener != null) {
                actionListener.run();
            }
            if (viewClickListener != null) {
                if (detailHint != null) {
                    viewClickListener.onSureDetail(detailEdit.getText().toString());
                } else {
                    viewClickListener.onSure();
                }
            }
        });
        cancelButton.setOnClickListener(v -> {
            dismiss();
            if (cancel != null && cancel.action != null) {
                cancel.action.run();
            }
            if (viewClickListener != null) {
                viewClickListener.onCancel();
            }
        });
        refresh();
    }

    private void refresh() {
        // The views are null until onCreate runs, so setters called earlier only store their
        // values, and onCreate's own refresh applies them.
        if (titleText == null) {
            return;
        }
        titleText.setVisibility(showTitle && !TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
        titleText.setText(title);
        contentText.setText(content);
        // A null ButtonInfo hides its button, and its label is cleared as well.
        confirmButton.setVisibility(confirm == null ? View.GONE : View.VISIBLE);
        confirmButton.setText(confirm == null ? null : confirm.text);
        cancelButton.setVisibility(cancel == null ? View.GONE : View.VISIBLE);
        cancelButton.setText(cancel == null ? null : cancel.text);
    }

    public void setContent(CharSequence content) {
        this.content = content;
        refresh();
    }

    public void setContentText(String content) {
        setContent(content);
    }

    public void setTitleText(String title) {
        this.title = title;
        // Setting a title makes the title row eligible to show again, undoing hideTitle; an empty
        // title still stays hidden.
        this.showTitle = true;
        refresh();
    }

    public void hideTitle() {
        this.showTitle = false;
        refresh();
    }

    public void setCancelText(String text) {
        // The ButtonInfo is replaced because its fields are final. The previous action is kept,
        // and a button that was hidden becomes visible with no action.
        this.cancel = new ButtonInfo(text, cancel == null ? null : cancel.action);
        refresh();
    }

    public void setConfirmText(String text) {
        this.confirm = new ButtonInfo(text, confirm == null ? null : confirm.action);
        refresh();
    }
}
