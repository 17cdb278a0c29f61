/* Stand-in for the SMS SDK (plain stand-in, sends no SMS): callback for SDK events. */
package cn.smssdk;

public abstract class EventHandler {
    // Called when an SDK event finishes; the app overrides this.
    public void afterEvent(int event, int result, Object data) {
    }
}
