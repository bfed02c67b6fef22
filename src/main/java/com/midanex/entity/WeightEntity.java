package com.midanex.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One weighing: its date in millis, the weight in kg, and the date scaled to 0..1 across the list.
 */
public class WeightEntity {
    public double ddate;
    public float fweight;
    public float normalizeddate;
    public String dateStr;
    public String weightStr;

    /** Fills dateStr and weightStr from ddate and fweight. */
    public void ConfigEntity() {
        dateStr = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date((long) ddate));
        weightStr = String.format(Locale.US, "%.1f", fweight);
    }
}
