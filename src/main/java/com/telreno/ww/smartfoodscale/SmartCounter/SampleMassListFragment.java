/*
 * Lists the records in the "smartcounter" array of JSONFileManager's JSON document and lets the
 * user pick, edit or delete them. The adapter gets this fragment as its SmartCounterListener: a
 * row tap sets selectedRow, the edit action navigates to SampleMassFragment with the row index and
 * "isNew" false, and delete removes the record from massList and rewrites the file. Select stores
 * the chosen record's JSON text in shared preferences and goes back. The list is filled in
 * onCreateView and again by getMassData, which clears it first, so records are not doubled.
 */
package com.telreno.ww.smartfoodscale.SmartCounter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.IDUtils.JSONFileManager;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SampleMassListFragment extends Fragment implements SmartCounterListener {

    View rootView;
    MainActivity mainActivity;
    Button selectButton, backButton;
    RecyclerView recyclerView;
    ArrayList<JSONObject> massList;
    SampleMassRecyclerViewAdapter adapter;
    NavController navController;
    /**
     * Defaults to 0, so Select without a row tap picks the first record when the list is not
     * empty.
     */
    private int selectedRow;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.fragment_sample_mass_list, container, false);
        mainActivity = (MainActivity) getActivity();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleView_sml);
        massList = new ArrayList<>();

        String savedText = JSONFileManager.getData(mainActivity);

        try {
            JSONObject rootobj = new JSONObject(savedText);
            JSONArray jsonArray = rootobj.getJSONArray("smartcounter");

            // Store each record in the list
            for (int i = 0;i<jsonArray.length();i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                massList.add(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter = new SampleMassRecyclerViewAdapter(mainActivity, massList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(mainActivity));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        selectButton = rootView.findViewById(R.id.btnSelect_sml);
        backButton  = rootView.findViewById(R.id.btnBack_sml);

        // Reloads the same list from the file and notifies the adapter, replacing the records
        // added just above.
        getMassData();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // updateClicked navigates with this controller, so it must be set before any row callback
        // arrives.
        navController = Navigation.findNavController(view);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionBack();
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionSelect();
            }
        });

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    // The key's down and up both arrive here; only the up goes back, once.
                    if (event.getAction() == KeyEvent.ACTION_UP) mainActivity.onBackPressed();
                    return true;
                }
                return false;

            }
        });
    }

    public void actionBack() {
        IDUtilityManager.hideKeyboard(mainActivity);
        getActivity().onBackPressed();
    }

    public void actionSelect() {
        // A selection at or past the end, including any selection on an empty list, writes nothing
        // but still goes back.
        if (selectedRow < massList.size()) {
            JSONObject jsonObject = massList.get(selectedRow);

            SharedPreferences prefs;
            prefs = mainActivity.getSharedPreferences(Constant.SMARTCHEF_PREF, 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(Constant.SELECT_SAMPLE_MASS, jsonObject.toString());
            // commit writes synchronously, so the value is stored before the navigation back.
            editor.commit();
        }

        actionBack();
    }

    @Override
    public void updateClicked(int index) {
        // "index" and "isNew" are the keys SampleMassFragment reads to load the record for
        // editing.
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putBoolean("isNew", false);
        navController.navigate(R.id.action_sampleMassListFragment_to_sampleMassFragment, args);

    }

    @Override
    public void rowDidClicked(int index) {
        selectedRow = index;
        adapter.didSelectItem(index);
    }

    @Override
    public void deleteClicked(int index) {
        // Removing a row shifts later records down by one; a selection after it moves down with
        // its record.
        if (index < selectedRow) rowDidClicked(selectedRow - 1);
        // Deleting the selected row itself leaves selectedRow unchanged, so it then points at the
        // next record. Example: with three rows, row 2 selected and deleted, the list shrinks to
        // two and selectedRow 2 is past the end, so Select writes nothing.
        massList.remove(index);

        // The file's other top-level keys are kept.
        JSONArray jsonArray = new JSONArray(massList);
        try {
            // The file is read again so that its other keys survive. A parse failure skips both
            // the write and the adapter refresh, though the record has already left massList.
            JSONObject rootobj = new JSONObject(JSONFileManager.getData(mainActivity));
            rootobj.put("smartcounter", jsonArray);

            String writeStr = rootobj.toString();

            JSONFileManager.saveData(mainActivity, writeStr);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getMassData() {
        // A null file text or a missing array leaves the list empty after this clear; the JSON
        // error is only printed.
        massList.clear();

        String savedText = JSONFileManager.getData(mainActivity);
        if (savedText != null) {
            try {
                JSONObject rootobj = new JSONObject(savedText);
                JSONArray jsonArray = rootobj.getJSONArray("smartcounter");

                // Store each record in the list
                for (int index = 0;index<jsonArray.length();index++) {
                    JSONObject recordObj = (JSONObject) jsonArray.get(index);

                    // Add single obj to array
                    massList.add(recordObj);

                }
                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
