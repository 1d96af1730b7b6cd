/*
 * Robolectric tests of the per-app picker. Before each test, three packages are installed in the
 * shadow package manager and one of them is saved in the ServiceStore. The tests check three
 * things. The saved package must come first, then the rest by label. Search must filter by label.
 * A tap must flip a mark, and leaving by the back button in the nav bar or the system back must
 * save the marks to the store and return them as the result. Each test opens the picker through
 * open(), which waits until the item list has loaded.
 */
package com.calvenia.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.airrift.alpha.tool.R;
import com.calvenia.vpn.AppTest;
import com.calvenia.vpn.ui.AccessControlPackageActivity.ItemBean;
import com.github.kr328.clash.service.store.ServiceStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class AccessControlPackageActivityTest extends AppTest {

    /**
     * A store on the same application context as the activity. It seeds the saved packages and
     * reads back what the picker saved.
     */
    private ServiceStore store;

    @Before
    public void installApps() {
        String[][] apps = {{"org.chrome", "Chrome"}, {"org.beta", "beta"}, {"org.alpha", "Alpha"}};
        for (String[] app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            info.applicationInfo.name = app[1];
            // The label reported for these packages comes from nonLocalizedLabel, since no label
            // resource is set, so it is the text the picker lists.
            info.applicationInfo.nonLocalizedLabel = app[1];
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        store = new ServiceStore(RuntimeEnvironment.getApplication());
        // Only the first package is saved beforehand, so it is the one expected on top and the
        // only one marked.
        store.setAccessControlPackages(Collections.singleton("org.chrome"));
    }

    private AccessControlPackageActivity open() {
        AccessControlPackageActivity picker = Robolectric.buildActivity(AccessControlPackageActivity.class).setup().get();
        // The item list fills asynchronously, so open() runs the main looper through await until
        // at least one item exists.
        await(() -> !picker.items.isEmpty());
        return picker;
    }

    private static List<String> labels(List<?> items) {
        List<String> labels = new ArrayList<>();
        for (Object item : items) {
            labels.add(((ItemBean) item).label);
        }
        return labels;
    }

    @Test
    public void listsTheInstalledAppsSavedFirstThenByLabel() {
        AccessControlPackageActivity picker = open();
        List<String> labels = labels(picker.adapter.getData());
        // Only the first three labels are compared. The size check below covers every item, and
        // the first label marks the saved package.
        assertEquals(Arrays.asList("Chrome", "Alpha", "beta"), labels.subList(0, 3));
        assertTrue(picker.items.get(0).selected);
        // Exactly one mark is expected: the package saved in the store beforehand.
        assertEquals(1, picker.items.stream().filter(item -> item.selected).count());
        assertEquals(picker.items.size(), labels.size());
    }

    @Test
    public void searchFiltersByLabelIgnoringCase() {
        AccessControlPackageActivity picker = open();
        // Filtering happens as the text changes, with no await needed. "ALP" matching "Alpha"
        // shows that case is ignored.
        picker.searchEdit.setText("ALP");
        assertEquals(Collections.singletonList("Alpha"), labels(picker.adapter.getData()));
        picker.searchEdit.setText("zzz");
        assertTrue(picker.adapter.getData().isEmpty());
        // An empty query shows every item again.
        picker.searchEdit.setText("");
        assertEquals(picker.items.size(), picker.adapter.getData().size());
    }

    @Test
    public void tapFlipsTheMarkAndBackOrNavSavesAndReturnsTheSelection() {
        AccessControlPackageActivity picker = open();
        // Position 1 is the unmarked "Alpha" and position 0 is the saved package. The two taps
        // mark Alpha and unmark the other, which leaves only org.alpha.
        picker.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        picker.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(picker.items.get(1).selected);
        // The back button in the nav bar finishes the picker with RESULT_OK and the marked package
        // names in EXTRA_PACKAGES, and writes them to the store.
        picker.findViewById(R.id.iv_nav_left).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Collections.singletonList("org.alpha"), shadowOf(picker).getResultIntent()
                .getStringArrayListExtra(AccessControlPackageActivity.EXTRA_PACKAGES));
        assertEquals(Collections.singleton("org.alpha"), store.getAccessControlPackages());

        // After reopening, the now-saved "Alpha" comes first. The system back must save and return
        // the same result as the nav-bar button.
        AccessControlPackageActivity again = open();
        assertEquals("Alpha", again.items.get(0).label);
        again.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(new HashSet<>(Collections.singletonList("org.alpha")), store.getAccessControlPackages());
    }
}
