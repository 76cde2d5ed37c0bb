// Stand-in for the channel framework's network RequestCallback (outside framework, not served by any registry).
package soltetec.anysdk.common.net.request;

public interface RequestCallback {
    void onSuccess(Object result);

    void onFailure(int code, String msg);
}
