package sdk.internal.core.oaid;

import java.util.HashMap;

/**
 * The helper argument is not kept. listener must be an MsaOaidCallback, because every result is
 * cast to it.
 */
public class LocalCertCallback implements CertOaidProvider.ResultCallback {

    public final OaidCallback listener;

    public LocalCertCallback(CertOaidProvider helper, OaidCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(HashMap info) {
        ((MsaOaidCallback) listener).onSuccess(LocalCertCallback.class.getName() + " :通过本地证书获取oaid成功", info);
    }

    @Override
    public void onError(int code, String msg) {
        ((MsaOaidCallback) listener).onFailure(LocalCertCallback.class.getName() + " :通过本地证书获取oaid失败, code:" + code + ", msg:" + msg);
    }
}
