// Stand-in for the channel framework's result listener (outside framework, not served by any registry).
package soltetec.anysdk.common.interfaces;

import java.util.HashMap;

public interface DPSCallBackListener {
    void onSuccess(HashMap<String, Object> result);

    void onFailed(int code, String msg);
}
