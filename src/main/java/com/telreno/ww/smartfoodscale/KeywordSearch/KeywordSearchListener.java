/*
 * Callback the adapter fires when its last row draws, to load more.
 */
package com.telreno.ww.smartfoodscale.KeywordSearch;

public interface KeywordSearchListener {
    void pageDidScroll();
}
