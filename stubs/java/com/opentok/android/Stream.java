/* Stand-in for the OpenTok video SDK: a published stream. */
package com.opentok.android;

import java.util.UUID;

public class Stream {
    private final String streamId = UUID.randomUUID().toString();
    private final Session session;

    Stream(Session session) {
        this.session = session;
    }

    public String getStreamId() { return streamId; }

    public Session getSession() { return session; }
}
