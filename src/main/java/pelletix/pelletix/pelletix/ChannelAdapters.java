/*
 * Holds process-wide singletons for the channel adapter and the channel ad adapter, each built
 * lazily by reflection from a class name held in ZenroVo, and also offers a general reflective
 * factory. Both getters use double-checked locking on the class with volatile fields, so
 * concurrent first calls create only one instance. If creation fails, the field stays null and the
 * next call tries again.
 */
package pelletix.pelletix.pelletix;

import android.util.Log;

import com.talsaren.sdk.ChannelAdAdapter;
import com.talsaren.sdk.ChannelAdapter;
import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.utils.LogUtil;

import java.lang.reflect.Constructor;

public class ChannelAdapters {

    public static volatile ChannelAdapter channelAdapter;

    /**
     * 渠道广告适配器
     */
    public static volatile ChannelAdAdapter adAdapter;

    public static Object channelApplication;

    public static ChannelAdapter getChannelAdapter() {
        if (null == channelAdapter) {
            synchronized (ChannelAdapters.class) {
                //双重检查
                if (null == channelAdapter) {
                    try {
                        // newInstance needs an accessible no-arg constructor; on any failure the
                        // error is logged and null is returned.
                        channelAdapter = (ChannelAdapter) Class.forName(ZenroVo.channelFullName).newInstance();
                    } catch (Exception e) {
                        LogUtil.e("【ZENROVO】ZgChannel: 渠道适配器初始化失败：" + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
        return channelAdapter;
    }

    public static ChannelAdAdapter getAdAdapter() {
        // When isWithAD() is false and no adapter exists yet, null is returned and no class is
        // loaded; an adapter built earlier is still returned.
        if (null == adAdapter && ZenroVo.isWithAD()) {
            synchronized (ChannelAdapters.class) {
                //双重检查
                if (null == adAdapter && ZenroVo.isWithAD()) {
                    try {
                        adAdapter = (ChannelAdAdapter) Class.forName(ZenroVo.channelAdFullName).newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return adAdapter;
    }

    public static Object createInstance(String fullClassName) {
        Object obj = null;
        try {
            Class<?> clazz = Class.forName(fullClassName);
            // Unlike the getters, this reaches a private no-arg constructor through setAccessible;
            // on failure it logs and returns null.
            Constructor constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            obj = constructor.newInstance();
        } catch (Exception e) {
            Log.e("【ZENROVO】ZgChannel", "getApplicaitonInstance failed, ex:" + e.toString());
        }
        return obj;
    }

    public static boolean isChannelSupported(String type) {
        // Returns false when no adapter can be built; otherwise it asks isSupport and logs the
        // answer.
        if (null == getChannelAdapter()) return false;
        boolean result = getChannelAdapter().isSupport(type);
        LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.isSupport method, type:" + type + ", isSupport:" + result + "】");
        return result;
    }

}
