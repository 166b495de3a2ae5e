/*
 * Drives the SDK's account screens end to end. Each test puts accounts into the server's map,
 * sends the login message, and works the form through resource names. It then checks the toast,
 * the fragment shown, the message sent to native code and the account UserManager stored. The
 * helpers at the end create accounts, store one as if it had logged in before, and wait until
 * login success has reached native code with the game's main activity back on top.
 */
package com.ixratra.highgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cylatra.seaofwar.TDMainActivity;
import com.hg.i18n.core.SDKManager;
import com.hg.i18n.core.account.UserManager;
import com.hg.i18n.core.ui.ActionType;
import com.hg.i18n.core.ui.ActivityContainer;
import com.hg.i18n.core.ui.BindFragment;
import com.hg.i18n.core.ui.FacebookFragment;
import com.hg.i18n.core.ui.ForgetPwdFragment;
import com.hg.i18n.core.ui.LoginFragment;
import com.hg.i18n.core.ui.ProtocolActivity;
import com.hg.i18n.core.ui.SecondLoginFragment;
import com.hg.i18n.core.ui.SignUpFragment;
import com.hg.i18n.core.util.Cryptography;
import com.ixratra.highgame.host.StandInServer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    private static final String MAIL = "ann@mail.com";

    @Test
    public void accountLogsInFromTheForm() throws Exception {
        // Type 1 is the plain account type; guests use type 2.
        StandInServer.Account a = account(MAIL, "secret1", 1);
        loginForm();
        type("hg_login_edit_text_user_name", MAIL);
        type("hg_login_edit_text_password", "secret1");
        agree();
        click("hg_login_btn_login");
        JSONObject sent = waitLoginSuccess();
        assertEquals(MAIL, sent.getString("channelUserId"));
        // The sent username has the length of an MD5 hex digest.
        assertEquals(32, sent.getString("username").length());
        Bundle stored = stored();
        // Status 16 means logged in and flag 0 means an account login, as UserInfo defines them.
        assertEquals(16, stored.getInt("status"));
        assertEquals(0, stored.getInt("flag"));
        assertEquals(a.userId, stored.getString("uid"));
        // The first history entry is the name that just logged in.
        assertEquals(MAIL, LoginFragment.getFirstHistoryUser(device.top()));
        assertTrue(device.top() instanceof TDMainActivity);
    }

    @Test
    public void loginFormChecksEachField() throws Exception {
        loginForm();
        type("hg_login_edit_text_user_name", MAIL);
        type("hg_login_edit_text_password", "secret1");
        ((TextView) view("hg_login_edit_text_password")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(string("hg_login_protocol_limit"), toast());
        type("hg_login_edit_text_user_name", "");
        type("hg_login_edit_text_password", "");
        // The checks run in a fixed order: agreement, empty name, empty password, address format,
        // password length. Each step fixes only the field the previous toast named.
        click("hg_login_btn_login");
        assertEquals(string("hg_login_protocol_limit"), toast());
        agree();
        click("hg_login_btn_login");
        assertEquals(string("hg_login_username_empty"), toast());
        type("hg_login_edit_text_user_name", "ab");
        click("hg_login_btn_login");
        assertEquals(string("hg_login_password_empty"), toast());
        type("hg_login_edit_text_password", "secret1");
        click("hg_login_btn_login");
        assertEquals(string("hg_login_username_formart_error"), toast());
        type("hg_login_edit_text_user_name", MAIL);
        // "123" breaks the length rule, while "secret1" passes it.
        type("hg_login_edit_text_password", "123");
        click("hg_login_btn_login");
        assertEquals(string("hg_login_password_lenght_limit"), toast());
        type("hg_login_edit_text_password", "secret1");
        click("hg_login_btn_login");
        // Every field now passes, so the request reaches the server, which has no such account;
        // the form stays open.
        waitToast("account does not exist");
        assertTrue(fragment() instanceof LoginFragment);
    }

    @Test
    public void wrongPasswordOffersTheResetWhichSendsTheMail() throws Exception {
        openReset();
        // The reset screen starts with the name typed on the login form.
        assertEquals(MAIL, ((TextView) view("hg_forget_password_user_name")).getText().toString());
        click("hg_forget_password_send_button");
        waitToast(string("hg_forget_password_send_email_success", MAIL));
        // After the mail is sent, the login form comes back.
        device.waitFor(() -> fragment() instanceof LoginFragment);
    }

    @Test
    public void resetChecksTheAddress() throws Exception {
        openReset();
        // A single space counts as empty, so the name is trimmed before the check.
        type("hg_forget_password_user_name", " ");
        click("hg_forget_password_send_button");
        assertEquals(string("hg_forget_password_account_empty"), toast());
        type("hg_forget_password_user_name", "not-an-address");
        click("hg_forget_password_send_button");
        assertEquals(string("hg_forget_password_email_format_error"), toast());
        // A well-formed address with no account gets the server's refusal.
        type("hg_forget_password_user_name", "bob@mail.com");
        click("hg_forget_password_send_button");
        waitToast("account does not exist");
    }

    /** A wrong password, then the reset the dialog offers. */
    private void openReset() throws Exception {
        account(MAIL, "secret1", 1);
        loginForm();
        type("hg_login_edit_text_user_name", MAIL);
        type("hg_login_edit_text_password", "wrong12");
        agree();
        click("hg_login_btn_login");
        // The wrong password makes the server fail the login. The dialog is found by the text on
        // its positive button, and that button opens the reset screen.
        device.waitFor(() -> resetDialog() != null);
        resetDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle();
        assertTrue(fragment() instanceof ForgetPwdFragment);
    }

    @Test
    public void guestLogsInWithTheDeviceId() throws Exception {
        loginForm();
        agree();
        click("hg_login_text_view_guest");
        waitLoginSuccess();
        // The guest's account name is the device id plus a fixed suffix, and the server created it
        // with type 2.
        String guest = SDKManager.getInstance().getDeviceId() + "@highgame";
        assertEquals(2, server.accounts.get(guest).type);
        assertEquals(2, stored().getInt("type"));
        // Flag 2 marks a guest login in the stored account.
        assertEquals(2, stored().getInt("flag"));
    }

    @Test
    public void guestWithoutADeviceIdSaysSoAndFreesTheForm() throws Exception {
        loginForm();
        agree();
        // Clearing the SDK's deviceInfo field by reflection leaves no device id. The guest tap
        // must then toast, close its progress dialog and make the guest link clickable again.
        reset("com.hg.i18n.core.SDKManager", "deviceInfo", null);
        click("hg_login_text_view_guest");
        assertEquals(string("hg_login_get_imei_fail"), toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(view("hg_login_text_view_guest").isClickable());
    }

    @Test
    public void closedLoginScreenIsFreed() throws Exception {
        loginForm();
        WeakReference<Activity> screen = new WeakReference<>(device.top());
        device.top().onBackPressed();
        device.settle();
        // Up to ten collections, 50 ms apart, give the closed activity a chance to be collected;
        // any strong reference left behind fails the test.
        for (int i = 0; i < 10 && screen.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(screen.get());
    }

    @Test
    public void registerStoresTheNewAccount() throws Exception {
        loginForm();
        click("hg_login_text_view_regist");
        assertTrue(fragment() instanceof SignUpFragment);
        type("hg_sign_up_edit_text_user_name", MAIL);
        type("hg_sign_up_edit_text_password", "secret1");
        click("hg_sign_up_btn_ok");
        JSONObject sent = waitLoginSuccess();
        assertEquals(MAIL, sent.getString("channelUserId"));
        // The server and the local store both hold the MD5 of the password, not the typed text.
        assertEquals(Cryptography.md5("secret1"), server.accounts.get(MAIL).password);
        assertEquals(Cryptography.md5("secret1"), stored().getString("password"));
        assertEquals(MAIL, LoginFragment.getFirstHistoryUser(device.top()));
    }

    @Test
    public void registerChecksEachField() throws Exception {
        // The existing account makes the last step fail on the server's duplicate check.
        account(MAIL, "secret1", 1);
        loginForm();
        click("hg_login_text_view_regist");
        click("hg_sign_up_btn_ok");
        // The sign-up checks come in this order: empty name, empty password, password length, and
        // last whether the name is an address.
        assertEquals(string("hg_registe_username_empty"), toast());
        type("hg_sign_up_edit_text_user_name", "ann");
        click("hg_sign_up_btn_ok");
        assertEquals(string("hg_registe_password_empty"), toast());
        type("hg_sign_up_edit_text_password", "123");
        click("hg_sign_up_btn_ok");
        assertEquals(string("hg_registe_password_lenght_limit"), toast());
        type("hg_sign_up_edit_text_password", "secret1");
        click("hg_sign_up_btn_ok");
        assertEquals(string("hg_registe_no_email"), toast());
        type("hg_sign_up_edit_text_user_name", MAIL);
        click("hg_sign_up_btn_ok");
        waitToast("this account is already registered");
    }

    @Test
    public void storedAccountLogsInAgainWithoutTheForm() throws Exception {
        account(MAIL, "secret1", 1);
        // Flag 0 and type 1 mean a stored account login, so the login call goes straight to the
        // server without the form.
        storeAccount(0, 1);
        post("HighGameSDK::login", "{}");
        assertEquals(MAIL, waitLoginSuccess().getString("channelUserId"));
        assertFalse(fragment() instanceof LoginFragment);
    }

    /** The answer comes while the player has another screen open. */
    @Test
    public void failedAutomaticLoginShowsTheForm() throws Exception {
        account(MAIL, "secret1", 1);
        storeAccount(0, 1);
        // The accounts are emptied under the server's lock, the same lock account() takes, before
        // the automatic login starts.
        synchronized (server) {
            server.accounts.clear();
            post("HighGameSDK::login", "{}");
            // The agreement screen is opened on top, so the failed answer arrives while another
            // screen is showing.
            device.top().startActivity(new Intent(device.top(), ProtocolActivity.class));
            device.settle();
        }
        waitToast("account does not exist");
        device.top().finish();
        device.settle();
        // Closing that screen shows the login form that the failure brought up.
        assertTrue(fragment() instanceof LoginFragment);
    }

    @Test
    public void storedAccountLogsInWhenAnotherActionOpensTheScreen() throws Exception {
        account(MAIL, "secret1", 1);
        storeAccount(0, 1);
        synchronized (server) {
            // The home page action with a stored account still logs in first and then goes back to
            // the game.
            ActivityContainer.invokeAction(device.top(), ActionType.HOME_PAGE, null, null);
            device.settle();
            assertTrue(device.top() instanceof ActivityContainer);
        }
        device.waitFor(() -> device.top() instanceof TDMainActivity);
        assertEquals(16, stored().getInt("status"));
    }

    @Test
    public void storedGuestContinuesOrChangesAccount() throws Exception {
        guestAccount();
        post("HighGameSDK::login", "{}");
        // A stored guest (flag 2, type 2) gets the second-login screen instead of the form.
        assertTrue(fragment() instanceof SecondLoginFragment);
        click("hg_second_login_change_account");
        assertTrue(fragment() instanceof LoginFragment);
        // Backing out of the form and calling login again gives the second-login screen, where
        // continue logs the guest in.
        device.top().onBackPressed();
        device.settle();
        post("HighGameSDK::login", "{}");
        click("hg_second_login_continue");
        waitLoginSuccess();
        assertEquals(2, stored().getInt("type"));
    }

    @Test
    public void guestBindsToAnEmailAccount() throws Exception {
        StandInServer.Account guest = guestAccount();
        post("HighGameSDK::login", "{}");
        click("hg_second_login_bind_highgame_button");
        assertTrue(fragment() instanceof BindFragment);
        // The bind checks come in this order: empty fields, address format, password rule, and
        // only then the server call.
        click("hg_sign_up_btn_ok");
        assertEquals(string("hg_bind_email_or_pwd_empty"), toast());
        type("hg_sign_up_edit_text_user_name", "ann");
        type("hg_sign_up_edit_text_password", "secret1");
        click("hg_sign_up_btn_ok");
        assertEquals(string("hg_bind_email_format_error"), toast());
        type("hg_sign_up_edit_text_user_name", MAIL);
        type("hg_sign_up_edit_text_password", "123");
        click("hg_sign_up_btn_ok");
        assertEquals(string("hg_bind_password_error"), toast());
        type("hg_sign_up_edit_text_password", "secret1");
        click("hg_sign_up_btn_ok");
        assertEquals(MAIL, waitLoginSuccess().getString("channelUserId"));
        // The bound account keeps the guest's user id, now under the address, and the stored type
        // becomes 1.
        assertEquals(guest.userId, server.accounts.get(MAIL).userId);
        assertEquals(MAIL, stored().getString("user_name"));
        assertEquals(1, stored().getInt("type"));
    }

    @Test
    public void bindToATakenEmailSaysWhichAccountHasIt() throws Exception {
        guestAccount();
        account(MAIL, "secret1", 1);
        post("HighGameSDK::login", "{}");
        click("hg_second_login_bind_highgame_button");
        type("hg_sign_up_edit_text_user_name", MAIL);
        type("hg_sign_up_edit_text_password", "secret1");
        click("hg_sign_up_btn_ok");
        // The address already belongs to an account, so the server refuses, the toast names that
        // address and the bind screen stays.
        waitToast(string("hg_bind_had_bind", MAIL));
        assertTrue(fragment() instanceof BindFragment);
    }

    @Test
    public void facebookPageLogsIn() throws Exception {
        loginForm();
        agree();
        click("hg_login_btn_facebook_login");
        FacebookFragment fb = (FacebookFragment) fragment();
        // The page address is the user API's base plus the Facebook path, and the post data
        // carries the device id.
        assertEquals("http://localhost:8090/Userapi/fb", field(fb, "url"));
        assertTrue(((String) field(fb, "postData")).contains("device_id=" + SDKManager.getInstance().getDeviceId()));
        // A page finished on another host makes the fragment ignore the next callback, so nothing
        // reaches native code.
        page(fb, "http://elsewhere.test/fb");
        fb.onCallback(0, "{\"content\":\"tok1\",\"facebook_id\":\"fb9\",\"type\":1,\"user_id\":\"77\"}");
        assertTrue(toNative().isEmpty());
        page(fb, "http://localhost:8090/Userapi/fb");
        // Code 1 shows the answer's msg as a toast. Code 0 on the right page logs in with content
        // as the username and facebook_id as the stored name, with flag 1.
        fb.onCallback(1, "{\"msg\":\"facebook refused\"}");
        assertEquals("facebook refused", toast());
        fb.onCallback(0, "{\"content\":\"tok1\",\"facebook_id\":\"fb9\",\"type\":1,\"user_id\":\"77\"}");
        JSONObject sent = waitLoginSuccess();
        assertEquals("tok1", sent.getString("username"));
        assertEquals(1, stored().getInt("flag"));
        assertEquals("fb9", stored().getString("user_name"));
    }

    @Test
    public void guestBindsFacebookWithTheStoredName() throws Exception {
        guestAccount();
        post("HighGameSDK::login", "{}");
        click("hg_second_login_bind_fb_button");
        FacebookFragment fb = (FacebookFragment) fragment();
        assertEquals("http://localhost:8090/Userapi/fb/bind", field(fb, "url"));
        // The bind posts the stored guest name as openid, URL-encoded, so its at sign becomes %40.
        assertTrue(((String) field(fb, "postData")).startsWith("openid=" + SDKManager.getInstance().getDeviceId() + "%40highgame&"));
    }

    @Test
    public void agreementLinkShowsTheAgreement() throws Exception {
        loginForm();
        click("hg_login_text_view_protocol");
        assertTrue(device.top() instanceof ProtocolActivity);
        assertEquals(string("hg_protocol_text"), ((TextView) view("hg_protocol_text_view")).getText().toString());
    }

    @Test
    public void logoutForgetsTheAccount() throws Exception {
        account(MAIL, "secret1", 1);
        storeAccount(0, 1);
        post("HighGameSDK::logout", "{}");
        // Logout empties the store, so the next login shows the form.
        assertNull(stored());
        post("HighGameSDK::login", "{}");
        assertTrue(fragment() instanceof LoginFragment);
    }

    private StandInServer.Account account(String name, String password, int type) {
        StandInServer.Account a = new StandInServer.Account();
        a.name = name;
        a.password = Cryptography.md5(password);
        a.type = type;
        // The id comes from the name's hash, so different names get different ids for the bind
        // checks.
        a.userId = "u-" + name.hashCode();
        synchronized (server) {
            server.accounts.put(name, a);
        }
        return a;
    }

    private StandInServer.Account guestAccount() {
        // The guest gets an empty password and is stored with flag 2 and type 2.
        StandInServer.Account a = account(SDKManager.getInstance().getDeviceId() + "@highgame", "", 2);
        storeAccount(2, 2);
        return a;
    }

    /** Stores the last account made as the app does after a login. */
    private void storeAccount(int flag, int type) {
        com.hg.i18n.core.account.UserInfo info = new com.hg.i18n.core.account.UserInfo();
        // This takes the first account the map yields. A test that makes two accounts must store
        // before adding the second, as guestAccount does before account().
        StandInServer.Account a = server.accounts.values().iterator().next();
        info.setUserName(a.name);
        info.setPassword(a.password);
        info.setStatus(16);
        info.setFlag(flag);
        info.setType(type);
        info.setUid(a.userId);
        // Written through UserManager as the app does, so stored() reads it back the same way.
        UserManager.getInstance().storeUserInfo(RuntimeEnvironment.getApplication(), info);
    }

    private void loginForm() throws Exception {
        post("HighGameSDK::login", "{}");
        assertTrue(fragment() instanceof LoginFragment);
    }

    private void agree() {
        ((CheckBox) view("hg_login_checkbok_confirm_protocol")).setChecked(true);
    }

    private Bundle stored() {
        return UserManager.getInstance().getStoredUserInfo(RuntimeEnvironment.getApplication());
    }

    /** Waits for HighGameSDK::onLoginSuccess to native and the login screen to close. */
    private JSONObject waitLoginSuccess() throws Exception {
        // Both must hold: the game activity is back on top and at least one message has reached
        // native code.
        device.waitFor(() -> device.top() instanceof TDMainActivity && lastNative() != null);
        JSONObject last = lastNative();
        // The last message must be the login success, and its params are returned.
        assertEquals("HighGameSDK::onLoginSuccess", last.getString("function"));
        return last.getJSONObject("params");
    }

    private static JSONObject lastNative() {
        try {
            List<JSONObject> sent = toNative();
            // Returns null while nothing has been sent yet, so waitFor keeps polling.
            return sent.isEmpty() ? null : sent.get(sent.size() - 1);
        } catch (Exception e) {
            // Checked exceptions become assertion errors, so this helper fits inside a lambda.
            throw new AssertionError(e);
        }
    }

    private AlertDialog resetDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Matches a showing alert whose positive button reads the update-password string; the
            // null check skips dialogs that have no such button.
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) != null
                    && string("hg_login_update_password").equals(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** The page the Facebook web view shows, as its client hears of it. */
    private void page(FacebookFragment fb, String url) throws Exception {
        WebView web = (WebView) field(fb, "mWebView");
        // Calls onPageFinished on the web view's client directly, as if that page had just loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, not inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        // setAccessible lets the private field be read.
        f.setAccessible(true);
        return f.get(o);
    }
}
