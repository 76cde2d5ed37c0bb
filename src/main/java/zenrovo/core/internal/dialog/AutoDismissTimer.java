package zenrovo.core.internal.dialog;

import android.os.CountDownTimer;

import com.talsaren.sdk.fragment.WebViewDailogFragment;

/**
 * 自动关闭计时器：倒计时结束后关闭关联的 WebViewDailogFragment
 */
public class AutoDismissTimer extends CountDownTimer {
    // 关联的 WebViewDailogFragment
    public final WebViewDailogFragment fragment;

    /**
     * 自定义构造函数
     * @param fragment 关联的 Fragment
     * @param millis 总倒计时时长（毫秒）
     * @param countDownInterval 倒计时间隔（毫秒）
     */
    public AutoDismissTimer(WebViewDailogFragment fragment, long millis, long countDownInterval) {
        // millis is the total time until onFinish. onTick is empty, so countDownInterval only sets
        // how often it runs.
        super(millis, countDownInterval);
        this.fragment = fragment; }

    /**
     * 每次间隔回调（无需处理）
     * @param millisUntilFinished 剩余倒计时时长（毫秒）
     */
    @Override
    public void onTick(long millisUntilFinished) {
    }

    /**
     * 倒计时完成回调：关闭弹窗
     */
    @Override
    public void onFinish() {
        // Uses dismiss(), which commits normally. It must fire before the host saves its state,
        // because a commit after that throws IllegalStateException.
        fragment.dismiss();
    }
}
