/*
 * Shows a vertical list of filter groups, each with a title and a grid of selectable options. Each
 * row builds its own FilterGridAdapter from the row's "items" and its saveList entry. Taps on a
 * grid cell toggle that cell in the grid adapter and add or remove a "row;value" key in the
 * caller-supplied choicelist. getChoiceList returns that same list for reading the current
 * selection.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.moegr.escn.R;
import com.cyririo.template.views.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterListAdapter extends BaseAdapter {

    /**
     * Each row is one map. Its "name" key holds the row title, and its "items" key holds a list of
     * maps whose "value" entry identifies the option.
     */
    private List<HashMap<String, Object>> mList;
    private Context context;
    private LayoutInflater mInflater;
    private String value;
    /**
     * This is the caller's own list, not a copy. Selections are added to and removed from it here,
     * and getChoiceList returns it unchanged.
     */
    private ArrayList<String> choicelist;
    /**
     * It is indexed by row position, in parallel with mList. It needs at least as many entries as
     * mList, or get(position) throws.
     */
    private ArrayList<String> saveList;

    public FilterListAdapter(Context context, List<HashMap<String, Object>> list, ArrayList<String> choicelist,
                             ArrayList<String> saveList) {
        this.mList = list;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.choicelist = choicelist;

        this.saveList = saveList;
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public ArrayList<String> getChoiceList() {
        return choicelist;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.filter_list_item, parent, false);
            holder.filter_name = (TextView) convertView.findViewById(R.id.filter_name);
            holder.filter_name.setTypeface(Typeface.MONOSPACE);
            holder.filter_grid = (MyGridView) convertView.findViewById(R.id.filter_grid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each row map must have a non-null "name". Otherwise toString throws here.
        holder.filter_name.setText(mList.get(position).get("name").toString());
        final List<HashMap<String, String>> filterList = (ArrayList<HashMap<String, String>>) mList.get(position).get("items");
        // A new grid adapter is built every time the row is bound, and it is given that row's
        // saveList entry.
        final FilterGridAdapter mAdapter = new FilterGridAdapter(context, filterList, saveList.get(position));
        holder.filter_grid.setAdapter(mAdapter);
        holder.filter_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // choice entries are stored as "<row>;<value>"
                // Row 2 with value "7" gives "2;7". The row prefix keeps equal values from
                // different rows apart.
                value = position + ";" + filterList.get(pos).get("value");

                // A selected cell is deselected and its key is removed; ArrayList.remove drops
                // only the first equal string. An unselected cell is selected and its key is
                // appended.
                if (mAdapter.getisChoice(pos)) {
                    mAdapter.setisChoice(pos, false);
                    choicelist.remove(value);
                } else {
                    mAdapter.setisChoice(pos, true);
                    choicelist.add(value);

                }
                // The grid is redrawn so the changed selection shows at once.
                mAdapter.notifyDataSetChanged();
            }

        });
        return convertView;
    }

    private class ViewHolder {
        private TextView filter_name;
        private MyGridView filter_grid;
    }
}
