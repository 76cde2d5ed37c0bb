/*
 * Handles the confirm click of a debug login dialog. An empty account field only shows a short
 * toast prompt. Otherwise the typed text is sent as "username" to DebugAdapter.requestAccount,
 * together with a SwitchAccountCallback that reads this listener's adapter, input and activity
 * fields later.
 */
package com.dralevex.sdk.debug;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

class LoginDialogClickListener implements DialogInterface.OnClickListener {

    final DebugAdapter adapter;
    final EditText accountInput;
    final Activity activity;

    LoginDialogClickListener(DebugAdapter adapter, EditText accountInput, Activity activity) {
        this.adapter = adapter;
        this.accountInput = accountInput;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (accountInput.getText() == null || accountInput.getText().length() == 0) {
            Toast.makeText(activity, "请输入登录账号", Toast.LENGTH_SHORT).show();
        } else {
            // The callback reads the input field again on success, so text edited while the
            // request runs is what gets saved.
            Map confMap = new HashMap<>();
            confMap.put("username", accountInput.getText().toString());
            DebugAdapter
                    .requestAccount(
                            adapter, confMap, activity,
                            new SwitchAccountCallback(LoginDialogClickListener.this)
                    );
        }
    }
}
