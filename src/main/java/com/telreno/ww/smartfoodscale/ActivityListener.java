package com.telreno.ww.smartfoodscale;

/**
 * Implemented by the fragment currently shown, so the activity can pass on scale events.
 */
public interface ActivityListener {

    void notificationWeightReadingUpdate(float grams, String deviceID, int readingID);

    /**
     * @param drawableId resource id of the battery level image to show
     */
    void notificationBatteryStatusUpdate(int drawableId);

    /**
     * Takes a boxed Boolean, so implementations may receive null.
     */
    void updateBlueToothStatus(Boolean connected);
}
