/*
 * Pairs a Date with an int count as a public, mutable record; date starts null.
 */
package com.telreno.ww.smartfoodscale.Models;

import java.util.Date;

public class ManualWeightEntry {
    public Date date;
    public int count;
}
