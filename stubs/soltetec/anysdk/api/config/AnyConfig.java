// Stand-in for the channel framework's AnyConfig app settings (outside framework, not served by any registry).
package soltetec.anysdk.api.config;

/**
 * Values the host sets before login; each getter returns what its setter stored (null until set).
 */
public final class AnyConfig {
    private static String anyAppId;
    private static String anySdkId;
    private static String anyMerchantId;

    private AnyConfig() {
    }

    public static String getAny_app_id() {
        return anyAppId;
    }

    public static void setAny_app_id(String appId) {
        anyAppId = appId;
    }

    public static String getAny_sdk_id() {
        return anySdkId;
    }

    public static void setAny_sdk_id(String sdkId) {
        anySdkId = sdkId;
    }

    public static String getAny_merchant_id() {
        return anyMerchantId;
    }

    public static void setAny_merchant_id(String merchantId) {
        anyMerchantId = merchantId;
    }
}
