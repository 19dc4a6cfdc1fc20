/*
 * Shows a list of items read from the current package's micromenustructure.json and opens the
 * article detail screen for the tapped item. onCreateView inflates the layout, attaches a
 * MicroItemAdapter over the fragment's articles list, and then fills that same list from the JSON,
 * so the adapter shows what loadFromJson adds without being rebuilt. Any load failure is printed,
 * and the list keeps whatever it already held. A tap builds a NorsaRaArticleDescriptor from the
 * item's name and url, with an empty middle argument, and starts ArticleDetailActivity with it.
 */
package net.norsara;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroGuideFragment extends Fragment {


    /**
     * Shared by the adapter, the loader and the click listener; each list index equals its row
     * position.
     */
    private ArrayList<MicroItem> articles;

    public MicroGuideFragment() {
        // Created once per fragment instance, and loadFromJson refills this same list.
        articles = new ArrayList<MicroItem>(20);
    }

    public static class MicroItem {

        String itemName;
        String itemSubtitle;
        String itemUrl;

        public MicroItem(String name, String subtitle,String url)
        {
            this.itemName = name;
            this.itemSubtitle = subtitle;
            this.itemUrl = url;
        }

        public String name()
        {
            return this.itemName;
        }

        public String getSubtitle()
        {
            return this.itemSubtitle;
        }

        public String getUrl()
        {
            return this.itemUrl;
        }
    }
    public static class MicroItemAdapter extends ArrayAdapter<MicroItem> {

        public MicroItemAdapter(Context context, ArrayList<MicroItem> microitems) {
            // Resource id 0 is passed because getView inflates item_microitem itself.
            super(context, 0, microitems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            MicroItem microItem = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // Passing parent with attachToRoot false gives the row layout params from the
                // ListView without adding the row to it yet.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_microitem, parent, false);
            }
            // Lookup view for data population
            TextView tvName = (TextView) convertView.findViewById(R.id.itemName);
            TextView tvHome = (TextView) convertView.findViewById(R.id.itemSubtitle);
            // Populate the data into the template view using the data object
            tvName.setText(microItem.itemName);
            tvHome.setText(microItem.itemSubtitle);
            // Return the completed view to render on screen
            return convertView;
        }
    }

    public String readFully(InputStream inputStream, String encoding) throws IOException {
        return new String(readFully(inputStream), encoding);
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1; a 2500-byte asset might arrive
     * as 1024, 1024 and 452 bytes.
     */
    private byte[] readFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        while ((length = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, length);
        }
        return baos.toByteArray();
    }
    private void loadFromJson() throws IOException,JSONException {

        // Needs the singleton to be initialised with a package manager that has a current package;
        // otherwise the resulting NullPointerException is caught in onCreateView.
        GreyPackageManager.GreyPackage gp = GreySingleton.getInstance().getPackageManager().currentPackage();
        InputStream is = this.getActivity().getAssets().open(gp.resolveFromBase("micromenustructure.json"));
        String json = readFully(is, "utf-8");
        is.close();
        JSONArray jsarticles = new JSONArray(json);
        // Cleared only after the whole file has parsed as an array, so unreadable JSON leaves the
        // old items in place.
        articles.clear();

        for (int i=0; i<jsarticles.length(); i++) {
            JSONObject obj = jsarticles.getJSONObject(i);
            // Each entry needs a string title, subtitle and url; a missing key throws
            // JSONException and a value of another type throws ClassCastException, and items added
            // before it stay in the list.
            String title = (String) obj.get("title");
            String subTitle = (String)obj.get("subtitle");
            String url  =(String)obj.get("url");
            articles.add(new MicroItem(title,subTitle,url));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_microguide, container, false);
        // Attach the adapter to a ListView
        ListView listView = (ListView) rootView.findViewById(R.id.microlistView);
        MicroItemAdapter listAdapter = new MicroItemAdapter(getActivity(), articles);
        listView.setAdapter(listAdapter);
        try {
            loadFromJson();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because the adapter shows articles in order, one row per item.
                MicroItem item = articles.get(position);
                Intent detailIntent = new Intent(getActivity(),ArticleDetailActivity.class);
                // The descriptor is passed under ARG_ITEM_ID, the extra that the detail activity
                // reads.
                NorsaRaArticleDescriptor desc = new NorsaRaArticleDescriptor(item.itemName,"",item.itemUrl);
                detailIntent.putExtra(ArticleDetailFragment.ARG_ITEM_ID, desc);
                startActivity(detailIntent);
            }
        });
        return rootView;
    }

}
