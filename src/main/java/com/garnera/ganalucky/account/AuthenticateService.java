package com.garnera.ganalucky.account;

import android.content.Context;

public class AuthenticateService {

    private final String TAG = AuthenticateService.class.getName();
    private Context context;
    private static AuthenticateService instance;

    protected AuthenticateService(Context context){
        this.context = context;
    }

    /**
     * Lazily creates one shared instance. The context from the first call is kept, and contexts
     * passed on later calls are ignored.
     */
    public static AuthenticateService getInstance(Context ctx) {
        if (instance == null) {
            instance = new AuthenticateService(ctx);
        }
        return instance;
    }

    public String userLogin(String enEmail, String enPassword, String preSharedKey) {
        String token = "";
        return token;
    }
}
