/*
 * Shows a payment QR code and a styled tip that names the payment method, and asks for
 * confirmation before leaving. initArgs reads the payment type, its title, a session string and an
 * image URL from the intent extras. initView then either draws a QR code from the session string
 * off the main thread or, when there is no session but there is an image URL, loads that image
 * with Glide; both paths end in codeImage. Back presses and the nav bar's left action both open
 * showFinishDialog, whose action listener finishes the activity. The save path copies codeImage's
 * bitmap to the gallery after a storage permission request on devices below Android 10.
 */
package com.calvenia.vpn.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.permission.IPermissionApplyManager;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.InputTextHelper;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class PayQRCodeActivity extends BaseActivity implements ThrottleClickListener {

    /**
     * Each key is the class name plus a suffix, for example
     * "com.calvenia.vpn.ui.PayQRCodeActivity.payType", which keeps these extras distinct from
     * others in the same intent.
     */
    public static final String payTypeKey = PayQRCodeActivity.class.getName() + ".payType";
    public static final String payTypeTitleKey = PayQRCodeActivity.class.getName() + ".payTypeTitle";
    public static final String paySessionKey = PayQRCodeActivity.class.getName() + ".paySession";
    public static final String imgKey = PayQRCodeActivity.class.getName() + ".img";

    public CommonNavView navView;
    public ConstraintLayout codeLayout;
    public ImageView codeImage;
    public ImageView logoImage;
    public TextView tipView;
    public Button saveButton;

    /**
     * Any of these stays null when its extra is missing. In initView, a non-null paySession takes
     * precedence over imgUrl.
     */
    public String payType;
    public String payTypeTitle;
    public String paySession;
    public String imgUrl;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_pay_qr_code;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final boolean initArgs(final Bundle savedInstanceState) {
        if (!super.initArgs(savedInstanceState)) {
            return false;
        }

        final Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to display, so the activity finishes and reports false,
        // as when super.initArgs fails.
        if (bundle == null) {
            finish();
            return false;
        }

        payType = bundle.getString(payTypeKey);
        payTypeTitle = bundle.getString(payTypeTitleKey);
        paySession = bundle.getString(paySessionKey);
        imgUrl = bundle.getString(imgKey);

        return true;
    }

    @Override
    public final void initView(final Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        navView = findViewById(R.id.cnv_nav);
        codeLayout = findViewById(R.id.cl_code);
        codeImage = findViewById(R.id.iv_code);
        logoImage = findViewById(R.id.iv_logo);
        tipView = findViewById(R.id.tv_tip);
        saveButton = findViewById(R.id.btn_save);

        // Only the LEFT title opens the dialog; taps on any other nav title are ignored here.
        navView.setListener(title -> {
            if (title == CommonNavView.NavTitle.LEFT) {
                showFinishDialog();
            }
        });

        // The callback is registered as enabled, so it takes every back press. Back therefore
        // never closes the screen directly, and only the dialog's action listener calls finish.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(/* enabled= */ true) {
            @Override
            public void handleOnBackPressed() {
                showFinishDialog();
            }
        });

        // The save button starts hidden. Nothing in initView shows it again, although its click
        // listener is still attached below.
        saveButton.setVisibility(View.GONE);

        // 加载二维码图片
        if (paySession != null) {
            // The code is sized from logoImage's width and height, read when the subscription
            // below starts, once logoImage has been laid out.
            SingleOnSubscribe<Bitmap> createCode = emitter ->
                    emitter.onSuccess(CodeUtils.createImage(paySession, logoImage.getWidth(), logoImage.getHeight(), null));
            // CodeUtils.createImage runs on an io thread, and the bitmap is delivered on the main
            // thread, where codeImage can be updated.
            Single<Bitmap> code = Single.create(createCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy<Bitmap> proxy = InputTextHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, code);
            IToast toast = CentralHub.get(IToast.class);
            // The subscription starts inside logoImage.post, so the queued layout work runs before
            // the size is read. A failed encode is passed to showError.
            logoImage.post(() -> proxy.subscribe(bitmap -> codeImage.setImageBitmap(bitmap), toast::showError));

        } else if (imgUrl != null) {
            ImageUtil util = ImageUtil.getInstance();
            // The target only copies the loaded bitmap into codeImage. onLoadCleared does nothing,
            // so codeImage keeps whatever it last displayed.
            CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    codeImage.setImageBitmap(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            };
            // imgUrl is known to be non-null here, but an empty string still reaches this branch.
            // The isEmpty check and the context check stop Glide from loading in those cases.
            if (ImageUtil.isValidContext(this) && !TextUtils.isEmpty(imgUrl)) {
                RequestManager manager = Glide.with(this);
                // urlResolver.resolve converts imgUrl into the address that Glide loads as a
                // bitmap into the target above.
                manager.asBitmap().load(util.urlResolver.resolve(imgUrl)).into(target);
            }
        }

        // SpanUtils bound to tipView builds one text from three appended parts. Each
        // setForegroundColor and setFontSize call styles the part appended just before it.
        SpanUtils spanUtils = SpanUtils.with(tipView);

        spanUtils.append(getString(R.string.app_pay_qr_code_tip_prefix));
        spanUtils.setForegroundColor(ContextCompat.getColor(this, R.color.uikit_color_text));
        spanUtils.setFontSize(SizeUtils.dp2px(16f));

        // The middle part is highlighted. For "union_pay" it uses a localized title; for any other
        // type it uses payTypeTitle from the intent exactly as given.
        spanUtils.append("union_pay".equals(payType) ? getString(R.string.app_pay_qr_code_pay_type_title_union_pay) : payTypeTitle);
        spanUtils.setForegroundColor(ContextCompat.getColor(this, R.color.uikit_color_important));
        spanUtils.setFontSize(SizeUtils.dp2px(16f));

        spanUtils.append(getString(R.string.app_pay_qr_code_tip_suffix));
        spanUtils.setForegroundColor(ContextCompat.getColor(this, R.color.uikit_color_text));
        spanUtils.setFontSize(SizeUtils.dp2px(16f));

        // create() assembles the three styled parts and puts the result into tipView, the view
        // given to SpanUtils.with.
        spanUtils.create();

        saveButton.setOnClickListener(this);
    }

    /**
     * Builds a four-paragraph message: a 14dp lead text, then three 12dp tips. The first two tips
     * are formatted with the confirm and cancel button labels, so the text names the same words
     * the buttons show. The dialog is not cancelable, so a tap outside or a back press does not
     * dismiss it, and its actionListener finishes the activity.
     */
    public final void showFinishDialog() {
        CommonWhiteDialog dialog = new CommonWhiteDialog(this);
        SpanUtils spanUtils;

        spanUtils = new SpanUtils();

        spanUtils.append(getString(R.string.app_pay_finish_dialog_content2) + "\n\n");
        spanUtils.setForegroundColor(ContextCompat.getColor(this, R.color.uikit_color_third_text));
        spanUtils.setFontSize(SizeUtils.dp2px(14f));

        spanUtils.append(I18nUtil.format(getString(R.string.app_pay_finish_dialog_tip1), getString(R.string.app_pay_finish_dialog_content_confirm)) + "\n");
        spanUtils.setForegroundColor(ContextCompat.getColor(this, R.color.uikit_color_third_text));
        spanUtils.setFontSize(SizeUtils.dp2px(12f));

        spanUtils.append(I18nUtil.format(getString(R.string.app_pay_finish_dialog_tip2), getString(R.string.app_pay_finish_dialog_content_cancel)) + "\n");
        spanUtils.setForegroundColor(ContextCompat.getColor(this, R.color.uikit_color_third_text));
        spanUtils.setFontSize(SizeUtils.dp2px(12f));

        spanUtils.append(getString(R.string.app_pay_finish_dialog_tip3));
        spanUtils.setForegroundColor(ContextCompat.getColor(this, R.color.uikit_color_third_text));
        spanUtils.setFontSize(SizeUtils.dp2px(12f));

        dialog.setContent(spanUtils.create());

        dialog.hideTitle();
        dialog.setCancelText(getString(R.string.app_pay_finish_dialog_content_cancel));
        dialog.setConfirmText(getString(R.string.app_pay_finish_dialog_content_confirm));
        dialog.setCancelable(false);
        dialog.actionListener = () -> {

            finish();
        };

        dialog.show();
    }

    @Override
    public void onClick(final View v) {
        // Clicks are passed to ThrottleClickListener's default onClick instead of being handled
        // here.
        ThrottleClickListener.super.onClick(v);
    }

    // 保存二维码到相册
    @SuppressLint("MissingPermission")
    @Override
    public void onThrottleClick(final View v) {
        // Only the save button is handled; clicks on any other view do nothing.
        if (v.getId() == R.id.btn_save) {
            // There are two dialog texts, one for the rationale prompt and one for the prompt that
            // leads to system settings, both passed to requestPermission below.
            final IPermissionApplyManager.PermissionDialogInfo rationalePermissionInfo = new IPermissionApplyManager.PermissionDialogInfo(
                    getString(R.string.app_invite_share_permission_rationale_content),
                    getString(R.string.app_pay_qr_code_save_permission_rationale_cancel),
                    getString(R.string.app_invite_share_permission_rationale_confirm));

            final IPermissionApplyManager.PermissionDialogInfo settingPermissionInfo = new IPermissionApplyManager.PermissionDialogInfo(
                    getString(R.string.app_pay_qr_code_save_permission_setting_content),
                    getString(R.string.app_pay_qr_code_save_permission_rationale_cancel),
                    getString(R.string.app_invite_share_permission_setting_confirm));

            // Android 10 及以上保存到相册无需存储权限
            Single<?> permission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? Single.just(Optional.EMPTY)
                    : CentralHub.get(IPermissionApplyManager.class)
                    .requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            rationalePermissionInfo,
                            settingPermissionInfo))
                    .observeOn(AndroidSchedulers.mainThread());

            // The permission result is ignored. The bitmap is taken only when codeImage holds a
            // BitmapDrawable; with no image yet the drawable is null, the instanceof check fails
            // and an empty Optional is returned, so nothing is saved and no toast is shown.
            Function<Object, SingleSource<Optional<Bitmap>>> captureCode = result -> {
                if (codeImage.getDrawable() instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) codeImage.getDrawable()).getBitmap();
                    return Single.just(Optional.of(bitmap));
                }

                return Single.just(Optional.<Bitmap>empty());
            };
            // flatMap runs captureCode only after the permission Single succeeds. If that Single
            // errors, the capture is skipped and the error handler below runs.
            Single<Optional<Bitmap>> capturedCode = permission.flatMap(captureCode).observeOn(AndroidSchedulers.mainThread());

            // The subscription is bound to the activity lifecycle with ON_DESTROY. Any error in
            // the chain shows the same save-failed toast as a failed write.
            InputTextHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, capturedCode)
                    .subscribe(bitmapOp ->
                                    bitmapOp.ifPresent(bitmap -> {
                                        // saveToGallery's boolean result selects the success or
                                        // failure toast.
                                        if (ImageUtil.getInstance().saveToGallery(bitmap, this)) {
                                            CentralHub.get(IToast.class).show(R.string.app_invite_share_permission_rationale_save_suc);
                                        } else {
                                            CentralHub.get(IToast.class).show(R.string.app_invite_share_permission_rationale_save_fail);
                                        }
                                    }),
                            throwable -> CentralHub.get(IToast.class).show(R.string.app_invite_share_permission_rationale_save_fail));
        }
    }
}
