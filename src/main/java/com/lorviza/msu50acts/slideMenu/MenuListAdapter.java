/*
 * Turns a list of ListCellModel items into slide-menu rows. A CellActType becomes an act-type row
 * with a tinted color tab, shown gray when selected and white otherwise. A HomeCellType becomes a
 * home row with its own layout. Other model types produce no new view. setItems and
 * setAllToNonSelected change data only and never call notifyDataSetChanged, so the list shows
 * their effect on its next redraw.
 */
package com.lorviza.msu50acts.slideMenu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.models.actType.CellActType;
import com.lorviza.msu50acts.models.actType.HomeCellType;
import com.lorviza.msu50acts.utility.ListCellModel;

import java.util.ArrayList;
import java.util.List;

public class MenuListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Layout for act-type rows; home rows inflate list_row_menu_home instead.
     */
    private int resourceId = R.layout.list_row_menu;
    /**
     * Starts as an empty list, so getCount returns 0 until setItems is called.
     */
    private List<ListCellModel> items;

    public MenuListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up in getCount and
     * getView.
     */
    public void setItems(List<ListCellModel> newItems) {
        this.items = newItems;
    }

    /**
     * Clears selected on every act-type row whose code does not match type, ignoring case, and
     * leaves the matching row's flag unchanged. A null type clears every row. Example: with type
     * "ab", a row with code "AB" keeps its flag and a row with code "CD" is cleared. Rows that are
     * not CellActType are skipped.
     */
    public void setAllToNonSelected(String type) {
        for (ListCellModel model : items) {
            if (model instanceof CellActType) {
                CellActType data = (CellActType) model;
                if (type == null) {
                    data.selected = false;
                } else if (!type.equalsIgnoreCase(data.code)) {
                    data.selected = false;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public ListCellModel getModel(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id names whatever item sits at that index after
        // setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListCellModel model = items.get(position);
        if (model instanceof CellActType) {
            CellActType data = (CellActType) model;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, null);

            TextView itemTitle = convertView.findViewById(R.id.item_title);
            itemTitle.setText(data.name);
            RelativeLayout full = convertView.findViewById(R.id.full_cell);
            // Both colors are set on every call because each row is built new; gray marks the
            // selected act type.
            if (data.selected) {
                full.setBackgroundColor(Color.parseColor("#bbbbbb"));
            } else {
                full.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            ImageView colorTab = convertView.findViewById(R.id.menu_tab_color);
            colorTab.setImageDrawable(context.getResources().getDrawable(R.drawable.box_white));
            // data.color is used as hex digits without '#'. For example, "ff8800" becomes
            // "#ff8800". parseColor throws IllegalArgumentException when the joined string is not
            // a valid color.
            colorTab.setColorFilter(Color.parseColor("#" + data.color));

        } else if (model instanceof HomeCellType) {
            HomeCellType data = (HomeCellType) model;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Home rows always have a white background and show the green home drawable without a
            // color filter.
            convertView = inflater.inflate(R.layout.list_row_menu_home, null);
            RelativeLayout full = convertView.findViewById(R.id.full_cell);
            full.setBackgroundColor(Color.parseColor("#ffffff"));

            TextView itemTitle = convertView.findViewById(R.id.item_title);
            itemTitle.setText(data.name);
            ImageView colorTab = convertView.findViewById(R.id.menu_tab_color);
            colorTab.setImageDrawable(context.getResources().getDrawable(R.drawable.home_green));
        }

        return convertView;
    }
}
