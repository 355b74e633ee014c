/*
 * Entry screen of the user management flow. Its buttons route to the parent
 * UserManagementFragment's login, registration and password-reset screens, open an external page,
 * or start a Facebook login. The Facebook path runs the SDK's LoginButton, whose result arrives
 * through onActivityResult into a CallbackManager; it then exchanges the access token with the
 * server through LoginHttpService and dismisses the parent on success. A submitting flag blocks
 * all buttons from the moment the Facebook login starts until the SDK or the server reports an
 * outcome. Each resume also refreshes user types from the server.
 */
package com.lorviza.msu50acts.fragments.userMamagementSection.LoginRegistrationSelectionFragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.fragments.userMamagementSection.userManagementFragment.UserManagementFragment;
import com.lorviza.msu50acts.service.LoginHttpService;
import com.lorviza.msu50acts.service.UserTypesHttpService;
import com.lorviza.msu50acts.utility.AppController;

import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class LoginRegistrationSelectionFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    private UserTypesHttpService userTypesHttpService;
    private LoginHttpService loginHttpService;
    private UserManagementFragment parentFragment;

    private CallbackManager callbackManager;
    private LoginButton facebookButton;
    private Disposable facebookLoginDisposable;
    /**
     * Set only when the Facebook button is tapped, and cleared on every outcome: server success or
     * failure, missing permissions, cancel, or SDK error.
     */
    private boolean submitting = false;

    public LoginRegistrationSelectionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LoginRegistrationSelectionFragment.
     */
    public static LoginRegistrationSelectionFragment newInstance(UserManagementFragment parent) {
        LoginRegistrationSelectionFragment fragment = new LoginRegistrationSelectionFragment();
        // The parent is held as a field, not in the arguments bundle, and every screen change and
        // the final dismiss go through it.
        fragment.parentFragment = parent;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userTypesHttpService = new UserTypesHttpService();
        loginHttpService = new LoginHttpService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_login_registration_selection, container, false);
        // A new callback manager is made on each view creation; onActivityResult forwards to
        // whichever was created last.
        callbackManager = CallbackManager.Factory.create();
        facebookButton = rootView.findViewById(R.id.facebook_button);
        List<String> permissionsList = Arrays.asList("email", "public_profile");
        facebookButton.setReadPermissions(permissionsList);
        // Makes the SDK start its login from this fragment, so the result comes back to this
        // fragment's onActivityResult.
        facebookButton.setFragment(this);
        facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Set<String> grantedPermissions = loginResult.getRecentlyGrantedPermissions();
                // Both permissions must be among those granted in this login. If the user declined
                // either, the flag is cleared and nothing else happens, with no message shown.
                if(grantedPermissions.contains("email") && grantedPermissions.contains("public_profile")){
                    // The SDK access token string is sent to the server, and the handle is kept so
                    // onDestroy can dispose it.
                    facebookLoginDisposable = loginHttpService.facebookLogin(loginResult.getAccessToken().getToken()).subscribe(() -> {
                        Log.e("HTTP", "Facebook Login Received");
                        // The menu reset and the dismissal happen only after the server call
                        // completes without error.
                        AppController.getInstance(null).getMainActivity().resetMenuOnLogin();
                        Toast.makeText(getActivity().getApplicationContext(), "You have successfully logged in.", Toast.LENGTH_LONG).show();
                        parentFragment.dismiss();
                        submitting = false;
                    }, (error) -> {
                        Log.e("HTTP", "ERROR: " + error.getMessage());
                        Toast.makeText(getActivity().getApplicationContext(), "An error occurred.", Toast.LENGTH_LONG).show();
                        submitting = false;
                    });
                } else {
                    submitting = false;
                }
            }
            @Override
            public void onCancel() {
                Log.e("FACEBOOK", "Facebook  login canceled");
                submitting = false;
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("FACEBOOK", "Facebook login error", error);
                submitting = false;
            }
        });

        Button facebookLoginBtn = rootView.findViewById(R.id.facebook_login_btn);
        facebookLoginBtn.setOnClickListener(this);

        Button linkoutButton = rootView.findViewById(R.id.linkoutButton);
        linkoutButton.setOnClickListener(this);


        Button loginBtn = rootView.findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);

        Button registrationBtn = rootView.findViewById(R.id.registration_btn);
        registrationBtn.setOnClickListener(this);

        Button forgotPasswordBtn = rootView.findViewById(R.id.forgot_password_btn);
        forgotPasswordBtn.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The user-types refresh runs on every resume, and only its log lines show the outcome.
        if(userTypesHttpService != null) {
            userTypesHttpService.getAll().subscribe(() -> {
                Log.e("HTTP", "New User Types Received");
            }, (error) -> {
                Log.e("HTTP", "ERROR: " + error.getMessage());
            });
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
        // A server login still running when the fragment goes must not call back into it.
        if(facebookLoginDisposable != null) {
            facebookLoginDisposable.dispose();
        }
    }

    @Override
    public void onClick(View view) {
        // While a Facebook login is in progress, every button tap, navigation included, is
        // ignored.
        if(!submitting){
            if(view.getId() == R.id.login_btn){
                parentFragment.transitionToLogin();
            }else if(view.getId() == R.id.registration_btn){
                parentFragment.transitionToRegistration();
            }else if(view.getId() == R.id.forgot_password_btn){
                parentFragment.transitionToForgotPassword();
            }else if(view.getId() == R.id.facebook_login_btn){
                submitting = true;
                // The layout's own button only forwards the tap to the SDK LoginButton, which runs
                // the actual login.
                facebookButton.performClick();
            }else if(view.getId() == R.id.linkoutButton){
                // Opens a fixed web page in whatever app handles viewing links.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://communityengagedlearning.msu.edu/students/spartan-volunteer-service-award")));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding to the callback manager is what delivers the Facebook result to the callback
        // registered in onCreateView; without it the submitting flag would stay set.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
