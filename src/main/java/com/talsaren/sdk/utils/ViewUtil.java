/*
 * Builds the pieces of a popup-style view in code: a transparent full-screen body, a centered
 * white rounded box, a close icon, and a vertical column with a centered title. The layout-params
 * class each builder sets decides which parent the piece is meant for. The box, close icon and
 * column carry RelativeLayout params, so they belong inside a RelativeLayout such as the body or
 * the box. The title carries LinearLayout params, so it belongs inside the column. Sizes given in
 * dp are converted through CommonUtils.dip2px.
 */
package com.talsaren.sdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 视图构建工具类
 */
public final class ViewUtil {

    /**
     * Only the static builders are meant to be used; any instantiation throws.
     */
    public ViewUtil() {
        throw new UnsupportedOperationException("ViewUtil 是工具类，不能实例化！");
    }

    //生成Body View
    public static RelativeLayout buildBodyView(Context context){
        if(context == null){
            LogUtil.e("【ZENROVO】ViewUtil: bodyView构建失败：Context为空");
            return new RelativeLayout(null);
        }
        RelativeLayout bodyView = new RelativeLayout(context);
        // The body fills its parent in both directions, and its fully transparent background lets
        // whatever is underneath show through.
        bodyView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        bodyView.setBackground(colorDrawable);//设置背景颜色为透明
        return bodyView;
    }

    //生成 box view
    public static RelativeLayout buildBoxView(Context context,int width,int height) {
        if (context == null) {
            LogUtil.e("【ZENROVO】ViewUtil: boxView构建失败：Context为空");
            return new RelativeLayout(null);
        }
        RelativeLayout boxView = new RelativeLayout(context);
        // width and height are used as given, either as pixels or as layout constants such as
        // MATCH_PARENT; no dp conversion is applied to them.
        RelativeLayout.LayoutParams boxLayoutParams = new RelativeLayout.LayoutParams(
                width,
                height);
        //设置内边距为15dp
        int padding = CommonUtils.dip2px(15.0F);
        // Centering takes effect only when the box is added to a RelativeLayout.
        boxLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        boxView.setLayoutParams(boxLayoutParams);
        boxView.setPadding(padding,padding,padding,padding);

        GradientDrawable boxViewDrawable = new GradientDrawable();//创建drawable
        // A 14dp corner radius on a white rectangle draws the rounded card behind the 15dp
        // padding.
        int radius = CommonUtils.dip2px(14.0F);
        boxViewDrawable.setShape(GradientDrawable.RECTANGLE);
        boxViewDrawable.setCornerRadius(radius);
        boxViewDrawable.setColor(Color.parseColor("#ffffff"));
        boxView.setBackground(boxViewDrawable);
        return boxView;
    }

    //构建关闭相关组件
    public static TextView buildCloseView(Context context) {
        if (context == null) {
            LogUtil.e("【ZENROVO】ViewUtil: closeView构建失败：Context为空");
            return new TextView(null);
        }
        TextView closeText = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,//自动撑大
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Pins the icon to the top-right corner, inset 5dp from the top, right and bottom, with no
        // left margin.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = CommonUtils.dip2px(5.0F);
        layoutParams.setMargins(0, margin, margin, margin);
        Typeface typeFace;
        try {
            // A missing or unreadable font asset falls back to the default typeface, and the icon
            // character is then drawn with that font instead of the icon font.
            typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
        } catch (Exception e) {
            LogUtil.e("【ZENROVO】ViewUtil: 关闭按钮图标字体加载失败" + e.toString());
            typeFace = Typeface.DEFAULT;
        }
        closeText.setLayoutParams(layoutParams);
        closeText.setTextColor(Color.parseColor("#999999"));
        // DIP units ignore the user's font scale, so the icon keeps a fixed 30dp size.
        closeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        closeText.setGravity(Gravity.CENTER);
        // The view is made clickable and focusable, but no click listener is attached here; the
        // caller must add one.
        closeText.setClickable(true);
        closeText.setFocusable(true);
        closeText.setTypeface(typeFace);
        closeText.setText("\ue69a");
        return closeText;
    }

    //生成title text
    public static TextView buildTitleView(Context context,String text){
        if(context == null){
            LogUtil.e("【ZENROVO】ViewUtil: titleView构建失败：Context为空");
            return new TextView(null);
        }
        TextView titleText = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        titleText.setLayoutParams(layoutParams);
        // A null title is shown as empty text.
        titleText.setText(text == null?"":text);//设置默认文案
        titleText.setTextColor(Color.parseColor("#666666"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        titleText.setGravity(Gravity.CENTER);
        return titleText;
    }

    //生成垂直布局组件
    public static LinearLayout buildVerticalLinearLayout(Context context){
        if(context == null){
            LogUtil.e("【ZENROVO】ViewUtil: VerticalLinearLayout构建失败：Context为空");
            return new LinearLayout(null);
        }
        LinearLayout verticalLayout = new LinearLayout(context);
        // The column spans the full width and its height wraps its children, so it grows as views
        // such as the title are added.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        verticalLayout.setLayoutParams(layoutParams);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        return verticalLayout;
    }




}
