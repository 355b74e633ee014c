/*
 * Wraps ArrayAdapter with an extra blank row 0, shifting every stored item down by one in the
 * count, getItem and both row views.
 */
package com.lorviza.msu50acts.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner adapter whose first row is empty (item null); added item i sits at position i + 1.
 */
public class EmptyFirstAdapter<T> extends ArrayAdapter<T> {

    public EmptyFirstAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public int getCount() {
        // One more than the stored items, counting the blank row.
        return super.getCount() + 1;
    }

    @Override
    public T getItem(int position) {
        // Position 3 reads stored item 2; row 0 is null.
        return position == 0 ? null : super.getItem(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row 0 gets a freshly inflated blank view and never the recycled one.
        if (position == 0) {
            return emptyRow(android.R.layout.simple_spinner_item, parent);
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return emptyRow(android.R.layout.simple_spinner_dropdown_item, parent);
        }
        return super.getDropDownView(position, convertView, parent);
    }

    /**
     * Inflates the given layout and blanks its text, so the row has the usual height with nothing
     * in it.
     */
    private View emptyRow(int resource, ViewGroup parent) {
        TextView row = (TextView) LayoutInflater.from(getContext()).inflate(resource, parent, false);
        row.setText("");
        return row;
    }
}
