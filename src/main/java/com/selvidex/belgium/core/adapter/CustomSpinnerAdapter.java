/*
 * Spinner adapter that shows each string of items in a newly inflated custom_spinner_items row.
 * getItem and getItemId both return the position rather than the string.
 */
package com.selvidex.belgium.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvidex.belgium.R;

//-------------------------------------------
public class CustomSpinnerAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    //----------------------
    String[] items;
    //--------------------------------------
    public CustomSpinnerAdapter(Context context, String[] items)
    {
        this.context = context;
        this.items = items;
        //--------------------------------
        inflater = LayoutInflater.from(context);
    }
    //---------------------------------------

    @Override
    public int getCount()
    {
        return items.length;
    }
    @Override
    public Object getItem(int position) { return position; }
    @Override
    public long getItemId(int position)
    { return position; }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        // A new row is inflated on every call, so convertView is never reused. With a null parent,
        // the root's layout_ attributes are not applied.
        View view = inflater.inflate(R.layout.custom_spinner_items, null);
        TextView names = view.findViewById(R.id.textView);
        names.setText(items[position]);

        return view;
    }
}
