/*
 * Answers the system's account requests for the com.redjys type. addAccount and getAuthToken both
 * return a bundle that holds either a result or a KEY_INTENT for the Login activity. loginIntent
 * builds that intent so the caller's response object travels with it. getAuthToken first reuses
 * the token the AccountManager has cached, then falls back to a server login with the stored
 * password. The other callbacks do nothing: editing, confirming and updating credentials return
 * null, and no feature is reported as supported.
 */
package com.garnera.ganalucky.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garnera.ganalucky.juegos.Login;

/**
 * Authenticator for the com.redjys accounts. New accounts and missing credentials are sent to the
 * Login screen; a token is the stored one, or the key a login against the server hands out.
 */
public class RedjysAccountManager extends AbstractAccountAuthenticator {

    /**
     * Context kept from the constructor; getAuthToken uses it to reach the AccountManager and
     * AuthenticateService, and loginIntent uses it to target Login.
     */
    private final Context context;

    public RedjysAccountManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Intent intent = loginIntent(response, accountType, authTokenType);
        // Only the new-account path sets this flag; the getAuthToken fallback sends an account
        // name instead.
        intent.putExtra(Login.ARG_IS_ADDING_NEW_ACCOUNT, true);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        AccountManager accountManager = AccountManager.get(context);
        // A cached token wins; the server is asked only when peekAuthToken gives null or an empty
        // string.
        String authToken = accountManager.peekAuthToken(account, authTokenType);
        if (TextUtils.isEmpty(authToken)) {
            String password = accountManager.getPassword(account);
            if (!TextUtils.isEmpty(password)) {
                // The key returned by a login with the account's name and stored password becomes
                // the token; with no stored password this step is skipped.
                authToken = AuthenticateService.getInstance(context).userLogin(account.name, password, null);
            }
        }
        Bundle result = new Bundle();
        // Example: nothing cached and an empty stored password leave authToken null, so the caller
        // gets the Login intent instead of a token.
        if (!TextUtils.isEmpty(authToken)) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            Intent intent = loginIntent(response, account.type, authTokenType);
            // Unlike addAccount, this intent names the existing account and does not set the
            // adding flag.
            intent.putExtra(Login.ARG_ACCOUNT_NAME, account.name);
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return result;
    }

    private Intent loginIntent(AccountAuthenticatorResponse response, String accountType, String authTokenType) {
        Intent intent = new Intent(context, Login.class);
        intent.putExtra(Login.ARG_ACCOUNT_TYPE, accountType);
        intent.putExtra(Login.ARG_AUTH_TYPE, authTokenType);
        // Carrying the response lets the Login screen report its outcome to the AccountManager
        // caller that is waiting on this request.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        return intent;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Any token type other than full access, null included, gets the read-only label.
        return AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS.equals(authTokenType)
                ? AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS_LABEL : AccountGeneral.AUTHTOKEN_TYPE_READ_ONLY_LABEL;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Feature queries are answered false whatever features are asked.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
