/*
 * Base of Robolectric tests that talk to a local HTTP backend. BackendServer is started once on a
 * free port, and before each test Constant's server and image addresses are pointed at it. The
 * helpers drive the main looper while OkHttp answers arrive on other threads. They also build
 * unreachable addresses, post forms straight to the backend, hand out unique phone numbers and
 * users, and trigger RefreshListview's load-more.
 */
package com.me.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;

import com.me.app.global.Constant;
import com.me.app.global.MyApplication;
import com.me.app.model.User;
import com.me.app.result.UserResult;
import com.me.app.util.CommonUtils;
import com.me.app.view.RefreshListview;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Runs each test against the backend stand-in, started once on a free port of this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * This is static so the server is started only once per JVM; 0 means not started yet.
     */
    protected static int port;
    /**
     * A counter behind newPhone, shared by every test in the JVM.
     */
    private static int phones;

    @Before
    public void pointAtBackend() throws Exception {
        if (port == 0) {
            // Port 0 lets the system choose a free port, and the actual port is read back from the
            // server address.
            port = BackendServer.start(0).getAddress().getPort();
        }
        // This is reset before every test, since a test may point SERVER_ADDRESS elsewhere, such
        // as at deadAddress.
        Constant.SERVER_ADDRESS = Constant.IMG_SERVER_ADDRESS = "http://127.0.0.1:" + port + "/";
    }

    protected static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: answers arrive on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The wait gives up after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs posted main-thread work, such as runOnUiThread blocks from OkHttp
            // callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle flushes work posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An address of this machine where nothing listens, so requests to it fail. */
    protected static String deadAddress() throws IOException {
        // The chosen port is freed when the try block closes the socket, so nothing is bound there
        // when requests arrive.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** Fails when an OkHttp thread is kept serving a message loop after its callback. */
    protected static void assertNoCallbackLoops() throws InterruptedException {
        // The pause lets finished calls' threads return before their stacks are inspected.
        Thread.sleep(300);
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // Any thread named with the OkHttp prefix that has a Looper frame on its stack
                // fails the assertion.
                assertFalse(thread.getKey().getName(), thread.getKey().getName().startsWith("OkHttp")
                        && frame.getClassName().equals("android.os.Looper"));
            }
        }
    }

    /** Scrolls to the last row and stops there, which loads the next page. */
    protected static void loadMore(RefreshListview list) {
        // setSelection alone does not lay rows out. populateItems makes getLastVisiblePosition
        // report the last row before the idle state is delivered.
        list.setSelection(list.getCount() - 1);
        shadowOf(list).populateItems();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A phone number no test has used yet. */
    protected static String newPhone() {
        // For example, the first call gives "13900000001": eleven digits that pass isMobileNo.
        return String.format("139%08d", ++phones);
    }

    /** Posts a form to the backend: "key", "value", ... */
    protected static String post(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // Arguments are read in key-value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request request = new Request.Builder().url(Constant.urlFillFEC(path)).post(body.build()).build();
        // execute runs synchronously on the test thread, unlike the app's enqueue.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Registers a new user on the backend and logs in, without saving the login in the app. */
    protected static User newUser() throws Exception {
        String phone = newPhone();
        // The registration response is ignored; only the login answer is parsed.
        post(Constant.REGISTER, "phone", phone, "password", "secret1", "code", "1234");
        return CommonUtils.fromJson(post(Constant.LOGIN, "phone", phone, "password", "secret1"), UserResult.class).getUser();
    }
}
