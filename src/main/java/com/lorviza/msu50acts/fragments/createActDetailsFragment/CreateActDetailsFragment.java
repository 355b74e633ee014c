/*
 * Shows the form for entering an act and copies edits straight into the parent activity's
 * actModel, the one state the form reads from and writes to. onResume subscribes to the view
 * model's act-type and feeling lists and fills two spinners from them. It then asks the HTTP
 * services to fetch both lists, attaches the listeners and finally loads the views from actModel;
 * onPause drops the subscriptions and text watchers again. Two flag fields keep programmatic
 * spinner presets apart from user picks, and the spinner focus listener clears them. Saving sends
 * actModel to CreateActHttpService as a create or an update, chosen by its id, and maps a failed
 * response onto per-field error labels.
 */
package com.lorviza.msu50acts.fragments.createActDetailsFragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.activities.CreateActActivity;
import com.lorviza.msu50acts.models.actType.ActType;
import com.lorviza.msu50acts.models.errorModels.createAct.CreateActErrorsWrap;
import com.lorviza.msu50acts.models.feeling.Feeling;
import com.lorviza.msu50acts.service.ActTypeHttpService;
import com.lorviza.msu50acts.service.CreateActHttpService;
import com.lorviza.msu50acts.service.FeelingHttpService;
import com.lorviza.msu50acts.utility.AppController;
import com.lorviza.msu50acts.utility.EmptyFirstAdapter;
import com.lorviza.msu50acts.utility.location.LocationManager;
import com.lorviza.msu50acts.utility.location.LocationModel;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import io.reactivex.disposables.Disposable;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * Handles clicks on its own buttons and item picks on both spinners; onClick and onItemSelected
 * tell the sources apart by view id.
 */
public class CreateActDetailsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private View rootView;
    private Button locationCurrentBtn;
    private OnFragmentInteractionListener onFragmentInteractionListener;
    private Switch publicSwitch;
    private Spinner typeOfActSpinner;
    private ProgressBar typeOfActProgressBar;
    private Spinner howFeelSpinner;
    private ProgressBar howFeelProgressBar;
    private EditText communityPartnerET;
    private EditText descriptionActET;
    private EditText reflectionET;
    private EditText engagementHoursET;
    private Disposable actTypeDisposable;
    private Disposable feelingDisposable;
    private Disposable saveDisposable;
    private EditText dateET;
    /**
     * Rebuilt on each tap of the date field; it writes into myCalendar, so the next picker opens
     * on the last picked day until the next resume.
     */
    private DatePickerDialog.OnDateSetListener date;
    /**
     * Reset to the current time in every onResume, so after a resume the picker opens on today,
     * while the field text still comes from actModel.actDate.
     */
    private Calendar myCalendar;
    /**
     * Last act-type choice: a list index (spinner position minus one) after a user pick, or a raw
     * spinner position after a preset; starts at 0.
     */
    private int selectedActTypeIndex = 0;
    /**
     * True once presetActTypeSpinner has selected a row; while true, onItemSelected ignores
     * act-type selections, and the focus listener sets it back to false when the user taps the
     * spinner.
     */
    private boolean actTypeSpinnersSet = false;
    /**
     * Same meaning as selectedActTypeIndex, for the feeling spinner.
     */
    private int selectedFeelingIndex = 0;
    /**
     * Same role as actTypeSpinnersSet, for the feeling spinner and presetFeelingSpinner.
     */
    private boolean feelingSpinnersSet = false;
    /**
     * Lists from the last view-model emission; onItemSelected and the preset methods index into
     * them, and they stay null until the first emission arrives.
     */
    private List<ActType> actTypesList;
    private List<Feeling> feelingList;
    /**
     * Created with the fragment, so it lives across pauses; only the subscriptions to its streams
     * are dropped in onPause.
     */
    private CreateActViewModel viewModel = new CreateActViewModel();
    private Button saveBtn;
    private AutoCompleteTextView locationAutoComplete;
    private Button locationButton;
    private ProgressBar createProgressBar;
    private TextView partnerErrors;
    private TextView actTypeErrors;
    private TextView dateErrors;
    private TextView locationErrors;
    private TextView descriptionErrors;
    private TextView reflectionErrors;
    private TextView howFeelErrors;
    private TextView engagementHoursErrors;
    private TextView generalErrors;
    //Services
    private ActTypeHttpService actTypesHttpService;
    private FeelingHttpService feelingHttpService;
    private LocationManager locationManager;
    // Activities & Fragments
    private CreateActActivity parentActivity;


    /**
     * All model reads and writes go through the given activity's actModel, so the fragment needs
     * this reference set before it resumes.
     */
    public static CreateActDetailsFragment newInstance(CreateActActivity parentActivity) {
        CreateActDetailsFragment fragment = new CreateActDetailsFragment();
        fragment.parentActivity = parentActivity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The services are created once per fragment, while their fetches start again in every
        // resume.
        super.onCreate(savedInstanceState);
        //Services
        actTypesHttpService = new ActTypeHttpService();
        feelingHttpService = new FeelingHttpService();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only looks views up here; listeners and values are attached in onResume, so the views
        // stay empty and inactive until the fragment resumes.
        rootView = inflater.inflate(R.layout.fragment_create_act_details, container, false);
        // Setup Views
        communityPartnerET = rootView.findViewById(R.id.community_partner_editText);
        typeOfActSpinner = rootView.findViewById(R.id.type_of_act_spinner);
        typeOfActProgressBar = rootView.findViewById(R.id.type_of_act_progress_bar);
        publicSwitch = rootView.findViewById(R.id.public_switch);
        dateET = rootView.findViewById(R.id.date_editText);
        locationCurrentBtn = rootView.findViewById(R.id.location_current_btn);
        descriptionActET = rootView.findViewById(R.id.description_act_editText);
        reflectionET = rootView.findViewById(R.id.reflection_editText);
        howFeelSpinner = rootView.findViewById(R.id.how_feel_spinner);
        howFeelProgressBar = rootView.findViewById(R.id.how_feel_progress_bar);
        saveBtn = rootView.findViewById(R.id.save_btn);
        locationAutoComplete = rootView.findViewById(R.id.autocomplete_places);
        locationButton = rootView.findViewById(R.id.location_button);
        createProgressBar = rootView.findViewById(R.id.create_progressBar);
        createProgressBar.setVisibility(View.GONE);
        engagementHoursET = rootView.findViewById(R.id.engagement_hours_editText);
        // Validation Errors
        partnerErrors = rootView.findViewById(R.id.partner_errrors);
        actTypeErrors = rootView.findViewById(R.id.act_type_errors);
        dateErrors = rootView.findViewById(R.id.date_errors);
        locationErrors = rootView.findViewById(R.id.location_errors);
        descriptionErrors = rootView.findViewById(R.id.description_errors);
        reflectionErrors = rootView.findViewById(R.id.reflection_errors);
        howFeelErrors = rootView.findViewById(R.id.how_feel_errors);
        engagementHoursErrors = rootView.findViewById(R.id.engagement_hours_errrors);
        generalErrors = rootView.findViewById(R.id.general_errors);
        // Every error label starts hidden; displayValidationErrors reveals only those that get
        // text.
        hideValidationViews();
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        //Map
        locationManager = new LocationManager();
        // Time set up
        myCalendar = Calendar.getInstance();
        // Subscription
        actTypeDisposable = viewModel.actTypes.subscribe(actTypes -> {
            actTypesList = actTypes;

            EmptyFirstAdapter<String> adapter = new EmptyFirstAdapter<>(getActivity());
            typeOfActSpinner.setAdapter(adapter);
            //Set Listener
            typeOfActSpinner.setOnItemSelectedListener(this);
            for (int i = 0; i < actTypes.size(); i++) {
                adapter.add(actTypes.get(i).name);
            }
            //clear previous select and set the new list for adapter
            if (selectedActTypeIndex + (actTypeSpinnersSet ? 1 : 0) < actTypes.size()) {
                typeOfActSpinner.setSelection((selectedActTypeIndex + (actTypeSpinnersSet ? 1 : 0)));
            } else {//reset selection back to 0
                selectedActTypeIndex = 0;
                typeOfActSpinner.setSelection(0);
            }
            //Show error
            if (actTypes.size() == 0) {
                showErrorDialog();
            }
            typeOfActSpinner.setEnabled(true);
            typeOfActProgressBar.setVisibility(View.INVISIBLE);
            // Runs after the rows exist, because the preset searches the adapter's rows by name.
            presetActTypeSpinner();
        });
        // The empty query is sent after the subscription is in place, so whatever the view model
        // emits in response reaches this subscriber.
        viewModel.query.onNext("");
        feelingDisposable = viewModel.feelings.subscribe(feelings -> {
            feelingList = feelings;

            // Same steps as the act-type list; each row reads emoji, two spaces, then name, which
            // is why presetFeelingSpinner matches rows by containment.
            EmptyFirstAdapter<String> adapter = new EmptyFirstAdapter<>(getActivity());
            howFeelSpinner.setAdapter(adapter);
            //Set Listener
            howFeelSpinner.setOnItemSelectedListener(this);
            for (int i = 0; i < feelings.size(); i++) {
                adapter.add(feelings.get(i).emoji + "  " + feelings.get(i).name);
            }
            //clear previous select and set the new list for adapter
            if (selectedFeelingIndex + (feelingSpinnersSet ? 1 : 0) < feelings.size()) {
                howFeelSpinner.setSelection((selectedFeelingIndex + (feelingSpinnersSet ? 1 : 0)));
            } else {//reset selection back to 0
                selectedFeelingIndex = 0;
                howFeelSpinner.setSelection(0);
            }
            //Show error
            if (feelings.size() == 0) {
                showErrorDialog();
            }
            howFeelSpinner.setEnabled(true);
            howFeelProgressBar.setVisibility(View.INVISIBLE);
            presetFeelingSpinner();
        });
        viewModel.query.onNext("");

        // Make HTTP call
        if (this.actTypesHttpService != null) {
            this.actTypesHttpService.getAll().subscribe(() -> {
                Log.e("HTTP", "New Act Types Received");
            }, error -> {
                Log.e("HTTP", "ERROR: " + error.getMessage());
            });
        }
        // Make HTTP call
        if (this.feelingHttpService != null) {
            this.feelingHttpService.getAll().subscribe(() -> {
                Log.e("HTTP", "New Feelings Received");
            }, error -> {
                Log.e("HTTP", "ERROR: " + error.getMessage());
            });
        }

        //Maps
        locationButton.setOnClickListener(this);

        // Act Types
        typeOfActSpinner.setOnFocusChangeListener(spinnerFocusListener);
        typeOfActSpinner.setFocusableInTouchMode(true);
        typeOfActSpinner.setEnabled(false);
        typeOfActProgressBar.setVisibility(View.VISIBLE);
        //Feelings
        howFeelSpinner.setOnFocusChangeListener(spinnerFocusListener);
        howFeelSpinner.setFocusableInTouchMode(true);
        howFeelSpinner.setEnabled(false);
        howFeelProgressBar.setVisibility(View.VISIBLE);

        // The switch writes straight into actModel; setupWithActModel below sets its initial state
        // from the same field.
        publicSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            // If checked is true then public switch is on
            parentActivity.actModel.publicBool = checked;
        });
        locationCurrentBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        dateET.setOnClickListener(this);
        // Added on every resume and removed on every pause, so each field has exactly one watcher
        // while the fragment is active.
        communityPartnerET.addTextChangedListener(communityPartnerTextWatcher);
        descriptionActET.addTextChangedListener(descriptionTextWatcher);
        reflectionET.addTextChangedListener(reflectionTextWatcher);
        engagementHoursET.addTextChangedListener(engagementHoursTextWatcher);
        // Runs last, after the watchers are attached, so each setText here fires a watcher that
        // writes the same value back into actModel.
        setupWithActModel();
    }

    /**
     * Disposes both list subscriptions, releases the location manager and removes the text
     * watchers. onResume recreates all of them, so any left here would run twice.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.actTypeDisposable != null) {
            this.actTypeDisposable.dispose();
        }
        if (this.feelingDisposable != null) {
            this.feelingDisposable.dispose();
        }
        if (this.locationManager != null) {
            this.locationManager.DestoryManager();
            this.locationManager = null;
        }
        // onResume adds the text watchers again.
        communityPartnerET.removeTextChangedListener(communityPartnerTextWatcher);
        descriptionActET.removeTextChangedListener(descriptionTextWatcher);
        reflectionET.removeTextChangedListener(reflectionTextWatcher);
        engagementHoursET.removeTextChangedListener(engagementHoursTextWatcher);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A create or update still pending is dropped, so its answer does not reach a closed
        // screen.
        if (this.saveDisposable != null) {
            this.saveDisposable.dispose();
        }
        onFragmentInteractionListener = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.date_editText) {
            // Only year, month and day are overwritten, so the time of day already in myCalendar
            // is kept in the stored Date; the field shows two-digit month, day and year in US
            // format.
            date = (view, year, monthOfYear, dayOfMonth) -> {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String dateFormat = "MM/dd/yy";
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
                dateET.setText(sdf.format(myCalendar.getTime()));
                parentActivity.actModel.actDate = myCalendar.getTime();
            };
            // The picker opens on the day held in myCalendar, which is today after a resume or the
            // last picked day.
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), date, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            // Prevent the user to pick a future date
            long now = new Date().getTime();
            // The current instant is the latest day the picker allows, so actDate can never lie
            // after the day it was chosen.
            dialog.getDatePicker().setMaxDate(now);
            dialog.show();
        } else if (v.getId() == R.id.location_current_btn) {
            //Do stuff to get Current Location
            if (AppController.getInstance(null).isOnline()) {
                LocationModel locationModel = this.locationManager.getCurrentGeoLocation();
                // A null location leaves actModel and both labels unchanged.
                if (locationModel != null) {
                    double lat = locationModel.getLatitude();
                    double lon = locationModel.getLongitude();
                    parentActivity.actModel.lat = lat;
                    parentActivity.actModel.lon = lon;
                    parentActivity.actModel.locationText = "Using Current Location";
                    locationAutoComplete.setText(R.string.using_current_location);
                    locationButton.setText(R.string.using_current_location);
                }
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "Internet connection not strong enough to use current location.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.autocomplete_places) {
            locationAutoComplete.setText("");
            parentActivity.onSearchCalled();
        } else if (v.getId() == R.id.location_button) {
            // Clears the label and hands the place search to the parent activity.
            locationButton.setText("");
            parentActivity.onSearchCalled();
        } else if (v.getId() == R.id.save_btn) {
            // Saving may first ask for confirmation; see saveBtnPressed.
            saveBtnPressed();
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The code treats row 0 as no choice: row 3 gives index 2 and picks actTypesList.get(2),
        // while row 0 gives -1, which is stored but leaves the model's code as it was.
        int adjustedPosition = position - 1;
        if (parent != null) {
            // Dropping focus lets the next tap on the spinner gain focus again, which is what
            // triggers spinnerFocusListener.
            parent.clearFocus();
            switch (parent.getId()) {
                case R.id.type_of_act_spinner: {
                    // While a preset is active, the selection event it causes must not overwrite
                    // the stored index or the model.
                    if (!actTypeSpinnersSet) {
                        selectedActTypeIndex = adjustedPosition;
                        if (adjustedPosition > -1) {
                            ActType type = actTypesList.get(adjustedPosition);
                            parentActivity.actModel.actTypeCode = type.code;
                            parentActivity.actModel.selectedTypeDefaultImage = type.getCreateImageModel();
                        }
                    }
                    break;
                }
                case R.id.how_feel_spinner: {
                    if (!feelingSpinnersSet) {
                        selectedFeelingIndex = adjustedPosition;
                        if (adjustedPosition > -1) {
                            parentActivity.actModel.feelingCode = feelingList.get(adjustedPosition).code;
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    /**
     * Copies actModel into the views; called from onResume after the lists may or may not have
     * arrived, so both presets run here and again when each list is delivered.
     */
    private void setupWithActModel() {
        // Set the views with the act values
        publicSwitch.setChecked(parentActivity.actModel.publicBool);
        communityPartnerET.setText(parentActivity.actModel.communityPartner);
        descriptionActET.setText(parentActivity.actModel.actDescription);
        reflectionET.setText(parentActivity.actModel.reflection);
        engagementHoursET.setText(parentActivity.actModel.engagementHours);
        // Act Date
        if (parentActivity.actModel.actDate != null) {
            String dateFormat = "MM/dd/yy";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
            dateET.setText(sdf.format(parentActivity.actModel.actDate));

        }
        // Location
        if (parentActivity.actModel.locationText != null && !parentActivity.actModel.locationText.trim().isEmpty()) {
            // Use the description as the location
            locationAutoComplete.setText(parentActivity.actModel.locationText);
            locationButton.setText(parentActivity.actModel.locationText);
        } else if (parentActivity.actModel.lat != 0 && parentActivity.actModel.lon != 0 && getActivity() != null) {
            // Use lat and lon to get the full address
            try {
                Geocoder geocoder;
                List<Address> addresses;
                geocoder = new Geocoder(getActivity().getApplicationContext(), Locale.getDefault());
                // At most one address is requested; its first address line becomes
                // actModel.locationText, so the lookup runs again only if that text is later
                // cleared.
                addresses = geocoder.getFromLocation(parentActivity.actModel.lat, parentActivity.actModel.lon, 1);
                if (addresses.size() > 0) {
                    Address address = addresses.get(0);
                    parentActivity.actModel.locationText = address.getAddressLine(0);
                    locationAutoComplete.setText(parentActivity.actModel.locationText);
                    locationButton.setText(parentActivity.actModel.locationText);
                }
            } catch (Exception e) {
                Log.e("REVERSE_GEOCODE", "Error :" + e.getMessage());
            }
        }
        // Type of Activity
        presetActTypeSpinner();
        // How Feel
        presetFeelingSpinner();
    }

    /**
     * Selects the row for actModel.actTypeCode: first finds the type's name by code, then the
     * spinner row whose text equals that name ignoring case.
     */
    public void presetActTypeSpinner() {
        //Set Selected Preset
        if (!parentActivity.actModel.actTypeCode.equalsIgnoreCase("")) {
            if (this.actTypesList != null) {
                String selectedType = "";
                // The loop does not stop at a match, so with duplicate codes the last matching
                // type's name is used.
                for (ActType type : this.actTypesList) {
                    if (type.code.equalsIgnoreCase(parentActivity.actModel.actTypeCode)) {
                        selectedType = type.name;
                    }
                }
                if (!selectedType.equalsIgnoreCase("")) {
                    // Matching is by displayed name, so two types with the same name resolve to
                    // the first such row.
                    for (int i = 0; i < typeOfActSpinner.getCount(); i++) {
                        Object item = typeOfActSpinner.getItemAtPosition(i);
                        String title = item != null ? item.toString() : "";
                        if (title.equalsIgnoreCase(selectedType)) {
                            typeOfActSpinner.setSelection(i);
                            // Stores the spinner position itself, not position minus one as
                            // onItemSelected does.
                            selectedActTypeIndex = i;
                            actTypeSpinnersSet = true; // Need this flag so that OnItemSelected() does not change selectedActTypeIndex
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Works like presetActTypeSpinner, but skips a null code and matches rows by containment.
     */
    public void presetFeelingSpinner() {
        //Set Selected Preset
        if (parentActivity.actModel.feelingCode != null && !parentActivity.actModel.feelingCode.equalsIgnoreCase("")) {
            if (this.feelingList != null) {
                String name = "";
                for (Feeling feeling : this.feelingList) {
                    if (feeling.code.equalsIgnoreCase(parentActivity.actModel.feelingCode)) {
                        name = feeling.name;
                    }
                }
                if (!name.equalsIgnoreCase("")) {
                    for (int i = 0; i < howFeelSpinner.getCount(); i++) {
                        Object item = howFeelSpinner.getItemAtPosition(i);
                        String title = item != null ? item.toString() : "";
                        // Rows read emoji, two spaces, then name, so the name is looked for inside
                        // the row; a name that is part of an earlier row's text selects that
                        // earlier row.
                        if (title.toLowerCase().contains(name.toLowerCase())) {
                            howFeelSpinner.setSelection(i);
                            selectedFeelingIndex = i;
                            feelingSpinnersSet = true; // Need this flag so that OnItemSelected() does not change selectedFeelingIndex
                            break;
                        }
                    }
                }
            }
        }
    }

    // ======== HELPER METHODS =============
    private void showErrorDialog() {
        // Both list subscribers call this, so two dialogs can appear when both lists arrive empty;
        // the OK button only closes it.
        AlertDialog alert = new AlertDialog.Builder(getActivity())
                .setTitle("Error")
                .setMessage("There was an error retrieving act creation data.")
                .setNegativeButton("OK", (dialog, which) -> {
                }).create();
        alert.show();
    }

    /**
     * Called before every submit, so errors from the previous attempt disappear before the new
     * response arrives.
     */
    private void hideValidationViews() {
        partnerErrors.setVisibility(View.GONE);
        actTypeErrors.setVisibility(View.GONE);
        dateErrors.setVisibility(View.GONE);
        locationErrors.setVisibility(View.GONE);
        descriptionErrors.setVisibility(View.GONE);
        reflectionErrors.setVisibility(View.GONE);
        howFeelErrors.setVisibility(View.GONE);
        generalErrors.setVisibility(View.GONE);
        engagementHoursErrors.setVisibility(View.GONE);
    }

    private void displayValidationErrors(CreateActErrorsWrap error) {
        // Each field's error array is joined by AppController.arrayToString and shown only when
        // the result is non-empty; fields without errors stay hidden from hideValidationViews.
        if (!AppController.getInstance(null).arrayToString(error.errors.communityPartnerError).equalsIgnoreCase("")) {
            partnerErrors.setVisibility(View.VISIBLE);
            partnerErrors.setText(AppController.getInstance(null).arrayToString(error.errors.communityPartnerError));
        }
        if (!AppController.getInstance(null).arrayToString(error.errors.descriptionError).equalsIgnoreCase("")) {
            descriptionErrors.setVisibility(View.VISIBLE);
            descriptionErrors.setText(AppController.getInstance(null).arrayToString(error.errors.descriptionError));
        }
        if (!AppController.getInstance(null).arrayToString(error.errors.reflectionError).equalsIgnoreCase("")) {
            reflectionErrors.setVisibility(View.VISIBLE);
            reflectionErrors.setText(AppController.getInstance(null).arrayToString(error.errors.reflectionError));
        }
        // Errors for the participation date go to the date label.
        if (!AppController.getInstance(null).arrayToString(error.errors.participatedAtError).equalsIgnoreCase("")) {
            dateErrors.setVisibility(View.VISIBLE);
            dateErrors.setText(AppController.getInstance(null).arrayToString(error.errors.participatedAtError));
        }
        if (!AppController.getInstance(null).arrayToString(error.errors.locationError).equalsIgnoreCase("")) {
            locationErrors.setVisibility(View.VISIBLE);
            locationErrors.setText(AppController.getInstance(null).arrayToString(error.errors.locationError));
        }
        if (!AppController.getInstance(null).arrayToString(error.errors.actTypeError).equalsIgnoreCase("")) {
            actTypeErrors.setVisibility(View.VISIBLE);
            actTypeErrors.setText(AppController.getInstance(null).arrayToString(error.errors.actTypeError));
        }
        if (!AppController.getInstance(null).arrayToString(error.errors.feelingError).equalsIgnoreCase("")) {
            howFeelErrors.setVisibility(View.VISIBLE);
            howFeelErrors.setText(AppController.getInstance(null).arrayToString(error.errors.feelingError));
        }
        if (!AppController.getInstance(null).arrayToString(error.errors.engagementHoursError).equalsIgnoreCase("")) {
            engagementHoursErrors.setVisibility(View.VISIBLE);
            engagementHoursErrors.setText(AppController.getInstance(null).arrayToString(error.errors.engagementHoursError));
        }
        // Image errors have no label of their own and go to the general label, which a 401 or
        // generic failure also uses.
        if (!AppController.getInstance(null).arrayToString(error.errors.imageError).equalsIgnoreCase("")) {
            generalErrors.setVisibility(View.VISIBLE);
            generalErrors.setText(AppController.getInstance(null).arrayToString(error.errors.imageError));
        }
    }

    /**
     * With at least one image in actModel the save goes straight ahead; with none, submit runs
     * only if the user picks Continue, and Cancel leaves the form unchanged.
     */
    private void saveBtnPressed() {
        // Display a dialog to check if user wants to continue even witout a selected image
        if (parentActivity.actModel.images.size() > 0) {
            submit();
        } else {
            AlertDialog alert = new AlertDialog.Builder(getActivity())
                    .setTitle("No Image was Selected")
                    .setMessage("Do you want to continue with a default image instead?")
                    .setPositiveButton("Continue", (dialog, which) -> {
                        submit();
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        //Do Nothing
                    })
                    .create();
            alert.show();
        }
    }

    private void submit() {
        // The progress bar shown here is hidden again in both the success and error callbacks of
        // the chosen request.
        createProgressBar.setVisibility(View.VISIBLE);
        hideValidationViews();
        // Any positive id counts as an existing act; 0 or negative creates a new one.
        if (parentActivity.actModel.id > 0) {
            // An ID Means it was from the MY ACT - so we will perform an edit
            updateAct();
        } else {
            // No ID means it was not from the MY ACT  - so we will perfrom a create
            createAct();
        }
    }

    // ====== HTTP Calls ==========

    private void createAct() {
        CreateActHttpService httpService = new CreateActHttpService();
        // Sends the JSON form of actModel; on success the activity is finished, which closes this
        // form.
        saveDisposable = httpService.create(parentActivity.actModel.toJsonCreateActModel()).subscribe(() -> {
            Log.e("HTTP", "Create Act Finished Good");
            createProgressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity().getApplicationContext(), "Your new Act was added.", Toast.LENGTH_LONG).show();
            parentActivity.finish();
        }, error -> {
            createProgressBar.setVisibility(View.GONE);
            Log.e("HTTP", "ERROR: " + error.getMessage());
            // Non-HTTP failures, such as network errors, show the generic message.
            if (error instanceof HttpException) {
                HttpException ex = (HttpException) error;
                int statusCode = ex.code();
                ResponseBody responseBody = ex.response().errorBody();
                // The error body is read into a string once here and reused by both status checks
                // below.
                String body = responseBody != null ? responseBody.string() : null;
                // Example: a 401 sets the auth message; the next check fails because the status is
                // not 400, and the else-if skips 401, so the auth message stays.
                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    generalErrors.setVisibility(View.VISIBLE);
                    generalErrors.setText(getResources().getString(R.string.auth_message));
                }
                // Only a 400 with a body is parsed as validation errors; a 400 with no body falls
                // to the generic message.
                if (body != null && statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    // Handle Validation errors
                    final Moshi moshi = new Moshi.Builder().build();
                    final JsonAdapter<CreateActErrorsWrap> jsonAdapter = moshi.adapter(CreateActErrorsWrap.class);
                    CreateActErrorsWrap errors = jsonAdapter.fromJson(body);
                    displayValidationErrors(errors);
                } else if (statusCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                    generalErrors.setVisibility(View.VISIBLE);
                    generalErrors.setText(getResources().getString(R.string.error_message));
                }
            } else {
                generalErrors.setVisibility(View.VISIBLE);
                generalErrors.setText(getResources().getString(R.string.error_message));
            }
        });
    }

    private void updateAct() {
        CreateActHttpService httpService = new CreateActHttpService();
        // Same flow as createAct, calling update instead of create; the status handling is
        // identical.
        saveDisposable = httpService.update(parentActivity.actModel.toJsonCreateActModel()).subscribe(() -> {
            Log.e("HTTP", "Update Act Finished Good");
            createProgressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity().getApplicationContext(), "Your Act was updated.", Toast.LENGTH_LONG).show();
            parentActivity.finish();
        }, error -> {
            createProgressBar.setVisibility(View.GONE);
            Log.e("HTTP", "ERROR: " + error.getMessage());
            // 401 shows the auth message, a 400 with a body shows per-field errors, and every
            // other failure, HTTP or not, shows the generic message.
            if (error instanceof HttpException) {
                HttpException ex = (HttpException) error;
                int statusCode = ex.code();
                ResponseBody responseBody = ex.response().errorBody();
                String body = responseBody != null ? responseBody.string() : null;
                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    generalErrors.setVisibility(View.VISIBLE);
                    generalErrors.setText(getResources().getString(R.string.auth_message));
                }
                if (body != null && statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    // Handle Validation errors
                    final Moshi moshi = new Moshi.Builder().build();
                    final JsonAdapter<CreateActErrorsWrap> jsonAdapter = moshi.adapter(CreateActErrorsWrap.class);
                    CreateActErrorsWrap errors = jsonAdapter.fromJson(body);
                    displayValidationErrors(errors);
                } else if (statusCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                    generalErrors.setVisibility(View.VISIBLE);
                    generalErrors.setText(getResources().getString(R.string.error_message));
                }
            } else {
                generalErrors.setVisibility(View.VISIBLE);
                generalErrors.setText(getResources().getString(R.string.error_message));
            }
        });
    }

    public interface OnFragmentInteractionListener {

    }

    /**
     * Tapping a focusable spinner first gives it focus; this listener clears the preset flag, so
     * the user's next pick updates the model, and opens the dropdown so one tap both focuses and
     * opens it.
     */
    private View.OnFocusChangeListener spinnerFocusListener = (view, hasFocus) -> {
        if (hasFocus) {
            //Handle Focusing on a spinner - this should reset the spinner
            if (view.getId() == R.id.type_of_act_spinner) {
                actTypeSpinnersSet = false;
                view.performClick();
            }
            if (view.getId() == R.id.how_feel_spinner) {
                feelingSpinnersSet = false;
                view.performClick();
            }
        }
    };

    /**
     * Copies the whole text into actModel on every change; the other two callbacks are empty.
     */
    private TextWatcher communityPartnerTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            parentActivity.actModel.communityPartner = s.toString();
        }
    };


    /**
     * Engagement hours are stored as the raw text, with no number parsing here.
     */
    private TextWatcher engagementHoursTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            parentActivity.actModel.engagementHours = s.toString();
        }
    };

    /**
     * Same pattern: the description text is mirrored into actModel on each change.
     */
    private TextWatcher descriptionTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            parentActivity.actModel.actDescription = s.toString();
        }
    };

    /**
     * Same pattern for the reflection field; all four watchers are removed in onPause and added
     * again in onResume.
     */
    private TextWatcher reflectionTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            parentActivity.actModel.reflection = s.toString();
        }
    };
}
