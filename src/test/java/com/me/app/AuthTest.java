/*
 * End-to-end tests of the account screens against the local backend. One test registers and then
 * logs in. Another checks that a malformed phone is refused before any request and that a failed
 * connection shows its toast. A third logs out from the main screen's second tab. Screens are
 * driven by typing into EditTexts and clicking views. Started activities are caught through
 * ShadowActivity after waitFor lets network callbacks reach the main thread.
 */
package com.me.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.flyco.tablayout.CommonTabLayout;
import com.me.app.activity.LoginActivity;
import com.me.app.activity.MainActivity;
import com.me.app.activity.RegisterActivity;
import com.me.app.global.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AuthTest extends AppTest {

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * getNextStartedActivity consumes each intent it returns. The one-element array lets the
     * polling lambda hand the found intent back.
     */
    private static Intent nextStarted(android.app.Activity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Both password fields get the same value, and the code field gets "1234".
     */
    private static RegisterActivity fillRegister(String phone) {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        type(register, R.id.phone, phone);
        type(register, R.id.code, "1234");
        type(register, R.id.password, "secret1");
        type(register, R.id.confirm_password, "secret1");
        return register;
    }

    @Test
    public void registerThenLogInLandsInMainWithLoginSaved() throws Exception {
        LoginActivity first = Robolectric.setupActivity(LoginActivity.class);
        first.findViewById(R.id.register).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted(first).getComponent().getClassName());

        String phone = newPhone();
        RegisterActivity register = fillRegister(phone);
        register.findViewById(R.id.get_code).performClick();
        // The get_code click must show this toast immediately.
        assertEquals("短信可能延迟，请耐心等待", ShadowToast.getTextOfLatestToast());
        register.findViewById(R.id.register).performClick();
        Intent toLogin = nextStarted(register);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // The login screen is built from the intent RegisterActivity started, as the app would
        // open it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.phone, phone);
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // isFinishing confirms LoginActivity called finish after starting MainActivity.
        assertTrue(login.isFinishing());
        assertEquals(phone, app().user.getPhone());
        // The saved token must equal the user's token, stored under Constant.TOKEN_COOKIE.
        assertEquals(app().user.getToken(), app().sharedPreferences.getString(Constant.TOKEN_COOKIE, null));
    }

    @Test
    public void badPhoneIsRefusedBeforeSendingAndAFailedRequestIsShown() throws Exception {
        // "12345" fails isMobileNo, so the click should only toast.
        RegisterActivity register = fillRegister("12345");
        register.findViewById(R.id.register).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // The pause and an empty waitFor let any stray callback run. The test then proves no
        // activity was started.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(shadowOf(register).getNextStartedActivity());

        register = fillRegister(newPhone());
        // The address is swapped after the screen is set up and just before the click, so the
        // request goes where nothing listens.
        Constant.SERVER_ADDRESS = deadAddress();
        register.findViewById(R.id.register).performClick();
        waitFor(() -> "请求失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertNoCallbackLoops();
    }

    @Test
    public void logOutFromToolsTabClearsLoginAndOpensLogin() throws Exception {
        // Saving a fresh user directly through the app skips the login screen.
        app().updateLoginParams(newUser());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((CommonTabLayout) main.findViewById(R.id.tab_ctl)).getChildAt(1).performClick();
        // The second tab has been selected; quit_iv opens a confirm dialog whose positive button
        // is pressed next.
        main.findViewById(R.id.quit_iv).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The app may take a moment to clear the login, so the test waits until isLogin reports
        // false.
        waitFor(() -> !app().isLogin());

        // Logging out must remove the stored token as well as the in-memory user.
        assertNull(app().sharedPreferences.getString(Constant.TOKEN_COOKIE, null));
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
