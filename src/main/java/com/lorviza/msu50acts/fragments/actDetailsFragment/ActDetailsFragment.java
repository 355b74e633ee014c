/*
 * Shows a single act: onCreate reads the id and link flag from the arguments, onCreateView binds
 * the views, and each onResume subscribes to the stored act and asks ActDetailsHttpService for it
 * by id. Every emission from the database runs displayAct, which refills the views, so the stored
 * copy and a fetched one are drawn in turn. The subscription is disposed in onPause, so it spans
 * one resume.
 */
package com.lorviza.msu50acts.fragments.actDetailsFragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.fragments.publicProfile.PublicProfileFragment;
import com.lorviza.msu50acts.models.act.Act;
import com.lorviza.msu50acts.models.imageModel.ImageModel;
import com.lorviza.msu50acts.service.ActDetailsHttpService;
import com.lorviza.msu50acts.storage.DB;
import com.lorviza.msu50acts.utility.AppController;
import com.lorviza.msu50acts.utility.CircleTransform;
import com.squareup.picasso.Picasso;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows one act from the local database and asks the server for a fresh copy of it.
 */
public class ActDetailsFragment extends Fragment {

    private View rootView;
    private LinearLayout imagesView;
    private TextView partnerView;
    private View colorBar;
    private TextView typeView;
    private TextView dateView;
    private TextView descriptionView;
    private TextView reflectionView;
    private TextView feelingView;
    private TextView hoursView;
    private TextView posterNameView;
    private ImageView posterImageView;
    private View posterView;

    /**
     * Id from the "id" argument; stays 0 when no arguments were given.
     */
    private long actId;
    // True when the list that opened this screen is not one user's, so the poster links to a profile.
    private boolean disableUserFilter;

    /**
     * Holds only the database subscription, which onPause ends.
     */
    private Disposable disposable;
    private ActDetailsHttpService actDetailsHttpService = new ActDetailsHttpService();

    /**
     * The framework recreates fragments through this empty constructor, so values travel in the
     * arguments bundle.
     */
    public ActDetailsFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            actId = getArguments().getLong("id");
            disableUserFilter = getArguments().getBoolean("disable_user_filter", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_act_details, container, false);
        imagesView = rootView.findViewById(R.id.act_images);
        partnerView = rootView.findViewById(R.id.act_partner);
        colorBar = rootView.findViewById(R.id.act_type_color_bar);
        typeView = rootView.findViewById(R.id.act_type_name);
        dateView = rootView.findViewById(R.id.act_date);
        descriptionView = rootView.findViewById(R.id.act_description);
        reflectionView = rootView.findViewById(R.id.act_reflection);
        feelingView = rootView.findViewById(R.id.act_feeling);
        hoursView = rootView.findViewById(R.id.act_hours);
        posterView = rootView.findViewById(R.id.poster_area);
        posterNameView = rootView.findViewById(R.id.poster_name);
        posterImageView = rootView.findViewById(R.id.poster_image);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored act shows first; the fetch below stores a fresh copy, which this emits again.
        disposable = DB.getInstance().getSingleAct(actId).subscribe(this::displayAct,
                e -> Log.e("DB", "ERROR: " + e.getMessage()));

        // The id travels as a string; the completion and any error are only logged.
        actDetailsHttpService.getOne("" + actId).subscribe(() -> Log.e("HTTP", "Act Received"),
                e -> Log.e("HTTP", "ERROR: " + e.getMessage()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each onResume opens a new subscription, so ending it here keeps at most one running and
        // stops displayAct from firing while paused.
        if (disposable != null)
            disposable.dispose();
    }

    private void displayAct(Act act) {
        // The act can be shown more than once per resume, so old pictures are cleared before new
        // ones are added.
        imagesView.removeAllViews();
        if (act.images != null) {
            // 200 dp in pixels: at a density of 2.0 each image is 400 by 400.
            int size = (int) (200 * getResources().getDisplayMetrics().density);
            for (ImageModel image : act.images) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imagesView.addView(imageView);
                Picasso.with(getActivity()).load(image.photoURL).placeholder(R.drawable.helmet_black2).into(imageView);
            }
        }

        partnerView.setText(act.communityPartner);
        // Without a type, the name and bar keep whatever they showed before.
        if (act.actType != null) {
            typeView.setText(act.actType.name);
            // The stored color is hex without the hash, so FF8800 becomes #FF8800; text parseColor
            // cannot read throws IllegalArgumentException.
            colorBar.setBackgroundColor(Color.parseColor("#" + act.actType.color));
        }
        if (act.participatedAt != null) {
            // Month abbreviation, two-digit day and four-digit year, in the device's language.
            SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            dateView.setText(df.format(act.participatedAt));
        }
        descriptionView.setText(act.description);
        reflectionView.setText(act.reflection);
        // Emoji, two spaces, then the name; empty when no feeling is set.
        feelingView.setText((act.feeling != null) ? act.feeling.emoji + "  " + act.feeling.name : "");
        // Joining with an empty string turns the number into text before setText receives it.
        hoursView.setText("" + act.engagementHours);

        if (act.user != null) {
            posterNameView.setText(act.user.name);
            // A null or empty URL leaves the poster image as it was.
            if (act.user.photoURL != null && !act.user.photoURL.isEmpty()) {
                Picasso.with(getActivity()).load(act.user.photoURL).placeholder(R.drawable.missingphoto)
                        .transform(new CircleTransform()).into(posterImageView);
            }
            if (disableUserFilter) {
                // Copied into a local so the click handler opens this act's poster.
                String userId = act.user.id;
                posterView.setOnClickListener(view -> AppController.getInstance(null).getMainActivity()
                        .transitionToNewScreen(PublicProfileFragment.newInstance(userId), null, PublicProfileFragment.fragmentTag));
            }
        }
    }
}
