/*
 * Handles the reply to a popup query by parsing the response body. When the body carries code 0
 * and a popupDto object, it shows that object in a PopupDialogFragment; failures are only logged.
 * The popup JSON reaches the fragment as a string argument under the key popupData.
 */
package sdk.internal.core.helper;

import android.app.DialogFragment;
import android.os.Bundle;

import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.entity.RespInfo;
import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.sdk.utils.JsonUtils;
import com.talsaren.sdk.utils.LogUtil;

import org.json.JSONObject;

import pelletix.pelletix.pelletix.SdkHelper;
import zenrovo.core.internal.dialog.PopupDialogFragment;

public class PopupQueryListener extends CallBackListener {
    public final PopupActivityHelper helper;

    public PopupQueryListener(PopupActivityHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onFaild(Object objcode, Object objmsg) {
        // Both arguments must be non-null, since toString is called on each of them.
        LogUtil.e("【ZENROVO】PopupActivityHelper: queryPopupActivity: 接口请求失败, code:" + objcode.toString() + ", msg:" + objmsg.toString());
    }

    @Override
    public void onSuccess(Object result) {
        RespInfo respinfo = (RespInfo) result;

        //解析页面弹窗数据
        String resultStr = respinfo.getReturnData();

        // The body carries its own code, separate from RespInfo's. A missing or unreadable code
        // reads as -1, and then no popup is shown.
        int code = JsonUtils.getJSONIntValueByKey(resultStr, "code", -1);
        if (code == 0) {
            JSONObject objdata = JsonUtils.getJSONObjectByKey(resultStr, "data");
            if (objdata != null) {
                JSONObject objPopup = objdata.optJSONObject("popupDto");
                if (objPopup != null) {
                    String popupData = objPopup.toString();
                    // 展示弹窗
                    DialogFragment popupFragment = new PopupDialogFragment();
                    // When the tag is not available, the fragment built above is discarded and
                    // nothing is shown.
                    if (ZenroVo.isFragmentTagAvailable("zenrovo_popup_fragment")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("popupData", popupData);
                        popupFragment.setArguments(bundle);
                        SdkHelper.getInstance().commitFragment(popupFragment, "zenrovo_popup_fragment");
                    }
                }
            }
        }
    }
}
