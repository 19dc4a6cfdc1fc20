/*
 * Shows one article page, or one image or document, in a WebView. It is set up from the fragment
 * arguments read in onCreate, and onCreateView resolves the URL through the current package before
 * loading it. Link taps are caught by the nested WebViewClient and passed to the host activity
 * through Callbacks, chosen by the kind of URL: http, bnf, image or document extension, or another
 * article by file name. When a non-empty search term comes with whole-scope search, the loaded
 * page is searched, and a bottom bar shows the match count with next, previous and close buttons.
 */
package net.norsara;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;

import net.norsara.dummy.DummyContent;

/**
 * A fragment representing a single Article detail screen,
 * shown in a {@link ArticleDetailActivity}.
 */
public class ArticleDetailFragment extends Fragment implements View.OnClickListener, WebView.FindListener  {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Key for an image or document file name; if it is present, onCreate switches the fragment
     * into image-viewer mode.
     */
    public static final String ARG_IMAGE_ID = "image_id";
    /**
     * Key for a boolean; the page is searched only when this is true and a non-empty search term
     * is also present.
     */
    public static final String ARG_SEARCH_SCOPE_ALL = "scope";
    /**
     * Key for the String that is found and highlighted once the page finishes loading.
     */
    public static final String ARG_SEARCH_TERM = "search_term";
    /**
     * Null when the fragment was made only for an image, in which case onResume leaves the
     * action-bar title as it is.
     */
    public NorsaRaArticleDescriptor article;
    public boolean searchScopeAll = false;
    /**
     * The dummy content this fragment is presenting.
     */
    private DummyContent.DummyItem mItem;
    private WebView mWebView;
    /**
     * Bottom bar holding the find controls; it is shown only in search mode.
     */
    private LinearLayout searchBar;
    /**
     * Assigned only in search mode, which is also the only time the find listener that writes to
     * it is registered.
     */
    private TextView findStatus;
    private String searchTerm;
    public String itemUrl;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(String url);
        /**
         * Gets the raw link URL of any non-http link containing "bnf", in any case.
         */
        public void onBnfLinkFollowed(String url);
        /**
         * Gets only the bare file name, with path, query and fragment removed.
         */
        public void onImageOrDocumentSelected(String url);
        public void onExternalLinkFollowed(String url);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used until this fragment is attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(String id) {
        }

        @Override
        public void onBnfLinkFollowed(String url) {

        }

        @Override
        public void onImageOrDocumentSelected(String url) {

        }

        @Override
        public void onExternalLinkFollowed(String url) {

        }
    };


    /**
     * The current callback object for this fragment.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * Set in onCreate when ARG_IMAGE_ID is present; it turns on zoom controls and overview mode
     * for the WebView.
     */
    private boolean imageViewerMode = false;
    /**
     * Starts as an empty string rather than null, so onCreateView takes the image branch whenever
     * article is null, even with no image argument.
     */
    private String imageUrl = "";

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ArticleDetailFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        // Replaces the no-op callbacks with the host activity; a host that does not implement
        // Callbacks fails here at attach time, not on the first link tap.
        mCallbacks = (Callbacks) activity;

    }

    private void init(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each key is optional and read on its own, but getArguments() must be non-null, so the
        // fragment must be created with setArguments, as the activity does.
        if (getArguments().containsKey(ARG_SEARCH_TERM)) {

            searchTerm = (String) getArguments().getSerializable(ARG_SEARCH_TERM);
        }
        if (getArguments().containsKey(ARG_SEARCH_SCOPE_ALL)) {
            searchScopeAll = getArguments().getBoolean(ARG_SEARCH_SCOPE_ALL);
        }
        if (getArguments().containsKey(ARG_ITEM_ID)) {
             article = (NorsaRaArticleDescriptor) getArguments().getSerializable(ARG_ITEM_ID);
            init();
        }

        if (getArguments().containsKey(ARG_IMAGE_ID)) {
            // Both keys may be set; onCreateView then loads the article, but the image zoom
            // settings still apply.
            imageViewerMode = true;
            imageUrl = (String) getArguments().getSerializable(ARG_IMAGE_ID);
        }


    }

    /**
     * Example: term "sepsis" with searchScopeAll false gives false, so the bar is hidden and no
     * find runs.
     */
    private boolean showSearchMode(){
        return (searchTerm != null && searchTerm.length() > 0 && searchScopeAll);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article_detail, container, false);

        mWebView = (WebView) rootView.findViewById(R.id.webView);
        mWebView.setWebViewClient(new myWebClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        if (imageViewerMode){
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
        }

        searchBar = (LinearLayout)rootView.findViewById(R.id.bottombar1);
        // The find listener and the buttons are wired only in search mode; otherwise the bar is
        // made INVISIBLE, which keeps its layout space, unlike the GONE used by the close button.
        if (showSearchMode()){
            mWebView.setFindListener(this);
            Button btnFindNext = (Button) rootView.findViewById(R.id.FindNextButton);
            btnFindNext.setOnClickListener(this);

            Button btnFindPrev = (Button) rootView.findViewById(R.id.FindPrevButton);
            btnFindPrev.setOnClickListener(this);

            Button closeBtn = (Button) rootView.findViewById(R.id.FindCloseButton);
            closeBtn.setOnClickListener(this);

            searchBar.setVisibility (View.VISIBLE);
            findStatus = (TextView)rootView.findViewById(R.id.textView2);
            findStatus.setText("Finding");

            closeBtn.setOnClickListener(this);
        }
        else{
            searchBar.setVisibility (View.INVISIBLE);
        }


        // The URL depends on whichever package GreySingleton currently reports.
        GreyPackageManager pm = GreySingleton.getInstance().getPackageManager();
        GreyPackageManager.GreyPackage gp = pm.currentPackage();
        String articleURL = null;
        if (article != null){
            articleURL = gp.resolveTextURL(article.getArticleURL());
        }
        else if (imageUrl != null){
            articleURL = gp.resolveImageURL(imageUrl);
        }



        // Loading ends in myWebClient.onPageFinished, which is where the search starts.
        mWebView.loadUrl(articleURL);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Clicks from views with other ids are ignored.
        switch (view.getId()) {
            case R.id.FindCloseButton:
                buttonFindClose(view);
                break;
            case R.id.FindPrevButton:
                buttonFindPrev(view);
                break;
            case R.id.FindNextButton:
                buttonFindNext(view);
                break;
        }
    }

    // Handle next button click
    public void buttonFindNext(View v) {
        // true steps forward and false steps back; with the listener set, each step reports the
        // new ordinal to onFindResultReceived.
        mWebView.findNext(true);
    }

    // Handle previous button click
    public void buttonFindPrev(View v) {
        mWebView.findNext(false);
    }

    // Handle clear button click
    public void buttonFindClose(View v) {
        // Removes the highlights and hides the bar with GONE, so the bar no longer takes layout
        // space.
        mWebView.clearMatches();

        searchBar.setVisibility (View.GONE);

    }

    @Override
    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
        if (isDoneCounting){
            // The ordinal is zero-based, so ordinal 0 of 5 matches shows "1 of 5  matches";
            // interim counts are skipped until counting is done.
            findStatus.setText((activeMatchOrdinal + 1) + " of " + (numberOfMatches) + "  matches");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Sets the full article name each time the fragment resumes, while the activity's
        // back-stack listener sets the short name.
        if (article != null){
            getActivity().getActionBar().setTitle(article.getArticleName());
        }
    }

    /**
     * Keeps every link inside the app's own routing and starts the search once each page finishes
     * loading.
     */
    public class myWebClient extends WebViewClient
    {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (showSearchMode()){
                // Results arrive asynchronously through the FindListener registered in
                // onCreateView.
                view.findAllAsync(searchTerm);
            }
        }

        /**
         * Example: a URL whose file part is "/pack/text/b.html?x=1" gives "b.html".
         */
        public String getFileNameFromUrl(URL url) {
            String urlString = url.getFile();

            return urlString.substring(urlString.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0];
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {

            if (url.contains("http://")) {
                mCallbacks.onExternalLinkFollowed(url);
            }
            // Any other URL containing "bnf", in any case, goes to the BNF callback before the
            // file type checks.
            else if (url.toLowerCase().contains("bnf")){
                mCallbacks.onBnfLinkFollowed(url);
            }
            else {
                String lcUrl = url.toLowerCase();
                // Each extension is matched as a substring anywhere in the URL, not only at its
                // end.
                if (lcUrl.contains(".svg") || lcUrl.contains(".pdf") || lcUrl.contains(".png") || lcUrl.contains(".jpg") || lcUrl.contains(".jpeg")){
                    try {
                        // If java.net.URL cannot parse the link, it throws; the exception is
                        // caught, so the tap has no effect.
                        URL fullURL = new URL(url);
                        String fileName = getFileNameFromUrl(fullURL);
                        mCallbacks.onImageOrDocumentSelected(fileName);
                    } catch (Exception e) {}
                }
                else {
                    try {
                        URL fullURL = new URL(url);
                        String fileName = getFileNameFromUrl(fullURL);
                        // Only the file name is passed on; the activity looks it up among the
                        // listed articles.
                        mCallbacks.onItemSelected(fileName);
                    } catch (Exception e) {
                    }
                }
            }

            // true on every path stops the WebView from navigating by itself, so all navigation
            // goes through the callbacks.
            return true;
        }
    }
}
