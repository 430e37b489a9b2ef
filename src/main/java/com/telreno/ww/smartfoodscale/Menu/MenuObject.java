/*
 * Holds the display text for one menu row, used for both section headers and items.
 */
package com.telreno.ww.smartfoodscale.Menu;

public class MenuObject {
    private String strName;

    public MenuObject(String strName) {
        this.strName = strName;
    }
    public String getName() {
        return strName;
    }

    public void setName(String strName) {
        this.strName = strName;
    }
}
