package com.telreno.ww.smartfoodscale.KeywordSearch;

import androidx.fragment.app.Fragment;

/**
 * The food search screen, opened from Home's "SELECT" rows and the plate builder.
 */
public class KeywordSearchFragment extends Fragment {
}
