/*
 * Collects package dimensions for the USPS flow and returns them to the previous screen.
 * onCreateView binds the four dimension fields, the buttons and a connection label, while
 * onViewCreated supplies the navigation controller that actionDone uses. Done checks the fields
 * and, when all are filled, writes them as strings into the previous back-stack entry's saved
 * state before popping back; Cancel goes back without writing any result.
 */
package com.telreno.ww.smartfoodscale.PostalScale.USPS;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.R;

public class SizeFragment extends Fragment {
    View rootView;
    MainActivity mainActivity;
    TextView lengthView, widthView, heightView, girthView, statusView;
    Button cancelButton, doneButton;
    NavController navController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_size, container, false);
        mainActivity = (MainActivity) getActivity();

        lengthView = rootView.findViewById(R.id.tvLength_size);
        widthView = rootView.findViewById(R.id.tvWidth_size);
        heightView = rootView.findViewById(R.id.tvHeight_size);
        girthView = rootView.findViewById(R.id.tvGirth_size);
        cancelButton = rootView.findViewById(R.id.btnCancel_size);
        doneButton = rootView.findViewById(R.id.btnDone_size);
        statusView = rootView.findViewById(R.id.tvBLE_Status_size);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is written to the previous entry on this path, so the caller receives no
                // Size value.
                IDUtilityManager.hideKeyboard(mainActivity);
                mainActivity.onBackPressed();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDone();
            }
        });

        // Tapping empty space on the root view only dismisses the keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDUtilityManager.hideKeyboard(mainActivity);
            }
        });

        // The label shows the connection flag as it is when the view is created; nothing here
        // updates it if the state changes while the screen is open.
        if (mainActivity.isConnected) {
            statusView.setText(R.string.CONNECTED);
            statusView.setBackgroundResource(R.color.colorScaleConnect);
        } else {
            statusView.setText(R.string.DISCONNECTED);
            statusView.setBackgroundResource(R.color.colorScaleDisconnect);
        }
        return rootView;
    }

    private void actionDone() {
        IDUtilityManager.hideKeyboard(mainActivity);
        // Fields are checked in the order length, width, height, girth, and only the first empty
        // one is reported. Only emptiness is tested, so text such as "0" or a lone space passes;
        // nothing is parsed as a number, and the receiver gets raw strings.
        if (lengthView.getText().toString().isEmpty()) {
            IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_WARNING, "please enter length value");
        } else if (widthView.getText().toString().isEmpty()) {
            IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_WARNING, "please enter width value");
        } else if (heightView.getText().toString().isEmpty()) {
            IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_WARNING, "please enter height value");
        } else if (girthView.getText().toString().isEmpty()) {
            IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_WARNING, "please enter girth value");
        } else {
            // The receiving screen must read these exact key strings back; the order of the puts
            // does not matter.
            Bundle bundle = new Bundle();
            bundle.putString("Size_Length", lengthView.getText().toString());
            bundle.putString("Size_Height", heightView.getText().toString());
            bundle.putString("Size_Girth", girthView.getText().toString());
            bundle.putString("Size_Width", widthView.getText().toString());

            // Handed back to the USPS screen, which keeps its ZIP codes and chosen size.
            navController.getPreviousBackStackEntry().getSavedStateHandle().set("Size", bundle);
            // The result is stored before popping, while the previous entry is still reachable
            // through getPreviousBackStackEntry; after the pop, that entry becomes the current
            // one.
            navController.popBackStack();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navController = Navigation.findNavController(view);
    }
}
