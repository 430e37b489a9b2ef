package com.telreno.ww.smartfoodscale.MyFood;

import androidx.fragment.app.Fragment;

/**
 * The saved foods and recipes screen, opened from the side menu.
 */
public class MyFoodsFragment extends Fragment {
}
