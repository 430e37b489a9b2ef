package com.telreno.ww.smartfoodscale.WebViewLogin;

import androidx.fragment.app.Fragment;

/**
 * The WW and Fitbit web login (issue 9 writes it); empty here so the scanner's expired-login path
 * can open it.
 */
public class WebViewLoginFragment extends Fragment {
}
