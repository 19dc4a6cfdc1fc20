/*
 * Sets up the app's start screen. It hands a new GreyPackageManager to the shared GreySingleton,
 * loads a NorsaRaModel from the current package's content file, and shows the model in an
 * expandable list through a GreyModelListAdapter. The search field and the scope check box both
 * call the adapter's filterData with the current text; the box first writes the app-wide scope
 * flag to the singleton. A tapped child becomes an ArticleDetailActivity intent carrying the
 * article, the typed term and the scope flag. The single menu entry pushes a MicroGuideFragment
 * onto the back stack.
 */
package net.norsara;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;

import java.io.IOException;

/**
 * The launcher: loads the current content package and lists its sections and articles, filtered
 * by the search field. Tapping an article opens it in {@link ArticleDetailActivity}; the menu
 * shows the {@link MicroGuideFragment}.
 */
public class ArticleListActivity extends FragmentActivity {

    private GreyModelListAdapter adapter;
    private EditText searchField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);

        // The model's search cache reads the current package, so the manager is handed on first.
        GreySingleton gs = GreySingleton.getInstance();
        try {
            gs.setGreyPackageManager(new GreyPackageManager(getApplicationContext()));
        } catch (IOException e) {
            // If the package manager cannot be built, the activity fails to start, because the
            // model below has no package to load from.
            throw new RuntimeException(e);
        }
        NorsaRaModel model = new NorsaRaModel();
        // Fills the model from the current package's content file in the assets. The loaded model
        // is then stored in the singleton and handed to the adapter.
        model.initialiseFromAsset(getApplicationContext(), gs.getPackageManager().currentPackage().packageContentFile());
        gs.setNorsaRaModel(model);

        adapter = new GreyModelListAdapter(this, model);
        ExpandableListView list = (ExpandableListView) findViewById(R.id.article_list);
        list.setAdapter(adapter);
        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent detailIntent = new Intent(ArticleListActivity.this, ArticleDetailActivity.class);
                // searchField is read when the tap happens, and by then it has been assigned
                // below. The three extras let the detail screen open with the same search term and
                // scope.
                detailIntent.putExtra(ArticleDetailFragment.ARG_ITEM_ID, adapter.getChild(groupPosition, childPosition));
                detailIntent.putExtra(ArticleDetailFragment.ARG_SEARCH_TERM, searchField.getText().toString());
                detailIntent.putExtra(ArticleDetailFragment.ARG_SEARCH_SCOPE_ALL, GreySingleton.getInstance().searchScopeAll());
                startActivity(detailIntent);
                return true;
            }
        });

        searchField = (EditText) findViewById(R.id.search_field);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refilters from the whole text, so clearing the field passes an empty
                // string to the adapter.
                adapter.filterData(s.toString());
            }
        });

        // The scope flag is app-wide, so the check box starts from it.
        CheckBox scopeAll = (CheckBox) findViewById(R.id.search_scope_all);
        scopeAll.setChecked(gs.searchScopeAll());
        scopeAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GreySingleton.getInstance().setSearchScopeAll(isChecked);
                // Changing the scope reruns the current term, so the list follows the new flag
                // without more typing.
                adapter.filterData(searchField.getText().toString());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only this one entry is added, so onOptionsItemSelected below does not check which item
        // was picked.
        menu.add(R.string.micro_guide).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The micro guide is drawn over the contents; Back returns to them.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MicroGuideFragment())
                .addToBackStack(null)
                .commit();
        return true;
    }
}
