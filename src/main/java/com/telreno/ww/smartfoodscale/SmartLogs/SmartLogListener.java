package com.telreno.ww.smartfoodscale.SmartLogs;

/**
 * Callbacks from a smart log row. position identifies which row raised the event.
 */
public interface SmartLogListener {
    void trackClicked(int position);
    void rowDidClicked(int position);
    void deleteClicked(int position);
}
