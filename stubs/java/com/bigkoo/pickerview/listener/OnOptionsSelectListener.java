/*
 * Replacement for the unserved library com.bigkoo.pickerview: told what the user picked in an
 * OptionsPickerView. options1 is the index in the list given to setPicker; this picker has one
 * column, so options2 and options3 are always 0. v is the view the pick was made in. Written
 * from the app's call sites.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
