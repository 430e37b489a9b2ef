/*
 * Declares three callbacks, each taking an int position: delete, update and row click.
 */
package com.telreno.ww.smartfoodscale.SmartCounter;

public interface SmartCounterListener {
    void deleteClicked(int position);
    void rowDidClicked(int position);
    void updateClicked(int position);
}
