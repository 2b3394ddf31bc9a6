/*
 * Lists AutoCompleteNodes as single text rows in the given typeface, disabling those whose code is
 * "-11". Each row shows the node name, with its location in parentheses when the location is
 * non-null and non-empty.
 */
package com.torvalio.mobiettesor.utils.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvalio.mobiettesor.R;
import com.torvalio.mobiettesor.models.AutoCompleteNodes;

import java.util.List;

public class CloserNodesAdapter extends BaseAdapter {
    private Context activity;
    private List<AutoCompleteNodes> autoCompleteNodesList;
    private LayoutInflater inflater = null;
    private Typeface tf;
    public CloserNodesAdapter(Context ctx, List<AutoCompleteNodes> list, Typeface tf) {
        activity = ctx;
        autoCompleteNodesList = list;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.tf = tf;
    }
    @Override
    public boolean isEnabled(int position) {
        // matches takes a regular expression, and "-11" holds no special characters there, so only
        // a code exactly equal to "-11" disables the row; "-110" does not.
        return !autoCompleteNodesList.get(position).getCode().matches("-11");
    }
    @Override
    public int getCount() {
        return autoCompleteNodesList.size();
    }

    @Override
    public Object getItem(int position) {
        return autoCompleteNodesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.closer_nodes_adapter_view, null);
        TextView node = (TextView) vi.findViewById(R.id.node);
        if (autoCompleteNodesList.get(position).getLocation()!=null){
            // Both checks test for the empty string; e.g. name "A" with location "B" gives "A
            // (B)", while an empty or null location gives just "A".
            if (!autoCompleteNodesList.get(position).getLocation().matches("") && !autoCompleteNodesList.get(position).getLocation().contentEquals("")){
                node.setText(autoCompleteNodesList.get(position).getName()+ " "+ "(" + autoCompleteNodesList.get(position).getLocation()+ ")");
            } else {
                node.setText(autoCompleteNodesList.get(position).getName());
            }
        }else {
            node.setText(autoCompleteNodesList.get(position).getName());
        }
        node.setTypeface(tf);
        return vi;
    }
}
