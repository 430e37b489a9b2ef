/*
 * Callbacks a menu host implements to react to taps on menu rows. The adapter passes segment
 * choices as small integer codes.
 */
package com.telreno.ww.smartfoodscale.Menu;

public interface MenuListener {
    void myfoodClicked(Boolean isRecipe);
    void defaultUnitClicked(int unit);
    void shutOffTimerClicked(int option);
    void preventPhoneLockWhileActiveClicked();
    void tansmissionModeClicked(int mode);
    void memberLoginClicked();
    void buzzerControlClicked();
    void regionClicked();
    void languageClicked();
}
