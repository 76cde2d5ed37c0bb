/*
 * Creates reward-video orders on the server and later redeems them, reporting each result to a
 * caller-supplied Listener of OrderContext. createOrder and checkoutOrder each post a form string
 * through HttpHelper with a dedicated Handler bound to the main looper. That handler reads the
 * response Message, treating what 0 as a completed request and obj as the response text. Both
 * handlers wrap the caller's own RewardVideoOrder in a new OrderContext, so the listener gets back
 * the same object it passed in. A successful order response writes the server bill number onto
 * that object. checkoutOrder sends a bill number under that same billno key.
 */
package com.talsaren.sdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.talsaren.sdk.entity.RewardVideoOrder;
import com.talsaren.sdk.entity.UserInfo;
import com.talsaren.sdk.listener.Listener;
import com.talsaren.sdk.utils.HttpHelper;
import com.talsaren.sdk.utils.LogUtil;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激励视频订单：下单与核销
 */
public class ZgRewardVideoOrder {

    /**
     * Carries the order back to listeners, on both success and failure.
     */
    public static class OrderContext {

        public RewardVideoOrder order;
    }

    /**
     * 视频下单
     * @param tgid 顶级游戏ID
     * @param gid 游戏ID
     * @param userInfo 用户信息
     * @param order 订单信息
     * @param orderListener 监听
     */
    public void createOrder(int tgid, int gid, UserInfo userInfo, RewardVideoOrder order, final Listener<OrderContext> orderListener) {

        LogUtil.i("【ZENROVO】ZgRewardVideoOrder: cp call ZgBaseRewardVideoAd.createOrder method start, orderBean:" + order + ", orderListener:" + orderListener);
        String orderId = order.getCpOrderId();
        String notifyUrl = order.getNotifyUrl();
        String playerId = order.getPlayerId();
        String serverId = order.getServerId();
        int scene = order.getScene();
        int uid = userInfo.getUid();
        // This changes the caller's order object, so its uid matches the one sent to the server.
        order.setUid(Integer.toString(uid));

        // The order's own values are URL-encoded, so '&' or '=' in them stays inside the field; a
        // null field is sent as the text null. For uid 42, tgid 1 and gid 7 the string ends with
        // &uid=42&tgid=1&gid=7&scene= followed by the scene.
        String params = "&cp_order_id=" + Uri.encode(orderId) + "&notify_url=" + Uri.encode(notifyUrl) + "&player_id=" + Uri.encode(playerId) + "&server_id=" + Uri.encode(serverId) + "&uid=" + uid+"&tgid="+tgid+"&gid="+gid+"&scene="+scene;
        ZgRewardVideoHandler handler = new ZgRewardVideoHandler(orderListener, order);
        // The path is relative and the body begins with '&'; the response arrives later, through
        // the handler, on the main thread.
        HttpHelper.getInstance().post(handler, "rewardAd?act=order", params);
    }

    /**
     * 激励视频核销
     * @param orderNumber 订单号
     * @param order 订单信息
     * @param orderListener 监听
     */
    public void checkoutOrder(String orderNumber, RewardVideoOrder order, final Listener<OrderContext> orderListener) {
        LogUtil.i("【ZENROVO】ZgRewardVideoOrder: call ZgBaseRewardVideoAd.checkOrder method start, billno:" + orderNumber);

        // A null or empty bill number fails at once with code -1, without a request. The listener
        // may be null here.
        if(TextUtils.isEmpty(orderNumber)){
            LogUtil.e("【ZENROVO】ZgRewardVideoOrder: call ZgBaseRewardVideoAd.checkOrder method fail, billno is empty");
            if (orderListener != null) {
                OrderContext orderContext = new OrderContext();
                orderContext.order = order;
                orderListener.onFailed(-1, "订单号为空，核销失败", orderContext);
            }
            return;
        }

        CheckOrderHandler handler = new CheckOrderHandler(order, orderListener);
        HttpHelper.getInstance().post(handler, "rewardAd?act=checkOrder", "&billno=" + orderNumber);
    }

    public static class ZgRewardVideoHandler extends Handler {

        private final Listener<OrderContext> orderListener;
        private final RewardVideoOrder order;

        public ZgRewardVideoHandler(Listener<OrderContext> orderListener,RewardVideoOrder order) {
            // Binding to the main looper makes every listener callback run on the UI thread,
            // whichever thread HttpHelper answers from.
            super(Looper.getMainLooper());
            this.orderListener = orderListener;
            this.order = order;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OrderContext orderContext = new OrderContext();
            orderContext.order = order;
            String result = msg.obj.toString();
            // Any non-zero what is reported as a network error with code -1, whatever the body
            // holds.
            if (msg.what != 0) {
                this.orderListener.onFailed(-1, "网络异常，请检查网络!", orderContext);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optInt gives 0 when the key is absent, so a JSON body with no code entry follows
                // the success branch.
                int code = jsonObject.optInt("code");
                if (code == 0) {
                    // The bill number is written onto the caller's order object. optString yields
                    // an empty string when data has no billno.
                    orderContext.order.setBillno(Objects.requireNonNull(jsonObject.optJSONObject("data")).optString("billno"));
                    LogUtil.i("【ZENROVO】ZgRewardVideoOrder: cp call ZgBaseRewardVideoAd.createOrder method end, success, billno:" + orderContext.order.getBillno());
                    this.orderListener.onSuccess(orderContext);
                } else {
                    // The server code is passed through as the listener's error code. For example,
                    // code 5 gives onFailed(5, "…错误码:5").
                    String msgStr = "系统繁忙,请稍后再试,错误码:" + code;
                    this.orderListener.onFailed(code, msgStr, orderContext);
                }
            } catch (JSONException e) {
                LogUtil.e("【ZENROVO】ZgRewardVideoOrder: 视频下单异常!" + e.getMessage());
                this.orderListener.onFailed(-1, "视频下单异常，错误码: -1", orderContext);
            }

        }
    }

    public static class CheckOrderHandler extends Handler {

        private final RewardVideoOrder order;
        private final Listener<OrderContext> listener;

        public CheckOrderHandler(RewardVideoOrder order, Listener<OrderContext> listener) {
            super(Looper.getMainLooper());
            this.order = order;
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null obj becomes an empty string, which JSONObject rejects, so a what 0 reply
            // without a body ends in the catch branch with code -1.
            String resultStr = msg.obj != null ? msg.obj.toString() : "";
            OrderContext orderContext = new OrderContext();
            orderContext.order = order;

            // Unlike the order handler, this one checks that the listener is non-null before each
            // callback and catches any Exception while parsing.
            if (msg.what == 0) {
                try {
                    JSONObject resultObj = new JSONObject(resultStr);
                    int code = resultObj.optInt("code");
                    if (code == 0) {
                        LogUtil.i("【ZENROVO】ZgRewardVideoOrder: call ZgBaseRewardVideoAd.checkOrder method end, success");
                        if (listener != null) listener.onSuccess(orderContext);
                    } else {
                        LogUtil.e("【ZENROVO】ZgRewardVideoOrder: call ZgBaseRewardVideoAd.checkOrder method fail,code:" + code);
                        if (listener != null)
                            listener.onFailed(code, "核销失败,错误码:" + code, orderContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("【ZENROVO】ZgRewardVideoOrder: call ZgBaseRewardVideoAd.checkOrder method occur exception:" + e.getMessage());
                    if (listener != null)
                        listener.onFailed(-1, "核销异常!" + e.getMessage(), orderContext);
                }
            } else {
                // The value logged as the http code is the Message's what field.
                LogUtil.e("【ZENROVO】ZgRewardVideoOrder: call ZgBaseRewardVideoAd.checkOrder method req fail,http code:" + msg.what);
                if (listener != null)
                    listener.onFailed(-1, "网络异常，请检查网络!", orderContext);
            }
        }
    }

}
