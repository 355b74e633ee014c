/*
 * Lets the user pick an image from the device, uploads it through CreateActHttpService, and keeps
 * the uploaded images in the parent activity's act model, which a grid shows through
 * CreateActImageAdapter. The floating button shows a progress bar and opens a content chooser.
 * onActivityResult starts the upload and, on success, appends the result to actModel.images and
 * hands that same list to the adapter. Tapping a grid cell asks for confirmation and then removes
 * that entry from the model list. Instances must come from newInstance, since parentActivity is
 * set only there and every model access goes through it.
 */
package com.lorviza.msu50acts.fragments.createActImageFragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.activities.CreateActActivity;
import com.lorviza.msu50acts.service.CreateActHttpService;

import io.reactivex.disposables.CompositeDisposable;

import java.net.HttpURLConnection;

import retrofit2.HttpException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CreateActImageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CreateActImageFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Request code that ties the chooser's result back to onActivityResult; results with other
     * codes are ignored there.
     */
    public static final int PICK_IMAGE = 1;

    private ProgressBar imageProgressBar;

    private CreateActImageAdapter actImageAdapter;

    private CreateActActivity parentActivity;

    private CreateActHttpService createActHttpService = new CreateActHttpService();

    public CreateActImageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CreateActImageFragment.
     */
    public static CreateActImageFragment newInstance(CreateActActivity parentActivity) {
        CreateActImageFragment fragment = new CreateActImageFragment();
        // Stored as a plain field rather than in the arguments bundle, so an instance built with
        // the empty constructor has no parent activity.
        fragment.parentActivity = parentActivity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_create_act_image, container, false);
        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        imageProgressBar = rootView.findViewById(R.id.image_progressBar);
        imageProgressBar.setVisibility(View.GONE);
        fab.setOnClickListener(this);

        actImageAdapter = new CreateActImageAdapter(getActivity());
        final GridView gridView = rootView.findViewById(R.id.grid_act_images);
        gridView.setAdapter(actImageAdapter);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                new AlertDialog.Builder(getActivity())
                        .setTitle("Delete Image")
                        .setMessage("Do you want to delete this image?")
                        .setPositiveButton("Delete", (dialog, which) -> {
                            // The position can be stale by the time Delete is pressed, so the
                            // index is checked against the current list size before removal. For
                            // example, with 3 images, position 3 removes nothing.
                            if(parentActivity.actModel.images != null && actImageAdapter != null &&
                                    position >= 0  && parentActivity.actModel.images.size() > position) {
                                parentActivity.actModel.images.remove(position);
                                // Hands the adapter the model's list again so the grid redraws
                                // without the removed cell.
                                actImageAdapter.setImages(parentActivity.actModel.images);
                            }
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> {})
                        .create()
                        .show();
            }
        });



        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the grid with the model each time the screen returns, which picks up images
        // added while it was away, such as an upload that finished after a pause.
        if(parentActivity.actModel.images != null && actImageAdapter != null) {
            actImageAdapter.setImages(parentActivity.actModel.images);
        }

        // clear() in onDestroy never nulls the field, so this only guards against a null assigned
        // elsewhere.
        if(disposables == null){
            disposables = new CompositeDisposable();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(disposables != null){
            // An upload still in progress goes on while the screen is only paused or stopped, so
            // its image reaches the model; it is dropped only when the screen goes away.
            disposables.clear();
        }
    }

    @Override
    public void onClick(View view) {
        // The bar stays visible until the pick returns with no data, or until the upload succeeds
        // or fails.
        imageProgressBar.setVisibility(View.VISIBLE);
        Intent intent = new Intent();
        // Limits the chooser to image content.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(intent,"Select Picture"), PICK_IMAGE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == PICK_IMAGE) {
            // A result with no intent only hides the progress bar, and no upload starts.
            if (data != null) {
                Uri imageUri = data.getData();
                // The upload subscription is kept in disposables so onDestroy can cancel it. The
                // application context is passed, not the activity.
                disposables.add(createActHttpService.addImage(getActivity().getApplicationContext(), imageUri).subscribe((model)->{
                    // The uploaded model joins the act model's list first, and the adapter is then
                    // pointed at that same list so the new cell appears.
                    parentActivity.actModel.images.add(model);
                    if (model != null && actImageAdapter != null) {
                            actImageAdapter.setImages(parentActivity.actModel.images);
                    }
                    imageProgressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity().getApplicationContext(), "Image Uploaded.", Toast.LENGTH_LONG).show();

                }, (error) -> {
                    imageProgressBar.setVisibility(View.GONE);
                    Log.e("HTTP", "ERROR: " + error.getMessage());
                    // A 401 from the server shows the auth message resource. Every other HTTP
                    // status and any non-HTTP failure show the same generic toast.
                    if (error instanceof HttpException) {
                        HttpException httpError = (HttpException) error;
                        if (httpError.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.auth_message), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "An error occurred.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "An error occurred.", Toast.LENGTH_LONG).show();
                    }
                }));
            }else{
                imageProgressBar.setVisibility(View.GONE);
            }

        }
    }

}
