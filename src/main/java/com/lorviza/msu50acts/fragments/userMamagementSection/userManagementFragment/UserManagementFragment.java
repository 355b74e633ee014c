/*
 * Shows the sign-in flow as a full-screen dialog that holds one child screen at a time in a single
 * container. It starts with a selection screen, and the public transitionTo methods swap in the
 * login, registration or forgot-password screen. Each child is built with this dialog passed to
 * its newInstance. No swap is added to a back stack, so the cancel button, which dismisses the
 * whole dialog, is the explicit exit.
 */
package com.lorviza.msu50acts.fragments.userMamagementSection.userManagementFragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.fragments.userMamagementSection.LoginRegistrationSelectionFragment.LoginRegistrationSelectionFragment;
import com.lorviza.msu50acts.fragments.userMamagementSection.forgotPassword.ForgotPasswordFragment;
import com.lorviza.msu50acts.fragments.userMamagementSection.loginFragment.LoginFragment;
import com.lorviza.msu50acts.fragments.userMamagementSection.registrationFragment.RegistrationFragment;

public class UserManagementFragment extends DialogFragment implements View.OnClickListener
{
    public static UserManagementFragment newInstance()
    {
        return new UserManagementFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate. STYLE_NO_FRAME with the full-screen no-title theme drops the default dialog
        // frame so the content fills the screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_user_management, container, false);

        // The selection screen is committed on every view creation, so a recreated view starts
        // again at the selection step instead of whichever screen was last shown.
        LoginRegistrationSelectionFragment fragment = LoginRegistrationSelectionFragment.newInstance(this);
        // The child fragment manager ties the hosted screens to this dialog's lifecycle, so they
        // go away when the dialog is dismissed.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.user_management_content_view, fragment)
                .commit();

        Button button = root.findViewById(R.id.cancel_btn);
        button.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch(id)
        {
            // Only the cancel button is registered with this listener; any other id falls through
            // with no action.
            case R.id.cancel_btn:
                dismiss();
                break;
        }
    }

    /**
     * Like the other transitions, this replaces the current screen without a back-stack entry, so
     * Back does not return to the previous screen.
     */
    public void transitionToLogin()
    {
        LoginFragment fragment = LoginFragment.newInstance(this);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.user_management_content_view, fragment)
                .commit();
    }

    public void transitionToRegistration()
    {
        RegistrationFragment fragment = RegistrationFragment.newInstance(this);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.user_management_content_view, fragment)
                .commit();
    }

    public void transitionToForgotPassword()
    {
        ForgotPasswordFragment fragment = ForgotPasswordFragment.newInstance(this);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.user_management_content_view, fragment)
                .commit();
    }
}
