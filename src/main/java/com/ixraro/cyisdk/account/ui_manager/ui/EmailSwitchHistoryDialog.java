/*
 * Shows a dialog that lists the emails stored in the presenter's account history, each with a
 * delete button, plus an "another account" link and a notice strip. The constructor creates the
 * presenter first, then either builds the view or, when the history is empty or null, dismisses
 * itself and falls through to an email login dialog. Tapping an email hands it to the presenter.
 * Deleting one first asks for confirmation in a WarningDialog, then hides the row and tells the
 * presenter. The presenter reports back through dealBindOrLoginNotice and dealClose, which post to
 * a Handler so the UI changes run on the thread that built the dialog.
 */
package com.ixraro.cyisdk.account.ui_manager.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.presenter.EmailSwitchPresenter;
import com.ixraro.cyisdk.account.ui_manager.util.AnimationUtils;
import com.ixraro.cyisdk.account.ui_manager.util.NewAccountCallback;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.mbi.manager.MBILogManager;

/**
 *   Email切换历史对话框
 */
public class EmailSwitchHistoryDialog extends BaseDialog {

    /**
     * Holds the account history (accountInfos), the running count localAccountSize, and receives
     * the click and delete events from the rows.
     */
    private EmailSwitchPresenter emailSwitchPresenter;

    /**
     * 构造函数
     *
     * @param context
     * @param parent_dialog
     * @param call
     */
    public EmailSwitchHistoryDialog(Context context,  BaseDialog parent_dialog,  ISDKCallback call) {
        // The parent is not given to the base constructor; it is stored in parent_dialog a few
        // lines below instead.
        super(context, null);

        callback = call;
        // The inherited callback field is assigned first so the presenter receives the caller's
        // callback. The presenter must exist before the empty-history check, which reads its
        // accountInfos.
        emailSwitchPresenter = new EmailSwitchPresenter(context, this,callback);

        this.parent_dialog = parent_dialog;
        // self_dialog must be set before switchWithoutAccount can run, because that method
        // dismisses through self_dialog.dialog.
        this.self_dialog = this;
        if (parent_dialog != null) {
            LogUtil.d("Create EmailSwitchHistoryDialog baseDialgo:" + parent_dialog.dialogType + " ,dialogType:" + dialogType);
        } else {
            LogUtil.d("Create EmailSwitchHistoryDialog dialogType:" + dialogType);
        }
        // 若无Email历史，回到Emaillogin中
        if(emailSwitchPresenter == null || emailSwitchPresenter.accountInfos == null ||emailSwitchPresenter.accountInfos.size() <=0){
            switchWithoutAccount(context);
        }
        else{
            this.dialogType = DialogTypeEnum.EMAIL_HISTORY;

            initView(context);
            // relativeLayout_all only exists after initView, so the content view can only be set
            // here.
            dialog.getWindow().setContentView(relativeLayout_all);
        }
    }

    /**
     * Created during construction, so it is bound to the Looper of the constructing thread;
     * runnables posted by dealBindOrLoginNotice and dealClose run there.
     */
    Handler handler = new Handler();

    /**
     * Vertical column that the title bar, the content row and the "another" link are appended to,
     * top to bottom, in the order the init methods run.
     */
    LinearLayout linearLayout;
    /**
     * Created in initTextViewAnother and given its click listener in initEvent.
     */
    TextView textView_switchAnother ;



    /**
     * 绘制总体界面
     *
     * @param context
     */
    void initView(Context context) {
        relativeLayout_all = new RelativeLayout(context);
        // Every dimension is a base value times the size factor, truncated by the int cast. For
        // example, with size 1.5 the root is (int)531.0 by (int)315.0 = 531x315 px.
        RelativeLayout.LayoutParams layoutParams_relativeLayout_all = new RelativeLayout.LayoutParams((int) (354 * size), (int) (210 * size));
        relativeLayout_all.setLayoutParams(layoutParams_relativeLayout_all);
        relativeLayout_all.setGravity(Gravity.CENTER);

        RelativeLayout relativeLayout_content = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams_relativeLayout_content = new RelativeLayout.LayoutParams((int) (354 * size), (int) (210 * size));
        relativeLayout_content.setLayoutParams(layoutParams_relativeLayout_content);

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (354 * size), (int) (210 * size));
        linearLayout.setLayoutParams(lp);
        linearLayout.setBackgroundResource(ResourcesUtil.getMipmap("bg"));
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // linearLayout must exist before these calls because each appends to it. initRec ends by
        // creating textView_switchAnother, so initEvent has to come after initRec or the listener
        // would be set on null.
        initTitleBackClose(context);
        initRec(context);
        initEvent(context);

        // The notice is added to relativeLayout_content after linearLayout, so it is drawn on top
        // of the column, aligned to the bottom edge.
        initNotice(context);

        relativeLayout_content.addView(linearLayout);
        relativeLayout_content.addView(linearLayout_Notice);

        relativeLayout_all.addView(relativeLayout_content);

    }

    /**
     * 初始化Notice区域
     * @param context
     */
    private void initNotice(Context context) {
        linearLayout_Notice = new LinearLayout(context);
       // A 44-unit strip spanning the full 354-unit width and pinned to the parent's bottom.
       RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (354 * size), (int) (44 * size));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textView_BindOrLogin_Notice = new TextView(context);
        textView_BindOrLogin_Notice.setGravity(Gravity.CENTER);
        textView_BindOrLogin_Notice.setTextColor(Color.parseColor("#FFFFFF"));
        // The text size is truncated to a whole number. For example, fontSize 2.3 gives 11.5,
        // which is passed as 11.
        textView_BindOrLogin_Notice.setTextSize((int) (fontSize * 5));

        gradientDrawable_linearLayout_Notice = new GradientDrawable();
        // Only the two bottom corners get a 20 px radius, so the strip matches the rounded bottom
        // of the panel.
        gradientDrawable_linearLayout_Notice.setCornerRadii(new float[]{0,0, 0,0, 20,20, 20,20});    // 左上、右上、右下、左下
        gradientDrawable_linearLayout_Notice.setColor(Color.RED);
        // View.setBackground exists from API 16 on; on older devices the strip is shown without
        // this drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            linearLayout_Notice.setBackground(gradientDrawable_linearLayout_Notice);
        }
        linearLayout_Notice.setLayoutParams(lp);

        linearLayout_Notice.addView(textView_BindOrLogin_Notice);
        linearLayout_Notice.setGravity(Gravity.CENTER);
        // Hidden until dealBindOrLoginNotice animates it in.
        linearLayout_Notice.setVisibility(View.GONE);
    }


    /**
     * 初始化TitleBack,TitleColse,Title
     *
     * @param context
     */
    private void initTitleBackClose(Context context) {
        // Title bar 23 units tall; the back button is vertically centered in it.
        RelativeLayout relativeLayout_TitleView = new RelativeLayout(context);
        relativeLayout_TitleView.setLayoutParams(new RelativeLayout.LayoutParams((int) (354 * size), (int) (23 * size)));

        // 返回按钮
        imageButton_back = new ImageButton(context);
        RelativeLayout.LayoutParams layoutParams_imageButton_back = new RelativeLayout.LayoutParams((int) (30 * size), (int) (30 * size));
        layoutParams_imageButton_back.addRule(RelativeLayout.CENTER_VERTICAL);
        imageButton_back.setBackgroundResource(ResourcesUtil.getMipmap("icon_back"));
        imageButton_back.setLayoutParams(layoutParams_imageButton_back);


        // 关闭按钮
        imageButton_colse = new ImageButton(context);
        RelativeLayout.LayoutParams layoutParams_imageButton_colse = new RelativeLayout.LayoutParams((int) (30 * size), (int) (30 * size));
        layoutParams_imageButton_colse.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageButton_colse.setBackgroundResource(ResourcesUtil.getMipmap("close"));
        imageButton_colse.setLayoutParams(layoutParams_imageButton_colse);

        relativeLayout_TitleView.addView(imageButton_back);
        // The title bar becomes the first child of the column.
        linearLayout.addView(relativeLayout_TitleView);
    }







    /**
     * 绘制邮箱列表
     *
     * @param context
     */
    void initRec(Context context) {
        // Horizontal row holding the logo on the left and the titled, scrollable email list on the
        // right.
        LinearLayout linearLayout_content = new LinearLayout(context);
        linearLayout_content.setLayoutParams(new LinearLayout.LayoutParams((int) (313 * size), (int) (141 * size)));
        linearLayout_content.setOrientation(LinearLayout.HORIZONTAL);

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams_imageView = new LinearLayout.LayoutParams((int) (56 * size), (int) (72 * size));
        layoutParams_imageView.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(layoutParams_imageView);

        // The logo depends on AccountManager's logoType. Cyou and GameBox get their own icons;
        // GameNuts and any other value share "icon_logo".
        if(AccountManager.getInstance().logoType.equals(AccountManager.LogoType.Cyou)){
            imageView.setBackgroundResource(ResourcesUtil.getMipmap("icon_logo_cyou"));
        }
        else if(AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameBox)){
            imageView.setBackgroundResource(ResourcesUtil.getMipmap("icon_logo_gamebox"));

        }else if(AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameNuts)){
            imageView.setBackgroundResource(ResourcesUtil.getMipmap("icon_logo"));
        }else{
            imageView.setBackgroundResource(ResourcesUtil.getMipmap("icon_logo"));
        }


        linearLayout_content.addView(imageView);

        LinearLayout linearLayout_right = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams_linearLayout_right = new LinearLayout.LayoutParams((int) (234 * size), (int) (141 * size));
        layoutParams_linearLayout_right.setMargins((int) (24 * size), 0, 0, 0);
        linearLayout_right.setLayoutParams(layoutParams_linearLayout_right);
        linearLayout_right.setOrientation(LinearLayout.VERTICAL);
        linearLayout_right.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView textView_title = new TextView(context);
        textView_title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView_title.setText(ResourcesUtil.getString("isdk_third_loginhistory_title"));
        textView_title.setTextColor(Color.parseColor("#FFFFFF"));
        textView_title.setTextSize((int) (fontSize * 4));

        LinearLayout linearLayout_Rec = new LinearLayout(context);
        linearLayout_Rec.setLayoutParams(new LinearLayout.LayoutParams((int) (234 * size), (int) (110 * size)));
        linearLayout_Rec.setOrientation(LinearLayout.VERTICAL);
        linearLayout_Rec.setGravity(Gravity.CENTER_HORIZONTAL);

        // The same empty-history test as the constructor, routed to the same login fallback.
        if(emailSwitchPresenter == null || emailSwitchPresenter.accountInfos == null ||emailSwitchPresenter.accountInfos.size() <=0){
            // 切换到无历史界面
            switchWithoutAccount(context);
        }
        else{
            // One MyEmailRec per account, in list order, each appended to linearLayout_Rec. For
            // example, three accounts take 3 × (34 + 10 margin) = 132 units, more than the
            // 110-unit list height, so the ScrollView scrolls.
            int accountCount = emailSwitchPresenter.accountInfos.size();
            MyEmailRec[] myEmailRecs = new MyEmailRec[accountCount];
            for (int i = 0; i < accountCount; i++) {
                myEmailRecs[i] = new MyEmailRec(context,emailSwitchPresenter.accountInfos.get(i).getEmailName());
                linearLayout_Rec.addView(myEmailRecs[i].linearLayout_EmailRec);
            }
        }

        // The 12-unit top padding separates the list from the title above it.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setPadding(0, (int) (12 * size), 0, 0);

        scrollView.addView(linearLayout_Rec);
        linearLayout_right.addView(textView_title);
        linearLayout_right.addView(scrollView);


        linearLayout_content.addView(linearLayout_right);
        linearLayout.addView(linearLayout_content);

        // Called last so the link lands below the content row. Together the parts fill the
        // 210-unit column: title 23, row 141, link 46.
        initTextViewAnother(context);
    }

    /**
     * 绘制换一个的按钮
     *
     * @param context
     */
    void initTextViewAnother(Context context) {
        LinearLayout linearLayout_switch = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams_linearLayout_switch = new LinearLayout.LayoutParams((int) (354 * size), (int) (46 * size));
        linearLayout_switch.setLayoutParams(layoutParams_linearLayout_switch);
        linearLayout_switch.setGravity(Gravity.CENTER);

        textView_switchAnother = new TextView(context);
        textView_switchAnother.setText(ResourcesUtil.getString("isdk_third_loginhistory_login_another"));
        textView_switchAnother.setTextColor(Color.parseColor("#FFFFFF"));
        textView_switchAnother.setTextSize((int) (fontSize * 4.6));
        textView_switchAnother.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        linearLayout_switch.addView(textView_switchAnother);
        linearLayout.addView(linearLayout_switch);

    }

    /**
     * 处理账号登录的notice
     * @param context
     * @param isOk
     * @param message
     */
    public void dealBindOrLoginNotice(final Context context, final boolean  isOk, final String message) {
        // Posted to the handler, so callers may report results from any thread. isOk only picks
        // the strip color, green for success and red for failure.
        if (isOk) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gradientDrawable_linearLayout_Notice.setColor(Color.parseColor("#3AAA4B"));
                    textView_BindOrLogin_Notice.setText(message);
                    // Both animations are queued on the notice strip, with the arguments 1000 for
                    // showing and 5000 for hiding, as AnimationUtils interprets them.
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_SHOW, 1000);
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_HIDDEN, 5000);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gradientDrawable_linearLayout_Notice.setColor(Color.parseColor("#DE262B"));
                    textView_BindOrLogin_Notice.setText(message);
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_SHOW, 1000);
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_HIDDEN, 5000);
                }
            });
        }
    }


    /**
     * Dismisses through the handler, so the presenter can close the dialog from a non-UI thread.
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
     * 切换到不显示历史界面
     * @param context
     */
    private void switchWithoutAccount(Context context){
        // When the parent is already an EmailLoginDialog, this dialog is only dismissed and no new
        // dialog is created. Otherwise a new login dialog is opened with this dialog's parent, not
        // this dialog, as its parent.
        self_dialog.dialog.dismiss();
        if (parent_dialog != null) {
            if (parent_dialog instanceof EmailLoginDialog) {
            } else {
                new EmailLoginDialog(context, parent_dialog, DialogTypeEnum.EMAIL_LOGIN_DIALOG,callback);
            }
        } else {
            new EmailLoginDialog(context, parent_dialog, DialogTypeEnum.EMAIL_LOGIN_DIALOG,callback);
        }
    }

    /**
     * 初始化事件
     * @param context
     */
    protected void initEvent(final  Context context) {
        // The base events are registered first; only the "another" link is added here.
        super.initEvent(context);

        textView_switchAnother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps within the fast-click window are ignored.
                if(!isNotFastClick()){
                    return;
                }
                // 日志埋点
                MBILogManager.printPageButLog(context,"emai_login","another_email","","-1");

                // The new login dialog gets this dialog as its parent, unlike
                // switchWithoutAccount. It is created before this one is dismissed.
                new EmailLoginDialog(context, self_dialog, DialogTypeEnum.EMAIL_LOGIN_DIALOG,callback);
                self_dialog.dialog.dismiss();
            }
        });
    }



    /**
     * 重写Destroy
     */
    void Destroy(){
        // Adds nothing beyond the base teardown.
        super.Destroy();
    }

    /**
     * 重写初始化下放的信息,此处设置为空即可
     * @param context
     */
    void initLinearLayout_DownInfo(Context context){}

    /**
     * One history row: the email text (tap to use it) and a delete button (tap to remove it after
     * confirmation).
     */
    class MyEmailRec{
        LinearLayout linearLayout_EmailRec;
        GradientDrawable gradientDrawable_linearLayout_EmailRec;
        TextView textView_EmailRec;
        ImageButton imageButton_Del;
        GradientDrawable gradientDrawable_textView_EmailRec;

        public MyEmailRec(Context context,String myEmail) {


            linearLayout_EmailRec = new LinearLayout(context);
            linearLayout_EmailRec.setOrientation(LinearLayout.HORIZONTAL);
            // Row 234 units wide and 34 tall, with a 10-unit top gap between rows.
            LinearLayout.LayoutParams layoutParams_linearLayout_EmailRec = new LinearLayout.LayoutParams((int) (234 * size), (int) (34 * size));
            layoutParams_linearLayout_EmailRec.gravity = Gravity.CENTER_VERTICAL;
            layoutParams_linearLayout_EmailRec.topMargin = (int) (10 * size);
            linearLayout_EmailRec.setLayoutParams(layoutParams_linearLayout_EmailRec);
            gradientDrawable_linearLayout_EmailRec = new GradientDrawable();
            gradientDrawable_linearLayout_EmailRec.setCornerRadius(20);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                linearLayout_EmailRec.setBackground(gradientDrawable_linearLayout_EmailRec);
            }

            /**
             * EmailRec_TextView
             */

            textView_EmailRec = new TextView(context);
            // Text 177 plus the delete button's 18 margin and 24 width gives 219 of the row's 234
            // units.
            LinearLayout.LayoutParams layoutParams_textView_EmailRec = new LinearLayout.LayoutParams((int) (177 * size), (int) (34 * size));
            textView_EmailRec.setLayoutParams(layoutParams_textView_EmailRec);
            textView_EmailRec.setTextColor(Color.parseColor("#757575"));
            textView_EmailRec.setTextSize((int) (fontSize * 5));
            textView_EmailRec.setText(myEmail);
            textView_EmailRec.setGravity(Gravity.CENTER_VERTICAL);
            textView_EmailRec.setPadding((int) (10 * size), 0, 0, 0);
            gradientDrawable_textView_EmailRec = new GradientDrawable();
            gradientDrawable_textView_EmailRec.setCornerRadius(20);
            gradientDrawable_textView_EmailRec.setColor(Color.parseColor("#FDFDFD"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textView_EmailRec.setBackground(gradientDrawable_textView_EmailRec);
            }

            linearLayout_EmailRec.addView(textView_EmailRec);

            /**
             * EmailRec_ImageButton
             */
            imageButton_Del = new ImageButton(context);

            LinearLayout.LayoutParams layoutParams_imageButton_Del = new LinearLayout.LayoutParams((int) (24 * size), (int) (24 * size));
            layoutParams_imageButton_Del.gravity = Gravity.CENTER_VERTICAL;
            layoutParams_imageButton_Del.leftMargin = (int) (18 * size);
            imageButton_Del.setLayoutParams(layoutParams_imageButton_Del);
            imageButton_Del.setBackgroundResource(ResourcesUtil.getMipmap("icon_delete"));

            linearLayout_EmailRec.addView(imageButton_Del);

            // The unqualified call resolves to MyEmailRec's own initEvent, not the dialog's,
            // because the inner method shadows the outer one.
            initEvent(context);
        }

        void initEvent(final Context context){
            // Deletion is two-step. The button only opens a confirmation WarningDialog, and its OK
            // button leads to onSuccess.
            imageButton_Del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isNotFastClick()){
                        return;

                    }

                    //日志埋点
                    MBILogManager.printPageButLog(context,"emai_login","delete",textView_EmailRec.getText().toString().trim(),"-1");


                    //删除当前列
                    new WarningDialog(context, ResourcesUtil.getMessage("isdk_warning_title"),
                            ResourcesUtil.getMessage("isdk_warning_delete_notice_message"),
                            ResourcesUtil.getMessage("isdk_warning_delete_ok"),
                            ResourcesUtil.getMessage("isdk_warning_delete_cancel"),
                            new NewAccountCallback() {
                                @Override
                                public void onSuccess(int code, String message) {

                                    //日志埋点
                                    MBILogManager.printPageButLog(context,"history","sure",textView_EmailRec.getText().toString().trim(),"-1");

                                    // The row is hidden, not removed, so it stays in
                                    // linearLayout_Rec.
                                    linearLayout_EmailRec.setVisibility(View.GONE);
                                    // Counts down remaining entries. For example, with 2 accounts
                                    // the first deletion leaves 1, and deleting that last one
                                    // switches to the login fallback instead.
                                    if( emailSwitchPresenter.localAccountSize>1){
                                        emailSwitchPresenter.localAccountSize--;
                                    }else {
                                        // 切换到无历史界面
                                        switchWithoutAccount(context);
                                    }

                                    // Runs after the count check, so even for the last account the
                                    // presenter is still told to delete it after the fallback
                                    // dialog opens.
                                    emailSwitchPresenter.clickDelEmail(context,textView_EmailRec.getText().toString().trim());

                                }

                                // Cancel only logs; the row and count stay unchanged.
                                @Override
                                public void onError(ISDKException e) {
                                    //日志埋点
                                    MBILogManager.printPageButLog(context,"history","cancel",textView_EmailRec.getText().toString().trim(),"-1");
                                }
                            });
                }
            });


            // Hands the trimmed email to the presenter; this dialog stays open, and closing it is
            // left to dealClose.
            textView_EmailRec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isNotFastClick()){
                        return;

                    }
                    emailSwitchPresenter.clickEmailEvent(context,textView_EmailRec.getText().toString().trim());
                }
            });

        }
    }







}
