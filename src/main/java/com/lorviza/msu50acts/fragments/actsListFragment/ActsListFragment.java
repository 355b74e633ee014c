/*
 * Lists acts: either all acts, narrowed by an optional act-type code and a search box, or only the
 * acts of one user. Each resume copies the arguments from newInstance or userIdInstance into the
 * view model, hides the search box for a user's list and shows the header only when neither filter
 * is set. Search text goes into the view model's query subject, whose results reach the adapter on
 * the main thread, while an ActsHttpService fetch runs alongside; both subscriptions end in
 * onPause. Tapping a row opens that act's details, and the button opens a web page.
 */
package com.lorviza.msu50acts.fragments.actsListFragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.fragments.actDetailsFragment.ActDetailsFragment;
import com.lorviza.msu50acts.models.act.Act;
import com.lorviza.msu50acts.service.ActsHttpService;
import com.lorviza.msu50acts.utility.AppController;
import com.lorviza.msu50acts.utility.ListCellModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class ActsListFragment extends Fragment implements View.OnClickListener {

    /**
     * Both keys live in the same bundle; each factory sets only one of them and onResume checks
     * each on its own.
     */
    public static final String ARG_CODE = "CODE";
    public static final String ARG_USER_ID = "USER_ID";

    private ActsListViewModel viewModel = new ActsListViewModel();
    private ActsListAdapter adapter;
    private ProgressBar progress;
    private View rootView;
    /**
     * Created once in onCreate and reused by every resume.
     */
    private ActsHttpService actsHttpService;
    private Disposable disposable;
    private Disposable fetchDisposable;
    private LinearLayout headerView;
    private Button findVolunteerOpportunitiesButton;

    private OnFragmentInteractionListener onFragmentInteractionListener;

    /**
     * The framework calls this no-argument constructor when it re-creates the fragment; all state
     * comes from the arguments.
     */
    public ActsListFragment() {}

    public static ActsListFragment newInstance(String code) {

        ActsListFragment fragment = new ActsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CODE, code);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static ActsListFragment userIdInstance(String userId) {

        ActsListFragment fragment = new ActsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_USER_ID,userId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actsHttpService = new ActsHttpService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_act_list, container, false);
        progress = rootView.findViewById(R.id.list_progress_bar);
        // Stays visible until the first result list arrives or the HTTP fetch fails.
        progress.setVisibility(View.VISIBLE);

        findVolunteerOpportunitiesButton = rootView.findViewById(R.id.findVolunteerOpportunitiesButton);
        findVolunteerOpportunitiesButton.setOnClickListener(this);

        headerView = rootView.findViewById(R.id.header_view);
        // setupList needs rootView assigned above, and it creates the adapter that the results
        // subscriber in onResume checks for.
        setupList();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Subscribed before any query emission below, because a PublishSubject does not replay;
        // results move to the main thread since the adapter and views may only be touched there.
        disposable = viewModel.results
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((list) -> {
                    if (adapter != null) {
                        progress.setVisibility(View.GONE);
                        adapter.setItems(list);
                        adapter.notifyDataSetChanged();
                    }
                }, (e) -> {
                    Log.e("HTTP", "ERROR: " + e.getMessage());
                });


        SearchView searchView = rootView.findViewById(R.id.filter_view);
        // A missing code becomes the empty string, so typeCode is not null when the query is
        // pushed below; empty code with a null user id means the unfiltered list.
        if (getArguments() != null && getArguments().getString(ARG_CODE) != null) {
            viewModel.typeCode = getArguments().getString(ARG_CODE);

        } else {
            viewModel.typeCode = "";
        }

        // With a user id the view model ignores the search text and returns that user's acts, so
        // the search box is hidden.
        if (getArguments() != null && getArguments().getString(ARG_USER_ID) != null) {
            viewModel.userId = getArguments().getString(ARG_USER_ID);
            searchView.setVisibility(View.GONE);

        } else {
            viewModel.userId = null;
            searchView.setVisibility(View.VISIBLE);
        }


        // The header shows only when there is neither a type code nor a user id.
        if (viewModel.userId == null && viewModel.typeCode.isEmpty()) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke starts a new database query through the view model's switchMap,
                // which drops the previous one.
                viewModel.query.onNext(s);
                return true;
            }
        });

        // Seeds the query with the text already in the box, so the list loads without waiting for
        // a keystroke.
        viewModel.query.onNext(searchView.getQuery().toString());


        if (actsHttpService != null) {
            // Success only logs; on error the progress bar is hidden so it does not keep spinning.
            fetchDisposable = actsHttpService.getAll().subscribe(() -> {
                        Log.e("HTTP", "New Acts Received");
                    },

                    (e) -> {
                        Log.e("HTTP", "ERROR: " + e.getMessage());
                        progress.setVisibility(View.GONE);
                    });

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The results subscription and the HTTP fetch are released here; onResume starts both
        // again.
        if (this.disposable != null)
            disposable.dispose();
        if (this.fetchDisposable != null)
            fetchDisposable.dispose();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.onFragmentInteractionListener = null;
    }


    private void setupList() {
        ListView list = rootView.findViewById(R.id.list);

        list.smoothScrollToPosition(0);
        list.setOnItemClickListener((parent, view, position, id) -> {

            // Skips taps on a position past the current list, e.g. after the adapter has received
            // a shorter list.
            if (adapter != null && adapter.getCount() > position) {
                ListCellModel model = adapter.getModel(position);

                if (model instanceof Act) {
                    Act act = (Act) model;

                    Bundle bundle = new Bundle();
                    // The details screen gets the act id under "id" and a flag that is true when
                    // this list is not one user's list.
                    bundle.putLong("id", act.id);

                    bundle.putBoolean("disable_user_filter", viewModel.userId == null);

                    ActDetailsFragment details = new ActDetailsFragment();
                    AppController.getInstance(null).getMainActivity().transitionToNewScreen(details, bundle, "ActDetailsFragment");
                }
            }
        });


        // The application context outlives the activity, so the adapter holds no activity
        // reference.
        adapter = new ActsListAdapter(getActivity().getApplicationContext());
        list.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://communityengagedlearning.msu.edu/students/looking-to-volunteer"));
        // Opens the page in whatever app handles ACTION_VIEW for that URI; startActivity throws
        // ActivityNotFoundException if none does.
        startActivity(intent);
    }


    public interface OnFragmentInteractionListener {
    }
}
