/*
 * Static device and app helpers: the installed app's version code, a check for placeholder
 * identifier strings, exact-match lookup in code lists, and reading Android system properties by
 * reflection. Each helper catches its failure and returns a neutral value, 0 or an empty string,
 * instead of throwing.
 */
package sdk.internal.core.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.talsaren.sdk.utils.LogUtil;

import java.lang.reflect.Method;

public final class DeviceUtils {

    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // getLongVersionCode keeps versionCodeMajor in the high 32 bits; the int cast
                // keeps only the low 32 bits.
                return (int)packageInfo.getLongVersionCode();
            } else {
                return packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("【ZENROVO】DeviceUtils: 获取应用版本号（code）异常" + e.toString() );
        }
        return 0;
    }

    public final static String[] chinaMobileCodes = {"46000", "46002", "46007", "46008", "45412"};
    public final static String[] chinaUnicomCodes = {"46001", "46006", "46009"};
    public final static String[] chinaTelecomCodes = {"46003", "46005", "46011", "45502", "45507"};

    /**
     * Treats null, empty, whitespace-only, the text null, any run of zeros such as 0000, and one
     * fixed literal as blank; trimming happens before the zero check.
     */
    public static boolean isBlankOrZero(String str) {
        if (TextUtils.isEmpty(str)) return true;
        if (str.trim().equals("null")) return true;

        str = str.trim();
        if (str.isEmpty()) return true;

        boolean allZeros = true;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) != '0') {
                allZeros = false;
                break;
            }
        }
        if (allZeros) return true;

        if ("9774d56d682e549c".equals(str)) return true;

        return false;
    }

    /**
     * Exact, case-sensitive match; a null codeNum gives false, but a null codes array throws.
     */
    public static boolean contains(String codeNum, String[] codes) {
        for (String code : codes) {
            if (code.equals(codeNum)) {
                return true;
            }
        }
        return false;
    }

    public static String getSystemProperty(String key) {
        String value = "";
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; any
            // failure or missing key gives an empty string.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getDeclaredMethod("get", String.class);
            get.setAccessible(true);
            Object oValue = get.invoke(null, key);
            if (oValue != null){
                value = oValue.toString().trim();
            }
        } catch (Exception e) {
        }
        return value;
    }
}
