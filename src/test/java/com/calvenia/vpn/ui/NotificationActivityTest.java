/*
 * Checks that the notice screen shows the title, the formatted time and the HTML content of the
 * NoticeBean in its intent, and that it finishes when started without one. No login is done, since
 * neither test needs the stub server.
 */
package com.calvenia.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;
import com.calvenia.vpn.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationActivityTest extends AppTest {

    @Test
    public void showsTheNoticeOfItsIntent() {
        // A fixed epoch-millisecond value. The expected text uses the same pattern and the default
        // locale, so the check holds in any time zone.
        long time = 1765880130000L;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra("notification", new NoticesBean.NoticeBean("Maintenance", time, "<b>Tonight</b> at 2"));
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        assertEquals("Maintenance", activity.titleView.getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time)),
                activity.timeView.getText().toString());
        // The content is rendered from HTML, so the tags are dropped and only their text remains.
        assertEquals("Tonight at 2", activity.contentView.getText().toString());
    }

    @Test
    public void closesWithoutExtras() {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Without the "notification" extra, the activity finishes during setup.
        assertTrue(activity.isFinishing());
    }
}
