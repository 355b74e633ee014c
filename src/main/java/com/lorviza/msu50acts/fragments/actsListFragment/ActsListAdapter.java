/*
 * Backs a ListView of acts: the fragment hands it a list of ListCellModel items and getView builds
 * or recycles one row per item. Each row shows the community partner as title, the first act
 * image, the act type's colour on two views with its name, a formatted posting date and the
 * poster's round profile photo. Picasso loads both pictures asynchronously, with placeholders
 * while they load.
 */
package com.lorviza.msu50acts.fragments.actsListFragment;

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
import com.lorviza.msu50acts.models.act.Act;
import com.lorviza.msu50acts.utility.CircleTransform;
import com.lorviza.msu50acts.utility.ListCellModel;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ActsListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty, so getCount is zero before any data arrives; setItems replaces it wholesale.
     */
    private List<ListCellModel> items;
    private int resourceId = R.layout.list_row_act;

    public ActsListAdapter(Context context)
    {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Keeps the given list itself, without copying; the caller must then call
     * notifyDataSetChanged, as ActsListFragment does.
     */
    public void setItems(List<ListCellModel> list)
    {
        this.items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public ListCellModel getModel(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same act gets a different id once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListCellModel model = items.get(position);

        // A view is inflated only when the ListView has none to recycle; a reused view still shows
        // its old row, which is why every field below is set on each call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, null);
        }


        // Items must be Act instances; the cast fails for any other ListCellModel.
        Act act = (Act)model;

        ((TextView) convertView.findViewById(R.id.act_title)).setText(act.communityPartner);

        ImageView actImage = convertView.findViewById(R.id.act_image);
        // With no images a recycled row's pending load is cancelled and the default picture shown.
        if (act.images.size() > 0) {
            String url = act.images.get(0).photoURL;
            Picasso.with(context)
                    .load(url)
                    .placeholder(R.drawable.helmet_black2)
                    .into(actImage);
        } else {
            Picasso.with(context).cancelRequest(actImage);
            actImage.setImageResource(R.drawable.helmet_black2);
        }

        // The colour is stored without the hash, so "FF0000" parses to opaque red; the one value
        // tints both the line and the badge.
        int color = Color.parseColor("#" + act.actType.color);
        RelativeLayout lineView = convertView.findViewById(R.id.act_color_line);
        lineView.setBackgroundColor(color);

        RelativeLayout colorBadge = convertView.findViewById(R.id.act_type_color_badge);
        colorBadge.setBackgroundColor(color);
        ((TextView) convertView.findViewById(R.id.act_type)).setText(act.actType.name);

        TextView dateView = convertView.findViewById(R.id.act_date);
        Calendar c = Calendar.getInstance();
        // The pattern gives an abbreviated month name in the default locale, a two-digit day and a
        // four-digit year, shown in the device's current time zone.
        SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        df.setTimeZone(c.getTimeZone());
        dateView.setText("POSTED: " + df.format(act.createdAt));

        ImageView profilePic = convertView.findViewById(R.id.profile_pic);
        // A null photo URL cancels a recycled row's pending load and shows the missing photo.
        if (act.user.photoURL != null) {
            // The loaded bitmap passes through CircleTransform before it is shown.
            Picasso.with(context)
                    .load(act.user.photoURL)
                    .placeholder(R.drawable.missingphoto)
                    .transform(new CircleTransform())
                    .into(profilePic);
        } else {
            Picasso.with(context).cancelRequest(profilePic);
            profilePic.setImageResource(R.drawable.missingphoto);
        }

        return convertView;
    }
}
