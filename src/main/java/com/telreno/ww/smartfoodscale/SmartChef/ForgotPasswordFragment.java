/*
 * Lets a user request a password reset email through Firebase Authentication. The submit handler
 * checks that the typed address is non-empty and matches Android's email pattern before doSubmit
 * sends the request. On success a dialog appears whose Ok button hides the keyboard and leaves the
 * screen; on failure the exception's message is shown. Header, hint and button text come from
 * LocalizationHelper. The root view takes focus so that the hardware back key also leaves the
 * screen.
 */
package com.telreno.ww.smartfoodscale.SmartChef;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.LanguagePicker.LocalizationHelper;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.R;

public class ForgotPasswordFragment extends Fragment {
    MainActivity activity;
    View rootView;
    Button submitButton;
    ImageButton backButton;
    private FirebaseAuth mAuth;
    private EditText tf_Email;

    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    private void actionBack() {
        // Hides the keyboard opened for the email field before the screen changes, so it does not
        // stay over the previous screen.
        IDUtilityManager.hideKeyboard(activity);
        activity.onBackPressed();
    }

    private void doSubmit() {
        String email = tf_Email.getText().toString();
        // The email is sent exactly as typed. Task listeners added without an executor run on the
        // main thread, so the dialogs below can be built directly in the callback.
        FirebaseAuth.getInstance().sendPasswordResetEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                            builder.setTitle(Constant.MSG_SUCCESS);
                            builder.setMessage("Reset link sent successfully");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    actionBack();
                                }
                            });
                            builder.show();
                        }
                        else {
                            // A failed Task carries its exception, and that exception's message is
                            // what the user sees.
                            IDUtilityManager.showOKAlert(activity, Constant.MSG_ATTENTION, task.getException().getMessage());
                        }
                    }
                });
    }

    private static boolean isValidEmail(CharSequence target) {
        // TextUtils.isEmpty is true for both null and zero length, so either case fails before the
        // pattern is tried.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        activity = (MainActivity) getActivity();

        tf_Email = rootView.findViewById(R.id.tfEmail_ForgotPas);
        submitButton = rootView.findViewById(R.id.btnSubmit_ForgotPas);
        backButton = rootView.findViewById(R.id.btnBack_ForgotPas);

        TextView title = (TextView) rootView.findViewById(R.id.tvHeader_Forgot);
        title.setText(LocalizationHelper.getLocalizedString(activity, R.string.Title_ForgotPassword));
        tf_Email.setHint(LocalizationHelper.getLocalizedString(activity, R.string.Title_Email));
        submitButton.setText(LocalizationHelper.getLocalizedString(activity, R.string.Button_SUBMIT));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionBack();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isValid is computed first but only checked once the field is known to be
                // non-empty. An empty field therefore gets the "Please Enter Email" message, not
                // the invalid-email one.
                Boolean isValid = isValidEmail(tf_Email.getText());
                if (tf_Email.getText().length() < 1) {
                    IDUtilityManager.showOKAlert(activity, Constant.MSG_ATTENTION, "Please Enter Email");
                    return;
                }
                else {
                    if (isValid)
                        doSubmit();
                    else
                        IDUtilityManager.showOKAlert(activity, Constant.MSG_ATTENTION, "Please Enter Valid Email");
                    return;
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // put focus to parent
        view.setFocusableInTouchMode(true);
        // The view must be focusable in touch mode to hold focus, and it needs focus to receive
        // key events through the listener below.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    // The key's down and up both arrive here; only the up goes back, once.
                    if (event.getAction() == KeyEvent.ACTION_UP) activity.onBackPressed();
                    return true;
                }
                // Every other key is left unconsumed, so normal handling still applies to it.
                return false;
            }
        });
    }
}
