/*
 * Builds and runs an email sign-in dialog entirely in code. The constructor stores the dialog
 * type, builds a view tree scaled by the inherited size and fontSize factors, and installs it as
 * the window content. The layout stacks a title row with a back button, then a logo beside the
 * email and password inputs, the login and register buttons and a forgot-password link. A bottom
 * strip is shared by the third-party login row and a hidden notice banner. Clicks go to an
 * EmailLoginPresenter built with this dialog and the callback, and four of the public deal methods
 * post their view work through the handler. The dialog type picks the background, whether
 * third-party login appears, and which follow-up dialog opens.
 */
package com.ixraro.cyisdk.account.ui_manager.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.presenter.EmailLoginPresenter;
import com.ixraro.cyisdk.account.ui_manager.util.AnimationUtils;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;

import java.util.regex.Pattern;

/**
 * Reads inherited BaseDialog state (size, fontSize, loginType, dialog, the notice views) and fills
 * parts of it; the fields below are the views only this subclass builds.
 */
public class EmailLoginDialog extends BaseDialog {
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog, so
     * runnables posted by the deal methods touch views on that thread whatever thread calls them.
     */
    Handler handler = new Handler();
    /**
     * Left public, unlike the other views. The login click and both text watchers read its trimmed
     * text.
     */
    public EditText editText_email; //登录邮箱
    private EditText editText_password;  //登录密码
    /**
     * Only the email watcher changes its visibility, and it starts GONE.
     */
    private ImageButton imageButton_EmailRight;  //正确输入提示
    private ImageButton imageButton_passWordShow; //密码可见信息
    /**
     * Holds the third-party login row. It is always created and added to the overlay, even when it
     * stays empty.
     */
    private LinearLayout linearLayout_fbGoogleLogin; //第三方登录容器
    private ImageButton imageButton_fblogin;
    private ImageButton imageButton_googlelogin;
    private Button button_login;
    private Button button_reg;
    private TextView textView_fblogin;
    private TextView textView_googlelogin;
    private TextView textView_forgetPassWord;

    /**
     * Created in the constructor before initView, so the listeners set in initEvent can use it;
     * its callback field is handed to every follow-up dialog this class opens.
     */
    private EmailLoginPresenter emailLoginPresenter;

    /**
     * The card panel. It is created at the start of initView, before initTitleBackClose and
     * initRec add their rows into it.
     */
    LinearLayout linearLayout;


    /**
     * Field order matters here: callback, presenter and dialogType must be set before initView,
     * because building the views and wiring the events read them.
     */
    public EmailLoginDialog(Context context, BaseDialog parentDialog,BaseDialog.DialogTypeEnum dialogTypeEnum, ISDKCallback<String> sdkCallback) {
        // The second superclass argument is null; the real parent is stored in parent_dialog right
        // after.
        super(context,null);
        callback = sdkCallback;
        emailLoginPresenter = new EmailLoginPresenter(context,this,sdkCallback);
        this.parent_dialog = parentDialog;
        this.self_dialog = this;
        this.dialogType = dialogTypeEnum;

        // Builds every view and then wires the listeners, because initView ends by calling
        // initEvent.
        initView(context);

                // Needs relativeLayout_all from initView; dialog is inherited from BaseDialog.
                dialog.getWindow().setContentView(relativeLayout_all);
        if(parentDialog!=null){
            LogUtil.d("Create EmailLoginDialog baseDialgo:"+parentDialog.dialogType+" ,dialogType:"+dialogTypeEnum);
        }else{
            LogUtil.d("Create EmailLoginDialog dialogType:"+dialogTypeEnum);
        }
    }

    @Override
    void initView(Context context) {
        relativeLayout_all = new RelativeLayout(context);
        // Sizes are design units times size, truncated by the int cast; with size 2.0 the root is
        // 722 by 496 pixels.
        relativeLayout_all.setLayoutParams(new RelativeLayout.LayoutParams((int)(size*361),(int)(size*248)));
        relativeLayout_all.setGravity(Gravity.CENTER);

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(size*361),(int)(size*248)));
        // Bind and switch dialogs get bg_5; every other type gets bg_2.
        if(dialogType==DialogTypeEnum.EMAIL_BIND||dialogType==DialogTypeEnum.EMAIL_SWITCH){
            linearLayout.setBackgroundResource(ResourcesUtil.getMipmap("bg_5"));
        }else{
            linearLayout.setBackgroundResource(ResourcesUtil.getMipmap("bg_2"));
        }
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The title row and then the input block are added to linearLayout in this order, so they
        // stack top to bottom. initEvent runs last because it attaches listeners to views created
        // by the calls before it.
        initTitleBackClose(context);
        initRec(context);

        initFbOrGoogleLogin(context);

        initNotice(context);

        initEvent(context);

        // Children of a RelativeLayout draw in the order they are added, so the notice banner,
        // added last, sits above the third-party row in the same bottom strip.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams((int)(size*361),(int)(size*248)));

        relativeLayout.addView(linearLayout);
        relativeLayout.addView(linearLayout_fbGoogleLogin);
        relativeLayout.addView(linearLayout_Notice);

        relativeLayout_all.addView(relativeLayout);
    }

    private void initFbOrGoogleLogin(Context context) {
        linearLayout_fbGoogleLogin = new LinearLayout(context);
        linearLayout_fbGoogleLogin.setLayoutParams(new RelativeLayout.LayoutParams((int)(size*361),(int)(size*44)));
        ((RelativeLayout.LayoutParams)linearLayout_fbGoogleLogin.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // This local shadows the card field of the same name; only the inner row is meant here.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,(int)(size*19)));

        // Both labels are created before the type check, so initEvent can set listeners on them
        // even when they are never added to the layout.
        textView_fblogin = new TextView(context);
        textView_googlelogin = new TextView(context);

        // Bind and switch dialogs leave the strip empty and never set its gravity.
        if(dialogType==DialogTypeEnum.EMAIL_BIND||dialogType==DialogTypeEnum.EMAIL_SWITCH) {
        }else {

            // loginType is read as bit flags: bit 1 adds the Facebook icon and label, bit 2 the
            // Google pair. For example, 3 shows both, using fontSize*3 text and a 77-unit gap; 1
            // or 2 shows one pair at fontSize*4; 0 adds an empty inner row.
            if ((loginType & 1) > 0 && (loginType & 2) > 0) {  //有fb和有google

                imageButton_fblogin = new ImageButton(context);
                imageButton_fblogin.setLayoutParams(new LinearLayout.LayoutParams((int) (size * 19), (int) (size * 19)));
                imageButton_fblogin.setBackgroundResource(ResourcesUtil.getMipmap("icon_facebook_2"));

                LinearLayout.LayoutParams layoutParams_fb_tv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A 13-unit gap separates each icon from its label.
                layoutParams_fb_tv.setMargins((int)(size*13),0,0,0);
                textView_fblogin.setText(ResourcesUtil.getMessage("isdk_third_login_fb_login"));
                textView_fblogin.setTextColor(Color.parseColor("#9B9B9B"));
                textView_fblogin.setTextSize(((int) (fontSize * 3)));
                textView_fblogin.setLayoutParams(layoutParams_fb_tv);

                imageButton_googlelogin = new ImageButton(context);
                LinearLayout.LayoutParams layoutParams_g = new LinearLayout.LayoutParams((int) (size * 19), (int) (size * 19));
                // This left margin spaces the Google pair away from the Facebook label when both
                // are shown.
                layoutParams_g.setMargins((int)(size*77),0,0,0);
                imageButton_googlelogin.setLayoutParams(layoutParams_g);
                imageButton_googlelogin.setBackgroundResource(ResourcesUtil.getMipmap("icon_google_2"));

                LinearLayout.LayoutParams layoutParams_g_tv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams_g_tv.setMargins((int)(size*13),0,0,0);
                textView_googlelogin.setText(ResourcesUtil.getMessage("isdk_third_login_google_login"));
                textView_googlelogin.setTextColor(Color.parseColor("#9B9B9B"));
                textView_googlelogin.setTextSize(((int) (fontSize * 3)));
                textView_googlelogin.setLayoutParams(layoutParams_g_tv);

                // Added in reading order: icon, label, icon, label.
                linearLayout.addView(imageButton_fblogin);
                linearLayout.addView(textView_fblogin);
                linearLayout.addView(imageButton_googlelogin);
                linearLayout.addView(textView_googlelogin);

            } else if ((loginType & 1) > 0) {//有fb的话
                imageButton_fblogin = new ImageButton(context);
                imageButton_fblogin.setLayoutParams(new LinearLayout.LayoutParams((int) (size * 19), (int) (size * 19)));
                imageButton_fblogin.setBackgroundResource(ResourcesUtil.getMipmap("icon_facebook_2"));

                LinearLayout.LayoutParams layoutParams_fb_tv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams_fb_tv.setMargins((int)(size*13),0,0,0);
                textView_fblogin.setText(ResourcesUtil.getMessage("isdk_third_login_fb_login"));
                textView_fblogin.setTextColor(Color.parseColor("#9B9B9B"));
                textView_fblogin.setTextSize(((int) (fontSize * 4)));
                textView_fblogin.setLayoutParams(layoutParams_fb_tv);
                linearLayout.addView(imageButton_fblogin);
                linearLayout.addView(textView_fblogin);
            }else if ((loginType & 2) > 0) {//有google的话
                imageButton_googlelogin = new ImageButton(context);
                imageButton_googlelogin.setLayoutParams(new LinearLayout.LayoutParams((int) (size * 19), (int) (size * 19)));
                imageButton_googlelogin.setBackgroundResource(ResourcesUtil.getMipmap("icon_google_2"));

                LinearLayout.LayoutParams layoutParams_g_tv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams_g_tv.setMargins((int)(size*13),0,0,0);
                textView_googlelogin.setText(ResourcesUtil.getMessage("isdk_third_login_google_login"));
                textView_googlelogin.setTextColor(Color.parseColor("#9B9B9B"));
                textView_googlelogin.setTextSize(((int) (fontSize * 4)));
                textView_googlelogin.setLayoutParams(layoutParams_g_tv);
                linearLayout.addView(imageButton_googlelogin);
                linearLayout.addView(textView_googlelogin);
            }

            linearLayout_fbGoogleLogin.addView(linearLayout);
            linearLayout_fbGoogleLogin.setGravity(Gravity.CENTER);
        }
    }

    /**
     * The banner has the same size and bottom alignment as the third-party strip and covers it
     * when shown. It stays GONE until dealBindOrLoginNotice animates it in.
     */
    private void initNotice(Context context) {
        linearLayout_Notice = new LinearLayout(context);
        linearLayout_Notice.setLayoutParams(new RelativeLayout.LayoutParams((int)(size*361),(int)(size*44)));
        ((RelativeLayout.LayoutParams)linearLayout_Notice.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        textView_BindOrLogin_Notice = new TextView(context);
        textView_BindOrLogin_Notice.setGravity(Gravity.CENTER);
        textView_BindOrLogin_Notice.setTextColor(Color.parseColor("#FFFFFF"));
        textView_BindOrLogin_Notice.setTextSize(((int) (fontSize * 5)));

        gradientDrawable_linearLayout_Notice = new GradientDrawable();
        // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so only the bottom corners round, by 20 pixels.
        gradientDrawable_linearLayout_Notice.setCornerRadii(new float[]{0, 0, 0, 0, 20, 20, 20, 20});
        // Only a starting color; dealBindOrLoginNotice recolors this same drawable before each
        // display.
        gradientDrawable_linearLayout_Notice.setColor(Color.RED);
        // setBackground(Drawable) exists from API 16. On older devices the banner gets no
        // background, only its text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            linearLayout_Notice.setBackground(gradientDrawable_linearLayout_Notice);
        }

        linearLayout_Notice.setLayoutParams(linearLayout_Notice.getLayoutParams());
        linearLayout_Notice.addView(textView_BindOrLogin_Notice);
        linearLayout_Notice.setGravity(Gravity.CENTER);
        linearLayout_Notice.setVisibility(View.GONE);
    }


    /**
     * Builds a 30-unit title row holding the inherited back button at its left. No listener is
     * attached to that button in this class.
     */
    private void initTitleBackClose(Context context) {
        RelativeLayout relativeLayout_title = new RelativeLayout(context);
        relativeLayout_title.setLayoutParams(new RelativeLayout.LayoutParams((int)(size*361),(int)(size*30)));

        imageButton_back = new ImageButton(context);
        imageButton_back.setLayoutParams(new RelativeLayout.LayoutParams((int)(size*30),(int)(size*30)));
        ((RelativeLayout.LayoutParams)imageButton_back.getLayoutParams()).addRule(RelativeLayout.ALIGN_LEFT);
        imageButton_back.setBackgroundResource(ResourcesUtil.getMipmap("icon_back"));

        relativeLayout_title.addView(imageButton_back);

        // Adds the row into the card, so linearLayout must already exist.
        linearLayout.addView(relativeLayout_title);
    }

    /**
     * Left empty, so this dialog adds no lower info row.
     */
    @Override
    void initLinearLayout_DownInfo(Context context) {}

    /**
     * Builds the main row: a 56-unit logo plus an 18-unit margin plus a 230-unit input column
     * gives 304, which is exactly the row width.
     */
    void initRec(Context context){
        LinearLayout linearLayout_rec = new LinearLayout(context);
        linearLayout_rec.setLayoutParams(new LinearLayout.LayoutParams((int)(size*304),(int)(size*165)));
        linearLayout_rec.setOrientation(LinearLayout.HORIZONTAL);

        ImageView imageView_logo = new ImageView(context);
        LinearLayout.LayoutParams layoutParams_logo = new LinearLayout.LayoutParams((int)(size*56),(int)(size*72));
        layoutParams_logo.gravity = Gravity.CENTER_VERTICAL;
        imageView_logo.setLayoutParams(layoutParams_logo);
        // Two logo types get their own icons; the third type and any other value share icon_logo.
        if(AccountManager.getInstance().logoType.equals(AccountManager.LogoType.Cyou)){
//            cyou
            imageView_logo.setBackgroundResource(ResourcesUtil.getMipmap("icon_logo_cyou"));
        }else if(AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameBox)){
//          gamebox
            imageView_logo.setBackgroundResource(ResourcesUtil.getMipmap("icon_logo_gamebox"));
        }else if(AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameNuts)){
//          gamenuts
            imageView_logo.setBackgroundResource(ResourcesUtil.getMipmap("icon_logo"));
        }else{
            imageView_logo.setBackgroundResource(ResourcesUtil.getMipmap("icon_logo"));
        }
        linearLayout_rec.addView(imageView_logo);

        LinearLayout linearLayout_input = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams_input = new LinearLayout.LayoutParams((int)(size*230),(int)(size*165));
        layoutParams_input.setMargins((int)(size*18),0,0,0);
        linearLayout_input.setLayoutParams(layoutParams_input);
        linearLayout_input.setOrientation(LinearLayout.VERTICAL);

        LinearLayout linearLayout_input_Email = new LinearLayout(context);
        // The email row is 40 units tall. Its parts are 7+24 for the icon, 15+154 for the field
        // and 20 for the tick, which uses 220 of the 230 units.
        LinearLayout.LayoutParams layoutParams_row_email = new LinearLayout.LayoutParams((int)(size*230),(int)(size*40));
        linearLayout_input_Email.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_input_Email.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout_input_Email.setLayoutParams(layoutParams_row_email);
        linearLayout_input_Email.setBackgroundColor(Color.WHITE);

                ImageView imageView_email = new ImageView(context);
        LinearLayout.LayoutParams layoutParams_email = new LinearLayout.LayoutParams((int)(size*24),(int)(size*24));
        layoutParams_email.setMargins((int)(size*7),0,0,0);
        imageView_email.setLayoutParams(layoutParams_email);
        imageView_email.setBackgroundResource(ResourcesUtil.getMipmap("icon_email"));
        linearLayout_input_Email.addView(imageView_email);

                editText_email = new EditText(context);
        LinearLayout.LayoutParams layoutParams_input_email = new LinearLayout.LayoutParams((int)(size*154),ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_input_email.setMargins((int)(size*15),0,0,0);
        editText_email.setLayoutParams(layoutParams_input_email);
        editText_email.setTextSize((int) (fontSize * 4.6));
        editText_email.setHint(ResourcesUtil.getMessage("isdk_third_email_login_editText_email"));
        editText_email.setSingleLine();
                // Stops the soft keyboard from switching to its full-screen extract editor in
                // landscape, so the dialog stays in view while typing.
                editText_email.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText_email.setBackgroundColor(Color.parseColor("#FFFFFF"));
        linearLayout_input_Email.addView(editText_email);

                imageButton_EmailRight = new ImageButton(context);
        LinearLayout.LayoutParams layoutParams_email_right = new LinearLayout.LayoutParams((int)(size*20),(int)(size*15));
        layoutParams_email_right.gravity = Gravity.CENTER_VERTICAL;
        imageButton_EmailRight.setLayoutParams(layoutParams_email_right);
        imageButton_EmailRight.setBackgroundResource(ResourcesUtil.getMipmap("icon_right"));
        imageButton_EmailRight.setVisibility(View.GONE);// 默认隐藏，没输入的时候应该隐藏，输入格式正确显示

        linearLayout_input_Email.addView(imageButton_EmailRight);




        LinearLayout linearLayout_input_Password = new LinearLayout(context);
        // The password row starts 10 units lower. Its parts are 7+24 for the icon, 15+141 for the
        // field and 43 for the eye button, exactly 230; the field is narrower than the email field
        // to make room for the eye button.
        LinearLayout.LayoutParams layoutParams_row_password = new LinearLayout.LayoutParams((int)(size*230),(int)(size*40));
        layoutParams_row_password.setMargins(0,(int)(size*10),0,0);
        linearLayout_input_Password.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_input_Password.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout_input_Password.setLayoutParams(layoutParams_row_password);
        linearLayout_input_Password.setBackgroundColor(Color.WHITE);

                ImageView imageView_password = new ImageView(context);
        LinearLayout.LayoutParams layoutParams_password = new LinearLayout.LayoutParams((int)(size*24),(int)(size*24));
        layoutParams_password.setMargins((int)(size*7),0,0,0);
        imageView_password.setLayoutParams(layoutParams_password);
        imageView_password.setBackgroundResource(ResourcesUtil.getMipmap("icon_password"));
        linearLayout_input_Password.addView(imageView_password);

        editText_password = new EditText(context);
        LinearLayout.LayoutParams layoutParams_input_password = new LinearLayout.LayoutParams((int)(size*141),ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_input_password.setMargins((int)(size*15),0,0,0);
        editText_password.setLayoutParams(layoutParams_input_password);
        editText_password.setHint(ResourcesUtil.getMessage("isdk_third_email_login_editText_password"));
                editText_password.setTextSize((int) (fontSize * 4.6));
        editText_password.setSingleLine();
                editText_password.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText_password.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Starts masked, and the eye button flips it. passWord_show starts false to match this
        // state.
        editText_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); //密码类型
        linearLayout_input_Password.addView(editText_password);

                imageButton_passWordShow = new ImageButton(context);
        LinearLayout.LayoutParams layoutParams_passWord_show = new LinearLayout.LayoutParams((int)(size*43),(int)(size*40));
        layoutParams_email_right.gravity = Gravity.CENTER_VERTICAL;
        imageButton_passWordShow.setLayoutParams(layoutParams_passWord_show);
        imageButton_passWordShow.setBackgroundResource(ResourcesUtil.getMipmap("icon_eye_close")); //默认闭眼
        imageButton_passWordShow.setVisibility(View.GONE);// 默认隐藏，没输入的时候应该隐藏

        linearLayout_input_Password.addView(imageButton_passWordShow);


        RelativeLayout relativeLayout_login_reg = new RelativeLayout(context);
        // Login and register share one 30-unit row, 23 units below the password row. Each button
        // is 110 units wide and pinned to opposite edges.
        RelativeLayout.LayoutParams layoutParams_login_reg = new RelativeLayout.LayoutParams((int)(size*235),(int)(size*30));
        layoutParams_login_reg.setMargins(0,(int)(size*23),0,0);
        relativeLayout_login_reg.setLayoutParams(layoutParams_login_reg);

        button_login = new Button(context);
        RelativeLayout.LayoutParams layoutParams_button_login = new RelativeLayout.LayoutParams((int)(size*110),(int)(size*30));
        layoutParams_button_login.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        button_login.setLayoutParams(layoutParams_button_login);
        button_login.setTextSize(((int) (fontSize * 4)));
        button_login.setText(ResourcesUtil.getMessage("isdk_third_email_login_button_login"));
        button_login.setTextColor(Color.parseColor("#FFFFFF"));
        button_login.setBackgroundResource(ResourcesUtil.getMipmap("but_login"));
        button_login.setPadding(0,0,0,0);

        button_reg = new Button(context);
        RelativeLayout.LayoutParams layoutParams_button_reg = new RelativeLayout.LayoutParams((int)(size*110),(int)(size*30));
        layoutParams_button_reg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        button_reg.setLayoutParams(layoutParams_button_reg);
        button_reg.setTextSize(((int) (fontSize * 4)));
        button_reg.setText(ResourcesUtil.getMessage("isdk_third_email_login_button_register"));
        button_reg.setTextColor(Color.parseColor("#FFFFFF"));
        button_reg.setBackgroundResource(ResourcesUtil.getMipmap("but_logon"));
        button_reg.setPadding(0,0,0,0);

        relativeLayout_login_reg.addView(button_login);
        relativeLayout_login_reg.addView(button_reg);


        // An underlined link 8 units below the buttons. Its click opens a set-password dialog.
        textView_forgetPassWord = new TextView(context);
        textView_forgetPassWord.setTextColor(Color.parseColor("#FFFFFF"));
        textView_forgetPassWord.setText(ResourcesUtil.getMessage("isdk_third_email_login_forgetpassword"));
        textView_forgetPassWord.setTextSize((int) (fontSize * 4));
        // The underline flag is added to the paint's flags, which keep anti-aliasing.
        textView_forgetPassWord.getPaint().setFlags(textView_forgetPassWord.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);     //下划线
        LinearLayout.LayoutParams layoutParams_forgetPassword = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_forgetPassword.setMargins(0,(int)(size*8),0,0);
        textView_forgetPassWord.setLayoutParams(layoutParams_forgetPassword);


        // These four children stack vertically in this order inside the input column.
        linearLayout_input.addView(linearLayout_input_Email);
        linearLayout_input.addView(linearLayout_input_Password);
        linearLayout_input.addView(relativeLayout_login_reg);
        linearLayout_input.addView(textView_forgetPassWord);

        linearLayout_rec.addView(linearLayout_input);
        linearLayout.addView(linearLayout_rec);

    }

//Notice的显示与隐藏
    public void dealBindOrLoginNotice(boolean isBindOrLoginSuccess,final String notice) {
    // Success and failure differ only in the banner color. Both branches post one runnable that
    // recolors the shared drawable, sets the text, and asks AnimationUtils to show and then hide
    // linearLayout_Notice.
    if (isBindOrLoginSuccess) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Recoloring the drawable already set as the banner background changes the banner
                // in place; no new background is assigned.
                gradientDrawable_linearLayout_Notice.setColor(Color.parseColor("#3AAA4B"));
                textView_BindOrLogin_Notice.setText(notice);
                // The show and hide requests run back to back in the same runnable, so how long
                // the banner stays up depends on how AnimationUtils treats the 1000 and 5000
                // values.
                AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_SHOW, 1000);

                AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_HIDDEN, 5000);

            }
        });
    }else{
        handler.post(new Runnable() {
            @Override
            public void run() {
                gradientDrawable_linearLayout_Notice.setColor(Color.parseColor("#DE262B"));
                textView_BindOrLogin_Notice.setText(notice);
                AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_SHOW, 1000);

                AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_HIDDEN, 5000);
            }
        });
    }
}

    /**
     * Opens the registration dialog already filled with email, isOk and notice. It passes this
     * dialog as parent along with the presenter's callback: the login type opens EMAIL_REG_DIALOG
     * and the bind type opens EMAIL_REG_BIND.
     */
    public void dealGoToRegDialog(final Context context, final String email, final boolean isOk, final String notice) {
    handler.post(new Runnable() {
        @Override
        public void run() {
            if(dialogType== DialogTypeEnum.EMAIL_LOGIN_DIALOG){
                new EmailRegOrSetPasswordDialog(context, self_dialog, DialogTypeEnum.EMAIL_REG_DIALOG, email, isOk, notice, emailLoginPresenter.callback);
            }else if(dialogType== DialogTypeEnum.EMAIL_BIND){
                new EmailRegOrSetPasswordDialog(context, self_dialog, DialogTypeEnum.EMAIL_REG_BIND, email, isOk, notice, emailLoginPresenter.callback);
            }
            // Hidden, not dismissed, so the new dialog keeps it as its parent. This line runs for
            // every type, including ones that opened no new dialog.
            self_dialog.dialog.hide();
        }
    });
}

    /**
     * Dismisses at once on the calling thread, unlike dealEmailLogin, which posts.
     */
    public void dealFBLogin() {
    dismiss();
}

    /**
     * Same as dealFBLogin: dismisses immediately without going through the handler.
     */
    public void dealGoogleLogin() {
    dismiss();
}

    /**
     * Dismisses through the handler, so it can be called from any thread.
     */
    public void dealEmailLogin() {
    handler.post(new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    });

}

    /**
     * Posts a dismiss of the inherited dialog object itself, rather than going through this
     * class's dismiss().
     */
    public void dealClose(){
    handler.post(new Runnable() {
        @Override
        public void run() {
            dialog.dismiss();
        }
    });

}

    /**
     * Must run after every view above exists, since each listener is attached to a field that
     * initView created. The superclass wiring runs first.
     */
    @Override
    protected void initEvent(final Context context) {
        super.initEvent(context);
        // Listeners go on the labels, not the icons, so tapping an icon does nothing. In bind and
        // switch dialogs the labels are never added and cannot be clicked.
        textView_googlelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click handler returns early when isNotFastClick reports a repeat tap, and
                // this guard is the first step in each of them.
                if (!isNotFastClick()) {
                    return;
                }
                emailLoginPresenter.googleLoginEvent(context);
            }
        });

        textView_fblogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNotFastClick()) {
                    return;
                }
                emailLoginPresenter.fbLoginEvent(context);
            }
        });

        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNotFastClick()) {
                    return;
                }

                // The email is checked first, then the password; the first failure shows the
                // failure-colored notice and stops before the presenter is called.
                boolean isEmailValid = checkEmail(editText_email.getText().toString().trim());
                if(!isEmailValid){
                    dealBindOrLoginNotice(false,ResourcesUtil.getMessage("isdk_errormessage_242"));
                    return;
                }

                // The trimmed length must be 6 to 18 inclusive: "abc12" (5) is rejected, 18
                // characters pass and 19 are rejected. Surrounding spaces do not count, and the
                // trimmed text is what gets sent.
                if(editText_password.getText().toString().trim().length()<6||editText_password.getText().toString().trim().length()>18){
                    dealBindOrLoginNotice(false,ResourcesUtil.getMessage("isdk_errormessage_245"));
                    return;
                }

                if(emailLoginPresenter instanceof EmailLoginPresenter){
                    // True only for the login dialog type; bind and switch dialogs send false.
                    boolean isFromLoginDialog = dialogType == DialogTypeEnum.EMAIL_LOGIN_DIALOG;
                    emailLoginPresenter.emailLoginEvent(context,isFromLoginDialog,editText_email.getText().toString().trim(),editText_password.getText().toString().trim());
                }

            }
        });

        button_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNotFastClick()) {
                    return;
                }
                LogUtil.d("dialogType:" + dialogType.name());
                // Register opens EMAIL_REG_DIALOG from the login type or EMAIL_REG_BIND from the
                // bind type, without the typed email, and returns for any other type.
                if (dialogType == DialogTypeEnum.EMAIL_LOGIN_DIALOG) {
                    new EmailRegOrSetPasswordDialog(context, self_dialog, DialogTypeEnum.EMAIL_REG_DIALOG, emailLoginPresenter.callback);
                } else if (dialogType == DialogTypeEnum.EMAIL_BIND) {
                    new EmailRegOrSetPasswordDialog(context, self_dialog, DialogTypeEnum.EMAIL_REG_BIND, emailLoginPresenter.callback);
                } else {
                    return;
                }
                // The register button dismisses this dialog, while forgot-password and
                // dealGoToRegDialog only hide it. For EMAIL_SWITCH no new dialog opens, and this
                // one stays.
                self_dialog.dialog.dismiss();

            }
        });

        textView_forgetPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNotFastClick()) {
                    return;
                }
                // The login type opens EMAIL_SETPASSWORD_DIALOG and the bind type opens
                // EMAIL_SETPASSWORD_BIND; neither receives the typed email.
                if (dialogType == DialogTypeEnum.EMAIL_LOGIN_DIALOG) {
                    new EmailRegOrSetPasswordDialog(context, self_dialog, DialogTypeEnum.EMAIL_SETPASSWORD_DIALOG, emailLoginPresenter.callback);
                } else if (dialogType == DialogTypeEnum.EMAIL_BIND) {
                    new EmailRegOrSetPasswordDialog(context, self_dialog, DialogTypeEnum.EMAIL_SETPASSWORD_BIND, emailLoginPresenter.callback);
                } else {
                    return;
                }
                // Hidden rather than dismissed, and passed as parent to the set-password dialog.
                // For EMAIL_SWITCH no new dialog opens, and this one stays.
                self_dialog.dialog.hide();
            }
        });

        // Keeps the tick next to the email field in step with whether the typed text is a valid
        // address.
        editText_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("TAG", "editText_BindEmail_Email afterTextChanged:"+s);
                if(s!=null) {
                    // The check runs only once there are more than 5 characters. At 5 or fewer,
                    // the tick is hidden.
                    if (s.length() > 5) { //超过5才判断
                        Log.e("TAG", "editText_BindEmail_Email afterTextChanged:" + checkEmail(s.toString()));
                        if (!checkEmail(s.toString().trim())||!(editText_password.getText().toString().trim().length() >= 0)) {  //格式不对或者密码格式不对
                            imageButton_EmailRight.setVisibility(View.GONE);
                        } else {
                            imageButton_EmailRight.setVisibility(View.VISIBLE);
                        }
                    } else {
                        imageButton_EmailRight.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Shows the eye button only while the password field has content.
        editText_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("TAG", "beforeTextChanged");

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("TAG", "onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("TAG", "afterTextChanged");
                // Any character counts, spaces included. Clearing the field hides the eye button
                // but leaves passWord_show and the input type as they were.
                if(editText_password.getText().length()>0) {
                    imageButton_passWordShow.setVisibility(View.VISIBLE);
                }else{
                    imageButton_passWordShow.setVisibility(View.GONE);
                }
                if(checkEmail(editText_email.getText().toString().trim())){
                    s.toString().trim().length();
                }
            }
        });

        // Toggles between masked and visible password text and swaps the eye icon to match.
        imageButton_passWordShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A password of only spaces shows the eye button, but tapping it changes nothing.
                if(editText_password.getText().toString().trim().length()>0){
                    // passWord_show records the current mode, so each tap flips to the other one.
                    if(passWord_show){
                        imageButton_passWordShow.setBackgroundResource(ResourcesUtil.getMipmap("icon_eye_close"));
                        editText_password.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);  //密文
                        passWord_show = false;
                    }else{
                        imageButton_passWordShow.setBackgroundResource(ResourcesUtil.getMipmap("icon_eye_open"));
                        editText_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); //明文
                        passWord_show = true;
                    }
                }
            }
        });




    }

    /**
     * Adds nothing beyond the superclass teardown.
     */
    @Override
    void Destroy() {
        super.Destroy();
    }

    /**
     * Starts false to match the masked input type and closed-eye icon set in initRec. Only the eye
     * button click changes it.
     */
    private boolean passWord_show = false;

    /**
     * Static and stateless; the login click and both text watchers call it.
     */
    public static boolean checkEmail(String email) {
        // Null and empty input return false before the regex runs.
        if (email == null || email.equals("")) {
            return false;
        } else {
            // The local part is runs of word characters or the listed symbols, joined by single
            // dots. After @ come one or more domain labels, each ending in a dot; every label
            // starts and ends with a word character and may hold hyphens inside. No lengths are
            // limited.
            String regEx1 = "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?";

            return Pattern.matches(regEx1, email);
        }
    }



}
