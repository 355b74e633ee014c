/*
 * Backs a grid of uploaded act images. setImages and addImage change the list and ask the grid to
 * redraw, and getView loads each entry's image URL with Picasso, falling back to a placeholder
 * drawable.
 */
package com.lorviza.msu50acts.fragments.createActImageFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.models.createActModels.CreateActImageModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CreateActImageAdapter extends BaseAdapter {

    private Context context;

    private List<CreateActImageModel> images;

    public CreateActImageAdapter(Context context){
        this.context = context;
        images = new ArrayList<>();
    }

    public void setImages(List<CreateActImageModel> images){
        // The list is kept by reference, not copied. A caller that passes its own list shares it
        // with the adapter, so later addImage calls change the caller's list too.
        this.images = images;
        notifyDataSetChanged();
    }

    public void addImage(CreateActImageModel image){
        images.add(image);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null rather than throwing, and getView turns that null
        // into the placeholder image.
        if(images.size() > position){
            return images.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public CreateActImageModel getModel(int position) {
        Object model = getItem(position);
        if(model != null && model instanceof CreateActImageModel){
            return (CreateActImageModel) model;
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridView = convertView;

        // A recycled cell handed back by the grid is reused; a new cell is inflated only when none
        // is given.
        if (gridView == null) {
            // get layout from grid_cell_act_image.xml
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridView = inflater.inflate(R.layout.grid_cell_act_image, null);
        }

        ImageView imageView = gridView.findViewById(R.id.image_view);

        CreateActImageModel image= getModel(position);
        if(image != null) {
            // The placeholder shows while Picasso fetches the URL.
            Picasso.with(context).load(image.imageUrl).placeholder(R.drawable.helmet_black2).into(imageView);
        }else{
            imageView.setImageResource(R.drawable.helmet_black2);
        }

        return gridView;
    }
}
