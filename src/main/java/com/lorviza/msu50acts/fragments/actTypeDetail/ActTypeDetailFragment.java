/*
 * Shows the details of one act type, picked by a code in the fragment arguments, with a button
 * that opens the list of acts of that type. On each resume it subscribes to the view model's
 * result stream and then pushes the code, so the flatMap lookup runs and the callback fills the
 * image, name, colour bar, description and importance text. The subscription is disposed on pause,
 * so each later resume subscribes again and pushes the code once more.
 */
package com.lorviza.msu50acts.fragments.actTypeDetail;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.fragments.actsListFragment.ActsListFragment;
import com.lorviza.msu50acts.utility.AppController;
import com.squareup.picasso.Picasso;

import io.reactivex.disposables.Disposable;

public class ActTypeDetailFragment extends Fragment {

    /**
     * Created with the fragment, so its subjects outlive pause and resume and are reused by every
     * new subscription.
     */
    private ActTypeDetailViewModel viewModel = new ActTypeDetailViewModel();
    private View rootView;
    private static final String ARG_ACT_CODE = "CODE";
    /**
     * Null until onCreate reads the arguments; Bundle.getString with a default gives the empty
     * string when the key is absent.
     */
    private String code = null;

    private Disposable disposable;

    /**
     * The code travels in the argument bundle, which the framework keeps when it re-creates the
     * fragment, rather than in a constructor parameter.
     */
    public static ActTypeDetailFragment newInstance(String code) {
        ActTypeDetailFragment fragment = new ActTypeDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_ACT_CODE, code);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            code = getArguments().getString(ARG_ACT_CODE, "");
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_act_type_detail, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();


        // The subscription must exist before typeCode emits below, because a PublishSubject does
        // not replay, so a code pushed earlier would be lost. It is disposed in onPause.
        disposable = viewModel.result.subscribe(type -> {

            // Views are looked up on every emission; rootView is already inflated because
            // onCreateView runs before onResume.
            ImageView imageView = rootView.findViewById(R.id.act_type_image);
            Picasso.with(AppController.getInstance(null).getMainActivity())
                    .load(type.photoUrl)
                    .placeholder(R.drawable.helmet_black2)
                    .into(imageView);

            ((TextView)rootView.findViewById(R.id.act_type_name)).setText(type.name);

            RelativeLayout colorSplash = rootView.findViewById(R.id.act_type_color_bar);
            // The stored colour has no leading hash, so "1A2B3C" becomes "#1A2B3C"; parseColor
            // accepts only the #RRGGBB or #AARRGGBB forms.
            colorSplash.setBackgroundColor(Color.parseColor("#" + type.color));


            ((TextView)rootView.findViewById(R.id.act_type_description)).setText(type.description);
            ((TextView)rootView.findViewById(R.id.act_type_why)).setText(type.whyItsImportant);

            Button viewActs = rootView.findViewById(R.id.view_acts_button);
            // The listener is set again on each emission and reads the code field when clicked,
            // not when set.
            viewActs.setOnClickListener((view)->{

                ActsListFragment fragment = ActsListFragment.newInstance(code);
                AppController.getInstance(null).getMainActivity().replaceRootFragment(fragment,null);

            });
        }, e -> Log.e("DB", "ERROR: " + e.getMessage()));

        // Pushing the code triggers the lookup; with no arguments nothing is pushed and the views
        // keep their layout defaults.
        if (getArguments() != null) {
            code = getArguments().getString(ARG_ACT_CODE, "");
            viewModel.typeCode.onNext(code);
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposing stops updates to rootView while paused; the subject itself stays alive for the
        // next resume.
        if (disposable != null)
            disposable.dispose();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
