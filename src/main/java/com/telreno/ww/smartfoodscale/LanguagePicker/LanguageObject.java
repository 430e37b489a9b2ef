/*
 * Holds one language row: a display name plus two drawable resource ids, one for the normal image
 * and one for the image shown when the row is selected. All three values are fixed at construction
 * and only read afterwards.
 */
package com.telreno.ww.smartfoodscale.LanguagePicker;

public class LanguageObject{

    private int languageImageid;
    private String languageName;
    private int languageImageSelectedid;

    public LanguageObject(String languageName, int languageImageid, int languageImageSelectedid) {
        this.languageName = languageName;
        this.languageImageid = languageImageid;
        this.languageImageSelectedid = languageImageSelectedid;
    }

    public int getLanguageImageSelectedid() {
        return languageImageSelectedid;
    }

    public int getLanguageImageid() {
        return languageImageid;
    }

    public String getLanguageName() {
        return languageName;
    }
}
