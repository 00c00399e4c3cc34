/*
 * Loads the saved email accounts for the email switch history dialog and handles taps on them. The
 * constructor queries the local database helper and records how many accounts it returned.
 * clickEmailEvent switches to a saved email on a new thread: on success it closes the dialog and
 * forwards the data to the caller's callback, and on failure it shows the error in the dialog's
 * notice bar. clickDelEmail deletes a saved entry by its id. Both switch outcomes cast the dialog
 * to EmailSwitchHistoryDialog, so the dialog passed in must be of that type.
 */
package com.ixraro.cyisdk.account.ui_manager.presenter;

import android.content.Context;
import android.util.Log;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo;
import com.ixraro.cyisdk.account.ui_manager.ui.BaseDialog;
import com.ixraro.cyisdk.account.ui_manager.ui.EmailSwitchHistoryDialog;
import com.ixraro.cyisdk.account.ui_manager.util.CYISDKDBHelper;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.mbi.manager.MBILogManager;

import java.util.List;

/**
 * Presenter类
 */
public class EmailSwitchPresenter {

    BaseDialog baseDialog;

    public int localAccountSize;

    ISDK_AccountInfo isdk_accountInfo;

    ISDKCallback<String> callback;

    public EmailSwitchPresenter(Context context, BaseDialog baseDialog, ISDKCallback callback){
        this.baseDialog = baseDialog;
        // Snapshot of the account manager's static account info at construction time; it is not
        // refreshed when a switch succeeds.
        this.isdk_accountInfo = AccountManager.isdk_accountInfo;
        getAccountInfo(context);
        this.callback = callback;
    }

    public List<ISDK_AccountInfo> accountInfos;

    void getAccountInfo(Context context){
        Log.e("TAG","=========== queryData ===========");
        accountInfos = CYISDKDBHelper.getInstance(context).queryData();
        // The count and list are taken once here; clickDelEmail does not update either of them.
        localAccountSize = accountInfos.size();
    }

    /**
     * 点击已保存的邮箱，切换到该邮箱账号
     */
    public void clickEmailEvent(final Context context, final String emailName){
        // Each tap starts its own thread, so tapping twice starts two switch requests at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MBILogManager.printPageButLog(context,"emai_login","saved_email",emailName,"-1");
                AccountManager.getInstance().emailSwitchWithOutLogin(context, emailName, new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        ((EmailSwitchHistoryDialog)baseDialog).dealClose();
                        MBILogManager.printPageButLog(context,"emai_login","success_savedemail",emailName,"-1");
                        // Reads the account manager's static info at callback time rather than the
                        // copy cached in the constructor.
                        MBILogManager.printSwitchLog(context, "email", AccountManager.isdk_accountInfo.getCyId(), "1");
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onError(ISDKException e) {
                        // The notice text is the exception message followed by its error code in
                        // parentheses.
                        MBILogManager.printPageButLog(context,"emai_login","fail_savedemail",emailName,"-1");
                        ((EmailSwitchHistoryDialog)baseDialog).dealBindOrLoginNotice(context,false,e.getMessage()+"("+e.getErrCode()+")");
                    }
                });
            }
        }).start();
    }

    public void clickDelEmail(Context context,String emailName){
        try{
            MBILogManager.printPageButLog(context,"history","success",emailName,"-1");
            // Looks up the saved row by email and deletes it by that row's id. Any exception,
            // including a lookup that returns null, is caught and logged as a fail event instead
            // of propagating.
            CYISDKDBHelper.getInstance(context).delete(CYISDKDBHelper.getInstance(context).queryData(emailName).getCyId());
        }catch (Exception e){
            MBILogManager.printPageButLog(context,"history","fail",emailName,"-1");
        }
    }

}
