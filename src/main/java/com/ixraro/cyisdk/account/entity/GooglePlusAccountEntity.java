package com.ixraro.cyisdk.account.entity;

/**
 * A Google user, as GooglePlusHelper reports the signed-in player (Gson model).
 */
public class GooglePlusAccountEntity {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
