package com.ixraro.cyisdk.account.entity;

/**
 * A Facebook user, as FacebookHelper reports the player and their friends (Gson model).
 */
public class FacebookAccountEntity {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
