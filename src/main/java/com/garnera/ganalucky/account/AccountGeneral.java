/*
 * Constants for the account type and account name, and the auth token type names paired with their
 * display labels. The account type is the key screens pass to AccountManager.getAccountsByType to
 * find the app's account.
 */
package com.garnera.ganalucky.account;

public class AccountGeneral {

    /**
     * Account type id
     */
    public static final String ACCOUNT_TYPE = "com.redjys";

    /**
     * Account name
     */
    public static final String ACCOUNT_NAME = "LUCKY";

    /**
     * Auth token types
     */
    public static final String AUTHTOKEN_TYPE_READ_ONLY = "Read only";
    public static final String AUTHTOKEN_TYPE_READ_ONLY_LABEL = "Read only access to an Sampleco com.linn.redjys.account";

    public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS_LABEL = "Full access to an Sampleco com.linn.redjys.account";

}
