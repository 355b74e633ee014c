/*
 * Builds the signed-in user's profile list from two preference streams. The stored user id drives
 * a database query for that user's acts, and the stored JWT user model JSON supplies the header
 * and per-type stats. Either emission reruns setupListView, which merges the latest of both into
 * one list of cells for the adapter. Stream subscriptions are made in onResume and cleared in
 * onPause. Each resume also requests the user's acts over the network and, when a refresh token is
 * stored, refreshes the token; a failed refresh clears the user. Row taps open act details, the
 * edit and add buttons start CreateActActivity, and delete asks for confirmation before calling
 * the delete endpoint.
 */
package com.lorviza.msu50acts.fragments.userMamagementSection.userProfile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.activities.CreateActActivity;
import com.lorviza.msu50acts.activities.ProfileActivity;
import com.lorviza.msu50acts.fragments.actDetailsFragment.ActDetailsFragment;
import com.lorviza.msu50acts.models.act.Act;
import com.lorviza.msu50acts.models.actType.ActType;
import com.lorviza.msu50acts.models.tokenModel.JwtActStat;
import com.lorviza.msu50acts.models.tokenModel.JwtUserModel;
import com.lorviza.msu50acts.models.userModel.ProfileHeaderCellModel;
import com.lorviza.msu50acts.models.userModel.ProfileSpacerCellModel;
import com.lorviza.msu50acts.models.userModel.ProfileStatCellModel;
import com.lorviza.msu50acts.service.ActsHttpService;
import com.lorviza.msu50acts.service.LoginHttpService;
import com.lorviza.msu50acts.storage.DB;
import com.lorviza.msu50acts.utility.AppController;
import com.lorviza.msu50acts.utility.PreferenceManager;
import com.lorviza.msu50acts.utility.ProfileListCell;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the signed-in user's profile header, act statistics and acts.
 */
public class ProfileActsFragment extends Fragment
{
    /**
     * Created in onCreateView; setupListView and the click handlers return early while it is null.
     */
    private ProfileActsListAdapter adapter;
    /**
     * Latest values from the JWT stream and the acts stream. Each render uses whatever both last
     * held, so an early render may show only the header or only the acts.
     */
    private JwtUserModel jwtUserModel;
    private List<Act> acts;
    private View rootView;

    /**
     * Cleared on pause so it can be reused on the next resume, and disposed on destroy. onResume
     * recreates it only when it is null.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private OnFragmentInteractionListener listener;

    /**
     * Both services are created in onCreate and used on each resume and after a successful delete.
     */
    private ActsHttpService actsHttpService;
    private LoginHttpService loginHttpService;

    /**
     * @return A new instance of fragment ProfileActsFragment.
     */
    public static ProfileActsFragment newInstance()
    {
        return new ProfileActsFragment();
    }

    public ProfileActsFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        actsHttpService = new ActsHttpService();
        loginHttpService = new LoginHttpService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_profile_acts, container, false);

        ListView listView = rootView.findViewById(R.id.list);

        // The list also contains header, stat and spacer rows. getModel returns null for those, so
        // a tap on them is ignored here.
        listView.setOnItemClickListener((parent, view, position, id) ->
        {
            if(adapter == null)
                return;

            Act model = adapter.getModel(position);

            if(model == null)
                return;

            ActDetailsFragment fragment = new ActDetailsFragment();
            Bundle args = new Bundle();
            // The details screen receives only the act id, under the "id" key.
            args.putLong("id", model.id);

            // Navigation is done through ProfileActivity; under any other host the tap does
            // nothing.
            if(getActivity() instanceof ProfileActivity)
            {
                ((ProfileActivity) getActivity()).pushNewFragment(fragment, args, "ActDetailsFragment");
            }
        });

        adapter = new ProfileActsListAdapter(getContext());

        adapter.setOnEditClickedListener(position ->
        {
            Act act = adapter.getModel(position);

            if(act == null)
                return;

            Intent intent = new Intent(getContext(), CreateActActivity.class);
            // Passing the act id under this extra marks the launch as an edit; the floating add
            // button starts the same activity without it.
            intent.putExtra("CREATE_ACT_ID_EXTRA", act.id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        adapter.setOnDeleteClickedListener(position ->
        {
            final Act act = adapter.getModel(position);

            new AlertDialog.Builder(getActivity())
                    .setTitle("Delete Act")
                    .setMessage("Are you sure you want to delete this act?  This action cannot be undone.")
                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton("Delete", (dialog, which) ->
                    {
                        if(actsHttpService != null)
                        {
                            // The id is sent as a String built by concatenation. These requests
                            // are not added to disposables, so they run on even if the fragment
                            // pauses.
                            actsHttpService.delete(act.id + "").subscribe(() ->
                            {
                                if(actsHttpService != null)
                                {
                                    // This completion only logs; the list itself changes only
                                    // through the database stream subscribed in onResume.
                                    actsHttpService.userActs()
                                            .subscribe(
                                                    () -> Log.e("HTTP", "New Acts Received"),
                                                    e -> Log.e("HTTP", "ERROR: " + e.getMessage()));
                                }

                                // The refresh runs only when a non-empty refresh token is stored.
                                // If it fails, AppController clears the signed-in user.
                                if(loginHttpService != null && !PreferenceManager.getInstance().retrieveStringPreference("REFRESH_PREF_KEY", "").isEmpty())
                                {
                                    loginHttpService.refresh()
                                            .subscribe(
                                                    () -> Log.d("REFRESH", "COMPLETE"),
                                                    e ->
                                                    {
                                                        Log.d("REFRESH", "ERROR", e);
                                                        AppController.getInstance(null).clearUser();
                                                    });
                                }

                                // The toast uses the main activity from AppController rather than
                                // this fragment's context.
                                Toast.makeText(AppController.getInstance(null).getMainActivity(), "Act deleted successfully.", Toast.LENGTH_LONG).show();
                            },
                            e ->
                            {
                                Log.e("HTTP", "ERROR: " + e.getMessage());
                                Toast.makeText(AppController.getInstance(null).getMainActivity(), "An error occurred.", Toast.LENGTH_LONG).show();
                            });
                        }
                    })
                    .setNegativeButton("Cancel", (dialog, which) ->
                    {

                    })
                    .create()
                    .show();
        });

        listView.setAdapter(adapter);

        FloatingActionButton fab = rootView.findViewById(R.id.floating_add_button);
        fab.setOnClickListener(view ->
        {
            Intent intent = new Intent(getContext(), CreateActActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Recreates the container if it is null.
        if(disposables == null)
            disposables = new CompositeDisposable();

        // RxSharedPreferences wraps the app's shared preferences. On subscribe, asObservable emits
        // the key's current value and then emits again on each change, so both streams render
        // immediately and again on every update.
        RxSharedPreferences prefs = RxSharedPreferences.create(PreferenceManager.getInstance().getPreferences());
        // Each new stored user id replaces the database subscription for the previous user's acts;
        // it is released on pause.
        disposables.add(prefs.getString("ID_PREF_KEY")
                .asObservable()
                .switchMap(id -> DB.getInstance().getUserActs(id))
                .subscribe(
                        this::setupListView,
                        e -> Log.e("RX_ID", "ERROR: " + e.getMessage())));

        // Each new JSON value is parsed into a JwtUserModel, which triggers a re-render with the
        // new header and stats.
        disposables.add(prefs.getString("JWT_USER_MODEL_PREF_KEY")
                .asObservable()
                .subscribe(
                        json -> setupListView(JwtUserModel.createFromJson(json)),
                        e -> Log.e("RX_JWT", "ERROR: " + e.getMessage())));

        if(actsHttpService != null)
        {
            // Like the delete path, these calls are not tracked in disposables.
            actsHttpService.userActs()
                    .subscribe(
                            () -> Log.e("HTTP", "New Acts Received"),
                            e -> Log.e("HTTP", "ERROR: " + e.getMessage()));
        }

        if(loginHttpService != null && !PreferenceManager.getInstance().retrieveStringPreference("REFRESH_PREF_KEY", "").isEmpty())
        {
            loginHttpService.refresh()
                    .subscribe(
                            () -> Log.d("REFRESH", "COMPLETE"),
                            e ->
                            {
                                Log.d("REFRESH", "ERROR", e);
                                AppController.getInstance(null).clearUser();
                            });
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // clear disposes the current subscriptions but leaves the container usable for the next
        // onResume.
        if(disposables != null)
            disposables.clear();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // dispose ends the container for good; anything added afterwards is disposed at once.
        if(disposables != null)
            disposables.dispose();
    }

    /**
     * Stores the newest user model and rebuilds using the last acts list.
     */
    private void setupListView(JwtUserModel model)
    {
        jwtUserModel = model;

        setupListView();
    }

    /**
     * Stores the newest acts for the current user id and rebuilds using the last user model.
     */
    private void setupListView(List<Act> acts)
    {
        this.acts = acts;

        setupListView();
    }

    /**
     * Rebuilds the whole cell list from scratch, in this order: header, stat cells, acts, then a
     * trailing spacer.
     */
    private void setupListView()
    {
        if(adapter == null)
            return;

        List<ProfileListCell> items = new ArrayList<>();

        if(jwtUserModel != null)
        {
            items.add(new ProfileHeaderCellModel(jwtUserModel));
        }

        if(jwtUserModel != null && jwtUserModel.actStats != null)
        {
            for(JwtActStat stat : jwtUserModel.actStats)
            {
                // A stat is shown only when both counts are positive and its type code resolves in
                // the database. For example, acts 3 with hours 0 is skipped.
                if(stat.acts > 0 && stat.hours > 0)
                {
                    ActType type = DB.getInstance().getType(stat.code);

                    if(type != null)
                        items.add(new ProfileStatCellModel(stat, type));
                }
            }
        }

        // The spacer is appended only after a non-empty acts list; with no acts the list ends at
        // the stats.
        if(acts != null && acts.size() > 0)
        {
            items.addAll(acts);
            items.add(new ProfileSpacerCellModel());
        }

        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shares the first image's URL as a stream extra with read permission granted, and returns
     * early when there are no images. If no activity can handle the intent, the failure is logged
     * instead of thrown.
     */
    private void shareImage(Act model)
    {
        if(model.images == null || model.images.size() == 0)
            return;

        Uri uri = Uri.parse(model.images.get(0).photoURL);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType("image/*");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try
        {
            getContext().startActivity(share);
        }
        catch(Exception e)
        {
            Log.e("EXC", "Share image with ACTION_SEND", e);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host is kept as a listener only if it implements the interface; onDetach drops the
        // reference.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    /**
     * Optional callback interface for the host activity.
     */
    public interface OnFragmentInteractionListener {}
}
