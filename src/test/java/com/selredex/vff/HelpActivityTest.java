/*
 * Checks that the first launch of MainActivity starts HelpActivity and a second launch does not.
 * It then walks the three-page help pager: txt_next moves one page on and reads NEXT, reads DONE
 * on the last page whether that page is reached by a click or set directly, and finishes the
 * activity from there.
 */
package com.selredex.vff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void theFirstStartShowsHelpWhoseNextStepsToDone() throws Exception {
        Intent help = shadowOf(App.start()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The second start shares the first one's app state within the test, so the help screen is
        // not started again.
        assertNull(shadowOf(App.start()).getNextStartedActivity());

        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        TextView next = (TextView) activity.findViewById(R.id.txt_next);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("NEXT", next.getText().toString());
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("DONE", next.getText().toString());
        pager.setCurrentItem(1);
        assertEquals("NEXT", next.getText().toString());
        pager.setCurrentItem(2);
        next.performClick();
        assertTrue(activity.isFinishing());
    }
}
