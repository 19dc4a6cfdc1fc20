/*
 * Robolectric test that building and starting SearchActivityList shows a toast reading "Search",
 * read from Robolectric's record of the latest toast.
 */
package net.norsara;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityListTest {

    @Test
    public void startingItShowsTheSearchToast() {
        Robolectric.buildActivity(SearchActivityList.class).setup();

        assertEquals("Search", ShadowToast.getTextOfLatestToast());
    }
}
