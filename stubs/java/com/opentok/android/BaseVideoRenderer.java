/*
 * Stand-in for the OpenTok video SDK: draws a video. No camera or video service is here, so the
 * view is a plain coloured area.
 */
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class BaseVideoRenderer {
    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";

    private final View view;

    BaseVideoRenderer(Context context, int color) {
        view = new View(context);
        view.setBackgroundColor(color);
    }

    public View getView() { return view; }

    /** The plain area has no video to scale: styles change nothing. */
    public void setStyle(String key, String value) {
    }
}
