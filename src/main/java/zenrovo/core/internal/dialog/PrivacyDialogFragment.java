/*
 * Builds a fixed privacy-consent dialog in code and reports whether the user agreed or declined.
 * The host supplies a "showList" argument of permission lines and sets callback before showing it.
 * onAttach keeps the activity and that list. onCreateView picks a size from the screen orientation
 * and lays out a title, a text with two clickable agreement links, a scrolling list and two
 * buttons; it also stores the final width and height. onViewCreated then applies that height to
 * the content box, onStart dims the activity behind, and onResume sizes the window. Declining only
 * reports 0, while agreeing stores a flag, reports 1 and closes the dialog.
 */
package zenrovo.core.internal.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.utils.CommonUtils;
import com.talsaren.sdk.utils.ViewUtil;

import pelletix.pelletix.pelletix.SdkHelper;
import app.core.common.callback.IntCallback;
import zenrovo.core.internal.web.PrivacyClickableSpan;

/**
 * The lifecycle methods share state through these fields. context and items are filled in
 * onAttach. dialogWidth, dialogHeight and contentBox are set in onCreateView and read again by
 * onViewCreated and onResume. callback is not set anywhere in this class, so the host has to
 * assign it.
 */
public final class PrivacyDialogFragment extends DialogFragment {
    
    // 上下文
    public Context context;
    // 内容元素列表
    public String items;
    // 回调
    public IntCallback callback;
    // 对话框宽度
    public int dialogWidth;
    // 对话框高度
    public int dialogHeight;
    // 模态框内容区域
    public RelativeLayout contentBox;
    
    /**
     * 创建不同意按钮
     * @return Button
     */
    public final Button createDisagreeButton() {
        //不同意按钮
        Button disagree = new Button(context);
        // Both buttons are MATCH_PARENT with weight 1 inside the horizontal bar, so they split its
        // width equally. The 15dp right margin here and the 15dp left margin on the agree button
        // leave a 30dp gap between them.
        LinearLayout.LayoutParams disagreeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(40.0f));
        disagreeParams.rightMargin = CommonUtils.dip2px(15.0f);
        disagreeParams.weight = 1;
        disagree.setLayoutParams(disagreeParams);
        disagree.setText("不同意");
        disagree.setTextColor(Color.parseColor("#ffffff"));
        disagree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        GradientDrawable disagreeBackground = new GradientDrawable();
        disagreeBackground.setShape(GradientDrawable.RECTANGLE);
        disagreeBackground.setCornerRadius(CommonUtils.dip2px(18.0f));
        // The colour has alpha 0x30, so this button shows a faint translucent dark fill over the
        // white button bar.
        disagreeBackground.setColor(Color.parseColor("#30000000"));
        disagree.setBackground(disagreeBackground);
        // The decline handler only reports 0 and does not dismiss. Any closing on decline is left
        // to whoever holds callback.
        disagree.setOnClickListener(this::onDisagreeClick);

        return disagree;
    }

    /**
     * 创建同意按钮
     * @return Button
     */
    public final Button createAgreeButton() {
        //同意按钮
        Button agree = new Button(context);
        LinearLayout.LayoutParams agreeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(40.0f));
        agreeParams.leftMargin = CommonUtils.dip2px(15.0f);
        agreeParams.weight = 1;
        agree.setLayoutParams(agreeParams);
        agree.setText("同意");
        agree.setTextColor(Color.parseColor("#ffffff"));
        agree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        GradientDrawable agreeBackground = new GradientDrawable();
        agreeBackground.setShape(GradientDrawable.RECTANGLE);
        agreeBackground.setCornerRadius(CommonUtils.dip2px(18.0f));
        agreeBackground.setColor(Color.parseColor("#FF0000"));
        agree.setBackground(agreeBackground);
        // The agree handler writes the preference flag, reports 1 and dismisses the dialog.
        agree.setOnClickListener(this::onAgreeClick);

        return agree;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If there are no arguments, items stays null and the permission list area is left empty
        // in onCreateView.
        context = activity;
        if (getArguments() != null) {
            items = getArguments().getString("showList");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog's own frame, so the transparent window background set in
        // onCreateView shows only the views built in code.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no dialog attached there is no window to configure, so no view is built at all.
        if (getDialog() == null || inflater == null) {
            return null;
        }

        getDialog().setCanceledOnTouchOutside(false);
        // The listener returns true for the back key, which consumes it. Outside touches are also
        // disabled, so the only built-in way this dialog closes is dismiss() in onAgreeClick.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        // The title feature is requested here, while the dialog's content is still unset.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 获取窗口
        Window window = getDialog().getWindow();
        if (null == window) {
            return null;
        }

        // 设置背景为透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置状态栏透明
        ZenroVo.setStatusBarTranslucent(window);

        // 初始化屏幕信息
        SdkHelper.getInstance().initScreenInfo(getActivity());
        // 设置窗口大小
        int listHeight = 0;
        // Portrait gives a 320x250dp dialog with a 100dp list. Any other case, including a null
        // infoBean, gives 530x200dp with an 80dp list. After the list is added, the heights become
        // 350dp and 280dp.
        if (ZenroVo.infoBean != null && ZenroVo.infoBean.getOri() == Configuration.ORIENTATION_PORTRAIT) {
            dialogWidth = CommonUtils.dip2px(320);
            dialogHeight = CommonUtils.dip2px(250);
            listHeight = CommonUtils.dip2px(100);
        } else {
            dialogWidth = CommonUtils.dip2px(530);
            dialogHeight = CommonUtils.dip2px(200);
            listHeight = CommonUtils.dip2px(80);
        }

        // 创建 Body View
        RelativeLayout bodyView = ViewUtil.buildBodyView(context);
        // A null body returns no view. A null content box returns the empty body, so contentBox
        // stays null and onViewCreated skips resizing.
        if (null == bodyView) {
            return null;
        }

        // 创建 Box View
        contentBox = ViewUtil.buildBoxView(context, dialogWidth, dialogHeight);
        if (null == contentBox) {
            return bodyView;
        }

        // 创建 Linear Layout
        LinearLayout linear = ViewUtil.buildVerticalLinearLayout(context);
        // Without the vertical layout, only a blank TextView is added. dialogHeight is then not
        // increased by listHeight, so the box keeps its base height.
        if (null == linear) {
            contentBox.addView(new TextView(context));
        } else {
            // 创建 Title View
            TextView titleTxv = ViewUtil.buildTitleView(context, "个人信息保护指引");
            if (null != titleTxv) {
                linear.addView(titleTxv);
            }

            // 创建正文协议 View
            TextView tip1Txv = new TextView(context);
            LinearLayout.LayoutParams tip1TxvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tip1TxvParams.topMargin = CommonUtils.dip2px(10.0f);
            tip1Txv.setLayoutParams(tip1TxvParams);
            // The text is 55 characters long. 《用户协议》 sits at offsets 42 to 48 and 《隐私政策》 at 49 to
            // 55. Any edit to this sentence means recomputing both span ranges.
            SpannableString tip1TxvStr = new SpannableString("欢迎下载本游戏，我们非常重视个人信息和隐私保护。请在使用我们的服务前，详细阅读并同意《用户协议》和《隐私政策》");
            final String userAgreement = "《用户协议》";
            final String privacyPolicy = "《隐私政策》";
            // The span text must equal the exact bracketed titles, because
            // PrivacyClickableSpan.onClick chooses the URL by comparing against those strings.
            tip1TxvStr.setSpan(new PrivacyClickableSpan(userAgreement), 42, 48, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tip1TxvStr.setSpan(new PrivacyClickableSpan(privacyPolicy), 49, 55, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // LinkMovementMethod is what sends taps on the text to the ClickableSpan onClick
            // methods. Without it the links would render but not respond.
            tip1Txv.setMovementMethod(LinkMovementMethod.getInstance());
            tip1Txv.setText(tip1TxvStr);
            tip1Txv.setTextColor(Color.parseColor("#666666"));
            tip1Txv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            linear.addView(tip1Txv);

            // 创建 Tip View
            TextView tip2Txv = new TextView(context);
            LinearLayout.LayoutParams tip2TxvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tip2TxvParams.topMargin = CommonUtils.dip2px(5.0f);
            tip2Txv.setLayoutParams(tip2TxvParams);
            tip2Txv.setTextColor(Color.parseColor("#666666"));
            tip2Txv.setText("为了提供完整的游戏体验，我们会向您申请必要的权限和信息。您可以选择同意或拒绝，拒绝可能会使部分游戏功能异常。权限和信息包括：");
            tip2Txv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            linear.addView(tip2Txv);

            // 创建 Content ScrollView
            ScrollView conScrollView = new ScrollView(context);
            // The scroll view is fixed at listHeight, so a long permission list scrolls inside it
            // instead of growing the dialog.
            LinearLayout.LayoutParams conScrollViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight);

            LinearLayout conLinear = new LinearLayout(context);
            LinearLayout.LayoutParams conLinearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            conLinear.setOrientation(LinearLayout.VERTICAL);
            conLinear.setLayoutParams(conLinearParams);
            // 列表分隔符
            final String listSymbol = "@@@@";
            // 处理内容
            if (items != null && !items.trim().isEmpty()){
                // For example, "相机@@@@ @@@@存储" splits into three parts. The blank middle part is
                // skipped, leaving two rows.
                String[] listItems = items.split(listSymbol);
                for (String str :listItems){
                    if (str == null || str.trim().isEmpty()){
                        continue;
                    }
                    TextView conTxv = new TextView(context);
                    LinearLayout.LayoutParams conTxvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    conTxvParams.setMargins(0, CommonUtils.dip2px(5.0f), 0, 0);
                    conTxv.setLayoutParams(conTxvParams);
                    conTxv.setText(str);
                    conTxv.setTextColor(Color.parseColor("#999999"));
                    conTxv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    conTxv.setSingleLine(false);
                    conTxv.setMaxLines(Integer.MAX_VALUE);
                    conLinear.addView(conTxv);
                }
            }
            // dialogHeight now includes the list height. onViewCreated and onResume both read this
            // final value.
            dialogHeight += listHeight;
            conScrollView.addView(conLinear);
            conScrollView.setLayoutParams(conScrollViewParams);
            linear.addView(conScrollView);
            contentBox.addView(linear);
        }

        // 创建按钮容器
        LinearLayout btnLinear = new LinearLayout(context);
        RelativeLayout.LayoutParams btnLinearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // ALIGN_PARENT_BOTTOM keeps the white button bar at the bottom edge of contentBox,
        // whatever height that box ends up with.
        btnLinearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnLinear.setLayoutParams(btnLinearParams);
        btnLinear.setOrientation(LinearLayout.HORIZONTAL);
        btnLinear.setBackgroundColor(Color.parseColor("#ffffff"));
        // 不同意
        Button disagree = this.createDisagreeButton();
        // 同意
        Button agree = this.createAgreeButton();
        // 组合
        btnLinear.addView(disagree);
        btnLinear.addView(agree);

        contentBox.addView(btnLinear);

        // contentBox joins the body only after every child has been added. The body is the view
        // the fragment shows.
        bodyView.addView(contentBox);

        return bodyView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = null;
        // The window is resized to the stored dialog size on every resume, so the size also holds
        // after returning from the background.
        if (getDialog() != null) {
            window = getDialog().getWindow();
        }
        if (window != null) {
            //设置窗口的大小
            window.setLayout(dialogWidth, dialogHeight);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = null;
        if (getDialog() != null) {
            window = getDialog().getWindow();
        }
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // A dim amount of 0.3 only takes effect together with FLAG_DIM_BEHIND, so both are set
        // before the attributes are written back.
        windowParams.dimAmount = 0.3f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (null == contentBox) {
            return;
        }
        // buildBoxView was given the base height. This step replaces it with dialogHeight, which
        // includes the list height added in onCreateView.
        ViewGroup.LayoutParams contentParams = contentBox.getLayoutParams();
        if (null != contentParams) {
            contentParams.height = dialogHeight;
            contentBox.setLayoutParams(contentParams);
        }
    }

    /**
     * 不同意按钮点击
     * @param view
     */
    private void onDisagreeClick(View view) {
        if (null != callback) {
            // Without a callback, declining has no effect at all.
            callback.onValue(0);
        }
    }

    /**
     * 同意按钮点击
     * @param view
     */
    private void onAgreeClick(View view) {
        // The "isFrist" flag is saved as false before the callback runs. apply() writes it to
        // storage asynchronously.
        ZenroVo.sharedPreferences.edit().putBoolean("isFrist", false).apply();
        if (null != callback) {
            callback.onValue(1);
        }
        // 关闭窗口
        dismiss();
    }
}
