package com.garnera.ganalucky.db;

import com.orm.SugarRecord;

/**
 * Sugar ORM record for the push token. Row 1 holds the latest token.
 */
public class FirebaseTable extends SugarRecord {

    private String tokenFirebase;

    public String getTokenFirebase() {
        return tokenFirebase;
    }

    public void setTokenFirebase(String tokenFirebase) {
        this.tokenFirebase = tokenFirebase;
    }
}
