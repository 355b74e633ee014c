/*
 * Shows the login form and sends the entered email and password through LoginHttpService.login. A
 * press on the login button clears the error views, shows the progress bar and subscribes. On
 * completion it resets the main activity's menu through AppController, shows a toast and calls the
 * parent's dismiss. On failure it shows a plain-text credentials reply as it came, a JSON body
 * field by field, and anything else as the generic message under the password field. View
 * references are cached in fields in onCreateView, and loginDisposable lets onDestroy cancel a
 * pending login.
 */
package com.lorviza.msu50acts.fragments.userMamagementSection.loginFragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.fragments.userMamagementSection.userManagementFragment.UserManagementFragment;
import com.lorviza.msu50acts.models.errorModels.login.LoginErrorsWrap;
import com.lorviza.msu50acts.models.loginModel.LoginModel;
import com.lorviza.msu50acts.service.LoginHttpService;
import com.lorviza.msu50acts.utility.AppController;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import retrofit2.HttpException;

public class LoginFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * These are cached in onCreateView so the click handler and its callbacks reach them without
     * lookups.
     */
    private EditText emailET, passwordET;
    private TextView emailErrors, passwordErrors;
    private UserManagementFragment parentFragment;
    private ProgressBar loginProgressBar;
    /**
     * Subscription of the latest login press; each press replaces it.
     */
    private Disposable loginDisposable;

    /**
     * The parent is kept in a field and not in the arguments, so it does not survive the system
     * recreating the fragment; UserManagementFragment then replaces the recreated fragment with a
     * new one when it creates its view.
     */
    public static LoginFragment newInstance(UserManagementFragment parent) {
        LoginFragment frag = new LoginFragment();
        frag.parentFragment = parent;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login,container,false);
        Button login = rootView.findViewById(R.id.login_btn);

        emailET = rootView.findViewById(R.id.email_editText);
        passwordET = rootView.findViewById(R.id.password_editText);
        emailErrors = rootView.findViewById(R.id.email_errors);
        passwordErrors = rootView.findViewById(R.id.password_errors);
        loginProgressBar = rootView.findViewById(R.id.login_progressBar);
        // Both error views start GONE and take no space until a failure fills them.
        emailErrors.setVisibility(View.GONE);
        passwordErrors.setVisibility(View.GONE);

        // The fragment itself is the listener, so onClick checks which view was pressed.
        login.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment hides the messages of an earlier attempt.
        emailErrors.setVisibility(View.GONE);
        passwordErrors.setVisibility(View.GONE);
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
        // A login still running when the fragment goes must not call back into it.
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_btn) {
            // The progress bar shows and old messages hide before the request is built, so only
            // the new outcome is visible.
            loginProgressBar.setVisibility(View.VISIBLE);
            emailErrors.setVisibility(View.GONE);
            passwordErrors.setVisibility(View.GONE);
            // The model takes the field text as typed; nothing is trimmed or checked here, so
            // empty fields are sent as empty strings.
            LoginModel loginModel = new LoginModel();
            loginModel.email = emailET.getText().toString();
            loginModel.password = passwordET.getText().toString();

            final Action onComplete = () -> {

                Log.e("HTTP", "Login Received");
                loginProgressBar.setVisibility(View.GONE);
                // The menu is reset through the main activity held by AppController, before the
                // toast and the dismiss call.
                AppController.getInstance(null).getMainActivity().resetMenuOnLogin();
                Toast.makeText(getActivity().getApplicationContext(), "You have successfully logged in.", Toast.LENGTH_LONG).show();
                parentFragment.dismiss();
            };

            // Non-HTTP errors, such as a network failure, show the generic message under the
            // password field.
            final Consumer<Throwable> onError = e -> {
                loginProgressBar.setVisibility(View.GONE);
                Log.e("HTTP", "ERROR: " + e.getMessage());
                if(e instanceof HttpException) {
                    String errorJson = null;
                    // Every HTTP status takes this path alike; string() consumes the body, so it
                    // is read once into errorJson.
                    if (((HttpException) e).response().errorBody() != null){
                        errorJson = ((HttpException) e).response().errorBody().string();
                    }
                    if (errorJson != null) {
                        // A plain-text body equal to this message, ignoring case, is shown as it
                        // came. Example: "Invalid Email or Password." goes straight under the
                        // password field, while a JSON body falls to the parser below.
                        if(errorJson.equalsIgnoreCase("invalid email or password.")){
                            passwordErrors.setVisibility(View.VISIBLE);
                            passwordErrors.setText(errorJson);
                        }
                        else{
                            // A body that is empty, not JSON or has no errors object shows the
                            // generic message.
                            try {
                                Moshi moshi = new Moshi.Builder().build();
                                JsonAdapter<LoginErrorsWrap> jsonAdapter = moshi.adapter(LoginErrorsWrap.class);
                                LoginErrorsWrap data = jsonAdapter.fromJson(errorJson);
                                // arrayToString turns each message array into one string, and an
                                // empty result leaves that field's view hidden. So a body with
                                // only password errors shows nothing under the email.
                                if (!AppController.getInstance(null).arrayToString(data.errors.emailErrors).equalsIgnoreCase("")) {
                                    emailErrors.setVisibility(View.VISIBLE);
                                    emailErrors.setText(AppController.getInstance(null).arrayToString(data.errors.emailErrors));
                                }
                                if (!AppController.getInstance(null).arrayToString(data.errors.passwordErrors).equalsIgnoreCase("")) {
                                    passwordErrors.setVisibility(View.VISIBLE);
                                    passwordErrors.setText(AppController.getInstance(null).arrayToString(data.errors.passwordErrors));
                                }
                            } catch (Exception badBody) {
                                passwordErrors.setVisibility(View.VISIBLE);
                                passwordErrors.setText(getResources().getString(R.string.error_message));
                            }
                        }
                    }
                    else {
                        passwordErrors.setVisibility(View.VISIBLE);
                        passwordErrors.setText(getResources().getString(R.string.error_message));
                    }
                }
                else {
                    passwordErrors.setVisibility(View.VISIBLE);
                    passwordErrors.setText(getResources().getString(R.string.error_message));
                }
            };
            LoginHttpService service = new LoginHttpService();
            // A new LoginHttpService is built for each press.
            loginDisposable = service.login(loginModel).subscribe(onComplete,onError);
        }
    }

}
