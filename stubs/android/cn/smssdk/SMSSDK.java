/* Stand-in for the SMS SDK (plain stand-in, sends no SMS): reports each request as complete. */
package cn.smssdk;

import java.util.ArrayList;
import java.util.List;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;

    private static final List<EventHandler> HANDLERS = new ArrayList<>();

    public static void registerEventHandler(EventHandler handler) {
        synchronized (HANDLERS) {
            HANDLERS.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        synchronized (HANDLERS) {
            HANDLERS.remove(handler);
        }
    }

    // Sends nothing; tells every handler on a background thread that it completed.
    public static void getVerificationCode(String country, String phone) {
        final List<EventHandler> copy;
        synchronized (HANDLERS) {
            copy = new ArrayList<>(HANDLERS);
        }
        // No phone number ever fails here. The real SDK reports failures to the handlers with an
        // error result.
        new Thread(() -> {
            for (EventHandler h : copy) {
                h.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
            }
        }).start();
    }
}
