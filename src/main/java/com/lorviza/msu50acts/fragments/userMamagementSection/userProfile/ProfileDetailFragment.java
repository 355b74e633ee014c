/*
 * Shows the signed-in user's profile for viewing and editing, and lets the user upload a photo or
 * delete the account. Each onResume subscribes to the user-type list from DB and to string
 * preferences that fill the photo, type spinner and text fields; onPause drops those
 * subscriptions. Submitting reads the fields plus selectedTypeCode, sends them through
 * ProfileHttpService, and maps the failure to per-field validation (400), an auth message (401) or
 * a generic message. The edit button opens an image picker whose result is uploaded in
 * onActivityResult, and the delete button confirms before deleting, clearing the stored user and
 * finishing the host activity.
 */
package com.lorviza.msu50acts.fragments.userMamagementSection.userProfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.models.errorModels.registration.RegistrationErrors;
import com.lorviza.msu50acts.models.errorModels.registration.RegistrationErrorsWrap;
import com.lorviza.msu50acts.models.registrationModel.ProfileModel;
import com.lorviza.msu50acts.models.userType.UserType;
import com.lorviza.msu50acts.service.ProfileHttpService;
import com.lorviza.msu50acts.storage.DB;
import com.lorviza.msu50acts.utility.AppController;
import com.lorviza.msu50acts.utility.CircleTransform;
import com.lorviza.msu50acts.utility.EmptyFirstAdapter;
import com.lorviza.msu50acts.utility.PreferenceManager;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.picasso.Picasso;

import io.reactivex.disposables.CompositeDisposable;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class ProfileDetailFragment extends Fragment {

    /**
     * Set in onAttach only when the host context implements OnFragmentInteractionListener, so it
     * is null otherwise, and it is reset to null in onDetach.
     */
    private OnFragmentInteractionListener listener;
    /**
     * Every display, validation and spinner helper looks its views up through this, so they may
     * only run after onCreateView has inflated it.
     */
    private View rootView;
    private ProfileHttpService profileHttpService = new ProfileHttpService();
    /**
     * Written both by the TYPE_PREF_KEY subscription and by spinner selection, and sent as
     * userTypeCode on submit; a submit before either has run sends the initial value.
     */
    private String selectedTypeCode = "";
    /**
     * Backs the spinner entries: list index i appears at spinner position i + 1, because position
     * 0 is the adapter's empty entry.
     */
    private List<UserType> userTypes = new ArrayList<UserType>();
    /**
     * Subscriptions from onResume, submitUpdate and onActivityResult all land here, so a request
     * still pending at onPause is cancelled along with the preference streams.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set once the fields of the current view are filled from prefs, so that later resumes skip
     * the values the prefs replay and keep the user's unsaved edits.
     */
    private boolean fieldsFilled = false;

    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    public static final int PICK_IMAGE = 1;

    public ProfileDetailFragment() {
    }

    public static ProfileDetailFragment newInstance() {
        return new ProfileDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_detail, container, false);
        // A freshly inflated view has empty fields, so the flag is reset and the next onResume
        // fills them from the replayed preference values instead of skipping them.
        fieldsFilled = false;
        Button button = rootView.findViewById(R.id.submit_button);
        button.setOnClickListener(v -> submitUpdate());

        Button editButton = rootView.findViewById(R.id.edit_button);
        editButton.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent,"Select Picture"), PICK_IMAGE);
        });

        Button deleteButton = rootView.findViewById(R.id.delete_account_button);
        deleteButton.setOnClickListener(view -> {
            // The delete request runs only from the positive button, and Cancel just closes the
            // dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Delete Account")
                    .setMessage("Are you sure you want to delete your account?  This action cannot be undone.")
                    .setPositiveButton("Delete", (dialog, which) -> {
                        if (profileHttpService != null) {
                            // This subscription is not added to disposables, so leaving the screen
                            // does not cancel the delete. On success the stored user is cleared,
                            // the host activity finished, and the toast uses AppController's main
                            // activity as context rather than the activity just finished.
                            profileHttpService.delete().subscribe(() -> {
                                if (AppController.getInstance(null).userLoggedIn()) {
                                    AppController.getInstance(null).clearUser();
                                }
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                                Toast.makeText(AppController.getInstance(null).getMainActivity(),"Account successfully deleted.", Toast.LENGTH_LONG).show();

                            }, e -> {
                                Log.e("HTTP", "ERROR: " + e.getMessage());
                                Toast.makeText(AppController.getInstance(null).getMainActivity(),"An error occurred.", Toast.LENGTH_LONG).show();
                            });
                        }
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {

                    })
                    .create();
            alertDialog.show();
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

        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        // Subscriptions are made here and cleared in onPause. Every resume starts a fresh set. The
        // prefs observables replay the current value, which fills the fields on the first resume
        // only; later resumes skip it, so only values that change while resumed reach the fields.
        disposables.add(DB.getInstance().getAllUserTypes().subscribe(userTypes -> {
            setUserTypes(userTypes);
        }));

        PreferenceManager prefs = PreferenceManager.getInstance();
        // Wraps the app's shared preferences so each key becomes an observable that emits its
        // current value on subscribe and then each later change.
        RxSharedPreferences rxPrefs = RxSharedPreferences.create(prefs.getPreferences());

        // The photo stream is not skipped, so the image is reloaded from the stored URL on every
        // resume.
        disposables.add(rxPrefs.getString("PHOTO_URL_PREF_KEY").asObservable().subscribe(
                photoUrl -> {
                    displayUserImage(photoUrl);
                },
                error -> Log.e("MSU", "ERROR: " + error.getMessage())));

        // Worked example: first resume after onCreateView has fieldsFilled false, so skip(0) lets
        // the stored email reach the field; after returning from another screen fieldsFilled is
        // true, skip(1) drops the replayed email and the user's typed text stays, while a later
        // change to the key still arrives.
        long replayed = fieldsFilled ? 1 : 0;
        disposables.add(rxPrefs.getString("TYPE_PREF_KEY").asObservable().skip(replayed).subscribe(
                typeCode -> {
                    displayUserType(typeCode);
                },
                error -> Log.e("MSU", "ERROR: " + error.getMessage())));

        disposables.add(rxPrefs.getString("EMAIL_PREF_KEY").asObservable().skip(replayed).subscribe(
                email -> {
                    displayEmail(email);
                },
                error -> Log.e("MSU", "ERROR: " + error.getMessage())));

        disposables.add(rxPrefs.getString("NET_ID_PREF_KEY").asObservable().skip(replayed).subscribe(
                netId -> {
                    displayNetId(netId);
                },
                error -> Log.e("MSU", "ERROR: " + error.getMessage())));

        disposables.add(rxPrefs.getString("NAME_PREF_KEY").asObservable().skip(replayed).subscribe(
                name -> {
                    displayUserName(name);
                },
                error -> Log.e("MSU", "ERROR: " + error.getMessage())));

        disposables.add(rxPrefs.getString("BIO_PREF_KEY").asObservable().skip(replayed).subscribe(
                bio -> {
                    displayBio(bio);
                },
                error -> Log.e("MSU", "ERROR: " + error.getMessage())));
        // Set only after every subscription above is made, so the skip count this resume used was
        // computed from the previous value.
        fieldsFilled = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (disposables != null) {
            // clear() cancels the subscriptions but keeps the container usable for the next
            // onResume, whereas dispose() in onDestroy leaves it disposed.
            disposables.clear();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.dispose();
        }
    }


    private void displayUserType(String typeCode) {
        // The spinner is rebuilt so its selection follows the stored code; this can arrive before
        // or after the DB list, and whichever comes second selects the match.
        selectedTypeCode = typeCode;
        setupUserTypeSpinner();
    }

    private void displayEmail(String email) {
        EditText emailField = rootView.findViewById(R.id.email);
        emailField.setText(email);
    }
    private void displayNetId(String netId) {
        EditText netIdField = rootView.findViewById(R.id.net_id);
        netIdField.setText(netId);
    }
    private void displayUserName(String name) {
        EditText nameField = rootView.findViewById(R.id.name);
        nameField.setText(name);
    }
    private void displayBio(String bio) {
        EditText bioField = rootView.findViewById(R.id.bio);
        bioField.setText(bio);
    }

    /**
     * A null URL leaves the current image untouched; an empty one shows the missing-photo
     * drawable; otherwise Picasso loads the URL with a circular crop, showing the placeholder
     * while loading.
     */
    private void displayUserImage(String imageUrl) {
        if (imageUrl != null) {
            ImageView imageView = rootView.findViewById(R.id.profile_image);
            if (!imageUrl.equalsIgnoreCase("")) {
                Picasso.with(getContext()).load(imageUrl).placeholder(R.drawable.missingphoto).transform(new CircleTransform()).into(imageView);
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.missingphoto));
            }
        }
    }

    /**
     * Builds the update from the fields as currently typed, not from stored preferences, so
     * unsaved edits are what gets sent.
     */
    private void submitUpdate() {
        EditText emailText = rootView.findViewById(R.id.email);
        EditText netIdText = rootView.findViewById(R.id.net_id);
        EditText nameText = rootView.findViewById(R.id.name);
        EditText bioText = rootView.findViewById(R.id.bio);

        ProfileModel data = new ProfileModel();

        data.userTypeCode = selectedTypeCode;
        data.email = emailText.getText().toString();
        data.netId = netIdText.getText().toString();
        data.name = nameText.getText().toString();
        data.bio = bioText.getText().toString();


        // Errors from the previous attempt are hidden before the request so only this attempt's
        // messages remain visible.
        hideValidation();
        showIndicator(true);
        disposables.add(profileHttpService.update(data).subscribe(() -> {
            // Both the success and error paths hide the progress bar before anything else.
            showIndicator(false);
            Toast.makeText(getActivity(),"Profile Updated.", Toast.LENGTH_LONG).show();
        }, e -> {
            showIndicator(false);
            // Errors that are not HTTP errors, such as network failures, show the generic message.
            if (e instanceof HttpException) {
                HttpException he = (HttpException) e;
                // A 400 response carries a JSON body of per-field messages that is parsed as
                // RegistrationErrorsWrap.
                if (he.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    String errorJson = null;
                    ResponseBody errorBody = he.response().errorBody();
                    if (errorBody != null) {
                         errorJson = errorBody.string();
                    }
                    // A 400 with no body sets no message, so the user sees only the cleared error
                    // views.
                    if (errorJson != null) {
                        Moshi moshi = new Moshi.Builder().build();
                        JsonAdapter<RegistrationErrorsWrap> adapter = moshi.adapter(RegistrationErrorsWrap.class);
                        // A body that is empty, not JSON or has no errors object shows the generic
                        // message.
                        try {
                            RegistrationErrorsWrap errorWrap = adapter.fromJson(errorJson);
                            showValidation(errorWrap.errors);
                        } catch (Exception badBody) {
                            TextView errorView = rootView.findViewById(R.id.error);
                            errorView.setText(R.string.error_message);
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else if (he.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // Auth error
                    TextView errorView = rootView.findViewById(R.id.error);
                    errorView.setText(R.string.auth_message);
                    errorView.setVisibility(View.VISIBLE);
                }
                else {
                    TextView errorView = rootView.findViewById(R.id.error);
                    errorView.setText(R.string.error_message);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
            else {
                TextView errorView = rootView.findViewById(R.id.error);
                errorView.setText(R.string.error_message);
                errorView.setVisibility(View.VISIBLE);
            }
        }));
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes no layout space.
     */
    private void showIndicator(boolean show) {
        ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
        int visibility = show ? View.VISIBLE : View.GONE;
        progressBar.setVisibility(visibility);
    }

    /**
     * Resets the general error text and all five per-field error texts.
     */
    private void hideValidation() {
        TextView errorView = rootView.findViewById(R.id.error);
        errorView.setVisibility(View.GONE);

        TextView error = rootView.findViewById(R.id.user_error);
        error.setVisibility(View.GONE);

        error = rootView.findViewById(R.id.email_error);
        error.setVisibility(View.GONE);

        error = rootView.findViewById(R.id.net_id_error);
        error.setVisibility(View.GONE);

        error = rootView.findViewById(R.id.name_error);
        error.setVisibility(View.GONE);

        error = rootView.findViewById(R.id.bio_error);
        error.setVisibility(View.GONE);
    }

    /**
     * Shows only the first message in each field's array; a null or empty array leaves that
     * field's error hidden. Example: emailErrors = ["taken", "invalid"] puts "taken" under the
     * email field.
     */
    private void showValidation(RegistrationErrors errors)
    {
        TextView errorView = rootView.findViewById(R.id.error);
        errorView.setText(R.string.validation_message);
        errorView.setVisibility(View.VISIBLE);

        if (errors.userTypeErrors != null && errors.userTypeErrors.length > 0)
        {
            TextView error = rootView.findViewById(R.id.user_error);
            error.setText(errors.userTypeErrors[0]);
            error.setVisibility(View.VISIBLE);
        }
        if (errors.emailErrors != null && errors.emailErrors.length > 0)
        {
            TextView error = rootView.findViewById(R.id.email_error);
            error.setText(errors.emailErrors[0]);
            error.setVisibility(View.VISIBLE);
        }
        if (errors.netIdErrors != null && errors.netIdErrors.length > 0)
        {
            TextView error = rootView.findViewById(R.id.net_id_error);
            error.setText(errors.netIdErrors[0]);
            error.setVisibility(View.VISIBLE);
        }
        if (errors.nameErrors != null && errors.nameErrors.length > 0)
        {
            TextView error = rootView.findViewById(R.id.name_error);
            error.setText(errors.nameErrors[0]);
            error.setVisibility(View.VISIBLE);
        }
        if (errors.bioErrors != null && errors.bioErrors.length > 0)
        {
            TextView error = rootView.findViewById(R.id.bio_error);
            error.setText(errors.bioErrors[0]);
            error.setVisibility(View.VISIBLE);
        }
    }
    private void setUserTypes(List<UserType> userTypes) {
        // The spinner is rebuilt from the new list so entries always match userTypes.
        this.userTypes = userTypes;
        setupUserTypeSpinner();
    }

    /**
     * A new adapter is created on each call, so repeated calls from the type and list streams
     * replace the entries rather than appending duplicates.
     */
    private void setupUserTypeSpinner() {
        Spinner spinner = rootView.findViewById(R.id.user_type_spinner);

        EmptyFirstAdapter adapter = new EmptyFirstAdapter(getActivity());
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // position 0 is the adapter's empty first entry
                int type = position - 1;
                // Example: position 0 gives type -1 and is ignored; position 3 gives type 2 and
                // selects userTypes.get(2). The size checks stop a position past the list end from
                // throwing.
                if (type >= 0) {
                    if (userTypes.size() > 0) {
                        if (userTypes.size() > type) {
                            selectedTypeCode = userTypes.get(type).code;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts at 1 to skip the empty first entry. Example: list [A, B, C] with selectedTypeCode
        // equal to B's code calls setSelection(2).
        int index = 1;
        for(UserType userType : userTypes) {
            adapter.add(userType.name);
            // With no stored code no entry is selected and the spinner stays on the empty entry.
            if (selectedTypeCode != null) {
                if (userType.code.equals(selectedTypeCode)) {
                    spinner.setSelection(index);
                }
            }
            index++;
        }
    }


    //region Interaction listener

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface are still allowed; listener just stays null.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnFragmentInteractionListener {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data ) {
        // Any other request code, and a cancelled pick (non-OK result), is ignored.
        if(requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK){
            Uri imageUri = data.getData();
            // The upload is added to disposables, so if it is still running at the next onPause it
            // is cancelled and neither toast appears.
            disposables.add(profileHttpService.updateImage(getContext(), imageUri).subscribe(() -> Toast.makeText(getContext(), "Image Updated.", Toast.LENGTH_LONG).show(), e -> {
                Log.e("HTTP", "ERROR: " + e.getMessage());
                Toast.makeText(getContext(), R.string.error_message, Toast.LENGTH_LONG).show();
            }));
        }
    }

    //endregion
}
