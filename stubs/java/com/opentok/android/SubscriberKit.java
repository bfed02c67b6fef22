/* Stand-in for the OpenTok video SDK: a remote stream shown here. */
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class SubscriberKit {
    private final BaseVideoRenderer renderer;
    private final Stream stream;
    private SubscriberListener listener;

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);
        void onDisconnected(SubscriberKit subscriber);
        void onError(SubscriberKit subscriber, OpentokError error);
    }

    SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        // The real subscriber shows the remote stream's video; this one shows a plain green area.
        renderer = new BaseVideoRenderer(context, Color.rgb(76, 175, 80));
    }

    void firstFrame() { if (listener != null) listener.onConnected(this); }

    public Stream getStream() { return stream; }

    public View getView() { return renderer.getView(); }

    public BaseVideoRenderer getRenderer() { return renderer; }

    public void setStyle(String key, String value) { renderer.setStyle(key, value); }

    public void setSubscriberListener(SubscriberListener listener) { this.listener = listener; }
}
