/*
 * Shows the registration form, loads the user types for its spinner and submits the form through
 * RegisterHttpService. Each onResume subscribes to RegistrationViewModel.results and pushes a
 * query into it, and the spinner stays disabled behind a progress bar until the list arrives.
 * onPause disposes that subscription, so every resume loads the list again, and
 * selectedUserTypeIndex keeps the chosen position across these reloads. A press on the register
 * button copies the fields into a RegistrationModel, maps the selected type name to its code and
 * subscribes. Completion resets the menu and calls the parent's dismiss, and failure shows the
 * server's messages under each field.
 */
package com.lorviza.msu50acts.fragments.userMamagementSection.registrationFragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.fragments.userMamagementSection.userManagementFragment.UserManagementFragment;
import com.lorviza.msu50acts.models.errorModels.registration.RegistrationErrorsWrap;
import com.lorviza.msu50acts.models.registrationModel.RegistrationModel;
import com.lorviza.msu50acts.models.userType.UserType;
import com.lorviza.msu50acts.service.RegisterHttpService;
import com.lorviza.msu50acts.service.UserTypesHttpService;
import com.lorviza.msu50acts.utility.AppController;
import com.lorviza.msu50acts.utility.EmptyFirstAdapter;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;

public class RegistrationFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private View rootView;
    private EditText nameET, bioET, emailET, netidET, passwordET, passwordConET;
    private TextView bioErrorsTV,emailErrorsTV,netidErrorsTV,nameErrorsTV,passwordErrorsTV,passwordConErrorsTV,userTypeErrorsTV;
    private ProgressBar progressBar, userTypeProgressBar;
    private Button registerBtn;
    private Spinner userTypeSpinner;
    private UserManagementFragment parentFragment;
    private RegistrationViewModel viewModel;
    /**
     * Subscription to the user-type list, live from onResume to onPause.
     */
    private Disposable disposable;
    /**
     * Subscription of the latest register press, disposed only in onDestroy.
     */
    private Disposable registerDisposable;
    /**
     * Replaced by each loaded list; onClick searches it to turn the selected name into a code.
     */
    private List<UserType> userTypesList = new ArrayList<>();

    private UserTypesHttpService userTypesHttpService;
    /**
     * Index into userTypesList, which is the spinner position minus one, because EmptyFirstAdapter
     * places an empty item first; -1 stands for that empty item.
     */
    private int selectedUserTypeIndex = -1;
    /**
     * Cleared when the spinner gains focus; onItemSelected records a selection only while this is
     * false.
     */
    private boolean spinnersSet = false;

    public static RegistrationFragment newInstance(UserManagementFragment parent) {
        RegistrationFragment frag = new RegistrationFragment();
        frag.parentFragment = parent;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance in onCreate, so the same query subject serves every
        // onResume of that instance.
        viewModel = new RegistrationViewModel();
        userTypesHttpService = new UserTypesHttpService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register,container,false);
        nameErrorsTV = rootView.findViewById(R.id.name_errors);
        bioErrorsTV = rootView.findViewById(R.id.bio_errors);
        emailErrorsTV = rootView.findViewById(R.id.email_errors);
        netidErrorsTV = rootView.findViewById(R.id.netid_errors);
        passwordErrorsTV = rootView.findViewById(R.id.password_errors);
        passwordConErrorsTV = rootView.findViewById(R.id.password_confirmation_errors);
        userTypeErrorsTV = rootView.findViewById(R.id.user_type_errors);

        // The error views must be found before this call, because it sets each of them INVISIBLE.
        hideValidationMessages();


        nameET = rootView.findViewById(R.id.name_editText);
        bioET = rootView.findViewById(R.id.bio_editText);
        emailET = rootView.findViewById(R.id.email_editText);
        netidET = rootView.findViewById(R.id.netid_editText);
        passwordET = rootView.findViewById(R.id.password_editText);
        passwordConET = rootView.findViewById(R.id.confirm_password_editText);

        progressBar = rootView.findViewById(R.id.register_progressBar);
        registerBtn = rootView.findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(this);
        userTypeSpinner = rootView.findViewById(R.id.user_type_spinner);
        // When the spinner gains focus, spinnerFocusListener opens it.
        userTypeSpinner.setOnFocusChangeListener(spinnerFocusListener);
        userTypeProgressBar = rootView.findViewById(R.id.user_type_progress_bar);
        // The spinner stays disabled until the list from onResume arrives.
        userTypeSpinner.setEnabled(false);
        userTypeProgressBar.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        progressBar.setVisibility(View.GONE);
        // The subscription must exist before the query is pushed: a PublishSubject delivers only
        // to current subscribers, so an item sent earlier would be lost and the spinner would stay
        // disabled.
        disposable = viewModel.results
                .subscribe(data -> {
                    userTypesList = data;
                    // A new adapter is built for each list with an empty item first, so position 0
                    // means no type is chosen.
                    final EmptyFirstAdapter spinnerArrayAdapter = new EmptyFirstAdapter(getActivity());
                    userTypeSpinner.setAdapter(spinnerArrayAdapter);
                    userTypeSpinner.setOnItemSelectedListener(this);
                    for (int i = 0; i < data.size(); i++) {
                        spinnerArrayAdapter.add(data.get(i).name);
                    }
                    // The previous choice is restored only when it is still in range. Example: index
                    // 2 selects position 3, which needs at least 3 types; otherwise the selection
                    // falls back to the empty first item.
                    if (selectedUserTypeIndex < data.size()) {
                        userTypeSpinner.setSelection(selectedUserTypeIndex + 1);
                    } else {
                        selectedUserTypeIndex = -1;
                        userTypeSpinner.setSelection(0);
                    }

                    // An empty list still enables the spinner, which then holds only the empty
                    // item, and it opens an error dialog.
                    if (data.size() == 0) {
                        showErrorDialog();
                    }
                    userTypeSpinner.setEnabled(true);
                    userTypeProgressBar.setVisibility(View.INVISIBLE);
                });
        // The view model ignores the term, and each push triggers one load.
        viewModel.query.onNext("");
        userTypeSpinner.setEnabled(false);
        userTypeProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposing here stops list updates while the fragment is paused; the next onResume
        // subscribes again.
        if(disposable != null)
            disposable.dispose();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A registration still running when the fragment goes must not call back into it.
        if(registerDisposable != null)
            registerDisposable.dispose();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.register_btn) {
            // The progress bar shows and old messages hide before the model is built.
            progressBar.setVisibility(View.VISIBLE);
            hideValidationMessages();
            RegistrationModel regModel = new RegistrationModel();
            regModel.name = nameET.getText().toString();
            regModel.netId = netidET.getText().toString();
            regModel.bio = bioET.getText().toString();
            regModel.email = emailET.getText().toString();
            regModel.password = passwordET.getText().toString();
            regModel.passwordConfirmation = passwordConET.getText().toString();
            // getSelectedItem returns null when nothing is selected, for example before any list
            // has loaded, and the empty string then matches no type.
            Object selectedUserType = userTypeSpinner.getSelectedItem();
            String userType = selectedUserType != null ? selectedUserType.toString() : "";
            // Names are compared ignoring case, and if two types share a name, the later one's
            // code wins. The empty first item or an unknown name matches nothing and leaves
            // userTypeCode as RegistrationModel sets it.
            for (UserType type : userTypesList) {
                if (userType.equalsIgnoreCase(type.name)) {
                    regModel.userTypeCode = type.code;
                }
            }
            final Action onComplete = () -> {
                Log.e("HTTP", "Register Received");
                progressBar.setVisibility(View.GONE);
                // The menu is reset, the parent's dismiss is called, and then the toast shows,
                // taking its context from the main activity held by AppController.
                AppController.getInstance(null).getMainActivity().resetMenuOnLogin();
                parentFragment.dismiss();
                Toast.makeText(AppController.getInstance(null).getMainActivity(), "You have successfully registered.", Toast.LENGTH_LONG).show();
            };
            final Consumer<Throwable> onError = e -> {
                progressBar.setVisibility(View.GONE);
                Log.e("HTTP", "ERROR: " + e.getMessage());
                if(e instanceof HttpException) {
                    String errorJson = null;
                    // string() consumes the body, so it is read once into errorJson.
                    if (((HttpException) e).response().errorBody() != null){
                        errorJson = ((HttpException) e).response().errorBody().string();
                    }
                    if (errorJson != null) {
                        // A body that is empty, not JSON or has no errors object shows the generic
                        // message.
                        try {
                            Moshi moshi = new Moshi.Builder().build();
                            JsonAdapter<RegistrationErrorsWrap> jsonAdapter = moshi.adapter(RegistrationErrorsWrap.class);
                            RegistrationErrorsWrap data = jsonAdapter.fromJson(errorJson);

                            // Each field's messages are joined by arrayToString, and a field with
                            // an empty result keeps the INVISIBLE state that
                            // hideValidationMessages set. Example: errors with only emailErrors
                            // and passwordErrors set show those two views and no others.
                            if (!AppController.getInstance(null).arrayToString(data.errors.nameErrors).equalsIgnoreCase("")) {
                                nameErrorsTV.setVisibility(View.VISIBLE);
                                nameErrorsTV.setText(AppController.getInstance(null).arrayToString(data.errors.nameErrors));
                            }
                            if (!AppController.getInstance(null).arrayToString(data.errors.bioErrors).equalsIgnoreCase("")) {
                                bioErrorsTV.setVisibility(View.VISIBLE);
                                bioErrorsTV.setText(AppController.getInstance(null).arrayToString(data.errors.bioErrors));
                            }
                            if (!AppController.getInstance(null).arrayToString(data.errors.emailErrors).equalsIgnoreCase("")) {
                                emailErrorsTV.setVisibility(View.VISIBLE);
                                emailErrorsTV.setText(AppController.getInstance(null).arrayToString(data.errors.emailErrors));
                            }
                            if (!AppController.getInstance(null).arrayToString(data.errors.netIdErrors).equalsIgnoreCase("")) {
                                netidErrorsTV.setVisibility(View.VISIBLE);
                                netidErrorsTV.setText(AppController.getInstance(null).arrayToString(data.errors.netIdErrors));
                            }
                            if (!AppController.getInstance(null).arrayToString(data.errors.passwordErrors).equalsIgnoreCase("")) {
                                passwordErrorsTV.setVisibility(View.VISIBLE);
                                passwordErrorsTV.setText(AppController.getInstance(null).arrayToString(data.errors.passwordErrors));
                            }
                            if (!AppController.getInstance(null).arrayToString(data.errors.passwordConfirmationErrors).equalsIgnoreCase("")) {
                                passwordConErrorsTV.setVisibility(View.VISIBLE);
                                passwordConErrorsTV.setText(AppController.getInstance(null).arrayToString(data.errors.passwordConfirmationErrors));
                            }
                            if (!AppController.getInstance(null).arrayToString(data.errors.userTypeErrors).equalsIgnoreCase("")) {
                                userTypeErrorsTV.setVisibility(View.VISIBLE);
                                userTypeErrorsTV.setText(AppController.getInstance(null).arrayToString(data.errors.userTypeErrors));
                            }
                        } catch (Exception badBody) {
                            // The user-type error view also carries the generic message when the
                            // body cannot be parsed.
                            userTypeErrorsTV.setVisibility(View.VISIBLE);
                            userTypeErrorsTV.setText(getResources().getString(R.string.error_message));
                        }
                    }
                    else {
                        userTypeErrorsTV.setVisibility(View.VISIBLE);
                        userTypeErrorsTV.setText(getResources().getString(R.string.error_message));
                    }
                }
                else {
                    // A network failure, such as a timeout, shows the generic message too.
                    userTypeErrorsTV.setVisibility(View.VISIBLE);
                    userTypeErrorsTV.setText(getResources().getString(R.string.error_message));
                }
            };
            // A new RegisterHttpService is built for each press.
            RegisterHttpService service = new RegisterHttpService();
            registerDisposable = service.register(regModel).subscribe(onComplete,onError);
        }
    }

    private View.OnFocusChangeListener spinnerFocusListener = (v, hasFocus) -> {
        if (hasFocus) {
            spinnersSet = false;
            // performClick on a Spinner opens its list, so a single focus change opens the
            // choices.
            v.performClick();
        }
    };

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Spinner positions are one higher than list indexes because of the empty first item.
        // Example: position 0 gives -1, meaning no type, and position 3 gives index 2.
        int index = position - 1;
        if (adapterView != null) {
            // Focus is cleared so that the next focus change fires spinnerFocusListener again.
            adapterView.clearFocus();
            if (adapterView.getId() == R.id.user_type_spinner) {
                if (!spinnersSet) {
                    selectedUserTypeIndex = index;
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void showErrorDialog() {
        AlertDialog errorDialog = new AlertDialog.Builder(getActivity()).create();
        errorDialog.setTitle("Error");
        errorDialog.setMessage("There was an error retrieving registration data.");
        // The OK button's listener is empty, so pressing it only closes the dialog.
        errorDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", (dialog, which) -> {
        });
        errorDialog.show();
    }

    /**
     * INVISIBLE keeps the space of each error view, so the layout does not move when errors
     * appear.
     */
    private void hideValidationMessages(){
        nameErrorsTV.setVisibility(View.INVISIBLE);
        bioErrorsTV.setVisibility(View.INVISIBLE);
        emailErrorsTV.setVisibility(View.INVISIBLE);
        passwordErrorsTV.setVisibility(View.INVISIBLE);
        passwordConErrorsTV.setVisibility(View.INVISIBLE);
        netidErrorsTV.setVisibility(View.INVISIBLE);
        userTypeErrorsTV.setVisibility(View.INVISIBLE);
    }


}
