/*
 * Path constants the account helpers append to a server base; BaseHelper.post prefixes its path
 * with AppInfoUtil.getUrlUser(), and the guest login and the four take-over calls go through it.
 */
package com.ixraro.cyisdk.account.constant;

/**
 * Paths of the account calls. The first three follow AppInfoUtil.getUrlAccount(), the others
 * AppInfoUtil.getUrlUser().
 */
public class URLConstants {

    public static final String REGIST_USER = "/user/regist";
    public static final String UNBIND_USER = "/user/unbind";
    public static final String GET_OPENID = "/user/openid";

    public static final String GUEST_LOGIN = "/V3/login/guest";

    public static final String TAKE_OVER_CODE_GET = "/V3/takeover/get";
    public static final String TAKE_OVER_CODE_UPDATE = "/V3/takeover/update";
    public static final String TAKE_OVER_CODE_LOGIN = "/V3/takeover/login";
    public static final String TAKE_OVER_CODE_SEARCH = "/V3/takeover/search";
}
