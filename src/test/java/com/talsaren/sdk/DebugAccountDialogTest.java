/*
 * Drives the debug account dialog that gameLogin opens on the real Adapter, where the account is
 * kept in the "debug_account" preferences under "last_account". An empty entry only shows a toast,
 * and a first account logs in and is saved. A second login while logged in prefills the saved
 * account, and entering a new one runs the app logout listener once and saves the new account.
 */
package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.talsaren.sdk.p8u.Adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The 8U debug account dialog logs in, remembers the account and switches accounts. */
@RunWith(RobolectricTestRunner.class)
public class DebugAccountDialogTest {

    @Test
    public void emptyAccountToastsAndAnAccountLogsInThenSwitches() {
        TestEnv.server();
        Activity activity = P8uChannelTest.initHost(new Adapter());
        SharedPreferences prefs = activity.getSharedPreferences("debug_account", Context.MODE_PRIVATE);

        ZenroVo.gameLogin(activity, user -> { });
        // An empty account shows a toast and stores nothing.
        P8uChannelTest.typeAccount("");
        assertEquals("请输入登录账号", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("last_account", null));

        // Status 0 is what the test treats as a successful login.
        assertEquals(0, P8uChannelTest.login(activity, "tester-a").status);
        assertEquals("tester-a", prefs.getString("last_account", null));

        // Logged in already: the next account from the dialog is an account switch for the app.
        int[] appLogouts = {0};
        ZenroVo.setAppLogoutListener(activity, () -> appLogouts[0]++);
        ZenroVo.gameLogin(activity, user -> { });
        EditText input = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.edit);
        // The second dialog prefills the last saved account.
        assertEquals("tester-a", input.getText().toString());
        P8uChannelTest.typeAccount("tester-b");
        assertEquals(1, appLogouts[0]);
        assertEquals("tester-b", prefs.getString("last_account", null));
    }
}
