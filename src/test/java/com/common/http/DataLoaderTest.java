/*
 * Checks how DataLoader reports answers to a TaskListener. Each run records the started call and
 * then the finished result, and it waits until both have arrived. The single test walks through a
 * signed-out request, stored user and setting values after sign-in, the signed-in list, an unknown
 * enrolment id, and a request made after the server stops.
 */
package com.common.http;

import com.stubs.server.CampusServer;
import com.zc.bhys.Campus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** DataLoader's answers: JSON on success, an Error with the server's message, an Error when the server is down. */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

    /**
     * Holds the string "started" and then the result object, in call order; run relies on it
     * having exactly two entries.
     */
    private final List<Object> events = new ArrayList<>();

    private final TaskListener listener = new TaskListener() {
        @Override
        public void taskStarted(TaskType type) {
            events.add("started");
        }

        @Override
        public void taskFinished(TaskType type, Object result, boolean isSuccess) {
            events.add(result);
        }
    };

    private Object run(TaskType type, Object params) {
        events.clear();
        DataLoader.getInstance().startTaskForResult(type, params, listener);
        // taskStarted must fire synchronously inside startTaskForResult, before any answer can
        // arrive.
        assertEquals("started", events.get(0));
        // Blocks until the finished result arrives, because the answer comes back asynchronously.
        Campus.waitFor(() -> events.size() == 2);
        return events.get(1);
    }

    @Test
    public void answersAndErrors() throws Exception {
        CampusServer server = Campus.start();
        // Before sign-in, the list request must finish with an Error that carries the server's
        // message rather than JSON.
        Object signedOut = run(TaskType.TaskOrMethod_ApiEnrollist, DataLoader.getInstance().getNewcomersEnrollist(1));
        assertEquals("请先登录", ((Error) signedOut).getMessage());

        Campus.signIn("2026001");
        assertEquals("1", DataLoader.getInstance().getUsetInfoKey("xxdm"));
        assertEquals("2026-09-01 08:00", DataLoader.getInstance().getSettingConfigKey("report_time"));
        JSONObject steps = (JSONObject) run(TaskType.TaskOrMethod_ApiEnrollist, DataLoader.getInstance().getNewcomersEnrollist(1));
        // The signed-in user's enrolment list holds 11 steps in the server's data.
        assertEquals(11, steps.getJSONArray("items").length());

        HashMap<String, Object> unknown = DataLoader.getInstance().getEnrolGetEnrolParams("1", "NOPE");
        // An unknown step code must come back as an Error, not as an empty JSON answer.
        assertTrue(run(TaskType.TaskOrMethod_ApiGetEnrol, unknown) instanceof Error);

        server.stop();
        // With the server stopped, even a request with null parameters must finish with an Error
        // whose message starts with the network-failure prefix, instead of hanging.
        Object down = run(TaskType.TaskOrMethod_ApiEnrollist, null);
        assertTrue(((Error) down).getMessage().startsWith("网络连接失败"));
    }
}
