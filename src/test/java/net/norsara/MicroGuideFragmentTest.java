/*
 * Robolectric test of the micro guide opened from the list screen's menu: its rows, the article a
 * row opens, a rebuild of its view, and Back closing it. Menu calls go through onMenuItemSelected
 * with the options-panel feature, which hands the item to onOptionsItemSelected. The looper is
 * idled after each fragment transaction, since commits run later.
 */
package net.norsara;

import static net.norsara.ArticleListActivityTest.TEXT_URL;
import static net.norsara.ArticleListActivityTest.launch;
import static net.norsara.ArticleListActivityTest.openArticle;
import static net.norsara.ArticleListActivityTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MicroGuideFragmentTest {

    @Test
    public void theMenuShowsTheGuideWhoseEntriesOpenTheirArticles() {
        ArticleListActivity contents = launch(false, "");
        RoboMenu menu = new RoboMenu(contents);
        contents.onCreateOptionsMenu(menu);
        contents.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
        shadowOf(Looper.getMainLooper()).idle();

        ListView guide = (ListView) contents.findViewById(R.id.microlistView);
        // The guide has two entries, and each row shows a name and a subtitle.
        assertEquals(2, guide.getAdapter().getCount());
        View row = guide.getAdapter().getView(0, null, guide);
        assertEquals("Burns", ((TextView) row.findViewById(R.id.itemName)).getText().toString());
        assertEquals("Cool, cover, check", ((TextView) row.findViewById(R.id.itemSubtitle)).getText().toString());

        // Clicking position 1, the second entry, starts the article activity for Fever.
        guide.performItemClick(row, 1, 1);
        ArticleDetailActivity article = openArticle(shadowOf(contents).getNextStartedActivity());
        assertEquals(TEXT_URL + "fever.html", shadowOf(webView(article)).getLastLoadedUrl());
        assertEquals("Fever", article.getActionBar().getTitle());

        // The guide's view is built again, as when the fragment is detached and attached.
        Fragment fragment = contents.getSupportFragmentManager().findFragmentById(android.R.id.content);
        contents.getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();
        guide = (ListView) contents.findViewById(R.id.microlistView);
        // The new view is looked up afresh and must again hold both entries.
        assertEquals(2, guide.getAdapter().getCount());

        contents.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The guide was added with a back-stack entry, so Back removes it and leaves the contents
        // screen running.
        assertNull(contents.findViewById(R.id.microlistView));
        assertFalse(contents.isFinishing());
    }
}
