/*
 * Robolectric tests of the about screen, each run after the seeded device's init. They check the
 * version line, the website row, the agreement and privacy links, and the copy on a logo tap.
 * Expected texts and URLs come from the stub server's seed file. One test edits that seed and
 * reloads the server config to see the screen follow the change.
 */
package com.calvenia.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.airrift.alpha.tool.R;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AboutActivityTest extends AppTest {

    @Test
    public void showsVersionAndOpensTheLinks() {
        login("device-alice");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version line is the version name followed by the version code in parentheses.
        assertEquals("Version 1.0.0 (1)", about.versionText.getText().toString());
        assertEquals(View.VISIBLE, about.websiteLayout.getVisibility());

        // The agreement opens in the app's own WebActivity with URL and title extras. The website
        // row further down leaves the app through an ACTION_VIEW intent instead.
        about.agreementText.performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.example.com/agreement", page.getStringExtra(WebActivity.EXTRA_URL));
        assertEquals(about.getString(R.string.app_common_user_agreement), page.getStringExtra(WebActivity.EXTRA_TITLE));

        about.websiteLayout.performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com", browser.getDataString());
    }

    @Test
    public void websiteRowFollowsTheServerConfigAndEmptyLinksAreIgnored() {
        login("device-alice");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The stub serves responses from this mutable seed JSON, so editing it changes the next
        // reply. blockingGet finishes the reload before the await starts.
        JsonObject config = server.seed.getAsJsonObject("server_config");
        config.addProperty("official_website", "");
        config.addProperty("privacy_policy", "");
        CommonRepository.getInstance().loadServerConfig().blockingGet();
        // The row hides only after the config change reaches the activity on the main looper, so
        // the test waits for it instead of asserting at once.
        await(() -> about.websiteLayout.getVisibility() == View.GONE);

        about.privacyText.performClick();
        // With an empty privacy link, a tap must start nothing, so no started activity is
        // recorded.
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void logoAndVersionCopyNameVersionAndCode() {
        login("device-alice");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A tap on the logo puts the app name, version name and code on the clipboard and shows
        // the copied toast.
        about.logoView.performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("VPN Client 1.0.0 (1)", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(about.getString(R.string.app_common_copied), latestToast());
    }
}
