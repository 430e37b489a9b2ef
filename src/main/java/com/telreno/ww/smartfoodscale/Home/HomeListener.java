/*
 * Callbacks a row list raises with the row's adapter position: one for a row tap and one for each
 * of four swipe-menu buttons.
 */
package com.telreno.ww.smartfoodscale.Home;

public interface HomeListener {
    void netClicked(int position);

    void deleteClicked(int position);

    void changeClicked(int position);

    void updateClicked(int position);

    void rowDidClicked(int position);
}
