/*
 * Checks that MainActivity lays out a leading status bar view plus one row per ROWS entry. Each
 * row must show the string whose resource id is the entry's first element, and a tap on it must
 * start the activity class held in the second element.
 */
package com.calvenia.vpn.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.calvenia.vpn.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void eachRowOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the status bar view comes first, then one row per screen
        assertEquals(MainActivity.ROWS.length + 1, main.rowsLayout.getChildCount());
        for (int i = 0; i < MainActivity.ROWS.length; i++) {
            TextView row = (TextView) main.rowsLayout.getChildAt(i + 1);
            assertEquals(main.getString((Integer) MainActivity.ROWS[i][0]), row.getText().toString());
            row.performClick();
            assertEquals(((Class<?>) MainActivity.ROWS[i][1]).getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
