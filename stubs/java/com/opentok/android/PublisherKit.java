/* Stand-in for the OpenTok video SDK: the local video sent to the session. */
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class PublisherKit {
    private final BaseVideoRenderer renderer;
    private PublisherListener listener;
    private Stream stream;

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);
        void onStreamDestroyed(PublisherKit publisher, Stream stream);
        void onError(PublisherKit publisher, OpentokError error);
    }

    PublisherKit(Context context) {
        // The real publisher shows the camera's video; this one shows a plain blue area.
        renderer = new BaseVideoRenderer(context, Color.rgb(33, 150, 243));
    }

    void start(Stream stream) { this.stream = stream; }

    void created() { if (listener != null) listener.onStreamCreated(this, stream); }

    void destroyed() { if (listener != null) listener.onStreamDestroyed(this, stream); }

    public Stream getStream() { return stream; }

    public View getView() { return renderer.getView(); }

    public void setStyle(String key, String value) { renderer.setStyle(key, value); }

    public void setPublisherListener(PublisherListener listener) { this.listener = listener; }
}
