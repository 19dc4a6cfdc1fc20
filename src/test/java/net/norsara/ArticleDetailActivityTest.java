/*
 * Robolectric tests of the article screen. Each test reaches it through the list-screen helpers:
 * it launches the list, taps an article, then starts ArticleDetailActivity with the returned
 * intent. FindingWebView replaces WebView's find methods, so the tests can record each find call
 * and fire find results by hand. loaded fires onPageFinished for the last loaded URL, as the
 * engine would after a page loads. follow hands a URL to the WebViewClient and runs the work it
 * queues. browsedTo reads the intent sent to an outside browser. stacked counts fragment
 * back-stack entries: one for the opened article, plus one for each page opened inside the screen.
 */
package net.norsara;

import static net.norsara.ArticleListActivityTest.TEXT_URL;
import static net.norsara.ArticleListActivityTest.launch;
import static net.norsara.ArticleListActivityTest.openArticle;
import static net.norsara.ArticleListActivityTest.tapArticle;
import static net.norsara.ArticleListActivityTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArticleDetailActivityTest.FindingWebView.class)
public class ArticleDetailActivityTest {

    /** Plays the WebView engine's part in finding: keeps the find listener and the find calls. */
    @Implements(WebView.class)
    public static class FindingWebView extends ShadowWebView {
        /**
         * This is set only if the screen registers a listener; the title-search test expects it to
         * stay null.
         */
        WebView.FindListener findListener;
        /**
         * Calls are kept in order, so a test can compare the whole sequence of find actions at
         * once.
         */
        final List<String> calls = new ArrayList<>();

        @Implementation
        protected void setFindListener(WebView.FindListener listener) {
            findListener = listener;
        }

        @Implementation
        protected void findAllAsync(String find) {
            calls.add("findAll " + find);
        }

        @Implementation
        protected void findNext(boolean forward) {
            calls.add("findNext " + forward);
        }

        @Implementation
        protected void clearMatches() {
            calls.add("clearMatches");
        }
    }

    /** Tells the top page's client that its page has loaded, as the engine does, and returns the engine. */
    private static FindingWebView loaded(ArticleDetailActivity activity) {
        WebView view = webView(activity);
        FindingWebView engine = Shadow.extract(view);
        // The client is told about the URL it last loaded, so the screen reacts as it would to its
        // own page finishing.
        engine.getWebViewClient().onPageFinished(view, engine.getLastLoadedUrl());
        return engine;
    }

    /** Follows a link in the top article as the WebView hands it over, and lets it run. */
    private static boolean follow(ArticleDetailActivity activity, String url) {
        WebView view = webView(activity);
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        // Fragment transactions started by the link are committed later, so the looper is idled
        // before the test checks the back stack or the title.
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** The address of the browser that the article screen started, after checking it is a view intent. */
    private static String browsedTo(ArticleDetailActivity activity) {
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser.getDataString();
    }

    private static int stacked(ArticleDetailActivity activity) {
        return activity.getSupportFragmentManager().getBackStackEntryCount();
    }

    @Test
    public void findBarStepsThroughTheMatchesOfATextSearchAndCloses() {
        ArticleDetailActivity activity = openArticle(tapArticle(launch(true, "electrolyte"), 0, 0));
        View page = activity.findViewById(R.id.article_detail_container);
        TextView status = page.findViewById(R.id.textView2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.bottombar1).getVisibility());
        // The bar is already up before any result arrives, so the status reads "Finding" until the
        // listener first reports.
        assertEquals("Finding", status.getText().toString());

        FindingWebView engine = loaded(activity);
        page.findViewById(R.id.FindNextButton).performClick();
        page.findViewById(R.id.FindPrevButton).performClick();
        // The listener's first argument is the zero-based active match, so (1, 3) is shown as "2
        // of 3  matches", with two spaces.
        engine.findListener.onFindResultReceived(1, 3, true);
        assertEquals("2 of 3  matches", status.getText().toString());

        page.findViewById(R.id.FindCloseButton).performClick();
        // After the page loads, the search starts from the term in the intent. Next and Prev map
        // to findNext with true and false, and Close clears the matches.
        assertEquals(Arrays.asList("findAll electrolyte", "findNext true", "findNext false", "clearMatches"), engine.calls);
        assertEquals(View.GONE, page.findViewById(R.id.bottombar1).getVisibility());
    }

    @Test
    public void aTitleSearchOpensTheArticleWithoutTheFindBar() {
        ArticleDetailActivity activity = openArticle(tapArticle(launch(false, "burn"), 0, 0));

        FindingWebView engine = loaded(activity);
        // A title search leaves the bar INVISIBLE rather than GONE, and it makes no find call and
        // sets no listener.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottombar1).getVisibility());
        assertTrue(engine.calls.isEmpty());
        assertNull(engine.findListener);
    }

    @Test
    public void anArticleLinkOpensTheArticleAndBackAndUpReturn() {
        ArticleDetailActivity activity = openArticle(tapArticle(launch(false, ""), 0, 1));

        assertTrue(follow(activity, TEXT_URL + "burns.html"));
        // The opened article is one entry, and a followed article link stacks a second.
        assertEquals(2, stacked(activity));
        assertEquals(TEXT_URL + "burns.html", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("Burns", activity.getActionBar().getTitle());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back pops the linked article, and the title returns to that of the article beneath.
        assertEquals(1, stacked(activity));
        assertEquals("Sprains and strains", activity.getActionBar().getTitle());

        follow(activity, TEXT_URL + "burns.html");
        // Up is sent as the home item through the options-panel path. It pops one entry but leaves
        // the activity running.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stacked(activity));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // With only the first article left, Back finishes the activity instead of popping it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterTheScreenIsRotatedBackStillRestoresTheTitle() {
        Intent sprains = tapArticle(launch(false, ""), 0, 1);
        // recreate destroys and rebuilds the activity. Any title kept only in the first instance's
        // fields would therefore be gone before Back.
        ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class, sprains).setup().recreate().get();

        follow(activity, TEXT_URL + "burns.html");
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sprains and strains", activity.getActionBar().getTitle());
    }

    @Test
    public void aLinkToAPageOutsideTheContentsOpensItUnderItsFileName() {
        ArticleDetailActivity activity = openArticle(tapArticle(launch(false, ""), 0, 1));

        follow(activity, TEXT_URL + "recovery-position.html");
        assertEquals(2, stacked(activity));
        assertEquals(TEXT_URL + "recovery-position.html", shadowOf(webView(activity)).getLastLoadedUrl());
        // A page missing from the content list has no article name, so its file name becomes the
        // title.
        assertEquals("recovery-position.html", activity.getActionBar().getTitle());
    }

    @Test
    public void aDiagramLinkOpensTheImageWithZoomUnderItsTitle() {
        ArticleDetailActivity activity = openArticle(tapArticle(launch(false, ""), 0, 0));

        // The relative link resolves from the Text folder to the package's images folder.
        follow(activity, TEXT_URL + "../images/cooling.png");
        assertEquals(2, stacked(activity));
        WebView view = webView(activity);
        assertEquals("file:///android_asset/greyassets/packages/firstaid/images/cooling.png", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getBuiltInZoomControls());
        // A listed diagram takes its own title; the unlisted one below falls back to "Diagram".
        assertEquals("Cooling a burn", activity.getActionBar().getTitle());

        follow(activity, TEXT_URL + "../images/unlisted.svg");
        assertEquals("Diagram", activity.getActionBar().getTitle());
    }

    @Test
    public void aBnfLinkOpensTheMedicinesSearch() {
        ArticleDetailActivity activity = openArticle(tapArticle(launch(false, ""), 1, 0));

        follow(activity, "bnf://paracetamol");
        assertEquals("https://www.medicinescomplete.com/mc/bnf/current/search.htm?q=paracetamol", browsedTo(activity));
        // The bnf scheme becomes a medicines search in the browser and adds no fragment.
        assertEquals(1, stacked(activity));
    }

    @Test
    public void anExternalLinkOnlyOpensTheBrowser() {
        ArticleDetailActivity activity = openArticle(tapArticle(launch(false, ""), 0, 1));

        follow(activity, "http://example.org/guides/sprains.html");
        assertEquals("http://example.org/guides/sprains.html", browsedTo(activity));
        // An address outside the package's asset folder opens only the browser, leaving the back
        // stack at one entry.
        assertEquals(1, stacked(activity));
    }

    @Test
    public void theCloseFragLinkClosesTheTopArticle() {
        ArticleDetailActivity activity = openArticle(tapArticle(launch(false, ""), 0, 1));
        follow(activity, TEXT_URL + "burns.html");

        // The screen treats closeFrag as a command: it pops the top article rather than loading a
        // page.
        follow(activity, TEXT_URL + "closeFrag");
        assertEquals(1, stacked(activity));
        assertEquals("Sprains and strains", activity.getActionBar().getTitle());
    }
}
