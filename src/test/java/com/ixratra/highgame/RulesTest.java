/*
 * Checks three SDK helpers with fixed inputs and literal expected results. The first is the form
 * string that HttpParam.map2HttpURL builds. The second is the rules Validator applies to user
 * names, e-mails and passwords. The third is the JSON text that HttpParam.map2JsonString makes of
 * nested maps. A change to key order, encoding or a length bound in those helpers fails here.
 */
package com.ixratra.highgame;

import com.hg.i18n.core.util.HttpParam;
import com.hg.i18n.core.util.Validator;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void signTextSortsKeysAndEncodesUtf8() {
        // The map keeps the insertion order user_data, time, hg_sign, yet the expected string
        // starts with hg_sign, so the helper must sort keys rather than follow map order.
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("user_data", "{\"user_name\":\"é a&b=c\"}");
        form.put("time", 1700000000);
        form.put("hg_sign", "key");
        // In the expected value, é becomes its two UTF-8 bytes %C3%A9 and a space becomes +, while
        // & and = inside a value are escaped so they cannot split fields; the integer time appears
        // as plain decimal text.
        assertEquals("hg_sign=key&time=1700000000&user_data=%7B%22user_name%22%3A%22%C3%A9+a%26b%3Dc%22%7D",
                HttpParam.map2HttpURL(form));
        // An empty map must give the empty string, with no stray separator.
        assertEquals("", HttpParam.map2HttpURL(Collections.emptyMap()));
    }

    @Test
    public void userNamesEmailsAndPasswords() {
        for (String ok : new String[] {"player@mail.com", "13812345678", "abc123", "abcdef123456", "1234567890"}) {
            assertTrue(ok, Validator.validateUserName(ok));
        }
        for (String bad : new String[] {"abcdefgh", "1abc234", "ab12", "abcdef1234567", "23456789012", "abc_123"}) {
            assertFalse(bad, Validator.validateUserName(bad));
        }
        assertFalse(Validator.validateEmail("player@Mail.com"));
        assertTrue(Validator.validateEmail(".a-b_c.d@mail.com"));
        assertFalse(Validator.validateEmail("a..b@mail.com"));
        assertFalse(Validator.validateEmail("a.@mail.com"));
        assertFalse(Validator.validateEmail(null));
        // Passwords pass from 6 through 32 characters: 5 and 33 fail, and null gives false rather
        // than throwing.
        assertFalse(Validator.validatePassword("12345"));
        assertTrue(Validator.validatePassword("123456"));
        assertTrue(Validator.validatePassword("12345678901234567890123456789012"));
        assertFalse(Validator.validatePassword("123456789012345678901234567890123"));
        assertFalse(Validator.validatePassword(null));
    }

    @Test
    public void jsonStringSortsKeysAndQuotesNestedMaps() {
        // The nested map must come out as one escaped JSON string value with keys sorted x before
        // y, and the number 5 as the string "5", so every value ends up quoted.
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("y", "2");
        inner.put("x", "a\"b");
        Map<String, Object> outer = new LinkedHashMap<>();
        outer.put("c", 5);
        outer.put("a", inner);
        assertEquals("{\"a\":\"{\\\"x\\\":\\\"a\\\\\\\"b\\\",\\\"y\\\":\\\"2\\\"}\",\"c\":\"5\"}",
                HttpParam.map2JsonString(outer));
    }
}
