/*
 * Adapts a mixed list of ProfileListCell items for a ListView. The runtime type of each cell picks
 * one of four layouts and binder methods. Only Act cells are enabled and returned by getModel, so
 * row clicks and the edit and delete callbacks all report list positions that the host maps back
 * to acts through getModel. The host sets the edit and delete listeners, and each click checks for
 * null before calling them.
 */
package com.lorviza.msu50acts.fragments.userMamagementSection.userProfile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.models.act.Act;
import com.lorviza.msu50acts.models.userModel.ProfileHeaderCellModel;
import com.lorviza.msu50acts.models.userModel.ProfileSpacerCellModel;
import com.lorviza.msu50acts.models.userModel.ProfileStatCellModel;
import com.lorviza.msu50acts.utility.ProfileListCell;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfileActsListAdapter extends BaseAdapter
{
    /**
     * One row layout per cell type.
     */
    private final static int HEADER_RESOURCE_ID = R.layout.list_row_profile_header;
    private final static int STAT_RESOURCE_ID = R.layout.list_row_profile_stat;
    private final static int ACT_RESOURCE_ID = R.layout.list_row_profile_act;
    private final static int SPACER_RESOURCE_ID = R.layout.list_row_profile_spacer;

    private Context context;
    /**
     * Replaced wholesale by setItems, which keeps the caller's list reference; every position
     * refers to that list.
     */
    private List<ProfileListCell> items;
    private OnEditClickedListener onEditClickedListener;
    private OnDeleteClickedListener onDeleteClickedListener;

    public ProfileActsListAdapter(Context context)
    {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setItems(List<ProfileListCell> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnEditClickedListener(OnEditClickedListener listener)
    {
        this.onEditClickedListener = listener;
    }

    public void setOnDeleteClickedListener(OnDeleteClickedListener listener)
    {
        this.onDeleteClickedListener = listener;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position itself, not the act's id.
        return position;
    }

    public ProfileListCell getCell(int position)
    {
        return items.get(position);
    }

    /**
     * Returns null for header, stat and spacer cells, so callers must check the result.
     */
    public Act getModel(int position)
    {
        ProfileListCell cell = getCell(position);
        if(cell instanceof Act)
            return (Act) cell;

        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(ACT_RESOURCE_ID, null);
        }

        ProfileListCell cell = items.get(position);

        if(cell instanceof Act)
        {
            return setupActCell((Act) cell, position);
        }
        else if(cell instanceof ProfileHeaderCellModel)
        {
            return setupHeaderCell((ProfileHeaderCellModel) cell, position);
        }
        else if(cell instanceof ProfileStatCellModel)
        {
            return setupStatCell((ProfileStatCellModel) cell, position);
        }
        else if(cell instanceof ProfileSpacerCellModel)
        {
            return setupSpacerCell((ProfileSpacerCellModel) cell, position);
        }

        // Each known cell type inflates its own new row, so this view is returned only for a cell
        // that matches none of the four types.
        return convertView;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Non-act rows are disabled, so the ListView does not deliver clicks for the header, stats
        // or spacer.
        return getModel(position) != null;
    }

    private View setupActCell(Act model, int position)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(ACT_RESOURCE_ID, null);
        TextView textView = convertView.findViewById(R.id.title);

        textView.setText(model.communityPartner);

        ImageView image = convertView.findViewById(R.id.act_image);

        // Only the first image is loaded, with a placeholder shown while loading. When there are
        // no images, the view keeps its layout default.
        if(model.images.size() > 0)
        {
            Picasso.with(context)
                    .load(model.images.get(0).photoURL)
                    .placeholder(R.drawable.helmet_black2)
                    .into(image);
        }

        View colorView = convertView.findViewById(R.id.color_line);
        // The stored color has no leading '#', so one is prepended; for example "FF0000" becomes
        // "#FF0000". parseColor throws IllegalArgumentException on a string it cannot read.
        colorView.setBackgroundColor(Color.parseColor("#" + model.actType.color));

        TextView actType = convertView.findViewById(R.id.type);
        actType.setText(model.actType.name);

        TextView date = convertView.findViewById(R.id.date);
        // Formats as abbreviated month, two-digit day and four-digit year in the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        date.setText(sdf.format(model.participatedAt));

        Button editButton = convertView.findViewById(R.id.edit_button);
        // The listener receives the position captured when this row was bound, which indexes the
        // items list.
        editButton.setOnClickListener(v ->
        {
            if(onEditClickedListener != null)
                onEditClickedListener.editClicked(position);
        });

        Button deleteButton = convertView.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(v ->
        {
            if(onDeleteClickedListener != null)
                onDeleteClickedListener.deleteClicked(position);
        });

        return convertView;
    }

    private View setupHeaderCell(ProfileHeaderCellModel model, int position)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(HEADER_RESOURCE_ID, null);

        TextView countText = convertView.findViewById(R.id.count_text);
        // Concatenating with "" turns the value into a String, so setText shows it as text.
        countText.setText(model.actCount + "");

        TextView hoursText = convertView.findViewById(R.id.hours_text);
        hoursText.setText(model.actHours + "");

        TextView sinceText = convertView.findViewById(R.id.since_text);
        sinceText.setText(model.getFormatedAccountSince());

        return convertView;
    }

    private View setupStatCell(ProfileStatCellModel model, int position)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(STAT_RESOURCE_ID, null);

        View color = convertView.findViewById(R.id.color_view);
        TextView type = convertView.findViewById(R.id.text_type);

        // With no type, the color bar and name keep their layout defaults.
        if(model.actType != null)
        {
            color.setBackgroundColor(Color.parseColor("#" + model.actType.color));
            type.setText(model.actType.name);
        }

        TextView acts = convertView.findViewById(R.id.text_acts);
        // For example, acts 3 shows "3 ACTS".
        acts.setText(model.acts + " ACTS");

        TextView hours = convertView.findViewById(R.id.text_hours);
        hours.setText(model.hours + " HOURS");

        return convertView;
    }

    private View setupSpacerCell(ProfileSpacerCellModel model, int position)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(SPACER_RESOURCE_ID, null);

        return convertView;
    }

    /**
     * Package-private callbacks whose index is a position in the adapter's items list.
     */
    interface OnEditClickedListener
    {
        public void editClicked(int index);
    }

    interface OnDeleteClickedListener
    {
        public void deleteClicked(int index);
    }
}
