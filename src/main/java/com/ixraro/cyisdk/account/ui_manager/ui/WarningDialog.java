/*
 * Builds and shows a full-screen modal with a title, a message of up to three lines, and OK and
 * Cancel buttons. The constructor stores the texts, computes the scale factors, shows the Dialog,
 * and then sets the content view built by initView. OK reports onSuccess(0, "") and Cancel reports
 * onError(null) to the given NewAccountCallback; each then dismisses the dialog.
 */
package com.ixraro.cyisdk.account.ui_manager.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixraro.cyisdk.account.ui_manager.util.NewAccountCallback;
import com.ixraro.cyisdk.account.ui_manager.util.ScreenUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;

/**
 * 警告对话框（内部显示可以根据需求定义如：警告对话框、是否对话框）
 */

public class WarningDialog {
    /**
     * The platform dialog, created with the "Dialog_Fullscreen" style and dismissed by either
     * button.
     */
    private Dialog dialog;
    /**
     * 占满整个屏幕
     */
    private RelativeLayout relativeLayout_all;

    private LinearLayout linearLayout_all;
    private Button button_Ok;
    private Button button_Cancel;

    /*** 布局 **/
    private TextView textView_Title;
    private TextView textView_Message;
    private LinearLayout linearLayout_Button;

    /**
     * 警告文本
     */
    private String title;
    private String message;
    private String buttonOk;
    private String buttonCancel;
    private NewAccountCallback callback;

    /**
     * Screen-dependent multipliers: size for layout dimensions and fontSize for text sizes.
     */
    protected float size;
    protected float fontSize;

    /**
     * 构造函数
     *
     * @param context
     * @param title
     * @param message
     * @param buttonOk
     * @param buttonCancel
     * @param call
     */
    public WarningDialog(Context context, String title, String message, String buttonOk, String buttonCancel, NewAccountCallback call) {
        this.title = title;
        this.message = message;
        this.buttonOk = buttonOk;
        this.buttonCancel = buttonCancel;
        // call must not be null, because both button handlers dereference it.
        this.callback = call;

        size = ScreenUtil.getSize(context);
        fontSize = ScreenUtil.getFontSize(context);

        dialog = new Dialog(context, ResourcesUtil.getStyle("Dialog_Fullscreen"));
        // The dialog is shown before its content is built, and the content is then set on the
        // shown window.
        dialog.show();
        Window dialogWindow = dialog.getWindow();

        initView(context);
        dialogWindow.setContentView(relativeLayout_all);
    }

    private void initView(final Context context) {
        relativeLayout_all = new RelativeLayout(context);
        relativeLayout_all.setGravity(Gravity.CENTER);

        linearLayout_all = new LinearLayout(context);
        // White card 341x164 units with 10 px rounded corners, centered by the root's gravity.
        linearLayout_all.setLayoutParams(new LinearLayout.LayoutParams((int) (341 * size), (int) (164 * size)));
        linearLayout_all.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10);
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));

        // setBackground is API 16+; on older devices the card has no white background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            linearLayout_all.setBackground(gradientDrawable);
        }

        textView_Title = new TextView(context);
        textView_Title.setText(title);
        // Title size is fontSize × 6, truncated; for example, fontSize 2.5 gives 15.
        textView_Title.setTextSize((int) (fontSize * 6));
        textView_Title.getPaint().setFakeBoldText(true);

        textView_Title.setPadding(0,0,0,0);
        LinearLayout.LayoutParams layoutParams_textView_Title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams_textView_Title.gravity = Gravity.CENTER;
        layoutParams_textView_Title.topMargin = (int) (20 * size);
        textView_Title.setLayoutParams(layoutParams_textView_Title);

        textView_Title.setTextColor(Color.parseColor("#000000"));
        Log.e("TAG", "textView_Title.w:"+textView_Title.getPaint().measureText(textView_Title.getText().toString()));
        textView_Title.setIncludeFontPadding(true);

        textView_Message = new TextView(context);
        LinearLayout.LayoutParams layoutParams_textView_Message = new LinearLayout.LayoutParams((int) (300 * size), LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams_textView_Message.gravity = Gravity.CENTER;
        layoutParams_textView_Message.topMargin = (int) (10 * size);
        textView_Message.setLayoutParams(layoutParams_textView_Message);
        // Long messages are capped at three lines within the 300-unit width.
        textView_Message.setMaxLines(3);
        textView_Message.setText(message);
        textView_Message.setTextColor(Color.parseColor("#4A4A4A"));
        textView_Message.setTextSize((int) (fontSize * 4));
        textView_Message.setGravity(Gravity.CENTER);

        linearLayout_Button = new LinearLayout(context);
        linearLayout_Button.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams_linearLayout_Button = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (36 * size));
        layoutParams_linearLayout_Button.topMargin = (int) (16 * size);
        linearLayout_Button.setLayoutParams(layoutParams_linearLayout_Button);
        linearLayout_Button.setGravity(Gravity.CENTER_VERTICAL);

        // ok button
        button_Ok = new Button(context);
        button_Ok.setPadding(0,0,0,0);
        LinearLayout.LayoutParams layoutParams_button_Ok = new LinearLayout.LayoutParams((int) (79 * size), (int) (36 * size));
        // With both buttons 79 wide, the margins give 67 + 79 + 50 + 79 = 275 of the card's 341
        // units, leaving 66 to the right of Cancel.
        layoutParams_button_Ok.leftMargin = (int) (67 * size);
        layoutParams_button_Ok.gravity = Gravity.CENTER;
        button_Ok.setLayoutParams(layoutParams_button_Ok);
        button_Ok.setBackgroundResource(ResourcesUtil.getMipmap("but_okey"));
        button_Ok.setText(buttonOk);
        button_Ok.setTextSize((int) (fontSize * 4));
        button_Ok.setTextColor(Color.parseColor("#FFFFFF"));


        //cancel button
        button_Cancel = new Button(context);
        button_Cancel.setPadding(0,0,0,0);
        LinearLayout.LayoutParams layoutParams_button_Cancel = new LinearLayout.LayoutParams((int) (79 * size), (int) (36 * size));
        layoutParams_button_Cancel.leftMargin = (int) (50 * size);
        layoutParams_button_Cancel.gravity = Gravity.CENTER;
        button_Cancel.setLayoutParams(layoutParams_button_Cancel);
        button_Cancel.setBackgroundResource(ResourcesUtil.getMipmap("but_bind"));
        button_Cancel.setText(buttonCancel);
        button_Cancel.setTextSize((int) (fontSize * 4));
        button_Cancel.setTextColor(Color.parseColor("#FFFFFF"));

        linearLayout_all.addView(textView_Title);
        linearLayout_all.addView(textView_Message);

        linearLayout_Button.addView(button_Ok);
        linearLayout_Button.addView(button_Cancel);

        linearLayout_all.addView(linearLayout_Button);


        relativeLayout_all.addView(linearLayout_all);

        // Listeners can only be attached once both buttons exist.
        initEvent(context);

    }

    private void initEvent(final Context context) {
        button_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so anything it opens appears while this dialog
                // is still showing.
                callback.onSuccess(0,"");
                dialog.dismiss();
            }
        });

        button_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error argument is always null here, so receivers must not dereference it.
                callback.onError(null);
                dialog.dismiss();

            }
        });
    }
}
