/*
 * Settings screen for region, language, version, icon sort mode, voice gender, speech speed and a
 * voice test. All choices are read from and written to one SharedPreferences file through a single
 * editor, and each change is committed at once. onCreateView creates a TextToSpeech engine with
 * this fragment as its init listener, applies the saved speed and the default locale, and
 * onDestroyView shuts it down. The NavController used by the region and language buttons is
 * fetched in onViewCreated, after onCreateView has installed most listeners. So navigation works
 * only once the view exists. The region listener reads navController only when tapped.
 */
package com.telreno.ww.smartfoodscale.ThirdPartyLogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.LanguagePicker.LocalizationHelper;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class RegionalSettingsFragment extends Fragment implements TextToSpeech.OnInitListener {

    View rootView;

    Button backButton;
    Button regionButton;
    Button languageButton;
    Button versionButton;
    Button autoSortButton;
    Button manualSortButton;
    Button voiceGenderButton;
    Button voiceTestButton;
    SeekBar speedSeekBar;

    MainActivity activity;
    NavController navController;


    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    TextToSpeech textToSpeech;
    /**
     * Picker options in the order Female, Male. The picker's selected index is read back from this
     * list.
     */
    ArrayList<String> genders;
    /**
     * Rebuilt on each view creation by initVoiceGenderPicker and shown by voiceGenderButton.
     */
    private OptionsPickerView pvOptions;

    /**
     * Must run after activity, genders, textToSpeech, preferencesEditor and voiceGenderButton are
     * set, because the builder and its listener use them. onCreateView calls it in that order.
     */
    private void initVoiceGenderPicker() {
        //pick the voice gender
        pvOptions = new OptionsPickerBuilder(activity, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 indexes genders. options2 and options3 are ignored because only one
                // list is set.
                String selectedValue = genders.get(options1);
                preferencesEditor.putString(Constant.VOICE_GENDER, selectedValue);
                // The choice is saved before the voice is applied, so it persists even when
                // setVoice fails.
                preferencesEditor.commit();
                if (selectedValue.equals("Male")) {
                    // The Voice class and setVoice need API 21. On older devices only the saved
                    // preference and the button text change.
                    if (Build.VERSION.SDK_INT >= 21) {
                        Set<String> features=new HashSet<>();
                        features.add("male");
                        Voice male = new Voice("en-us-x-sfg#male_2-local",Locale.getDefault(),400,200,true,features);
                        int result = textToSpeech.setVoice(male);

                        // A failure is only logged. The button text below still changes to the
                        // chosen option.
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.e("TTS", "This Language is not supported");
                        }
                    }
                } else if (selectedValue.equals("Female")) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        Set<String> features=new HashSet<>();
                        features.add("female");
                        Voice female = new Voice("en-us-x-sfg#female_2-local",Locale.getDefault(),400,200,true,features);
                        int result = textToSpeech.setVoice(female);

                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.e("TTS", "This Language is not supported");
                        }
                    }
                }
                voiceGenderButton.setText(selectedValue);

            }
        }).setTitleText("Select Option")
        .build();
        pvOptions.setPicker(genders);
    }

    /**
     * Replaces the view's background with a rectangle that has rounded corners and a grey border.
     * The 80 corner radius and 5 stroke are raw pixels, so they look smaller on denser screens.
     */
    public static void setRoundedDrawable(View v) {
        GradientDrawable drawable = new GradientDrawable();
        //Type of shape: Rectangle
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(80);

        //Rectangle Border color and border width
        int strokeWidth = 5; //px not dp
        drawable.setStroke(strokeWidth, Color.parseColor("#b0b0b0"));

        v.setBackgroundDrawable(drawable);
    }

    /**
     * Requires the button's current background to already be a GradientDrawable, otherwise the
     * cast throws. It changes that drawable in place and gives the border and the text the same
     * colour, for example "#ff0000".
     */
    public static void setRoundedDrawable(Button button, String colorText) {
        GradientDrawable drawable = (GradientDrawable) button.getBackground();

        int strokeWidth = 5; //px not dp

        drawable.setStroke(strokeWidth, Color.parseColor(colorText));
        drawable.setCornerRadius(80);
        button.setTextColor(Color.parseColor(colorText));
    }

    /**
     * navController must already be set by onViewCreated. isSelectCountries and a fixed
     * isRegionalSettings flag travel in the arguments bundle.
     */
    public void gotoCountryPicker(Boolean isSelectCountries) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("SELECT_COUNTRY", isSelectCountries);
        bundle.putBoolean("isRegionalSettings", true);
        navController.navigate(R.id.action_regionalSettingsFragment_to_countryPickerFragment, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_regional_settings, container, false);

        backButton = rootView.findViewById(R.id.btnBack_regionalsettings);

        regionButton = rootView.findViewById(R.id.btnRegion_regionalsettings);
        languageButton = rootView.findViewById(R.id.btnLanguage_regionalsettings);
        versionButton = rootView.findViewById(R.id.btnVersion_regionalsettings);

        autoSortButton = rootView.findViewById(R.id.btn_seg_auto_AutoIconSort);
        manualSortButton = rootView.findViewById(R.id.btn_seg_manual_AutoIconSort);
        voiceGenderButton = rootView.findViewById(R.id.btnVoiceGender_regionalsettings);
        speedSeekBar = rootView.findViewById(R.id.seekbar_speed_regionalsettings);
        voiceTestButton = rootView.findViewById(R.id.btnVoiceTest_regionalsettings);

        TextView title = rootView.findViewById(R.id.tvTitle_AutoIconSort);



        // Assumes the host activity is MainActivity. Any other host makes this cast throw.
        activity = (MainActivity) getActivity();
        preferences = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        // One editor is shared by every listener on this screen. Each change is written with
        // commit, which is synchronous.
        preferencesEditor = preferences.edit();

        setRoundedDrawable(regionButton);
        setRoundedDrawable(languageButton);
        setRoundedDrawable(versionButton);
        TextView voiceSetting = rootView.findViewById(R.id.tvTitleVoice_regionalsettings);
        // Underlines the whole "Voice Settings" title, from index 0 to its length.
        SpannableString content = new SpannableString("Voice Settings");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        voiceSetting.setText(content);

        // Instantiate a TextToSpeech object
        textToSpeech = new TextToSpeech(activity, this);

        genders = new ArrayList<>();
        genders.add("Female");
        genders.add("Male");

        setRoundedDrawable(voiceGenderButton);

        setRoundedDrawable(voiceTestButton);
        // Needs preferences and the three buttons, so it runs after both are set.
        reloadData();
        title.setText(LocalizationHelper.getLocalizedString(activity, R.string.MENU_AUTO_ICON_SORT));
        initVoiceGenderPicker();
        // Shows "Female" when no gender has been saved.
        voiceGenderButton.setText(preferences.getString(Constant.VOICE_GENDER, "Female"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        regionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCountryPicker(false);
            }
        });

        versionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the same fixed text that reloadData already set.
                versionButton.setText(String.format("%s(%d)", "78.6", 379));
            }
        });

        // Any value other than "Auto", including the empty default, shows Manual as selected.
        String iconSort = preferences.getString(Constant.AUTO_ICON_SORT, "");
        if (iconSort.equals("Auto")) {
            autoSortButton.setBackgroundResource(R.drawable.segment_bg_selected);
            autoSortButton.setTextColor(Color.WHITE);
            manualSortButton.setBackgroundResource(R.drawable.segment_bg_border);
            manualSortButton.setTextColor(Color.BLACK);
        } else {
            manualSortButton.setBackgroundResource(R.drawable.segment_bg_selected);
            manualSortButton.setTextColor(Color.WHITE);
            autoSortButton.setBackgroundResource(R.drawable.segment_bg_border);
            autoSortButton.setTextColor(Color.BLACK);
        }
        // Mirrors the manual button: it swaps both buttons' look and saves "Auto".
        autoSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoSortButton.setBackgroundResource(R.drawable.segment_bg_selected);
                autoSortButton.setTextColor(Color.WHITE);
                manualSortButton.setBackgroundResource(R.drawable.segment_bg_border);
                manualSortButton.setTextColor(Color.BLACK);
                preferencesEditor.putString(Constant.AUTO_ICON_SORT, "Auto");
                preferencesEditor.commit();
            }
        });
        // Mirror of the auto button: it swaps the look and saves "Manual".
        manualSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manualSortButton.setBackgroundResource(R.drawable.segment_bg_selected);
                manualSortButton.setTextColor(Color.WHITE);
                autoSortButton.setBackgroundResource(R.drawable.segment_bg_border);
                autoSortButton.setTextColor(Color.BLACK);
                preferencesEditor.putString(Constant.AUTO_ICON_SORT, "Manual");
                preferencesEditor.commit();
            }
        });

        voiceGenderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvOptions.show();
            }
        });

        voiceTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textToSpeech("this is a test");
            }
        });

        // The saved VOICE_SPEED, 0.8 (progress 8) when none is saved.
        float speed = preferences.getFloat(Constant.VOICE_SPEED, 0.8f);
        textToSpeech.setSpeechRate(speed);
        // onInit sets the locale again once the engine is ready.
        textToSpeech.setLanguage(Locale.getDefault());
        // Progress from 0 to 20 maps to a speech rate of 0.0 to 2.0 in steps of 0.1.
        speedSeekBar.setMax(20); // Maximum value of selection is 20
        // For example, the default 0.8 gives progress 8. The change listener is added only after
        // this, so this initial setProgress does not rewrite the preference.
        speedSeekBar.setProgress(Math.round(speed * 10));

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 15 gives a rate of 1.5. Progress 0 gives a rate of 0.
                // Every step while dragging commits a new value.
                float speechRate = (float)progress/10;
                textToSpeech.setSpeechRate(speechRate);
                preferencesEditor.putFloat(Constant.VOICE_SPEED, speechRate);
                preferencesEditor.commit();
                Log.e("onProgressChanged:  ", String.valueOf(speechRate));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        return rootView;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            if (textToSpeech != null) {
                int result = textToSpeech.setLanguage(Locale.getDefault());

                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "This Language is not supported");
                }
                Log.d("", "");
            }
        } else {
            Log.e("TTS", "Initilization Failed!");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findNavController needs the view to be inside the navigation host, which is why it is
        // fetched here and not in onCreateView.
        navController = Navigation.findNavController(view);

        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navController.navigate(R.id.action_regionalSettingsFragment_to_languagePickerFragment);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view creation binds its own engine, so this view's engine is released with it.
        textToSpeech.shutdown();
    }

    /**
     * Falls back to "United States" and "English" when the saved value is missing or empty. The
     * version text is fixed.
     */
    public void reloadData() {
        String country = preferences.getString(Constant.PREF_COUNTRY, null);

        if (country != null && !country.isEmpty()) {
            regionButton.setText(country);
        } else {
            regionButton.setText("United States");
        }

        String lang = preferences.getString(Constant.PREF_LANG, null);

        if (lang != null && !lang.isEmpty()) {
            languageButton.setText(lang);
        } else {
            languageButton.setText("English");
        }

        versionButton.setText(String.format("%s(%d)", "78.6", 379));
    }

    /**
     * Speaks the text and flushes anything already queued. If there is no engine, it creates one
     * at rate 0.6 but does not speak this text.
     */
    public void textToSpeech(String text) {
        if (textToSpeech != null) {
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        } else {
            textToSpeech = new TextToSpeech(activity,this);
            textToSpeech.setSpeechRate((float)0.6);
        }
    }
}
