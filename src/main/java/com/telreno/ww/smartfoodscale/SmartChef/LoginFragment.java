/*
 * Validates the typed email and password before asking Firebase Auth to sign in, and writes the
 * outcome to the preferences file FoodDiaryFragment reads its login from. Both the member path and
 * the guest button end in saveLogin, which sets the login type to "smartchef" and pops back to the
 * previous screen. A failed sign-in keeps this screen open with Firebase's message; the forgot
 * button only navigates to the password reset screen.
 */
package com.telreno.ww.smartfoodscale.SmartChef;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.R;

/**
 * The "smartchef" member login: email and password sign-in through Firebase Auth, or guest entry.
 * A signed-in member's id and email, or the guest flag, are stored in the preferences and the
 * screen closes.
 */
public class LoginFragment extends Fragment {
    MainActivity activity;
    View rootView;
    EditText tf_Email, tf_Password;
    SharedPreferences preferences;

    public LoginFragment() {
        // Required empty public constructor
    }

    private void actionBack() {
        // The keyboard is hidden first so it does not stay open over the previous screen.
        IDUtilityManager.hideKeyboard(activity);
        activity.onBackPressed();
    }

    /**
     * Stores who is logged in: a member (uid and email) or a guest (both empty).
     */
    private void saveLogin(String uid, String email, boolean isAnonymous) {
        // Overwrites any earlier login type, so a Fitbit user who logs in here switches
        // FoodDiaryFragment to the food server. commit writes synchronously, so the screen
        // returned to reads the new values.
        preferences.edit()
                .putString(Constant.PREF_LOGIN, "smartchef")
                .putString("SmartChef_User_ID", uid)
                .putString("SmartChef_User_Email", email)
                .putBoolean("SmartChef_isAnonymous", isAnonymous)
                .commit();
        actionBack();
    }

    private void doLogin() {
        // Only the email is trimmed; spaces in the password are kept and sent.
        String email = tf_Email.getText().toString().trim();
        String password = tf_Password.getText().toString();
        // One pattern check covers both empty and malformed input; the message is picked by
        // whether the field is empty.
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            IDUtilityManager.showOKAlert(activity, Constant.MSG_ATTENTION, email.isEmpty() ? "Please Enter Email" : "Please Enter Valid Email");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            IDUtilityManager.showOKAlert(activity, Constant.MSG_ATTENTION, "Please Enter Password");
            return;
        }
        // The dialog is hidden in onComplete for both success and failure.
        activity.showpDialog();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        activity.hidepDialog();
                        if (task.isSuccessful()) {
                            // On success the member's uid and email are stored as a non-guest
                            // login.
                            FirebaseUser user = task.getResult().getUser();
                            saveLogin(user.getUid(), user.getEmail(), false);
                        } else {
                            IDUtilityManager.showOKAlert(activity, Constant.MSG_ATTENTION, task.getException().getMessage());
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        activity = (MainActivity) getActivity();
        preferences = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);

        tf_Email = rootView.findViewById(R.id.tfEmail_login);
        tf_Password = rootView.findViewById(R.id.tfPassword_login);
        Button loginButton = rootView.findViewById(R.id.btnLogin_login);
        Button guestButton = rootView.findViewById(R.id.btnGuest_login);
        Button forgotButton = rootView.findViewById(R.id.btnForgot_login);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogin();
            }
        });
        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guest entry skips Firebase entirely and stores empty id and email with the
                // anonymous flag.
                saveLogin("", "", true);
            }
        });
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.navController.navigate(R.id.forgotPasswordFragment);
            }
        });
        return rootView;
    }
}
