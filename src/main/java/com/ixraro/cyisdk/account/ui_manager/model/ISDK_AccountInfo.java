package com.ixraro.cyisdk.account.ui_manager.model;

/**
 * The current account: its user id (cyid), its session id (cysid) and the email bound to it.
 * It is also the row of the saved email accounts.
 */
public class ISDK_AccountInfo {

    private String cyId;
    private String cySid;
    private String emailName;
    private boolean bindEmail;

    public ISDK_AccountInfo() {
    }

    public String getCyId() {
        return cyId;
    }

    public void setCyId(String cyId) {
        this.cyId = cyId;
    }

    public String getCySid() {
        return cySid;
    }

    public void setCySid(String cySid) {
        this.cySid = cySid;
    }

    public String getEmailName() {
        return emailName;
    }

    public void setEmailName(String emailName) {
        this.emailName = emailName;
    }

    public boolean isBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(boolean bindEmail) {
        this.bindEmail = bindEmail;
    }

    @Override
    public String toString() {
        return "ISDK_AccountInfo{cyId=" + cyId + ", cySid=" + cySid + ", emailName=" + emailName
                + ", bindEmail=" + bindEmail + "}";
    }
}
