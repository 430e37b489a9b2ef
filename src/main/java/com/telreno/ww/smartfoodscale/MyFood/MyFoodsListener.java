/*
 * Row callbacks from the adapter, each given the row's current adapter position.
 */
package com.telreno.ww.smartfoodscale.MyFood;

public interface MyFoodsListener {

    void rowDidClicked(int selectedRow);

    void deleteClicked(int selectedRow);

    void updateClicked(int selectedRow);

    void shareClicked(int selectedRow);

}
