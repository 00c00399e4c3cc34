/*
 * Builds a form in code where the user enters an email address, a six-character verification code
 * and a password. Depending on the DialogTypeEnum passed in, the form then either registers an
 * account or sets a password. Each constructor stores the type, callback and parent dialog before
 * initView, because both the layout and the click handlers read them while being built. Input is
 * checked locally by checkEmail and length rules, and failures appear in a coloured strip at the
 * bottom through dealBindOrLoginNotice. Valid submissions and code requests go to
 * EmailRegOrSetPassWordPresenter, and a 60-second TimeCount together with the isCounting flag
 * keeps the code button from being re-enabled while a countdown runs.
 */
package com.ixraro.cyisdk.account.ui_manager.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.presenter.EmailRegOrSetPassWordPresenter;
import com.ixraro.cyisdk.account.ui_manager.util.AnimationUtils;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;

import java.util.regex.Pattern;

/**
 * Dialog whose widgets are created once in initView and kept in fields, so the listeners set in
 * initEvent and the public methods dealClose, dealGoToLoginDialog and dealBindOrLoginNotice can
 * read and change them later.
 */
public class EmailRegOrSetPasswordDialog extends BaseDialog {
    /**
     * Whether the agreement counts as accepted. initRec sets it (true when AccountManager hides
     * the agreement row), the check button toggles it, and submit requires it only for the two
     * registration types.
     */
    private boolean xieyi_isOk;
    /**
     * True from the moment a code request is sent until TimeCount.onFinish; the email watcher
     * reads it so that typing a valid address does not re-enable the code button in the middle of
     * a countdown.
     */
    private boolean isCounting;

    /**
     * Receives every request this form sends; it is created with this dialog and the caller's
     * callback.
     */
    private EmailRegOrSetPassWordPresenter emailRegOrSetPassWordPresenter;

    private Button button_submit;

    private Button button_verifyCode;
    private EditText editText_email, editText_verifyCode, editText_passwordSet;
    private ImageButton imageButton_ok,imageButton_EmailRight;
    private TextView textView_xieyi;
    private TextView textView_xieyi2;
    private TextView textView_xieyi3;
    private TextView textView_xieyi4;
    private TextView textView_xieyi5;
    LinearLayout linearLayout;
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the dialog.
     * Whichever thread calls dealBindOrLoginNotice or dealGoToLoginDialog, their view updates run
     * on that thread.
     */
    Handler handler = new Handler();

    /**
     * Plain constructor: the fields start empty and no notice is shown. base_dialog may be null;
     * here it is only logged, and dealGoToLoginDialog acts on it only when it is an
     * EmailLoginDialog.
     */
    public EmailRegOrSetPasswordDialog(Context context, BaseDialog base_dialog,
                                       final DialogTypeEnum type, ISDKCallback<String> callback) {
        super(context, null);
        this.callback = callback;
        emailRegOrSetPassWordPresenter = new EmailRegOrSetPassWordPresenter(context, this, callback);
        parent_dialog = base_dialog;
        self_dialog = this;
        // dialogType must be set before initView, because initRec uses it to choose the submit
        // label and whether to add the agreement row, and the listeners in initEvent compare
        // against it.
        dialogType = type;
        initView(context);
        // relativeLayout_all is assigned only inside initView, so this call has to follow it.
        dialog.getWindow().setContentView(relativeLayout_all);
        if (base_dialog != null) {
            LogUtil.d("Create EmailRegOrSetPasswordDialog baseDialgo:" + base_dialog.dialogType + " ,dialogType:" + dialogType);
        } else {
            LogUtil.d("Create EmailRegOrSetPasswordDialog dialogType:" + dialogType);
        }
    }

    /**
     * Same setup as the first constructor, then the email is prefilled. The prefill fires the
     * email TextWatcher already registered by initEvent, so a valid address longer than five
     * characters shows the check mark at once.
     */
    public EmailRegOrSetPasswordDialog(Context context, BaseDialog base_dialog, final DialogTypeEnum type, String email,
                                       ISDKCallback<String> callback) {
        super(context, null);
        this.callback = callback;
        emailRegOrSetPassWordPresenter = new EmailRegOrSetPassWordPresenter(context, this, callback);
        parent_dialog = base_dialog;
        self_dialog = this;
        dialogType = type;
        initView(context);
        dialog.getWindow().setContentView(relativeLayout_all);
        editText_email.setText(email);
    }

    /**
     * Like the email constructor, but it also shows a notice strip straight away: green when isOk
     * is true, red otherwise, with the given text.
     */
    public EmailRegOrSetPasswordDialog(Context context, BaseDialog base_dialog, final DialogTypeEnum type, String email, boolean isOk, String notice,
                                       ISDKCallback<String> callback) {
        super(context, null);
        this.callback = callback;
        emailRegOrSetPassWordPresenter = new EmailRegOrSetPassWordPresenter(context, this, callback);
        parent_dialog = base_dialog;
        self_dialog = this;
        dialogType = type;
        initView(context);
        dialog.getWindow().setContentView(relativeLayout_all);
        editText_email.setText(email);
        // The notice goes through handler, so it appears only after the constructor returns and
        // the posted task runs.
        dealBindOrLoginNotice(isOk,notice);
    }

    /**
     * Builds the whole view tree: a fixed 361 by 248 box holding the form column, with the hidden
     * notice strip layered over its bottom edge. The title row, form and notice must exist before
     * initEvent, which attaches listeners to those widgets.
     */
    @Override
    void initView(Context context) {
        relativeLayout_all = new RelativeLayout(context);
        // Every size is a design unit multiplied by BaseDialog.size (text sizes use
        // BaseDialog.fontSize), and each product is truncated to int.
        RelativeLayout.LayoutParams layoutParams_all = new RelativeLayout.LayoutParams((int) (361 * BaseDialog.size),
                (int) (248 * BaseDialog.size));
        relativeLayout_all.setLayoutParams(layoutParams_all);
        relativeLayout_all.setGravity(Gravity.CENTER);

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (361 * BaseDialog.size),
                (int) (248 * BaseDialog.size)));

        // The column's children appear in the order of these calls: title row, then the logo and
        // form row, then the agreement row when one is added.
        linearLayout.setBackgroundResource(ResourcesUtil.getMipmap("bg_5"));
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        initTitleBackClose(context);
        initRec(context);
        initNotice(context);

        // Inner layer of the same size; because linearLayout_Notice is added after linearLayout,
        // RelativeLayout draws it above the form where the two overlap.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) (361 * BaseDialog.size),
                (int) (248 * BaseDialog.size)));
        relativeLayout.addView(linearLayout);
        relativeLayout.addView(linearLayout_Notice);

        relativeLayout_all.addView(relativeLayout);

        // Listeners are attached last, since every field they use, from editText_email to
        // textView_xieyi4, is created by the calls above.
        initEvent(context);
    }

    /**
     * Creates the notice strip: a full-width bar 44 units high, pinned to the bottom of its
     * RelativeLayout parent, with a centred white label. It starts GONE until
     * dealBindOrLoginNotice shows it.
     */
    private void initNotice(Context context){
        linearLayout_Notice = new LinearLayout(context);
        RelativeLayout.LayoutParams linearLayout_Notice_param = new RelativeLayout.LayoutParams((int) (361 * BaseDialog.size),
                (int) (44 * BaseDialog.size));
        linearLayout_Notice_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        textView_BindOrLogin_Notice = new TextView(context);
        textView_BindOrLogin_Notice.setGravity(Gravity.CENTER);
        textView_BindOrLogin_Notice.setTextColor(Color.parseColor("#FFFFFF"));
        textView_BindOrLogin_Notice.setTextSize((int) (5.0f * BaseDialog.fontSize));

        gradientDrawable_linearLayout_Notice = new GradientDrawable();
        // GradientDrawable takes four radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so only the two bottom corners get a 20-pixel radius, matching the strip's
        // place on the bottom edge.
        gradientDrawable_linearLayout_Notice.setCornerRadii(new float[]{0, 0, 0, 0, 20, 20, 20, 20});
        // Red is only the starting colour; dealBindOrLoginNotice recolours this same drawable
        // before each showing.
        gradientDrawable_linearLayout_Notice.setColor(Color.RED);
        // View.setBackground exists only from API 16 on; on older devices the strip gets no
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            linearLayout_Notice.setBackground(gradientDrawable_linearLayout_Notice);
        }
        linearLayout_Notice.setLayoutParams(linearLayout_Notice_param);
        linearLayout_Notice.addView(textView_BindOrLogin_Notice);
        linearLayout_Notice.setGravity(Gravity.CENTER);
        linearLayout_Notice.setVisibility(View.GONE);
    }

    /**
     * Title row 30 units high, with a back button on the left and a close button on the right; the
     * close button is created but starts hidden.
     */
    private void initTitleBackClose(Context context) {
        RelativeLayout relativeLayout_title_parent = new RelativeLayout(context);
        relativeLayout_title_parent.setLayoutParams(new RelativeLayout.LayoutParams((int) (361 * BaseDialog.size),
                (int) (30 * BaseDialog.size)));

        imageButton_back = new ImageButton(context);
        RelativeLayout.LayoutParams back_lp = new RelativeLayout.LayoutParams(
                (int) (30 * BaseDialog.size), (int) (30 * BaseDialog.size));
        back_lp.addRule(RelativeLayout.ALIGN_LEFT);
        imageButton_back.setBackgroundResource(ResourcesUtil.getMipmap("icon_back"));
        imageButton_back.setLayoutParams(back_lp);

        imageButton_colse = new ImageButton(context);
        RelativeLayout.LayoutParams colse_lp = new RelativeLayout.LayoutParams(
                (int) (30 * BaseDialog.size), (int) (30 * BaseDialog.size));
        colse_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageButton_colse.setBackgroundResource(ResourcesUtil.getMipmap("close"));
        imageButton_colse.setLayoutParams(colse_lp);
        imageButton_colse.setVisibility(View.GONE);

        relativeLayout_title_parent.addView(imageButton_back);
        relativeLayout_title_parent.addView(imageButton_colse);

        linearLayout.addView(relativeLayout_title_parent);
    }

    /**
     * Builds the main row: the logo on the left and a 230-unit column of email, code and password
     * inputs plus the submit button. It then adds the agreement row for non-set-password types and
     * decides from AccountManager whether the agreement starts accepted.
     */
    void initRec(Context context) {
        LinearLayout linearLayout_rec = new LinearLayout(context);
        linearLayout_rec.setLayoutParams(new LinearLayout.LayoutParams((int) (304 * BaseDialog.size),
                (int) (183 * BaseDialog.size)));
        linearLayout_rec.setOrientation(LinearLayout.HORIZONTAL);

        ImageView image_logo = new ImageView(context);
        LinearLayout.LayoutParams layoutParams_image_logo = new LinearLayout.LayoutParams((int) (56 * BaseDialog.size),
                (int) (72 * BaseDialog.size));
        layoutParams_image_logo.gravity = Gravity.CENTER_VERTICAL;
        image_logo.setLayoutParams(layoutParams_image_logo);
        // Picks the logo from AccountManager's logoType; the third branch and any other value both
        // end on the same default icon.
        if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.Cyou)) {
            image_logo.setBackgroundResource(ResourcesUtil.getMipmap("icon_logo_cyou"));
        } else if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameBox)) {
            image_logo.setBackgroundResource(ResourcesUtil.getMipmap("icon_logo_gamebox"));
        } else if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameNuts)) {
            image_logo.setBackgroundResource(ResourcesUtil.getMipmap("icon_logo"));
        } else {
            image_logo.setBackgroundResource(ResourcesUtil.getMipmap("icon_logo"));
        }

        linearLayout_rec.addView(image_logo);

        LinearLayout linearLayout_input = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams_input = new LinearLayout.LayoutParams((int) (230 * BaseDialog.size),
                (int) (183 * BaseDialog.size));
        // The 56-unit logo plus this 18-unit margin plus the 230-unit input column gives 304, the
        // width of linearLayout_rec.
        layoutParams_input.setMargins((int) (18 * BaseDialog.size), 0, 0, 0);
        linearLayout_input.setLayoutParams(layoutParams_input);
        linearLayout_input.setOrientation(LinearLayout.VERTICAL);

        /*
         * Email
         */
        LinearLayout LinearLayout_Email = new LinearLayout(context);
        LinearLayout.LayoutParams LinearLayout_Email_param = new LinearLayout.LayoutParams(
                (int) (230 * BaseDialog.size), (int) (40 * BaseDialog.size));
        LinearLayout_Email.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout_Email.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout_Email.setLayoutParams(LinearLayout_Email_param);
        LinearLayout_Email.setBackgroundColor(Color.WHITE);

        // A width of 185 plus the 15-unit margin uses 200 of the 230-unit email row, leaving room
        // for the 20-unit check mark beside it.
        editText_email = new EditText(context);
        LinearLayout.LayoutParams layoutParams_editText_BindEmail_Email = new LinearLayout.LayoutParams(
                (int) (185 * BaseDialog.size), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_editText_BindEmail_Email.setMargins((int) (15 * BaseDialog.size), 0, 0, 0);
        editText_email.setLayoutParams(layoutParams_editText_BindEmail_Email);
        editText_email.setHint(ResourcesUtil.getMessage("isdk_third_email_reg_editText_email"));
        editText_email.setTextSize((int) (4.6 * BaseDialog.fontSize));
        editText_email.setSingleLine();
        editText_email.setBackgroundColor(Color.parseColor("#FFFFFF"));

        imageButton_EmailRight = new ImageButton(context);
        LinearLayout.LayoutParams layoutParams_emailRight = new LinearLayout.LayoutParams((int) (20 * BaseDialog.size),
                (int) (15 * BaseDialog.size));
        layoutParams_emailRight.gravity = Gravity.CENTER_VERTICAL;
        imageButton_EmailRight.setLayoutParams(layoutParams_emailRight);
        imageButton_EmailRight.setBackgroundResource(ResourcesUtil.getMipmap("icon_right"));
        // Stays hidden until the email TextWatcher sees a valid address.
        imageButton_EmailRight.setVisibility(View.GONE);


        LinearLayout_Email.addView(editText_email);
        LinearLayout_Email.addView(imageButton_EmailRight);


        /*
         * verifyCode
         */
        LinearLayout LinearLayout_Code = new LinearLayout(context);
        LinearLayout.LayoutParams LinearLayout_Code_param = new LinearLayout.LayoutParams(
                (int) (230 * BaseDialog.size), (int) (40 * BaseDialog.size));
        LinearLayout_Code_param.setMargins(0, (int) (10 * BaseDialog.size), 0, 0);
        LinearLayout_Code.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout_Code.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout_Code.setLayoutParams(LinearLayout_Code_param);

        LinearLayout linearLayout_codeInput = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams_codeInput = new LinearLayout.LayoutParams(
                (int) (146 * BaseDialog.size), (int) (40 * BaseDialog.size));
        linearLayout_codeInput.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_codeInput.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout_codeInput.setLayoutParams(layoutParams_codeInput);
        linearLayout_codeInput.setBackgroundColor(Color.WHITE);

        editText_verifyCode = new EditText(context);
        LinearLayout.LayoutParams layoutParams_editText_BindEmail_verifyCode = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_editText_BindEmail_verifyCode.setMargins((int) (15 * BaseDialog.size), 0, 0, 0);
        editText_verifyCode.setLayoutParams(layoutParams_editText_BindEmail_verifyCode);
        editText_verifyCode.setHint(ResourcesUtil.getMessage("isdk_third_email_reg_editText_verifycode"));
        editText_verifyCode.setTextSize((int) (4.6 * BaseDialog.fontSize));
        editText_verifyCode.setSingleLine();
        editText_verifyCode.setBackgroundColor(Color.parseColor("#FFFFFF"));

        linearLayout_codeInput.addView(editText_verifyCode);
        LinearLayout_Code.addView(linearLayout_codeInput);

        // This is only the first label; TimeCount.onTick replaces it with the seconds left, and
        // onFinish replaces it with another resource string.
        button_verifyCode = new Button(context);
        LinearLayout.LayoutParams layoutParams_but_verifyCode = new LinearLayout.LayoutParams(
                (int) (80 * BaseDialog.size), (int) (30 * BaseDialog.size));
        layoutParams_but_verifyCode.setMargins((int) (7 * BaseDialog.size), 0, 0, 0);
        button_verifyCode.setLayoutParams(layoutParams_but_verifyCode);
        button_verifyCode.setTextSize((int) (3.0f * BaseDialog.fontSize));
        button_verifyCode.setTextColor(Color.parseColor("#FFFFFF"));
        button_verifyCode.setPadding(0, 0, 0, 0);
        button_verifyCode.setText(ResourcesUtil.getMessage("isdk_third_email_reg_button_verifyCode"));
        button_verifyCode.setBackgroundResource(ResourcesUtil.getMipmap("but_qrcode"));
        LinearLayout_Code.addView(button_verifyCode);

        /*
         * password
         */

        LinearLayout LinearLayout_EditPassWord = new LinearLayout(context);
        LinearLayout.LayoutParams LinearLayout_EditPassWord_param = new LinearLayout.LayoutParams(
                (int) (230 * BaseDialog.size), (int) (40 * BaseDialog.size));
        LinearLayout_EditPassWord_param.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout_EditPassWord_param.setMargins(0, (int) (10 * BaseDialog.size), 0, 0);
        LinearLayout_EditPassWord.setLayoutParams(LinearLayout_EditPassWord_param);
        LinearLayout_EditPassWord.setBackgroundColor(Color.WHITE);

        editText_passwordSet = new EditText(context);
        LinearLayout.LayoutParams layoutParams_editText_BindEmail_password = new LinearLayout.LayoutParams(
                (int) (230 * BaseDialog.size), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_editText_BindEmail_password.setMargins((int) (15 * BaseDialog.size), 0, 0, 0);
        editText_passwordSet.setLayoutParams(layoutParams_editText_BindEmail_password);
        editText_passwordSet.setHint(ResourcesUtil.getMessage("isdk_third_email_reg_editText_password"));
        editText_passwordSet.setTextColor(Color.parseColor("#757575"));
        editText_passwordSet.setTextSize((int) (4.6 * BaseDialog.fontSize));
        editText_passwordSet.setSingleLine();
        editText_passwordSet.setBackgroundColor(Color.parseColor("#FFFFFF"));

        LinearLayout_EditPassWord.addView(editText_passwordSet);

        /*
         * Button_submit
         */
        button_submit = new Button(context);
        LinearLayout.LayoutParams layoutParams_button_submit = new LinearLayout.LayoutParams(
                (int) (235 * BaseDialog.size), (int) (30 * BaseDialog.size));
        layoutParams_button_submit.setMargins(0, (int) (13 * BaseDialog.size), 0, 0);
        button_submit.setLayoutParams(layoutParams_button_submit);
        button_submit.setBackgroundResource(ResourcesUtil.getMipmap("but_logon"));
        // The two set-password types get the set-password label; every other type, including both
        // registration types, gets the registration label.
        if (dialogType == DialogTypeEnum.EMAIL_SETPASSWORD_DIALOG
                || dialogType == DialogTypeEnum.EMAIL_SETPASSWORD_BIND) {
            button_submit
                    .setText(ResourcesUtil.getMessage("isdk_third_email_reg_button_setpassword"));
        } else {
            button_submit.setText(ResourcesUtil.getMessage("isdk_third_email_reg_button_reg"));
        }
        button_submit.setTextSize((int) (5.0f * BaseDialog.fontSize));
        button_submit.setPadding(0, 0, 0, 0);

        linearLayout_input.addView(LinearLayout_Email);
        linearLayout_input.addView(LinearLayout_Code);
        linearLayout_input.addView(LinearLayout_EditPassWord);
        linearLayout_input.addView(button_submit);
        linearLayout_rec.addView(linearLayout_input);

        /*
         * 协议
         */
        LinearLayout linearLayout_xieyi = new LinearLayout(context);
        // Agreement row: a check button followed by five text pieces. The second and fourth are
        // bold blue and open documents through the listeners in initEvent.
        LinearLayout.LayoutParams LinearLayout_xieyi_param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout_xieyi_param.setMargins(0, (int) (6 * BaseDialog.size), 0, 0);
        linearLayout_xieyi.setLayoutParams(LinearLayout_xieyi_param);
        linearLayout_xieyi.setOrientation(LinearLayout.HORIZONTAL);

        // Starts with the unchecked icon even when xieyi_isOk ends up true below; in that case the
        // whole row is GONE, so the icon is never seen.
        imageButton_ok = new ImageButton(context);
        imageButton_ok.setBackgroundResource(ResourcesUtil.getMipmap("icon_unchoose"));
        LinearLayout.LayoutParams layoutParams_but_queding = new LinearLayout.LayoutParams(
                (int) (9 * BaseDialog.size), (int) (9 * BaseDialog.size));
        layoutParams_but_queding.setMargins((int) (3 * BaseDialog.size), (int) (3 * BaseDialog.size),
                (int) (3 * BaseDialog.size), 0);
        imageButton_ok.setLayoutParams(layoutParams_but_queding);

        textView_xieyi = new TextView(context);
        textView_xieyi.setTextColor(Color.parseColor("#FFFFFF"));
        textView_xieyi.setTextSize((int) (3.3 * BaseDialog.fontSize));
        textView_xieyi.setText(ResourcesUtil.getString("isdk_third_email_reg_textView_xieyi"));

        textView_xieyi2 = new TextView(context);
        textView_xieyi2.setTextColor(Color.parseColor("#0076FF"));
        textView_xieyi2.setTextSize((int) (3.3 * BaseDialog.fontSize));
        textView_xieyi2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView_xieyi2.setText(ResourcesUtil.getString("isdk_third_email_reg_textView_xieyi2"));

        textView_xieyi3 = new TextView(context);
        textView_xieyi3.setTextColor(Color.parseColor("#FFFFFF"));
        textView_xieyi3.setTextSize((int) (3.3 * BaseDialog.fontSize));
        textView_xieyi3.setText(ResourcesUtil.getString("isdk_third_email_reg_textView_xieyi3"));

        textView_xieyi4 = new TextView(context);
        textView_xieyi4.setTextColor(Color.parseColor("#0076FF"));
        textView_xieyi4.setTextSize((int) (3.3 * BaseDialog.fontSize));
        textView_xieyi4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView_xieyi4.setText(ResourcesUtil.getString("isdk_third_email_reg_textView_xieyi4"));

        textView_xieyi5 = new TextView(context);
        textView_xieyi5.setTextColor(Color.parseColor("#FFFFFF"));
        textView_xieyi5.setTextSize((int) (3.3 * BaseDialog.fontSize));
        textView_xieyi5.setText(ResourcesUtil.getString("isdk_third_email_reg_textView_xieyi5"));

        linearLayout_xieyi.addView(imageButton_ok);
        linearLayout_xieyi.addView(textView_xieyi);
        linearLayout_xieyi.addView(textView_xieyi2);
        linearLayout_xieyi.addView(textView_xieyi3);
        linearLayout_xieyi.addView(textView_xieyi4);
        linearLayout_xieyi.addView(textView_xieyi5);

        linearLayout.addView(linearLayout_rec);
        // Set-password forms never add the agreement row to the layout, so they never ask for an
        // agreement.
        if (dialogType == DialogTypeEnum.EMAIL_SETPASSWORD_DIALOG
                || dialogType == DialogTypeEnum.EMAIL_SETPASSWORD_BIND) {

        } else {
            linearLayout.addView(linearLayout_xieyi);
        }

        // When AccountManager's userAgreementTipHidden is set, acceptance is assumed: xieyi_isOk
        // becomes true, so submit on a registration form passes the agreement step without any
        // click.
        if (AccountManager.getInstance().userAgreementTipHidden) {
            linearLayout_xieyi.setVisibility(View.GONE);
            xieyi_isOk = true;
        } else {
            linearLayout_xieyi.setVisibility(View.VISIBLE);
            xieyi_isOk = false;
        }
    }

    /**
     * Shows a message in the bottom strip. It recolours the shared drawable green (#3AAA4B) when
     * isOk is true or red (#DE262B) otherwise, sets the text, and asks AnimationUtils for a show
     * with 1000 and a hide with 5000. The two branches differ only in that colour, and both run on
     * handler's thread.
     */
    public void dealBindOrLoginNotice(boolean isOk, final String notice) {
        if(isOk){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gradientDrawable_linearLayout_Notice.setColor(Color.parseColor("#3AAA4B"));
                    textView_BindOrLogin_Notice.setText(notice);
                    // The hide is requested in the same task, right after the show, so every call
                    // schedules both.
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_SHOW, 1000);
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_HIDDEN, 5000);
                }
            });
        }else {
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

    @Override
    void initLinearLayout_DownInfo(Context context) {

    }

    /**
     * Dismisses directly on the calling thread, unlike the methods that post through handler.
     */
    public void dealClose() {
        dialog.dismiss();

    }

    /**
     * Hands control back to a parent EmailLoginDialog on handler's thread: it writes the email
     * into that dialog's field, shows the notice there, swaps in the given callback and shows the
     * parent. This dialog is dismissed in every case, including when the parent is some other
     * type.
     */
    public void dealGoToLoginDialog(Context context,String email,boolean isOk,String notice,ISDKCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // instanceof is false for a null parent, so a dialog built without a parent skips
                // straight to the dismissal.
                if(self_dialog.parent_dialog instanceof EmailLoginDialog){
                    ((EmailLoginDialog)(self_dialog.parent_dialog)).editText_email.setText(email);
                    ((EmailLoginDialog)(self_dialog.parent_dialog)).dealBindOrLoginNotice(isOk, notice);
                    // Replacing the parent's callback before showing it sends the parent's next
                    // result to the caller of this method rather than to the callback it held
                    // before.
                    self_dialog.parent_dialog.callback = callback;
                    self_dialog.parent_dialog.dialog.show();
                }
                self_dialog.dialog.dismiss();
            }
        });
    }

    /**
     * Wires every control after the base class has done its own wiring; each click handler below
     * returns early whenever isNotFastClick() reports false.
     */
    @Override
    protected void initEvent(Context context) {
        super.initEvent(context);

        imageButton_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isNotFastClick()) {
                    return;
                }
                // Flips acceptance and swaps the icon to match, so after each click the icon
                // mirrors xieyi_isOk.
                if (xieyi_isOk) {
                    xieyi_isOk = false;
                    imageButton_ok.setBackgroundResource(ResourcesUtil.getMipmap("icon_unchoose"));
                } else {
                    xieyi_isOk = true;
                    imageButton_ok.setBackgroundResource(ResourcesUtil.getMipmap("icon_choose"));
                }
            }
        });

        button_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isNotFastClick()) {
                    return;
                }
                boolean isEmailValid = checkEmail(editText_email.getText().toString().trim());
                if(!isEmailValid){
                    dealBindOrLoginNotice(false, ResourcesUtil.getMessage("isdk_errormessage_242"));
                    return;
                }

                // the verification code must be exactly 6 characters
                if(editText_verifyCode.getText().toString().trim().length()>6 || editText_verifyCode.getText().toString().trim().length()<6){
                    dealBindOrLoginNotice(false, ResourcesUtil.getMessage("isdk_errormessage_403"));
                    return;
                }

                // After trimming, the password must be 6 to 18 characters inclusive: 18 passes and
                // 19 fails. Spaces inside count; only leading and trailing spaces are dropped.
                if(editText_passwordSet.getText().toString().trim().length()<6 || editText_passwordSet.getText().toString().trim().length()>18){
                    dealBindOrLoginNotice(false, ResourcesUtil.getMessage("isdk_errormessage_245"));
                    return;
                }
                // Only registration forms need the agreement; when it is accepted, the empty
                // branch lets execution fall through to the request below.
                if(dialogType == DialogTypeEnum.EMAIL_REG_DIALOG|| dialogType == DialogTypeEnum.EMAIL_REG_BIND){
                    if (xieyi_isOk) {

                    } else {
                        dealBindOrLoginNotice(false, ResourcesUtil.getMessage("isdk_third_email_reg_textView_xieyi_Notice"));
                        return;
                    }
                }
                // At most one request runs, because the type checks below exclude each other; a
                // type outside these four passes validation but sends nothing.
                if (dialogType == DialogTypeEnum.EMAIL_REG_DIALOG || dialogType == DialogTypeEnum.EMAIL_REG_BIND) {
                    // The boolean is true only for EMAIL_REG_DIALOG and false for EMAIL_REG_BIND;
                    // all three strings are sent trimmed.
                    emailRegOrSetPassWordPresenter.emailRegLogin(context, dialogType == DialogTypeEnum.EMAIL_REG_DIALOG,
                            editText_email.getText().toString().trim(), editText_verifyCode.getText().toString().trim(), editText_passwordSet.getText().toString().trim());
                }

                // Same split for setting a password: true here for EMAIL_SETPASSWORD_DIALOG, false
                // in the next branch for EMAIL_SETPASSWORD_BIND.
                if (dialogType == DialogTypeEnum.EMAIL_SETPASSWORD_DIALOG) {
                    emailRegOrSetPassWordPresenter.emailSetPassWord(context, true, editText_email.getText().toString().trim(), editText_verifyCode.getText().toString().trim(), editText_passwordSet.getText().toString().trim());
                }
                if (dialogType == DialogTypeEnum.EMAIL_SETPASSWORD_BIND) {
                    emailRegOrSetPassWordPresenter.emailSetPassWord(context, false, editText_email.getText().toString().trim(), editText_verifyCode.getText().toString().trim(), editText_passwordSet.getText().toString().trim());
                }
            }
        });

        // Requests a code only when the trimmed email has at least five characters and checkEmail
        // accepts it; otherwise the click does nothing and shows no notice.
        button_verifyCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isNotFastClick()) {
                    return;
                }
                if(editText_email.getText().toString().trim().length()>=5 && checkEmail(editText_email.getText().toString().trim())){
                    // Purpose value sent with the request: 3 for the registration types, 4 for the
                    // set-password types, and 0 if the type is neither.
                    int type = 0;
                    if (dialogType == DialogTypeEnum.EMAIL_REG_DIALOG|| dialogType == DialogTypeEnum.EMAIL_REG_BIND) {
                        type = 3;
                    }
                    if (dialogType == DialogTypeEnum.EMAIL_SETPASSWORD_DIALOG|| dialogType == DialogTypeEnum.EMAIL_SETPASSWORD_BIND) {
                        type = 4;
                    }

                    // instanceof is false only for a null reference, so this call runs whenever
                    // the presenter field is set.
                    if(emailRegOrSetPassWordPresenter instanceof EmailRegOrSetPassWordPresenter){
                        emailRegOrSetPassWordPresenter.emaiGetVerifyCode(context, editText_email.getText().toString().trim(),type);
                        // Starts a 60000 ms timer with 1000 ms ticks; onTick keeps the button
                        // disabled and counting down until onFinish. The timer and isCounting
                        // start as soon as the request is handed off, without waiting for its
                        // result.
                        new TimeCount(60000, 1000).start();
                        isCounting = true;
                    }
                }
            }
        });

        // Keeps the check mark and the code button's background and enabled state in step with the
        // email text, whether it is typed or set in code.
        editText_email.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                // Texts of 5 characters or fewer hide the check mark and leave the button as it was.
                if (s != null && s.length() > 5) {
                    Log.e("TAG", "editText_BindEmail_Email afterTextChanged:"+checkEmail(s.toString()));
                    // The length test above counts surrounding spaces, but the format check uses
                    // the trimmed text.
                    if (checkEmail(s.toString().trim())) {
                        imageButton_EmailRight.setVisibility(View.VISIBLE);
                        // During a countdown, the button is left as TimeCount set it: disabled and
                        // showing the seconds.
                        if(!isCounting){
                            button_verifyCode.setBackgroundResource(ResourcesUtil.getMipmap("but_qrcode"));
                            button_verifyCode.setEnabled(true);
                        }
                        if (editText_verifyCode.getText().toString().trim().length() > 0) {
                        } else {
                        }
                    }else {
                        // An invalid address hides the check mark and resets the background but
                        // leaves the enabled state unchanged; a code click is then still filtered
                        // by the check in the click handler.
                        imageButton_EmailRight.setVisibility(View.GONE);
                        button_verifyCode.setBackgroundResource(ResourcesUtil.getMipmap("but_qrcode"));
                    }
                } else {
                    imageButton_EmailRight.setVisibility(View.GONE);
                }
            }
        });

        editText_verifyCode.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                if (checkEmail(editText_email.getText().toString().trim())) {
                    if (s.toString().trim().length() > 0) {
                    } else {
                    }
                }
            }
        });

        // Opens the document dialog with "tos"; the fourth text piece does the same with "pp".
        textView_xieyi2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!isNotFastClick()) {
                    return;
                }

                new XieyiDialog(context, "tos", null, true, null);
            }
        });

        textView_xieyi4.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!isNotFastClick()) {
                    return;
                }
                new XieyiDialog(context, "pp", null, true, null);
            }
        });
    }

    @Override
    void Destroy() {
        super.Destroy();
    }

    /**
     * Inner class, so its callbacks can reach this dialog's code button, email field and
     * isCounting.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            // Re-enables the button only when the current email is valid. Either way the label
            // changes and isCounting is cleared, so the email watcher may enable the button once a
            // valid address is typed.
            if (checkEmail(editText_email.getText().toString().trim()))
                button_verifyCode.setEnabled(true);
            button_verifyCode.setText(ResourcesUtil.getString("isdk_bindemail_getcodeagain_button"));
            isCounting = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            button_verifyCode.setEnabled(false);
            // Whole seconds left, by integer division: 59999 ms shows "59s" and 999 ms shows "0s".
            button_verifyCode.setText(millisUntilFinished / 1000 + "s");

        }
    }

    /**
     * Null or empty input returns false before the regex runs. Pattern.matches requires the regex
     * to cover the whole input, so leading or trailing spaces fail, which is why callers trim
     * first.
     */
    public static boolean checkEmail (String email) {
        if(email == null || email.equals("")){
            return false;
        }
        String check ="[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?";
        // In Java, \w covers only ASCII letters, digits and underscore unless a flag says
        // otherwise, so an address with accented letters is rejected.
        return Pattern.matches(check, email);
    }
}
