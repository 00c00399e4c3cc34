package com.ixraro.cyisdk.account.constant;

/**
 * The platforms an account can be bound from, as the account server names them.
 */
public class PlatformConstants {

    /** The Bundle key of a platform. */
    public static final String PLATFORM = "platform";

    public static final String PLATFORM_GOOGLE_PLUS = "googleplus";
}
