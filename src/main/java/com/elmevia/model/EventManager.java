/*
 * A process-wide broadcast of what/obj messages to every registered Handler. Every method locks
 * the same instance, so registering or removing while sendMessage iterates cannot corrupt the
 * list.
 */
package com.elmevia.model;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件分发：sendMessage把消息发给每个已注册的Handler
 */
public class EventManager {

    private static final EventManager instance = new EventManager();

    private final List<Handler> handlers = new ArrayList<>();

    public static EventManager getInstance() {
        return instance;
    }

    public synchronized void setHandlerListenner(Handler handler) {
        // Duplicates are allowed: a handler added twice gets every message twice until it has been
        // removed twice.
        handlers.add(handler);
    }

    public synchronized void removeHandlerListenner(Handler handler) {
        handlers.remove(handler);
    }

    public synchronized void sendMessage(int what, Object obj) {
        for (Handler handler : handlers) {
            // Each handler gets its own Message, which is queued and handled later on that
            // handler's looper thread rather than inside this call.
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }
}
