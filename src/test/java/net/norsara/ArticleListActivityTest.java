/*
 * Robolectric tests of the list screen, plus the static helpers that the article and micro guide
 * tests import. launch builds the activity, then sets the check box and the search field; their
 * listeners refilter the adapter, so every later read sees the filtered list. tapArticle and
 * openArticle carry a tap through to a running ArticleDetailActivity, and webView reaches the web
 * view of the top article fragment. The tests rely on the contents of the first-aid package: two
 * sections, Injuries and Illness, and their articles.
 */
package net.norsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArticleListActivityTest {

    /**
     * Base address of the package's article pages in the assets; tests append a file name to it.
     */
    static final String TEXT_URL = "file:///android_asset/greyassets/packages/firstaid/Text/";

    /** Starts the launcher with the "search in text" box set as given and the search term typed. */
    static ArticleListActivity launch(boolean searchInText, String term) {
        // setup runs the whole start, so onCreate has wired the listeners before the fields are
        // set.
        ArticleListActivity activity = Robolectric.buildActivity(ArticleListActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.search_scope_all)).setChecked(searchInText);
        ((EditText) activity.findViewById(R.id.search_field)).setText(term);
        return activity;
    }

    static GreyModelListAdapter adapter(ArticleListActivity activity) {
        return (GreyModelListAdapter) list(activity).getExpandableListAdapter();
    }

    static ExpandableListView list(ArticleListActivity activity) {
        return (ExpandableListView) activity.findViewById(R.id.article_list);
    }

    /** Taps an article in the list, as a user does, and returns the intent that it started. */
    static Intent tapArticle(ArticleListActivity activity, int group, int child) {
        ExpandableListView list = list(activity);
        // A child has no flat position while its group is collapsed, so the group is expanded
        // first.
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The click passes through the list to its child-click listener, which starts the article
        // intent.
        list.performItemClick(null, flat, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    static ArticleDetailActivity openArticle(Intent intent) {
        return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
    }

    /** The web view of the article screen's top fragment. */
    static WebView webView(ArticleDetailActivity activity) {
        // findFragmentById returns the fragment most recently added to the container, so after a
        // link this is the new page's view.
        return (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.article_detail_container).getView().findViewById(R.id.webView);
    }

    @Test
    public void startShowsTheSectionsWithTheirArticles() {
        GreyModelListAdapter adapter = adapter(launch(false, ""));

        assertEquals(2, adapter.getGroupCount());
        assertEquals("Injuries", adapter.getGroup(0));
        assertEquals("Illness", adapter.getGroup(1));
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("Minor burns", adapter.getChild(0, 0).getArticleName());
        assertEquals("Dehydration", adapter.getChild(1, 1).getArticleName());
    }

    @Test
    public void titleSearchListsMatchesInAnyCaseAndClearingRestoresSections() {
        ArticleListActivity activity = launch(false, "BURN");
        GreyModelListAdapter adapter = adapter(activity);

        assertEquals(1, adapter.getGroupCount());
        // The matching results collapse into one group whose title carries the match count.
        assertEquals("Search results (1)", adapter.getGroup(0));
        assertEquals("Minor burns", adapter.getChild(0, 0).getArticleName());

        ((EditText) activity.findViewById(R.id.search_field)).setText("");
        // Setting the field to empty refilters at once and restores the section groups.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Injuries", adapter.getGroup(0));
    }

    @Test
    public void searchInTextFindsAWordOnlyInTheArticleTextAndSavesTheCache() throws Exception {
        ArticleListActivity activity = launch(false, "electrolyte");
        GreyModelListAdapter adapter = adapter(activity);
        // With title scope, a word found only inside article text gives zero results.
        assertEquals("Search results (0)", adapter.getGroup(0));

        ((CheckBox) activity.findViewById(R.id.search_scope_all)).setChecked(true);
        assertEquals("Search results (1)", adapter.getGroup(0));
        assertEquals("Dehydration", adapter.getChild(0, 0).getArticleName());

        // Turning on text scope makes the model read the article text and save it to
        // search6.cache. The file holds a serialized map from page file name to text, here of four
        // entries.
        try (ObjectInputStream in = new ObjectInputStream(activity.openFileInput("search6.cache"))) {
            Map<?, ?> saved = (Map<?, ?>) in.readObject();
            assertEquals(4, saved.size());
            assertEquals(true, ((String) saved.get("dehydration.html")).contains("electrolyte"));
        }
    }

    @Test
    public void aSavedSearchCacheIsReadBackOnTheNextStart() throws Exception {
        HashMap<String, String> cache = new HashMap<>();
        cache.put("fever.html", "only the saved cache has quinine");
        Context context = RuntimeEnvironment.getApplication();
        // The file is written before launch so that the model finds it on start. The word exists
        // only in this saved text, so a match shows the cache was read rather than the asset.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput("search6.cache", Context.MODE_PRIVATE))) {
            out.writeObject(cache);
        }

        GreyModelListAdapter adapter = adapter(launch(true, "quinine"));

        assertEquals("Search results (1)", adapter.getGroup(0));
        assertEquals("Fever in adults", adapter.getChild(0, 0).getArticleName());
    }

    @Test
    public void tappingAnArticleOpensItWithTheSearchState() {
        Intent intent = tapArticle(launch(false, ""), 0, 1);

        NorsaRaArticleDescriptor article = (NorsaRaArticleDescriptor) intent.getSerializableExtra(ArticleDetailFragment.ARG_ITEM_ID);
        assertEquals("Sprains and strains", article.getArticleName());
        assertEquals("", intent.getStringExtra(ArticleDetailFragment.ARG_SEARCH_TERM));
        // The default passed is true, so reading false shows that the flag was really stored.
        assertFalse(intent.getBooleanExtra(ArticleDetailFragment.ARG_SEARCH_SCOPE_ALL, true));

        ArticleDetailActivity detail = openArticle(intent);
        // The article opens at its page inside the Text folder, with its name as the title.
        assertEquals(TEXT_URL + "sprains.html", shadowOf(webView(detail)).getLastLoadedUrl());
        assertEquals("Sprains and strains", detail.getActionBar().getTitle());
    }
}
