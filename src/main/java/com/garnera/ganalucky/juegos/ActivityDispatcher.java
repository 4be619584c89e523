/*
 * Splash screen that waits one second, then routes the user. It opens MainActivity when both an
 * account of the app's type and terminal row 1 exist, and otherwise opens Login with extras asking
 * it to add an account. Both lookups are done once in onCreate; the timer task only reads the
 * results and then finishes this activity.
 */
package com.garnera.ganalucky.juegos;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.garnera.ganalucky.R;
import com.garnera.ganalucky.account.AccountGeneral;
import com.garnera.ganalucky.db.TerminalPV;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityDispatcher extends AppCompatActivity {

    private final String TAG = ActivityDispatcher.class.getCanonicalName();
    /**
     * Delay in milliseconds passed to Timer.schedule.
     */
    private static final long SPLASH_SCREEN_DELAY = 1000;
    private Context _context;
    Account account;
    AccountManager accountManager;
    TerminalPV terminalPV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        _context = ActivityDispatcher.this;

        accountManager = AccountManager.get(getBaseContext());
        Account[] accounts = accountManager.getAccountsByType(AccountGeneral.ACCOUNT_TYPE);

        if (accounts.length > 0) {
            // Only the first account of the type is kept; with none, account stays null and the
            // user is sent to Login.
            account = accounts[0];
        }

        try{
            // Any lookup error is logged and leaves terminalPV null, which also sends the user to
            // Login.
            terminalPV = TerminalPV.findById(TerminalPV.class, 1);
            Log.i(TAG,"terminalPV   DAFADFASDF   " + terminalPV);
        }catch (Exception e){
            e.printStackTrace();
        }

        //Set a timer to go to the next activity
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                // Runs on the Timer's background thread, not the main thread; both branches start
                // the next screen and finish this one.
                if(account != null  && terminalPV != null){
                    Log.i(TAG,"Hay Cuenta ..." );
                    Intent i = new Intent(_context, MainActivity.class);
                    startActivity(i);
                    ActivityDispatcher.this.finish();
                }else{
                    Intent intent = new Intent(_context, Login.class);
                    // The keys IS_ADDING_ACCOUNT and ACCOUNT_TYPE must match the ones Login reads
                    // to open in add-account mode.
                    intent.putExtra("IS_ADDING_ACCOUNT", true);
                    intent.putExtra("ACCOUNT_TYPE", AccountGeneral.ACCOUNT_TYPE);
                    startActivity(intent);
                    ActivityDispatcher.this.finish();
                }
            }

        };

        Timer timer = new Timer();
        timer.schedule(task, SPLASH_SCREEN_DELAY);
    }
}
