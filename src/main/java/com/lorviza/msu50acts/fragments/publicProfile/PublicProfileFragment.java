/*
 * Shows another user's public profile. The user id comes from the fragment arguments; each resume
 * subscribes to the local DB for that user and fills the layout's views, and each pause disposes
 * that subscription so only one is live at a time. The profile also links to the user's email
 * through a send chooser and to a list of that user's acts.
 */
package com.lorviza.msu50acts.fragments.publicProfile;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.fragments.actsListFragment.ActsListFragment;
import com.lorviza.msu50acts.storage.DB;
import com.lorviza.msu50acts.utility.AppController;
import com.lorviza.msu50acts.utility.CircleTransform;
import com.squareup.picasso.Picasso;

import io.reactivex.disposables.Disposable;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PublicProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PublicProfileFragment extends Fragment {

    /**
     * Tag passed to the main activity's screen transition when leaving for the acts list.
     */
    public static final String fragmentTag = "PublicProfileFragment";

    private View rootView;

    private Disposable disposable;

    private static final String ARG_USER_ID = "user_id";
    private String userId;

    public PublicProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PublicProfileFragment.
     */
    public static PublicProfileFragment newInstance(String userId) {
        PublicProfileFragment fragment = new PublicProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        // The id travels in the arguments bundle, so it survives the system recreating the
        // fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // When the key is absent the id falls back to "0"; with no arguments at all, userId
            // stays null.
            userId = getArguments().getString(ARG_USER_ID, "0");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_public_profile, container, false);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The lookup runs on each resume, so every return to the screen repeats it and rebinds the
        // views. Each emission from the DB stream refills them.
        disposable = DB.getInstance().getSingleUser(userId).subscribe((user)->{
            // With no photo URL, the image view keeps whatever the layout gives it.
            if(user.photoURL != null){
                ImageView imageView = rootView.findViewById(R.id.profile_image);
                Picasso.with(AppController.getInstance(null).getMainActivity())
                        .load(user.photoURL).placeholder(R.drawable.missingphoto).transform(new CircleTransform()).into(imageView);
            }
            TextView userNameTextView = rootView.findViewById(R.id.name_text);
            userNameTextView.setText(user.name);

            TextView userTypeTextView = rootView.findViewById(R.id.type_text);
            userTypeTextView.setText((user.type != null)? user.type.name: "");

            TextView userEmailTextView = rootView.findViewById(R.id.email_text);
            userEmailTextView.setText(user.email);

            // The listener captures this user's email and addresses a send intent to it through a
            // chooser.
            userEmailTextView.setOnClickListener((view)->{
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { user.email });
                startActivity(Intent.createChooser(intent, ""));
            });

            TextView bioTextView = rootView.findViewById(R.id.bio_text);
            bioTextView.setText(user.bio);

            TextView sinceTextView = rootView.findViewById(R.id.since_text);
            sinceTextView.setText(user.getFormatedAccountSince());

            TextView countTextView = rootView.findViewById(R.id.count_text);
            // Concatenation turns the count into text, because TextView.setText with a bare int
            // would treat the value as a string resource id.
            countTextView.setText("" + user.actCount);

            Button submitButton = rootView.findViewById(R.id.submit_button);
            submitButton.setOnClickListener((view)->{
                // Opens the acts list filtered by this user's id through the main activity, tagged
                // with this fragment's tag.
                ActsListFragment fragment = ActsListFragment.userIdInstance(user.id);
                AppController.getInstance(null).getMainActivity()
                        .transitionToNewScreen(fragment, null, PublicProfileFragment.fragmentTag);
            });
        }, e -> Log.e("DB", "ERROR: " + e.getMessage()));
    }

    @Override
    public void onPause() {
        super.onPause();
        if(disposable != null){
            disposable.dispose();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
