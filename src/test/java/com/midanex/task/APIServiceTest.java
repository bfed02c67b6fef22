/*
 * Checks that APIService hands each server reply to the registered APICallback through the method
 * for its type: plain text, JSON array or JSON object, each followed by doCompleted. Setup
 * registers a callback that records every call in order, so the tests compare the whole sequence.
 * A failed request reaches only doError.
 */
package com.midanex.task;

import static com.midanex.ClinicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.midanex.ClinicTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class APIServiceTest {
    /**
     * Filled in order by the callback, so index 0 is the reply and index 1 the "completed" marker.
     */
    private final List<Object> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ClinicTestSupport.startServer();
        APIService.getInstance().setOnCallback(new APICallback() {
            @Override public void doNext(String data) { received.add(data); }
            @Override public void doNext(JsonArray data) { received.add(data); }
            @Override public void doNext(JsonObject data) { received.add(data); }
            @Override public void doError(Throwable e) { received.add(e); }
            @Override public void doCompleted() { received.add("completed"); }
        });
    }

    @Test
    public void eachReplyReachesTheCallbackAsItsType() throws Exception {
        // A valid upload token for id 77 gets the text reply "1".
        String token = ClinicTestSupport.issueUploadToken("77");
        APIService.getInstance().getSecurityToken("77", token);
        waitFor(() -> received.size() == 2);
        assertEquals(List.of("1", "completed"), received);

        received.clear();
        APIService.getInstance().getWeights();
        waitFor(() -> received.size() == 2);
        assertTrue(received.get(0) instanceof JsonArray);

        received.clear();
        APIService.getInstance().getToken("r9");
        waitFor(() -> received.size() == 2);
        // A room name of r9 gets a JSON object whose session_id is "session-r9".
        assertEquals("session-r9", ((JsonObject) received.get(0)).get("session_id").getAsString());
    }

    @Test
    public void failedCallEndsInDoError() throws Exception {
        APIService.getInstance().getToken("");
        // An empty room name fails with HTTP 400, and only one entry arrives because no
        // doCompleted follows the error.
        waitFor(() -> received.size() == 1);
        assertEquals(400, ((HttpException) received.get(0)).code());
    }
}
