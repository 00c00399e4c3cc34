package com.ixraro.cyisdk.account.constant;

/**
 * Keys of the account values a caller hands to the SDK in a Bundle.
 */
public class AccountConstants {

    /** The id of the player logged in (cyid). */
    public static final String ACCOUNT_UID = "account_uid";
    /** The open id of a bound account. */
    public static final String ACCOUNT_OID = "account_oid";
}
