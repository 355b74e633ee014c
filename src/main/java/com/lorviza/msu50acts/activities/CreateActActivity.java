/*
 * Hosts the act form: onCreate loads the act named by the intent extra into actModel, or starts a
 * blank one, then places the image and details fragments, each given this activity so they read
 * and write the same actModel. onSearchCalled opens the Places autocomplete screen, and its answer
 * comes back through onActivityResult, which copies the chosen address and coordinates into
 * actModel.
 */
package com.lorviza.msu50acts.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.fragments.createActDetailsFragment.CreateActDetailsFragment;
import com.lorviza.msu50acts.fragments.createActImageFragment.CreateActImageFragment;
import com.lorviza.msu50acts.models.createActModels.CreateActModel;
import com.lorviza.msu50acts.storage.DB;

import java.util.Arrays;
import java.util.List;

/**
 * Creates an act, or edits the stored act whose id is given in CREATE_ACT_ID_EXTRA. Its two
 * fragments read and write the shared actModel.
 */
public class CreateActActivity extends AppCompatActivity {

    /**
     * Tags the autocomplete request so onActivityResult can tell its reply apart from others.
     */
    private static final int AUTOCOMPLETE_REQUEST_CODE = 2;

    public CreateActModel actModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_act);

        // A missing extra reads as 0, so only a positive id loads a stored act; zero or negative
        // ids give an empty model.
        int actId = getIntent().getIntExtra("CREATE_ACT_ID_EXTRA", 0);
        if (actId > 0) {
            actModel = DB.getInstance().getAct(actId).toCreateActModel();
        } else {
            actModel = new CreateActModel();
        }

        // Both fragments are swapped in by one transaction, each built with this activity as its
        // source of actModel.
        getFragmentManager().beginTransaction()
                .replace(R.id.create_act_image_container, CreateActImageFragment.newInstance(this))
                .replace(R.id.create_act_details_container, CreateActDetailsFragment.newInstance(this))
                .commit();
    }

    /**
     * Opens the place search; the chosen place comes back in onActivityResult.
     */
    public void onSearchCalled() {
        // Only the requested fields come back filled in the Place; the result handler reads the
        // address and coordinates.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(this);
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The form shows the new location when it resumes.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            actModel.locationText = place.getAddress();
            actModel.lat = place.getLatLng().latitude;
            actModel.lon = place.getLatLng().longitude;
        }
    }
}
