package com.ixraro.cyisdk.account.entity;

/**
 * The account server's answer (Gson model): status 0 on success, its message, and for a
 * registration the session token and the player's id (cnmaster).
 */
public class ISDKAccountEntity {

    private int status;
    private String message;
    private String token;
    private String cnmaster;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public String getCnmaster() {
        return cnmaster;
    }
}
