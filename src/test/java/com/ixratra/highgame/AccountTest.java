package com.ixratra.highgame;

import com.hg.i18n.core.ui.LoginFragment;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {

    @Test
    public void guestLogsIn() throws Exception {
        post("HighGameSDK::login", "{}");
        assertTrue(fragment() instanceof LoginFragment);
        ((android.widget.CheckBox) view("hg_login_checkbok_confirm_protocol")).setChecked(true);
        click("hg_login_text_view_guest");
        device.waitFor(() -> !ShadowLogHas());
        JSONObject sent = toNative().get(toNative().size() - 1);
        assertEquals("HighGameSDK::onLoginSuccess", sent.getString("function"));
    }

    private boolean ShadowLogHas() {
        try {
            return toNative().isEmpty();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
