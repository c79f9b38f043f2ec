package com.zc.bhys;

import android.os.Looper;

import com.common.http.DataLoader;
import com.common.http.TaskListener;
import com.common.http.TaskType;
import com.common.util.ToastUtils;
import com.elmevia.model.Configs;
import com.stubs.billing.BillingStandIn;
import com.stubs.server.CampusServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: a fresh campus server per test, sign-in through the server, and running the main looper
 * while answers come back from DataLoader's background threads.
 */
public final class Campus {

    private static CampusServer server;
    private static AtomicInteger inFlight;

    public static CampusServer start() throws Exception {
        return start(null);
    }

    /** Starts the campus server stand-in (seed data, or the given data), points the app at it, signed out. */
    public static CampusServer start(String data) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = data == null ? CampusServer.start(0) : CampusServer.start(0, data);
        Configs.setServerUrl(server.url());
        Field instance = DataLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Counts the requests in flight for settle(): a pool thread that was idle can hold a task it has not begun yet
        Field executor = DataLoader.class.getDeclaredField("mExecutor");
        executor.setAccessible(true);
        AtomicInteger count = inFlight = new AtomicInteger();
        executor.set(DataLoader.getInstance(), new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<>()) {
            @Override
            public void execute(Runnable task) {
                count.incrementAndGet();
                super.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        count.decrementAndGet();
                    }
                });
            }
        });
        ToastUtils.init(RuntimeEnvironment.getApplication());
        BillingStandIn.setPaidForTest(false);
        return server;
    }

    public static void signIn(String account) {
        final Object[] answer = new Object[1];
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", "123456");
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_Login, params, new TaskListener() {
            @Override
            public void taskStarted(TaskType type) {
            }

            @Override
            public void taskFinished(TaskType type, Object result, boolean isSuccess) {
                answer[0] = result;
            }
        });
        waitFor(() -> answer[0] != null);
        DataLoader.getInstance().keepSession(RuntimeEnvironment.getApplication(), (JSONObject) answer[0]);
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    /** Runs the main looper until no request is in flight and nothing is left to run. */
    public static void settle() {
        waitFor(() -> {
            boolean quiet = inFlight.get() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            return quiet && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
