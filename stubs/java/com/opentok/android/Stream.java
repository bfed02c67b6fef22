/* Stand-in for the OpenTok video SDK: a published stream. */
package com.opentok.android;

import java.util.UUID;

public class Stream {
    private final String streamId = UUID.randomUUID().toString();

    public String getStreamId() { return streamId; }
}
