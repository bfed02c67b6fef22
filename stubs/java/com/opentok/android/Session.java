/*
 * Stand-in for the OpenTok video SDK (not served by any registry here). The video service is not
 * rebuilt: sessions meet in an in-process room keyed by session id, so a second session with the
 * same id sees the streams published in the first (onStreamReceived) and their end
 * (onStreamDropped). Events arrive on the main thread, as the SDK delivers them.
 */
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {
    private static final Map<String, List<Session>> ROOMS = new HashMap<>();

    private final String apiKey;
    private final String sessionId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PublisherKit> published = new ArrayList<>();
    private SessionListener listener;
    private boolean connected;

    public interface SessionListener {
        void onConnected(Session session);
        void onDisconnected(Session session);
        void onStreamReceived(Session session, Stream stream);
        void onStreamDropped(Session session, Stream stream);
        void onError(Session session, OpentokError error);
    }

    public static class Builder {
        private final String apiKey;
        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            this.apiKey = apiKey;
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(apiKey, sessionId);
        }
    }

    private Session(String apiKey, String sessionId) {
        this.apiKey = apiKey;
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) { this.listener = listener; }

    /** Joins the room; a token is needed, and the streams already in the room are received. */
    public void connect(String token) {
        if (token == null || token.isEmpty() || apiKey == null || apiKey.isEmpty()) {
            handler.post(() -> listener.onError(this, new OpentokError("Invalid token or API key")));
            return;
        }
        List<Session> room;
        synchronized (ROOMS) {
            room = ROOMS.computeIfAbsent(sessionId, id -> new ArrayList<>());
            room.add(this);
            connected = true;
        }
        handler.post(() -> {
            listener.onConnected(this);
            for (Session other : others()) {
                for (PublisherKit publisher : other.published) listener.onStreamReceived(this, publisher.getStream());
            }
        });
    }

    private List<Session> others() {
        synchronized (ROOMS) {
            List<Session> others = new ArrayList<>(ROOMS.getOrDefault(sessionId, new ArrayList<>()));
            others.remove(this);
            return others;
        }
    }

    public void publish(PublisherKit publisher) {
        if (!connected) return;
        publisher.start(new Stream());
        published.add(publisher);
        handler.post(() -> {
            publisher.created();
            for (Session other : others()) other.listener.onStreamReceived(other, publisher.getStream());
        });
    }

    public void subscribe(SubscriberKit subscriber) {
        handler.post(subscriber::firstFrame);
    }

    /** Leaves the room: the others lose this session's streams. */
    public void disconnect() {
        synchronized (ROOMS) {
            if (!connected) return;
            connected = false;
            List<Session> room = ROOMS.get(sessionId);
            room.remove(this);
            if (room.isEmpty()) ROOMS.remove(sessionId);
        }
        List<Session> others = others();
        handler.post(() -> {
            for (PublisherKit publisher : published) {
                for (Session other : others) other.listener.onStreamDropped(other, publisher.getStream());
                publisher.destroyed();
            }
            published.clear();
            listener.onDisconnected(this);
        });
    }

    public void onPause() { }

    public void onResume() { }
}
