/*
 * Abstract base for the account SDK's full-screen dialogs. The constructor reads scale factors
 * from the screen, resolves the login type and immediately shows an empty Dialog that ignores the
 * back key. A subclass then calls initView, which builds a card containing a title and divider,
 * the subclass content from initLinearLayout_DownInfo, and a hidden notice bar, and finally wires
 * the back button in initEvent. Where the back button goes depends on dialogType and on the
 * parent_dialog chain. The static size, fontSize and lastClickTime fields are shared by all
 * dialogs, so each new dialog resets the scale used by every open one.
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
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.util.ScreenUtil;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;

public abstract class BaseDialog {
    /**
     * Resolved in the constructor; stays 0 only until then.
     */
    public int loginType =0;

    public enum DialogTypeEnum {
        /**
         * 登录界面：
         */
        LOGIN_DIALOG,
        /**
         * 游客切换界面：
         */
        GUEST_NOTICE_DIALOG,
        /**
         * 邮箱登录界面：
         */
        EMAIL_LOGIN_DIALOG,
        /**
         * 邮箱注册界面：
         */
        EMAIL_REG_DIALOG,

        /**
         * 设置密码界面：
         */
        EMAIL_SETPASSWORD_DIALOG,
        /**
         * 协议界面：
         */
        XIEYI_DIALOG,
        /**
         * 切换本地邮箱登录界面：
         */
        EMAIL_HISTORY,
        /*
         * 游客绑定邮箱界面：
         */
        EMAIL_BIND,
        /*
         * 游客注册绑定邮箱界面：
         */
        EMAIL_REG_BIND,
        /*
         * 游客注册设置绑定邮箱密码界面：
         */
        EMAIL_SETPASSWORD_BIND,
        /*
         * 游客切换界面：
         */
        EMAIL_SWITCH
    }


    /**
     * Multiplier for every pixel dimension below; for example, with size 1.5 the outer width is
     * (int)(495*1.5) = 742 px.
     */
    protected static float size;
    protected static float fontSize;//字体大小比例系数

    protected   ISDKCallback<String> callback;//回调结果
    protected   RelativeLayout relativeLayout_all;//外层相对布局
    protected   LinearLayout linearLayout;//外层线性布局
    private     RelativeLayout relativeLayout_CenterRec;//图片上的布局
    protected   LinearLayout linearLayout_Notice;//底部绑定和登陆信息通知控件
    protected   LinearLayout linearLayout_CenterRec;
    protected   ImageButton imageButton_back;
    protected   ImageButton imageButton_colse;
    protected   TextView textView_BindOrLogin_Notice;
    protected   GradientDrawable gradientDrawable_linearLayout_Notice;
    protected   DialogTypeEnum dialogType;
    /**
     * Static, so the fast-click guard is shared across every dialog instance.
     */
    private     static long lastClickTime;
    private     TextView textView_Account;
    private     RelativeLayout relativeLayout_title;
    private     View view_Line;
    /**
     * The dialog that opened this one; dismiss closes it too, and the back button uses it to
     * decide which screen to return to.
     */
    protected   BaseDialog parent_dialog;
    /**
     * Set by subclasses; the back button reads self_dialog.parent_dialog to re-show a hidden
     * earlier screen, so it must be assigned before that button is pressed.
     */
    protected   BaseDialog self_dialog;
    protected   static BaseDialog baseDialog_mySelf;
    /**
     * Minimum gap in milliseconds between clicks accepted by isNotFastClick.
     */
    public static final int DELAY =1500;
    protected   Dialog dialog;


    public BaseDialog(Context context,final BaseDialog parent_dialog) {
        size = ScreenUtil.getSize(context);
        fontSize = ScreenUtil.getFontSize(context);

        // Priority order: the in-memory value, then the persisted value, then 15 as a fallback. A
        // value counts only if it is positive.
        if(AccountManager.getInstance().loginType>0){//根据登录方式来
            loginType=AccountManager.getInstance().loginType;
        }else if(SPUtils.getLoginType(context)>0){
            loginType=SPUtils.getLoginType(context);
        }else {
            loginType=15;
        }

        // The empty onBackPressed means the system back key never closes the dialog, so the only
        // way back is the dialog's own back button.
        dialog = new Dialog(context, ResourcesUtil.getStyle("Dialog_Fullscreen")){
            @Override
            public void onBackPressed() {
                //屏蔽返回键
            }
        };

        // Shown before any content exists; a subclass adds its views afterwards.
        dialog.show();
    }


    public DialogTypeEnum getDialogType() {
        return dialogType;
    }

    //初始化中间部分布局
    void initView(Context context){

        // Outer container, 495x350 scaled, centred in the full-screen dialog.
        relativeLayout_all = new RelativeLayout(context);
        RelativeLayout.LayoutParams relativeLayout_params = new RelativeLayout.LayoutParams(
                (int) (495 * size), (int) (350 * size));
        relativeLayout_all.setLayoutParams(relativeLayout_params);
        relativeLayout_all.setGravity(Gravity.CENTER);

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearLayout_params = new LinearLayout.LayoutParams(
                (int) (495 * size), (int) (350 * size));
        linearLayout.setLayoutParams(linearLayout_params);
        // The background image fills the same scaled 495x350 area as the container.
        linearLayout.setBackgroundResource(ResourcesUtil.getMipmap("bg"));
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setPadding(0,(int)(size*8),0,0);
        // The centre card must be built before linearLayout is attached, so it is already complete
        // when added to relativeLayout_all.
        initCenterRec(context);
        relativeLayout_all.addView(linearLayout);
    }


    /**
     * Builds the 480x300 card inside a 480x308 wrapper; the wrapper's 8-unit top padding accounts
     * for the extra height.
     */
    private void initCenterRec(Context context){

        LinearLayout linearLayout_base_1 =new LinearLayout(context);
        LinearLayout.LayoutParams linearLayout_params_base = new LinearLayout.LayoutParams(
                (int) (480 * size),(int)(308*size));
        linearLayout_base_1.setLayoutParams(linearLayout_params_base);
        linearLayout_base_1.setPadding(0,(int)(size*8),0,0);

        relativeLayout_CenterRec  = new RelativeLayout(context);
        RelativeLayout.LayoutParams relativeLayout_params = new RelativeLayout.LayoutParams(
                (int) (480 * size),(int)(300*size));
        relativeLayout_CenterRec.setLayoutParams(relativeLayout_params);
        GradientDrawable gradientDrawable  = new  GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor( Color.parseColor("#F5F5F5"));
        gradientDrawable.setCornerRadius(20);
        // The rounded grey background is applied only on API 16 and above; older devices get no
        // card background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            relativeLayout_CenterRec.setBackground(gradientDrawable);
        }

        linearLayout_CenterRec = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayout_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout_CenterRec.setLayoutParams(linearLayout_params);
        linearLayout_CenterRec.setOrientation(LinearLayout.VERTICAL);
        linearLayout_CenterRec.setGravity(Gravity.CENTER_HORIZONTAL);
        // Order matters: the title and divider come first so they sit at the top of the vertical
        // layout, and initEvent runs last so the buttons the subclass creates already exist.
        initAccountTitleAndLine(context);
        //底部layout
        initLinearLayout_DownInfo(context);
        //绑定和登陆模块
        initLinearLayoutBindOrLoginNotice(context);
        //实现点击事件
        initEvent(context);

        // The notice bar is added after the content, so in the RelativeLayout it draws on top of
        // it along the bottom edge.
        relativeLayout_CenterRec.addView(linearLayout_CenterRec);
        relativeLayout_CenterRec.addView(linearLayout_Notice);
        linearLayout_base_1.addView(relativeLayout_CenterRec);
        linearLayout.addView(linearLayout_base_1);
    }

    /**
     * A bottom-aligned bar, 70 units tall and scaled, that starts GONE until a subclass shows a
     * bind or login message in it.
     */
    private void initLinearLayoutBindOrLoginNotice(Context context){
        linearLayout_Notice = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutParams_bind_or_login =  new RelativeLayout.LayoutParams(
                (int) (480 * size),(int)(70*size));
        layoutParams_bind_or_login.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textView_BindOrLogin_Notice = new TextView(context);
        textView_BindOrLogin_Notice.setGravity(Gravity.CENTER);
        textView_BindOrLogin_Notice.setTextColor(Color.parseColor("#FFFFFF"));
        // The text size is truncated to an int; for example, fontSize 2.5 gives (int)12.5 = 12.
        textView_BindOrLogin_Notice.setTextSize((int) (fontSize*5));
        gradientDrawable_linearLayout_Notice=new GradientDrawable();
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left; only the
        // bottom two corners are rounded, matching the card's bottom edge.
        gradientDrawable_linearLayout_Notice.setCornerRadii(new float[]{0,0,0,0,20,20,20,20});
        // Opaque red in ARGB form; subclasses can recolour it through the protected drawable.
        gradientDrawable_linearLayout_Notice.setColor(0xffff0000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            linearLayout_Notice.setBackground(gradientDrawable_linearLayout_Notice);
        }
        linearLayout_Notice.setLayoutParams(layoutParams_bind_or_login);
        linearLayout_Notice.addView(textView_BindOrLogin_Notice);
        linearLayout_Notice.setGravity(Gravity.CENTER);
        linearLayout_Notice.setVisibility(View.GONE);

    }
    /**
     * Subclass hook for the card's main content. imageButton_back is not created in this class, so
     * it must be assigned before initEvent runs.
     */
    abstract void initLinearLayout_DownInfo(Context context);

    private void initAccountTitleAndLine(Context context){
        //账号
        textView_Account = new TextView(context);
        textView_Account.setText(ResourcesUtil.getString("isdk_bind_account"));
        textView_Account.setTextColor(Color.parseColor("#333333"));
        LinearLayout.LayoutParams layoutParams_cent = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_cent.topMargin = (int) (size * 15);
        layoutParams_cent.gravity = Gravity.CENTER_HORIZONTAL;
        textView_Account.setLayoutParams(layoutParams_cent);
        textView_Account.setTextSize((int)(fontSize*6));
        textView_Account.getPaint().setFakeBoldText(true);
        linearLayout_CenterRec.addView(textView_Account);
        textView_Account.setGravity(Gravity.CENTER_HORIZONTAL);

        //分割线
        view_Line = new View(context);
        view_Line.setBackgroundColor(Color.parseColor("#D1D1D1"));
        LinearLayout.LayoutParams layoutParams_line = new LinearLayout.LayoutParams(
                (int) (380 * size), (int) (1 * size));
        layoutParams_line.gravity=Gravity.CENTER_HORIZONTAL;
        layoutParams_line.topMargin = (int) (size * 14);
        view_Line.setLayoutParams(layoutParams_line);
        linearLayout_CenterRec.addView(view_Line);
    }


    /**
     * Closes the parent first, and the parent in turn closes its own parent, so the whole chain
     * closes. It reads parent_dialog.dialog without a null check, so any parent must already have
     * its Dialog built.
     */
    void dismiss(){
        Log.e("TAG","parent_dialog:"+(parent_dialog==null));
        if(parent_dialog!=null&&parent_dialog.dialog.isShowing()){
            Log.e("TAG","parent_dialog关闭。");
            parent_dialog.dismiss();
        }
        Log.e("TAG","当前dialog关闭。");
        if(dialog!=null&&dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Dismisses only this dialog, with no check of the parent chain or of whether it is showing.
     */
    void Destroy(){
        dialog.dismiss();
    }

    /**
     * The back button is made visible only for the four email types that have a parent; for the
     * others, the subclass's own visibility setting stands.
     */
    protected void  initEvent(final Context context){
        //返回按钮设置
        if((dialogType==DialogTypeEnum.EMAIL_LOGIN_DIALOG||dialogType==DialogTypeEnum.EMAIL_REG_DIALOG
                ||dialogType==DialogTypeEnum.EMAIL_SETPASSWORD_DIALOG||dialogType==DialogTypeEnum.EMAIL_HISTORY)&&parent_dialog!=null){
            imageButton_back.setVisibility(View.VISIBLE);
        }
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null&&dialog.isShowing()) {
                    // Most cases dismiss and return. Only EMAIL_REG_DIALOG and EMAIL_SWITCH break
                    // out to the shared code after the switch.
                    switch (dialogType) {
                        case EMAIL_REG_DIALOG:
                            break;
                        // Opens a fresh dialog instead of re-showing the old one. When returning
                        // to the history screen, the new history dialog gets the grandparent as
                        // its parent, keeping the chain one level deep.
                        case EMAIL_LOGIN_DIALOG:
                            dialog.dismiss();
                            if(parent_dialog==null)return;
                            if(parent_dialog.dialogType== DialogTypeEnum.LOGIN_DIALOG){
                                new LoginDialog(context,null,callback);
                            }
                            if(parent_dialog.dialogType== DialogTypeEnum.EMAIL_HISTORY){
                                new EmailSwitchHistoryDialog(context, parent_dialog.parent_dialog, callback);
                            }
                            return;
                        case EMAIL_SETPASSWORD_DIALOG:
                            dialog.dismiss();
                            System.out.println("EmailLoginDialog: 3333333333333");
                            // Re-shows the registration dialog that opened this one, which stays
                            // hidden but not destroyed.
                            self_dialog.parent_dialog.dialog.show();//注册设置密码的界面的返回按钮是 返回到注册
                            return;
                        case EMAIL_BIND:
                            dialog.dismiss();
                            return;
                        case EMAIL_REG_BIND:
                            dialog.dismiss();
                            System.out.println("EmailLoginDialog: 55555555555555555555");
                            new EmailLoginDialog(context,null, DialogTypeEnum.EMAIL_BIND,callback);
                            return;
                        case EMAIL_SETPASSWORD_BIND:
                            dialog.dismiss();
                            System.out.println("EmailLoginDialog: 444444444444");
                            self_dialog.parent_dialog.dialog.show();//游客注册设置密码的界面的返回按钮是 返回到注册
                            return;
                        case EMAIL_HISTORY:
                            dialog.dismiss();
                            // A new login screen is opened only when history was opened from
                            // login; otherwise back just closes this dialog.
                            if(parent_dialog instanceof LoginDialog)//当历史登录的邮箱登录界面是第一个界面时，返回按钮返回到登录界面
                                new LoginDialog(context,null,callback);
                            return;
                        case EMAIL_SWITCH:
                            dialog.dismiss();

                            // parent_dialog is dereferenced here without a null check, so an
                            // EMAIL_SWITCH dialog needs a parent.
                            if(parent_dialog.dialogType== DialogTypeEnum.EMAIL_HISTORY){
                                System.out.println("6666");
                                new EmailSwitchHistoryDialog(context,self_dialog, callback);
                            }
                            break;
                        default:
                            return;
                    }
                    dialog.dismiss();

                    if(dialogType== DialogTypeEnum.EMAIL_REG_BIND) {
                        System.out.println("EmailLoginDialog: 11111111111");
                        new EmailLoginDialog(context, self_dialog.parent_dialog,DialogTypeEnum.EMAIL_BIND,callback);
                        return;
                    }

                    if(dialogType== DialogTypeEnum.EMAIL_REG_DIALOG) {
                        System.out.println("EmailLoginDialog: 222222222222");
                        // Reached only for EMAIL_REG_DIALOG. It re-shows the email login dialog
                        // that opened the registration screen.
                        self_dialog.parent_dialog.dialog.show();//邮箱注册的界面的返回按钮是 返回到邮箱登录界面
                        return;
                    }
                }
            }
        });
    }

    /**
     * Persists the account type through SPUtils so that getACCOUNTTYPE can read it back later.
     */
    void setACCOUNTTYPE(Context context,String type){
        SPUtils.setCYACCOUNTTYPE(context,type);
    }

    String getACCOUNTTYPE(Context context){
        return SPUtils.getCYACCOUNTTYPE(context);
    }

    /**
     * 是否快速点击
     */
    public static boolean isNotFastClick() {
        // Accepts a click only if more than DELAY ms have passed since the last accepted one. For
        // example, with the last accepted click at 10000, a click at 11000 gives a gap of 1000 and
        // returns false without updating the time, so a click at 11600 passes. A gap of exactly
        // 1500 is rejected.
        long currentTime = System.currentTimeMillis();
        System.out.println("currentTime - lastClickTime = " + (currentTime - lastClickTime));

        if ((currentTime - lastClickTime) > DELAY) {
            lastClickTime = currentTime;
            return true;
        }else return false;

    }
}
