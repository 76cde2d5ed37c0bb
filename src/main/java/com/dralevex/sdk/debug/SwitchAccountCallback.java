package com.dralevex.sdk.debug;

import com.dralevex.sdk.MultiSDK;
import com.dralevex.sdk.beans.UserInfo;
import com.dralevex.sdk.interfaces.IApiCallback;

/**
 * Success path of a debug account switch. It runs saveLastAccount with the account text as it is
 * now, then passes the result to MultiSDK.
 */
class SwitchAccountCallback implements IApiCallback {

    final LoginDialogClickListener listener;

    SwitchAccountCallback(LoginDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void doSucess(Object data) {
        DebugAdapter
                .saveLastAccount(
                        listener.adapter, listener.accountInput.getText().toString(),
                        listener.activity
                );
        // data must be a UserInfo, or this throws ClassCastException.
        MultiSDK.getInstance().onSwitchAccountSuccess((UserInfo) data);
    }
}
