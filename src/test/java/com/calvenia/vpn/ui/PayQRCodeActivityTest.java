package com.calvenia.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.vpn.AppTest;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PayQRCodeActivityTest extends AppTest {

    private static PayQRCodeActivity open(String payType) {
        Intent intent = new Intent(Utils.getApp(), PayQRCodeActivity.class)
                .putExtra(PayQRCodeActivity.payTypeKey, payType)
                .putExtra(PayQRCodeActivity.payTypeTitleKey, "Alipay")
                .putExtra(PayQRCodeActivity.paySessionKey, "stubpay://alipay?trade_no=SO1");
        return Robolectric.buildActivity(PayQRCodeActivity.class, intent).setup().get();
    }

    @Test
    public void drawsTheSessionAsACodeAndSavesIt() throws Exception {
        PayQRCodeActivity pay = open("alipay");
        assertEquals("Open Alipay and scan the code to pay", pay.tipView.getText().toString());
        await(() -> pay.codeImage.getDrawable() instanceof BitmapDrawable);
        Bitmap code = ((BitmapDrawable) pay.codeImage.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals("stubpay://alipay?trade_no=SO1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

        pay.saveButton.performClick();
        await(() -> latestToast() != null);
        assertEquals(pay.getString(R.string.app_invite_share_permission_rationale_save_suc), latestToast());
    }

    @Test
    public void backAndNavAskFirstAndOnlyConfirmLeaves() {
        PayQRCodeActivity pay = open("union_pay");
        assertEquals("Open UnionPay and scan the code to pay", pay.tipView.getText().toString());
        pay.getOnBackPressedDispatcher().onBackPressed();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        asked.findViewById(R.id.btn_cancel).performClick();
        assertFalse(pay.isFinishing());

        pay.navView.findViewById(R.id.iv_nav_left).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(asked, again);
        assertFalse(pay.isFinishing());
        again.findViewById(R.id.btn_confirm).performClick();
        assertTrue(pay.isFinishing());
    }
}
