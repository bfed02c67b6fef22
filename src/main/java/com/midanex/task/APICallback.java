package com.midanex.task;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Receives the clinic server's reply to the last APIService call, on the main thread.
 */
public interface APICallback {
    void doNext(String data);

    void doNext(JsonArray data);

    void doNext(JsonObject data);

    void doError(Throwable e);

    void doCompleted();
}
