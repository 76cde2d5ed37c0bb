/*
 * Shows a native popup built from a JSON string stored in the arguments under "popupData".
 * onAttach parses it into a PopUpInfo and reports the show, then onCreateView builds a centred
 * area holding a close button, plus a centred main image, both downloaded through ImageDownloader.
 * Download results are posted to SdkGlobals.mainHandler and applied only while the fragment is
 * added and its Activity is alive. Tapping the main image reports a click and then opens the url
 * with ACTION_VIEW, whatever the report's outcome.
 */
package zenrovo.core.internal.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.sdk.utils.LogUtil;
import com.talsaren.sdk.utils.ViewUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.internal.core.helper.ImageDownloader;
import sdk.internal.core.helper.PopupActivityHelper;
import sdk.internal.core.helper.SdkGlobals;
import pelletix.pelletix.pelletix.zgjioloc.PopUpInfo;

/**
 * 自定义原生弹窗（DialogFragment）
 * 展示主图和关闭按钮，上报弹窗展示/点击事件，点击主图后打开跳转链接
 */
public final class PopupDialogFragment extends DialogFragment {
    /**
     * Weak, so the fragment does not keep the Activity reachable. It is set in onAttach and
     * cleared in onDismiss and onDetach, after which getValidActivity returns null.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Null until onAttach creates it; onCreateView refuses to build a view while it is null.
     */
    public PopUpInfo popupInfo; // 弹窗配置数据

    /**
     * Set only when the matching download succeeds; releaseBitmaps recycles both and clears them.
     */
    public Bitmap mainBitmap;
    public Bitmap closeBitmap;
    /**
     * DialogFragment 初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set here, before the dialog is created. STYLE_NO_FRAME drops the default
        // frame, so the transparent window background from configureWindow shows through.
        super.onCreate(savedInstanceState);
        // 设置Dialog样式（无边框）
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        // 配置变更时保留实例
        setRetainInstance(true);
    }


    /**
     * 挂载到 Activity 时解析弹窗参数
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored before any check, because getValidActivity reads it.
        activityRef = new WeakReference<>(activity);
        Activity validActivity = getValidActivity();
        // 前置校验：Activity 无效/参数为空，直接销毁弹窗，避免空指针
        if (validActivity == null || getArguments() == null) {
            // dismissAllowingStateLoss does not throw if the host's state has already been saved.
            dismissAllowingStateLoss();
            return;
        }
        // Expected to be a JSON object, e.g. {"pullId":7,"checkKey":"k","width":600,...}; missing
        // keys fall back to the defaults passed to the opt* calls.
        String popupData = getArguments().getString("popupData");
        if (TextUtils.isEmpty(popupData)) {
            LogUtil.e("【ZENROVO】PopupDialogFragment: parsePopupData: 弹窗数据为空");
            dismissAllowingStateLoss();
            return;
        }
        try {
            this.popupInfo = new PopUpInfo();
            JSONObject jsonObject = new JSONObject(popupData);
            // 弹窗配置参数
            popupInfo.pullId = jsonObject.optInt("pullId", -1);
            popupInfo.checkKey = jsonObject.optString("checkKey", "");
            // optLong truncates fractional values, so a width of 320.9 is stored as 320.0; a
            // non-numeric value gives 0.
            popupInfo.width = jsonObject.optLong("width", 0);
            popupInfo.height = jsonObject.optLong("height", 0);
            // 关闭按钮配置
            popupInfo.closeIcon = jsonObject.optString("closeIcon", "");
            popupInfo.closeIconWidth = jsonObject.optLong("closeIconWidth", 0);
            popupInfo.closeIconHeight = jsonObject.optLong("closeIconHeight", 0);
            // 主图配置
            popupInfo.mainImg = jsonObject.optString("mainImg", "");
            popupInfo.mainImgWidth = jsonObject.optLong("mainImgWidth", 0);
            popupInfo.mainImgHeight = jsonObject.optLong("mainImgHeight", 0);
            // 跳转配置
            popupInfo.url = jsonObject.optString("url", "");

            // 校验核心参数（pullId为上报必备）
            if (popupInfo.pullId == -1 || popupInfo.checkKey.isEmpty()) {
                // The popup is dismissed even when its images and url are valid; popupInfo stays
                // non-null in this case.
                LogUtil.e("【ZENROVO】PopupDialogFragment: parsePopupData: 弹窗核心参数无效");
                dismissAllowingStateLoss();
                return;
            }
            // 上报弹窗展示事件
            reportShow();
        } catch (Exception e) {
            // Catches malformed JSON from the JSONObject constructor; popupInfo was already
            // created before parsing, so it stays non-null here.
            LogUtil.e("【ZENROVO】PopupDialogFragment: parsePopupData: 解析弹窗数据失败" + e.toString());
            dismissAllowingStateLoss();
        }
    }

    /**
     * 创建弹窗视图（核心渲染）
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // popupInfo is still null only when onAttach returned before creating it: no valid
        // Activity, no arguments, or empty popupData.
        Activity activity = getValidActivity();
        // 前置校验：无有效Activity/无Dialog/参数无效，直接销毁
        if (activity == null || getDialog() == null || inflater == null || popupInfo == null) {
            dismissAllowingStateLoss();
            return null;
        }
        // 配置Window样式（透明/沉浸式）
        configureWindow();
        // A null root leaves the dialog without content; the popup is not dismissed here.
        RelativeLayout bodyView = ViewUtil.buildBodyView(activity);
        if (bodyView == null) {
            return null;
        }
        // 居中的弹窗区域，承载关闭按钮
        RelativeLayout topRelativeLayout = new RelativeLayout(getValidActivity());
        // The container takes the popup's own size, e.g. 600x800 px, centred in the body. The
        // close button is pinned to the container's top-end corner, so it sits at that corner of
        // the popup area rather than at the screen's corner.
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
                (int) popupInfo.width, (int) popupInfo.height);
        topParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topRelativeLayout.setLayoutParams(topParams);
        bodyView.addView(topRelativeLayout);
        topRelativeLayout.addView(createCloseButton(activity));
        // The main image is a direct child of the body, centred on its own. It is added after the
        // container, so it is drawn above the container where the two overlap.
        bodyView.addView(createMainImage(activity));
        return bodyView;
    }

    /**
     * 配置 Window 样式（无标题、透明背景、沉浸式状态栏、弹窗尺寸）
     */
    public final void configureWindow() {
        // 允许触摸外部关闭弹窗
        getDialog().setCanceledOnTouchOutside(true);
        // 强制无标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 拦截返回键
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Returning true consumes the back key, so back never closes the dialog. Other keys
            // get default handling, and touching outside still cancels the dialog.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
        // Without a window, the background, status bar and size settings are skipped, but the key
        // listener and flags above are already applied.
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 透明背景
        // 沉浸式状态栏
        ZenroVo.setStatusBarTranslucent(window);
        WindowManager.LayoutParams params = window.getAttributes();
        // The window size matches the popup area; the float is cast to int, so 600.0 becomes 600
        // px.
        params.width = (int) popupInfo.width;
        params.height = (int) popupInfo.height;
        window.setAttributes(params);
    }

    /**
     * 主图点击事件（上报点击后打开详情页）
     */
    private void onMainImageClick(View view) {
        // This only reports the click. reportClick opens the detail page once the report settles,
        // and the dialog itself stays showing.
        reportClick();
    }

    /**
     * 关闭按钮点击事件
     */
    private void onCloseClick(View view) {
        // After dismissal, onDismiss restores the host window's alpha.
        dismissAllowingStateLoss();
    }


    /**
     * 生命周期：视图销毁
     */
    @Override
    public void onDestroyView() {
        // Bitmaps are recycled once the views that use them are gone. releaseBitmaps nulls each
        // field, so the second call from onDetach finds nothing to recycle.
        super.onDestroyView();
        // 释放Bitmap
        releaseBitmaps();
    }

    /**
     * 生命周期：从 Activity 分离（核心资源释放）
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // 释放所有资源
        releaseBitmaps();
        // After this, every getValidActivity call returns null, so late image or click callbacks
        // do nothing.
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * 生命周期：Dialog 关闭
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Alpha is restored before the reference is cleared, because setWindowAlpha needs a valid
        // Activity. After the clear, pending callbacks see no Activity.
        super.onDismiss(dialog);
        Activity activity = getValidActivity();
        if (activity != null) {
            setWindowAlpha(activity, 1.0f); // 恢复背景透明度
        }
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    /**
     * 修改宿主窗口透明度
     */
    public final void setWindowAlpha(Activity activity, float alpha) {
        if (activity == null) {
            return;
        }
        try {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // Clamps the value to 0..1: 0.3 stays 0.3, 1.5 becomes 1.0 and -0.2 becomes 0.0.
            params.alpha = Math.max(0.0f, Math.min(1.0f, alpha)); // 限制在 0~1 之间
            activity.getWindow().setAttributes(params);
        } catch (Exception e) {
            LogUtil.e("【ZENROVO】PopupDialogFragment: 修改窗口透明度失败" + e.toString());
        }
    }

    /**
     * Activity 有效性校验
     * @return 有效Activity对象，无效返回null
     */
    public final Activity getValidActivity() {
        if (activityRef == null) {
            return null;
        }
        Activity activity = activityRef.get();
        // A finishing or destroyed Activity counts as gone, so callers skip UI work and reports
        // for it.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    /**
     * 释放Bitmap资源（统一处理，主图+关闭按钮）
     */
    public final void releaseBitmaps() {
        // isRecycled prevents recycling twice. A field is left set only if it already points at a
        // recycled bitmap.
        if (closeBitmap != null && !closeBitmap.isRecycled()) {
            closeBitmap.recycle();
            closeBitmap = null;
        }
        if (mainBitmap != null && !mainBitmap.isRecycled()) {
            mainBitmap.recycle();
            mainBitmap = null;
        }
    }

    /**
     * 创建主图（活动图片）
     */
    public final ImageView createMainImage(Activity activity) {
        ImageView mainImage = new ImageView(activity);
        // A missing URL or a non-positive size hides the image and skips both the download and the
        // click listener, so the host is never dimmed.
        if (popupInfo.mainImg.isEmpty() || popupInfo.mainImgWidth <= 0 || popupInfo.mainImgHeight <= 0) {
            LogUtil.e("【ZENROVO】PopupDialogFragment: createMainImage: 主图参数无效，隐藏主图");
            mainImage.setVisibility(View.GONE);
            return mainImage;
        }
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                (int) popupInfo.mainImgWidth, (int) popupInfo.mainImgHeight);
        mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainImage.setLayoutParams(mainParams);
        // Success is posted to SdkGlobals.mainHandler before the view is touched. Failure logs and
        // dismisses the popup from the callback's own thread.
        ImageDownloader.loadImage(popupInfo.mainImg, activity, new ImageDownloader.Callback() {
            @Override
            public void onSuccess(final ImageDownloader.ImageResult imageResult) {
                // 主线程执行UI操作
                SdkGlobals.mainHandler.post(() -> setImage(imageResult, mainImage));
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtil.e("【ZENROVO】PopupDialogFragment: 下载主图失败" + throwable.toString());
                dismissAllowingStateLoss();
            }

            /**
             * 设置主图并调暗宿主窗口，图片为空时关闭弹窗
             */
            private void setImage(final ImageDownloader.ImageResult imageResult, final ImageView imageView) {
                // Ignores a result that arrives after the fragment was removed or its Activity was
                // cleared or destroyed, so no view or window is touched then.
                if (!isAdded() || getValidActivity() == null) {
                    return;
                }
                // Dimming waits for the image, so if the main image never loads, the host keeps
                // full opacity.
                Bitmap bitmap = imageResult.bitmap;
                if (bitmap != null) {
                    // Kept so that releaseBitmaps can recycle it later.
                    mainBitmap = bitmap;
                    imageView.setImageBitmap(bitmap);
                    // 主图加载成功后调暗宿主窗口
                    setWindowAlpha(getValidActivity(), 0.3f);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
        // 主图点击
        mainImage.setOnClickListener(this::onMainImageClick);
        return mainImage;
    }

    /**
     * 创建关闭按钮
     */
    public final ImageView createCloseButton(Activity activity) {
        ImageView closeImage = new ImageView(activity);
        // Same checks as the main image: a missing URL or size hides the button, with no download
        // and no click listener attached.
        if (popupInfo.closeIcon.isEmpty() || popupInfo.closeIconWidth <= 0 || popupInfo.closeIconHeight <= 0) {
            LogUtil.e("【ZENROVO】PopupDialogFragment: createCloseButton: 关闭按钮参数无效，隐藏按钮");
            closeImage.setVisibility(View.GONE);
            return closeImage;
        }
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                (int) popupInfo.closeIconWidth, (int) popupInfo.closeIconHeight);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeImage.setLayoutParams(closeParams);
        ImageDownloader.loadImage(popupInfo.closeIcon, activity, new ImageDownloader.Callback() {
            @Override
            public void onSuccess(final ImageDownloader.ImageResult imageResult) {
                SdkGlobals.mainHandler.post(() -> setImage(imageResult, closeImage));
            }
            // 主线程设置关闭按钮图片
            private void setImage(final ImageDownloader.ImageResult imageResult, final ImageView closeImage) {
                if (!isAdded() || getValidActivity() == null) {
                    return;
                }
                Bitmap bitmap = imageResult.bitmap;
                if (bitmap != null) {
                    closeBitmap = bitmap;
                    closeImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Unlike the main image, a failed close-icon download only logs. The popup stays
                // open with an empty button area that can still be clicked.
                LogUtil.e("【ZENROVO】PopupDialogFragment: 下载关闭按钮图片失败" + throwable.toString());
            }
        });
        closeImage.setOnClickListener(this::onCloseClick);
        return closeImage;
    }

    /**
     * 弹窗展示事件上报
     */
    public final void reportShow() {
        // Called from onAttach after parsing. It repeats the pullId and checkKey checks done there
        // and sends the report only while the Activity is valid.
        Activity activity = getValidActivity();
        if (activity == null || popupInfo.pullId == -1 || popupInfo.checkKey.isEmpty()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pullId", popupInfo.pullId);
            jsonObject.put("checkKey", popupInfo.checkKey);
            // The show report takes no callback, so its result is not observed here.
            PopupActivityHelper.getInstance().reportPopupActivity(activity, jsonObject);
        } catch (JSONException e) {
            LogUtil.e("【ZENROVO】PopupDialogFragment: 上报弹窗展示事件失败" + e.toString());
        }
    }

    /**
     * 弹窗点击事件上报，回调后在主线程打开详情页
     */
    public final void reportClick() {
        Activity activity = getValidActivity();
        // Without a valid Activity or reportable ids, the click is not reported. The page is still
        // attempted, but openDetailPage also does nothing when the Activity is gone.
        if (activity == null || popupInfo.pullId == -1 || popupInfo.checkKey.isEmpty()) {
            openDetailPage(); // 参数无效，直接打开详情页
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pullId", popupInfo.pullId);
            jsonObject.put("checkKey", popupInfo.checkKey);
            // 异步上报点击事件，成功或失败都打开详情页
            PopupActivityHelper.getInstance().clickPopupActivity(activity, new CallBackListener() {
                @Override
                public void onSuccess(Object result) {
                    SdkGlobals.mainHandler.post(() -> openDetailFromSuccess());
                }

                @Override
                public void onFaild(Object code, Object msg) {
                    SdkGlobals.mainHandler.post(() -> openDetailFromFailure());
                }

                private void openDetailFromFailure() {
                    PopupDialogFragment.this.openDetailPage();
                }

                private void openDetailFromSuccess() {
                    PopupDialogFragment.this.openDetailPage();
                }
            }, jsonObject);
        } catch (JSONException e) {
            LogUtil.e("【ZENROVO】PopupDialogFragment: 构建点击上报参数失败" + e.toString());
            // If building the parameters fails, the page is still opened through the main handler.
            SdkGlobals.mainHandler.post(() -> openDetailFallback());
        }
    }

    /**
     * 降级：打开详情页（构建上报参数失败时兜底）
     */
    private void openDetailFallback() {
        this.openDetailPage();
    }

    /**
     * 打开详情页（跳转链接）
     */
    public final void openDetailPage() {
        Activity activity = getValidActivity();
        // 无有效Activity或空链接时不跳转
        if (activity == null || TextUtils.isEmpty(popupInfo.url)) {
            LogUtil.e("【ZENROVO】PopupDialogFragment: openActivityDetailPage: 链接为空或 Activity 无效");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Any URI is handed to the system. When no Activity can handle it, startActivity
            // throws ActivityNotFoundException, which is caught and logged below.
            intent.setData(Uri.parse(popupInfo.url));
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("【ZENROVO】PopupDialogFragment: 打开活动详情页失败" + e.toString());
        }
    }

}
