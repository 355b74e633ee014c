/*
 * Shows a form that sends one email address to LoginHttpService.forgotPassword and reports the
 * outcome in the same view. A press on the submit button reads the email field, hides earlier
 * error text, shows the progress bar and subscribes to the request. Completion shows a toast and
 * calls the parent's dismiss. Failure fills the shared error view, and for a 400 reply with a
 * parseable body it also fills the email error view. The subscription is kept in requestDisposable
 * so onDestroy can cancel it, and every helper finds its views through rootView, which
 * onCreateView must have inflated first.
 */
package com.lorviza.msu50acts.fragments.userMamagementSection.forgotPassword;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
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
import com.lorviza.msu50acts.models.errorModels.registration.RegistrationErrors;
import com.lorviza.msu50acts.models.errorModels.registration.RegistrationErrorsWrap;
import com.lorviza.msu50acts.models.loginModel.ForgotPasswordModel;
import com.lorviza.msu50acts.service.LoginHttpService;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.net.HttpURLConnection;

import retrofit2.HttpException;

public class ForgotPasswordFragment extends Fragment {
    private View rootView;
    /**
     * One service instance per fragment serves every submit.
     */
    private LoginHttpService loginHttpService = new LoginHttpService();
    private UserManagementFragment parentFragment;
    /**
     * Holds the subscription of the latest submit; each submit replaces it.
     */
    private Disposable requestDisposable;

    /**
     * The parent is held in a plain field, not in the arguments bundle, so a fragment recreated by
     * the system has a null parentFragment; UserManagementFragment replaces such a fragment with a
     * new one when it creates its view, so the null field is never used.
     */
    public static ForgotPasswordFragment newInstance(UserManagementFragment parent) {
        ForgotPasswordFragment frag = new ForgotPasswordFragment();
        frag.parentFragment = parent;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView is the only view reference kept; the helpers below search it for each view they
        // touch.
        rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        Button btn = rootView.findViewById(R.id.submit_button);
        btn.setOnClickListener(v -> submit());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // A request still running when the fragment goes must not call back into it.
        if(requestDisposable != null) {
            requestDisposable.dispose();
        }
    }

    private void submit(){
        // The email text is read at the moment of the press, so edits made after submitting do not
        // change the request sent.
        EditText emailET = rootView.findViewById(R.id.email);
        ForgotPasswordModel model = new ForgotPasswordModel();
        model.email = emailET.getText().toString();
        // Old messages are hidden before the indicator shows, so a failing retry shows only the
        // new error.
        hideValidation();
        showIndicator(true);
        // Success reads no reply body; it only stops the indicator, shows a toast and calls the
        // parent's dismiss.
        final Action onComplete = () -> {
            showIndicator(false);
            Toast.makeText(getActivity(), "Request submitted.", Toast.LENGTH_LONG).show();
            parentFragment.dismiss();
        };
        // Any error that is not an HttpException, such as a network failure, shows the generic
        // message.
        final Consumer<Throwable> onError = error -> {
            showIndicator(false);
            if(error instanceof HttpException){
                HttpException err = (HttpException)error;
                // A 400 reply is parsed for field messages; a 401 (HTTP_UNAUTHORIZED) gets the
                // auth message, and any other status gets the generic one.
                if(err.code() == HttpURLConnection.HTTP_BAD_REQUEST){
                    String errorJson = null;
                    // errorBody() may be null; string() reads and consumes the body, so it is read
                    // once into errorJson.
                    if(err.response().errorBody() != null) {
                        errorJson = err.response().errorBody().string();
                    }
                    if(errorJson != null) {
                        // A new Moshi and adapter are built on each failure, and
                        // RegistrationErrorsWrap serves as the shape of this reply.
                        Moshi moshi = new Moshi.Builder().build();
                        JsonAdapter<RegistrationErrorsWrap> jsonAdapter = moshi.adapter(RegistrationErrorsWrap.class);
                        // A body that is empty, not JSON or has no errors object shows the generic
                        // message.
                        try {
                            RegistrationErrorsWrap data = jsonAdapter.fromJson(errorJson);
                            // showValidation puts the general validation text in the error view
                            // and the first email message under the field.
                            showValidation(data.errors);
                        } catch (Exception badBody) {
                            TextView errorTV = rootView.findViewById(R.id.error);
                            errorTV.setText(R.string.error_message);
                            errorTV.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else if(err.code() == HttpURLConnection.HTTP_UNAUTHORIZED){
                    TextView errorTV = rootView.findViewById(R.id.error);
                    errorTV.setText(R.string.auth_message);
                    errorTV.setVisibility(View.VISIBLE);
                }
                else{
                    TextView errorTV = rootView.findViewById(R.id.error);
                    errorTV.setText(R.string.error_message);
                    errorTV.setVisibility(View.VISIBLE);
                }
            }
            else{
                TextView errorTV = rootView.findViewById(R.id.error);
                errorTV.setText(R.string.error_message);
                errorTV.setVisibility(View.VISIBLE);
            }
        };
        // subscribe with an Action and a Consumer means the request reports only completion or an
        // error, with no value.
        requestDisposable = loginHttpService.forgotPassword(model).subscribe(onComplete, onError);
    }

    private void showIndicator(boolean show){
        ProgressBar indicator = rootView.findViewById(R.id.progress_bar);
        // GONE takes the bar out of the layout while no request is running.
        indicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void hideValidation(){
        // Both error views use GONE, so they take no space until a failure shows them.
        TextView error = rootView.findViewById(R.id.error);
        error.setVisibility(View.GONE);
        error = rootView.findViewById(R.id.email_error);
        error.setVisibility(View.GONE);
    }

    private void showValidation(RegistrationErrors errors){
        TextView error = rootView.findViewById(R.id.error);
        error.setText(R.string.validation_message);
        error.setVisibility(View.VISIBLE);

        // Only the first email message is shown. Example: emailErrors of ["taken", "invalid"]
        // shows "taken"; a null or empty array leaves the email error hidden as hideValidation
        // left it.
        if(errors.emailErrors != null && errors.emailErrors.length > 0){
            error = rootView.findViewById(R.id.email_error);
            error.setText(errors.emailErrors[0]);
            error.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
