/*
 * Builds the first login dialog and routes each choice. initLinearLayout_DownInfo lays out only
 * the buttons whose bit is set in loginType, and initEvent gives every button and link a listener
 * that first checks isNotFastClick. Guest, Facebook and Google hand resultCallback to ISDKThird: a
 * sign-in dismisses the dialog through the handler and passes the data to the game's callback, and
 * an error goes to dealBindOrLoginNotice. Email opens EmailSwitchHistoryDialog with this dialog as
 * its parent and dismisses this one. The agreement links open XieyiDialog over it.
 */
package com.ixraro.cyisdk.account.ui_manager.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.model.ISDKThird;
import com.ixraro.cyisdk.account.ui_manager.util.AnimationUtils;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;

/**
 * 登录界面: the first dialog of a login without a saved session. It offers the ways loginType
 * enables (bit 1 Facebook, bit 2 Google, bit 4 guest, bit 8 email) and links to the terms and the
 * privacy policy. Guest, Facebook and Google sign in at once and close the dialog; email goes on to
 * the saved emails, or to the email login when there are none.
 */
public class LoginDialog extends BaseDialog {

    /**
     * A no-argument Handler is bound to the looper of the thread that builds the dialog.
     * resultCallback and dealBindOrLoginNotice post their view changes through it, because login
     * callbacks may arrive on other threads.
     */
    Handler handler = new Handler();
    private Button button_guest;
    private Button button_fbLogin;
    private Button button_googleLogin;
    private Button button_emailLogin;
    private TextView textView_xieyi2;
    private TextView textView_xieyi4;

    /**
     * super receives a null callback, and the game's callback is stored here instead. self_dialog
     * is the parent that the email button passes on, and the fields are set before initView wires
     * the listeners that use them.
     */
    public LoginDialog(Context context, BaseDialog baseDialog, ISDKCallback<String> callback) {
        super(context, null);
        this.callback = callback;
        this.parent_dialog = baseDialog;
        this.self_dialog = this;
        this.dialogType = DialogTypeEnum.LOGIN_DIALOG;

        initView(context);
        dialog.getWindow().setContentView(relativeLayout_all);
        LogUtil.d("Create LoginDialog loginType:" + loginType);
    }

    /**
     * The choices, two to a row, then the agreement links. Called by BaseDialog.initView below the
     * title, before initEvent.
     */
    @Override
    void initLinearLayout_DownInfo(Context context) {
        // LOGIN_DIALOG has nowhere to go back to: the back button stays hidden.
        imageButton_back = new ImageButton(context);
        imageButton_back.setVisibility(View.GONE);

        LinearLayout linearLayout_choices = new LinearLayout(context);
        // The 420 by 120 box fits two rows. Each row holds two 190-wide buttons with 10 on each
        // side, so 2 × 210 = 420 wide. Each row is 44 high plus a 10 top margin, so 2 × 54 = 108
        // of the 120.
        LinearLayout.LayoutParams layoutParams_choices = new LinearLayout.LayoutParams((int) (size * 420), (int) (size * 120));
        layoutParams_choices.topMargin = (int) (size * 14);
        linearLayout_choices.setLayoutParams(layoutParams_choices);
        linearLayout_choices.setOrientation(LinearLayout.VERTICAL);
        linearLayout_choices.setGravity(Gravity.CENTER_HORIZONTAL);

        // All four buttons are always created and always get listeners in initEvent. A button
        // whose bit is off is simply never added to a row, so it never shows.
        button_guest = newChoice(context, "isdk_third_login_guest_login", "#757575", Color.WHITE);
        button_fbLogin = newChoice(context, "isdk_third_login_fb_login", "#3B5998", Color.WHITE);
        button_googleLogin = newChoice(context, "isdk_third_login_google_login", "#FFFFFF", Color.parseColor("#333333"));
        button_emailLogin = newChoice(context, "isdk_third_login_email_login", "#E67E22", Color.WHITE);

        LinearLayout linearLayout_row = null;
        // The two arrays pair up by index: guest 4, Facebook 1, Google 2, email 8. The array order
        // is also the display order, with guest always first among those enabled.
        Button[] buttons = {button_guest, button_fbLogin, button_googleLogin, button_emailLogin};
        int[] bits = {4, 1, 2, 8};
        for (int i = 0; i < buttons.length; i++) {
            if ((loginType & bits[i]) == 0) {
                continue;
            }
            // A row is started for the first enabled button and again whenever the current row
            // already holds two. For example, loginType 13 (8 + 4 + 1) gives guest and Facebook in
            // the first row and email alone in the second. loginType 0 adds no rows at all.
            if (linearLayout_row == null || linearLayout_row.getChildCount() == 2) {
                linearLayout_row = new LinearLayout(context);
                LinearLayout.LayoutParams layoutParams_row = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams_row.topMargin = (int) (size * 10);
                linearLayout_row.setLayoutParams(layoutParams_row);
                linearLayout_row.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout_choices.addView(linearLayout_row);
            }
            LinearLayout.LayoutParams layoutParams_button = new LinearLayout.LayoutParams((int) (size * 190), (int) (size * 44));
            layoutParams_button.setMargins((int) (size * 10), 0, (int) (size * 10), 0);
            buttons[i].setLayoutParams(layoutParams_button);
            linearLayout_row.addView(buttons[i]);
        }
        linearLayout_CenterRec.addView(linearLayout_choices);

        // 协议: hidden with the other agreement tips when the game asks for that.
        LinearLayout linearLayout_xieyi = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams_xieyi = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_xieyi.topMargin = (int) (size * 6);
        linearLayout_xieyi.setLayoutParams(layoutParams_xieyi);
        linearLayout_xieyi.setOrientation(LinearLayout.HORIZONTAL);
        // The agreement line is built from five text pieces. Only the second and fourth are links,
        // and the click handler tells those two apart by object identity.
        linearLayout_xieyi.addView(newXieyiText(context, "isdk_third_email_reg_textView_xieyi", false));
        textView_xieyi2 = newXieyiText(context, "isdk_third_email_reg_textView_xieyi2", true);
        linearLayout_xieyi.addView(textView_xieyi2);
        linearLayout_xieyi.addView(newXieyiText(context, "isdk_third_email_reg_textView_xieyi3", false));
        textView_xieyi4 = newXieyiText(context, "isdk_third_email_reg_textView_xieyi4", true);
        linearLayout_xieyi.addView(textView_xieyi4);
        linearLayout_xieyi.addView(newXieyiText(context, "isdk_third_email_reg_textView_xieyi5", false));
        if (AccountManager.getInstance().userAgreementTipHidden) {
            linearLayout_xieyi.setVisibility(View.GONE);
        }
        linearLayout_CenterRec.addView(linearLayout_xieyi);
    }

    private Button newChoice(Context context, String text, String color, int textColor) {
        Button button = new Button(context);
        button.setPadding(0, 0, 0, 0);
        button.setText(ResourcesUtil.getMessage(text));
        button.setTextColor(textColor);
        // fontSize × 5 is cut to an int before setTextSize. For example, fontSize 3.3 gives 16.5,
        // which becomes 16.
        button.setTextSize((int) (fontSize * 5));
        button.setAllCaps(false);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10 * size);
        gradientDrawable.setColor(Color.parseColor(color));
        gradientDrawable.setStroke(1, Color.parseColor("#D1D1D1"));
        button.setBackground(gradientDrawable);
        return button;
    }

    private TextView newXieyiText(Context context, String text, boolean isLink) {
        TextView textView = new TextView(context);
        textView.setText(ResourcesUtil.getString(text));
        // The cast applies to the product, so fontSize 4 gives 13.2 and then 13. This keeps the
        // agreement text smaller than the buttons.
        textView.setTextSize((int) (3.3 * fontSize));
        if (isLink) {
            textView.setTextColor(Color.parseColor("#0076FF"));
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            textView.setTextColor(Color.parseColor("#333333"));
        }
        return textView;
    }

    @Override
    protected void initEvent(final Context context) {
        // BaseDialog's own event setup runs first, then this dialog adds its listeners.
        super.initEvent(context);

        button_guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isNotFastClick returns false, the tap is dropped. This keeps a double tap
                // from starting two logins.
                if (!isNotFastClick()) {
                    return;
                }
                ISDKThird.GuestLogin(context, resultCallback());
            }
        });

        button_fbLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNotFastClick()) {
                    return;
                }
                ISDKThird.FBLogin(context, resultCallback());
            }
        });

        button_googleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNotFastClick()) {
                    return;
                }
                ISDKThird.GoogleLogin(context, resultCallback());
            }
        });

        // The history dialog falls back to the email login when no email is saved; both come back
        // here with their back button.
        button_emailLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNotFastClick()) {
                    return;
                }
                // The next dialog gets this one as its parent and the same game callback. This
                // dialog is only dismissed, not discarded, so it can be shown again.
                new EmailSwitchHistoryDialog(context, self_dialog, callback);
                dialog.dismiss();
            }
        });

        View.OnClickListener xieyiListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNotFastClick()) {
                    return;
                }
                // textView_xieyi2 opens "tos" and any other view (textView_xieyi4) opens "pp". The
                // null language means the device's language.
                new XieyiDialog(context, v == textView_xieyi2 ? "tos" : "pp", null, true, null);
            }
        };
        textView_xieyi2.setOnClickListener(xieyiListener);
        textView_xieyi4.setOnClickListener(xieyiListener);
    }

    /** Closes the dialog on a sign-in and hands it on; shows the error and stays open otherwise. */
    private ISDKCallback<String> resultCallback() {
        // A fresh callback is made for each click. onSuccess only posts the dismiss but calls the
        // game's callback at once on the calling thread, so the game may hear of the login before
        // the dialog has closed.
        return new ISDKCallback<String>() {
            @Override
            public void onSuccess(String data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
                callback.onSuccess(data);
            }

            @Override
            public void onError(ISDKException e) {
                // The notice shows the message followed by the code in brackets, for example
                // "...(241)".
                dealBindOrLoginNotice(false, e.getMessage() + "(" + e.getErrCode() + ")");
            }
        };
    }

    /**
     * Posting to the handler lets any thread call this method. The bar is green for success and
     * red for an error.
     */
    public void dealBindOrLoginNotice(final boolean isOk, final String notice) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                gradientDrawable_linearLayout_Notice.setColor(Color.parseColor(isOk ? "#3AAA4B" : "#DE262B"));
                textView_BindOrLogin_Notice.setText(notice);
                // The bar fades in over 1000 ms and a hide is scheduled for 5000 ms later. Per
                // AnimationUtils, a newer notice cancels the hide still waiting, so the latest
                // notice gets its full five seconds before a 300 ms fade-out.
                AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_SHOW, 1000);
                AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_HIDDEN, 5000);
            }
        });
    }
}
