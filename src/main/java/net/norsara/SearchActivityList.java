package net.norsara;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.Toast;

// ListActivity is the special case of Activity that already has its View
// component (a ListView)


public class SearchActivityList extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only shows a short "Search" toast; no list adapter is set here.
        Toast.makeText(this, "Search", Toast.LENGTH_SHORT).show();

    }

}
