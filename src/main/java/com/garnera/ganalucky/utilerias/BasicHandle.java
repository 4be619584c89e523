/*
 * Authentication handle for AQuery requests that never blocks or retries: every request counts as
 * authenticated, none expires, and reauthentication is refused, so a 401 reaches the request's own
 * callback. The account is looked up once, in the constructor. applyToken then reads that
 * account's current password on each request.
 */
package com.garnera.ganalucky.utilerias;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import com.androidquery.auth.AccountHandle;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.garnera.ganalucky.account.AccountGeneral;

import org.apache.http.HttpRequest;

import java.nio.charset.StandardCharsets;

/**
 * Lets every request go and leaves a 401 to the caller. When the app's account exists, its name
 * and password go along as HTTP Basic credentials.
 */
public class BasicHandle extends AccountHandle {

    private AccountManager accountManager;
    private Account account;

    public BasicHandle(Context context) {
        accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(AccountGeneral.ACCOUNT_TYPE);
        // With several accounts of the type only the first is used; with none, account stays null
        // and no header is added.
        if (accounts.length > 0)
            account = accounts[0];
    }

    @Override
    public boolean authenticated() {
        return true;
    }

    @Override
    protected void auth() {
    }

    @Override
    public boolean expired(AbstractAjaxCallback<?, ?> cb, AjaxStatus status) {
        return false;
    }

    @Override
    public boolean reauth(AbstractAjaxCallback<?, ?> cb) {
        return false;
    }

    @Override
    public void applyToken(AbstractAjaxCallback<?, ?> cb, HttpRequest request) {
        if (account != null) {
            // Example: name ana and password 1234 give "ana:1234", sent as "Basic YW5hOjEyMzQ=".
            // NO_WRAP keeps the header on one line.
            String credenciales = account.name + ":" + accountManager.getPassword(account);
            request.addHeader("Authorization", "Basic " + Base64.encodeToString(credenciales.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
    }
}
