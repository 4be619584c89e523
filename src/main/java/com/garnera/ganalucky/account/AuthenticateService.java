/*
 * Logs a user in through a lazily created singleton. The email, password, stored terminal id and
 * Firebase token are AES-encrypted into form fields p1 to p4. These are posted synchronously
 * through AQuery to the configured login URL, and the reply yields the session key.
 */
package com.garnera.ganalucky.account;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.garnera.ganalucky.db.FirebaseTable;
import com.garnera.ganalucky.db.TerminalPV;
import com.garnera.ganalucky.utilerias.Configuracion;
import com.garnera.ganalucky.utilerias.Security;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthenticateService {

    private final String TAG = AuthenticateService.class.getName();
    private Context context;
    /**
     * Shared by all callers; only the Context given on the first getInstance call is kept, and
     * later arguments are ignored.
     */
    private static AuthenticateService instance;

    protected AuthenticateService(Context context){
        this.context = context;
    }

    public static AuthenticateService getInstance(Context ctx) {
        if (instance == null) {
            instance = new AuthenticateService(ctx);
        }
        return instance;
    }

    /**
     * Sends the login request as the Login screen does and waits for the reply, so it must not run
     * on the main thread. The token is the session key the server hands out on codigo 0, else "".
     */
    public String userLogin(String enEmail, String enPassword, String preSharedKey) {
        String token = "";
        // Row id 1 is read as the single stored terminal and the single Firebase token; when
        // either row is missing an empty value is sent in its place.
        TerminalPV terminalPV = TerminalPV.findById(TerminalPV.class, 1);
        FirebaseTable firebaseTable = FirebaseTable.findById(FirebaseTable.class, 1);
        Security security = new Security();
        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("p1", security.AESencrypt(enEmail, "<AES_KEY>"));
        jsonParams.put("p2", security.AESencrypt(enPassword, "<AES_KEY>"));
        jsonParams.put("p3", security.AESencrypt(terminalPV == null ? "" : terminalPV.getTerminalId(), "<AES_KEY>"));
        // With no Firebase row, p4 is sent as an unencrypted empty string, while p3 still encrypts
        // "" for a missing terminal.
        jsonParams.put("p4", firebaseTable == null ? "" : security.AESencrypt(firebaseTable.getTokenFirebase(), "<AES_KEY>"));

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>();
        callback.url(new Configuracion(context).getUrlLogin()).type(JSONObject.class).params(jsonParams);
        new AQuery(context).sync(callback);
        // A null result counts the same as a failed login and returns "".
        JSONObject json = callback.getResult();
        // optInt with a default of -1 makes a missing or non-numeric codigo count as failure, so
        // only an exact 0 reads preShareKey.
        if (json != null && json.optInt("codigo", -1) == 0) {
            token = json.optString("preShareKey");
        }
        return token;
    }
}
