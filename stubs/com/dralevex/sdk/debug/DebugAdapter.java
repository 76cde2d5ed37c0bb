// Stand-in for the 8U channel SDK's debug account dialog (outside SDK, not served by any registry).
package com.dralevex.sdk.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.dralevex.sdk.MultiSDK;
import com.dralevex.sdk.beans.UserInfo;
import com.dralevex.sdk.interfaces.IApiCallback;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Debug login: an account dialog whose confirm button is LoginDialogClickListener. The account
 * input has the id android.R.id.edit and starts with the last account used.
 */
public class DebugAdapter {

    private static final String TAG = "DebugAdapter";
    private static final String PREFS_NAME = "debug_account";
    private static final String KEY_LAST_ACCOUNT = "last_account";

    public void showLoginDialog(Activity activity) {
        EditText accountInput = new EditText(activity);
        accountInput.setId(android.R.id.edit);
        accountInput.setSingleLine(true);
        accountInput.setHint("账号");
        accountInput.setText(getPrefs(activity).getString(KEY_LAST_ACCOUNT, ""));

        new AlertDialog.Builder(activity)
                .setTitle("登录")
                .setView(accountInput)
                .setCancelable(false)
                .setPositiveButton("确定", new LoginDialogClickListener(this, accountInput, activity))
                .setNegativeButton("取消", (dialog, which) -> MultiSDK.getInstance().onAccountCancel())
                .show();
    }

    private static SharedPreferences getPrefs(Activity activity) {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Remembers the account so the next dialog starts with it.
     */
    static void saveLastAccount(DebugAdapter adapter, String account, Activity activity) {
        getPrefs(activity).edit().putString(KEY_LAST_ACCOUNT, account).apply();
    }

    /**
     * Account request: answers with a UserInfo whose uid is the "username" value and whose token
     * is derived from the account and the current time. An empty username gets no answer.
     */
    static void requestAccount(DebugAdapter adapter, Map<?, ?> params, Activity activity,
                            IApiCallback callback) {
        Object username = params == null ? null : params.get("username");
        if (username == null || TextUtils.isEmpty(username.toString())) {
            Log.e(TAG, "account request: username is empty");
            return;
        }
        String account = username.toString();
        String seed = account + ":" + System.currentTimeMillis();
        String token = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString()
                .replace("-", "");
        callback.doSucess(new UserInfo(account, token));
    }
}
