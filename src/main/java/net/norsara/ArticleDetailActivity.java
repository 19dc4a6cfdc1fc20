package net.norsara;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

/**
 * An activity representing a single Article detail screen.
 * <p>
 * This activity is mostly just a 'shell' activity hosting a stack of
 * {@link ArticleDetailFragment} instances.
 */
public class ArticleDetailActivity extends FragmentActivity
        implements ArticleDetailFragment.Callbacks {

    /**
     * The first fragment is built only on a fresh start, because after a configuration change the
     * fragment manager re-adds the saved fragments itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_article_detail);

        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            Intent callingIntent = getIntent();
            // The fragment reads the article descriptor under this same key.
            arguments.putSerializable(ArticleDetailFragment.ARG_ITEM_ID ,
                    callingIntent.getSerializableExtra(ArticleDetailFragment.ARG_ITEM_ID ));

            if (callingIntent.hasExtra(ArticleDetailFragment.ARG_SEARCH_TERM)){
                arguments.putSerializable(ArticleDetailFragment.ARG_SEARCH_TERM ,
                        getIntent().getSerializableExtra(ArticleDetailFragment.ARG_SEARCH_TERM));
            }

            // The scope flag is copied only when the caller set it. Otherwise the fragment keeps
            // its default of false, and no search highlighting is shown.
            if (callingIntent.hasExtra(ArticleDetailFragment.ARG_SEARCH_SCOPE_ALL)){
                arguments.putSerializable(ArticleDetailFragment.ARG_SEARCH_SCOPE_ALL ,
                        getIntent().getBooleanExtra(ArticleDetailFragment.ARG_SEARCH_SCOPE_ALL, true));
            }

            ArticleDetailFragment fragment = new ArticleDetailFragment();
            fragment.setArguments(arguments);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            ft.add(R.id.article_detail_container, fragment);
            // The back stack entry is named after the article's short name, which the listener
            // below uses as the action bar title. With no descriptor, nothing is pushed.
            NorsaRaArticleDescriptor desc = (NorsaRaArticleDescriptor)(getIntent().getSerializableExtra(ArticleDetailFragment.ARG_ITEM_ID));
            if (desc != null){
                ft.addToBackStack(desc.getArticleShortName());
            }
            ft.commit();
        }

        FragmentManager fm = getSupportFragmentManager();
        // Keeps the action bar title equal to the name of the top back stack entry. When the
        // stack is empty the title is left unchanged.
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                FragmentManager manager = getSupportFragmentManager();
                if (manager != null && manager.getBackStackEntryCount() >= 1) {
                    int postBackStackCount = manager.getBackStackEntryCount();
                    String topOnStack = manager.
                            getBackStackEntryAt((postBackStackCount - 1)).
                            getName();

                    getActionBar().setTitle(topOnStack);
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


            switch (item.getItemId()) {
            case android.R.id.home:
                // Custom up navigation - pop a fragment if more than one is stacked,
                // otherwise use the default behaviour
                FragmentManager fm = getSupportFragmentManager();
                // The first fragment is itself on the back stack, so popping the last entry would
                // leave an empty container. With one entry left, the default Up handling runs
                // instead.
                if (fm.getBackStackEntryCount() > 1) {
                    fm.popBackStack();
                    return true;
                } else {
                    return super.onOptionsItemSelected(item);
                }
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Callback method from {@link ArticleDetailFragment.Callbacks}
     * indicating that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(String id) {
        // "closeFrag" is a sentinel id that closes the top fragment instead of opening an article.
        if ("closeFrag".equals(id)){
            getSupportFragmentManager().popBackStack();
        }
        else {
            GreySingleton gs = GreySingleton.getInstance();
            NorsaRaModel gbm = gs.getCurrentModel();

            // The id is the link's file name. A page that no article lists opens under that name.
            NorsaRaArticleDescriptor articleDescriptor = gbm.articleDescriptorForURL(id);
            if (articleDescriptor == null) {
                articleDescriptor = new NorsaRaArticleDescriptor(id, null, id);
            }

            Bundle arguments = new Bundle();
            arguments.putSerializable(ArticleDetailFragment.ARG_ITEM_ID, articleDescriptor);
            ArticleDetailFragment fragment = new ArticleDetailFragment();
            fragment.setArguments(arguments);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            ft.add(R.id.article_detail_container, fragment);
            // The entry name becomes the action bar title through the back stack listener.
            ft.addToBackStack(articleDescriptor.getArticleShortName());
            ft.commit();
        }

    }

    @Override
    public void onBnfLinkFollowed(String id) {

        String bnfSearchUrl = id.replace("bnf://","https://www.medicinescomplete.com/mc/bnf/current/search.htm?q=");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bnfSearchUrl));
        startActivity(browserIntent);
    }

    @Override
    public void onImageOrDocumentSelected(String url) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ArticleDetailFragment.ARG_IMAGE_ID, url);
        ArticleDetailFragment fragment = new ArticleDetailFragment();
        fragment.setArguments(arguments);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ft.add(R.id.article_detail_container, fragment);
        // This is the diagram's title from DiagramsMap.json, or "Diagram" when no entry matches.
        String diagramTitle = GreySingleton.getInstance().getCurrentModel().imageTitleForUrl(url);
        ft.addToBackStack(diagramTitle);
        ft.commit();
    }

    @Override
    public void onExternalLinkFollowed(String url) {

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Uses the same rule as Up: pop while more than the first fragment is stacked.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            finishActivity(0);
            fm.popBackStack();
            super.onBackPressed();
        }
    }
}
