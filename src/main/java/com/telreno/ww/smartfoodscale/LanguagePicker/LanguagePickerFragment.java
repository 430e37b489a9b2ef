/*
 * Lets the user pick the app language from a list. It first highlights the language whose name is
 * saved under PREF_LANG. Tapping a row only moves selectedIndex and the adapter's highlight. Done
 * saves both the name and its code, applies the locale through LocalizationHelper, refreshes
 * mainActivity.mAdapter and then goes back. Back leaves without saving anything.
 */
package com.telreno.ww.smartfoodscale.LanguagePicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.R;

public class LanguagePickerFragment extends Fragment {

    View rootView;
    MainActivity mainActivity;

    ListView listView;
    LanguagePickerAdapter adapter;

    Button backButton, doneButton;

    /**
     * Paired index by index with arrLanguages_Code and with the adapter's rows. For example, index
     * 7 gives "Chinese (Simplified)" and the code "zh_CN".
     */
    private String[] arrLanguages = new String[]{"English", "German", "French", "Dutch", "Spain", "Swedish", "Japan",
            "Chinese (Simplified)", "Chinese (Traditional)", "Czech"};

    private String[] arrLanguages_Code = new String[]{"en", "de", "fr", "nl", "es", "sv", "ja", "zh_CN", "zh_TW", "cs"};

    int selectedIndex = 0;

    /**
     * Unlike the sort screen's actionBack, this does no null check and assumes the fragment is
     * still attached.
     */
    public void actionBack(){
        IDUtilityManager.hideKeyboard(mainActivity);

        getActivity().onBackPressed();
    }

    /**
     * Linear search that returns the first exact match. It returns 0 when nothing matches,
     * including when value is null, since equals(null) is false. A missing or unknown saved name
     * therefore selects English.
     */
    public int getArrayIndex(String[] arr,String value) {
        int index = 0;

        for(int i=0;i<arr.length;i++){

            if(arr[i].equals(value)){
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_language_picker, container, false);

        mainActivity = (MainActivity) getActivity();

        SharedPreferences prefs = mainActivity.getSharedPreferences(Constant.SMARTCHEF_PREF,
                Context.MODE_PRIVATE);

        // Returns null when no language has been saved yet, which getArrayIndex turns into index
        // 0.
        String selectedLanguage = prefs.getString(Constant.PREF_LANG, null);

        selectedIndex = getArrayIndex(arrLanguages, selectedLanguage);

        listView = (ListView) rootView.findViewById(R.id.list_language);

        // Pass the current selection to the adapter
        adapter = new LanguagePickerAdapter(mainActivity, selectedIndex);

        // Binds the Adapter to the ListView
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Kept only in memory. Nothing is written until Done, so Back discards the choice.
                selectedIndex = position;

                adapter.didSelectItem(position);
            }

        });

        backButton = (Button) rootView.findViewById(R.id.btn_back_lang);
        doneButton = (Button) rootView.findViewById(R.id.btn_done_lang);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBack();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // selectedIndex is always a list position or a getArrayIndex result, so it stays
                // within the ten entries of both arrays.
                String selectedLanguage = arrLanguages[selectedIndex];
                String selectedLanguage_Code = arrLanguages_Code[selectedIndex];

                SharedPreferences prefs = mainActivity.getSharedPreferences(Constant.SMARTCHEF_PREF,
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(Constant.PREF_LANG, selectedLanguage);
                editor.putString(Constant.PREF_LANG_CODE, selectedLanguage_Code);

                // commit writes synchronously, so the new language is stored before the locale
                // changes and the screen closes.
                editor.commit();

                LocalizationHelper.setLocale(mainActivity, selectedLanguage_Code);

                // Notifies mainActivity.mAdapter after the locale change so its views are rebuilt.
                mainActivity.mAdapter.notifyDataSetChanged();

                Bundle bundle = getArguments();

                if(bundle != null){
                    Boolean isRegionalSettings = bundle.getBoolean("isRegionalSettings", false);
                }

                actionBack();
            }
        });

        return rootView;
    }
}
