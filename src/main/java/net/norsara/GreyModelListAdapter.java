/*
 * Drives an expandable list from the model in two modes chosen by filteredArticles. While that
 * field is null, each group is a model section and its children are that section's articles. Once
 * filterData gets non-empty text, the list becomes one group titled with the match count, and its
 * children are the search hits. Every count, item and id method checks that field first, so both
 * modes stay consistent. Views reuse convertView and inflate a layout only when none is passed in.
 */
package net.norsara;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

public class GreyModelListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private NorsaRaModel greyModel;
    /**
     * Null means browse mode, and it stays null until filterData receives non-empty text.
     */
    private List<NorsaRaArticleDescriptor> filteredArticles;

    public GreyModelListAdapter(Context context, NorsaRaModel model) {
        this.context = context;
        this.greyModel = model;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public NorsaRaArticleDescriptor getChild(int groupPosition, int childPosition) {
        // In search mode groupPosition is ignored, since the only group is the results group.
        return filteredArticles != null ? filteredArticles.get(childPosition) : greyModel.sectionAtIndex(groupPosition).getArticleAtIndex(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final String child = filteredArticles != null ? filteredArticles.get(childPosition).getArticleName() : greyModel.sectionAtIndex(groupPosition).getArticleAtIndex(childPosition).getArticleName();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandablelistview_child, null);
        }

        TextView childtxt = (TextView) convertView.findViewById(R.id.textViewChild);
        childtxt.setText(child);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return filteredArticles != null ? filteredArticles.size() : greyModel.sectionAtIndex(groupPosition).articleCount();
    }

    @Override
    public String getGroup(int groupPosition) {
        // For three hits the title reads "Search results (3)".
        return filteredArticles != null ? "Search results (" + filteredArticles.size() + ")" : greyModel.sectionAtIndex(groupPosition).getSectionName();
    }

    @Override
    public int getGroupCount() {
        return filteredArticles != null ? 1 : greyModel.sectionCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Search mode offsets the id by 1000, so the results group at position 0 gets 1000 rather
        // than section 0's id of 0.
        return filteredArticles != null ? groupPosition + 1000 : groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String group = this.getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandablelistview_group, null);
        }
        TextView grouptxt = (TextView) convertView.findViewById(R.id.TextViewGroup);
        grouptxt.setText(group);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void filterData(String filter) {
        // An empty string leaves search mode; filter must not be null, since length() is called on
        // it.
        if (filter.length()==0)
        {
            this.filteredArticles = null;
        }
        else
        {
            // The scope flag is read on each call, so a change to it takes effect only at the next
            // filterData.
            boolean scopeAll = GreySingleton.getInstance().searchScopeAll();
            this.filteredArticles = this.greyModel.searchForText(filter,scopeAll);
        }
        // Runs in both branches, so the list asks for counts and views again after clearing as
        // well as after searching.
        notifyDataSetChanged();
    }
}
