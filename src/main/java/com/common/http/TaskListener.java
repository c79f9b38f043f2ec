package com.common.http;

/**
 * Receives a task's start and its answer, both on the main thread: a JSONObject, or an Error with the server's message.
 */
public interface TaskListener {

    void taskStarted(TaskType type);

    void taskFinished(TaskType type, Object result, boolean isSuccess);
}
