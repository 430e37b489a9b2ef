/*
 * Replacement for the unserved library com.bigkoo.pickerview: a one-column options picker.
 * show() opens a dialog that lists the options given to setPicker (each shown as its
 * String.valueOf text); tapping one closes the dialog and reports its index to the
 * OnOptionsSelectListener. Written from the app's call sites.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final Context context;
    private final String titleText;
    private final OnOptionsSelectListener listener;
    private List<T> options = new ArrayList<T>();

    public OptionsPickerView(Context context, String titleText, OnOptionsSelectListener listener) {
        this.context = context;
        this.titleText = titleText;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself, so show() lists it as it is then. Null means no options.
     */
    public void setPicker(List<T> options) {
        this.options = options != null ? options : new ArrayList<T>();
    }

    public void show() {
        CharSequence[] labels = new CharSequence[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(options.get(i));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleText != null) {
            builder.setTitle(titleText);
        }
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onOptionsSelect(which, 0, 0, ((AlertDialog) dialog).getListView());
                }
            }
        });
        builder.show();
    }
}
