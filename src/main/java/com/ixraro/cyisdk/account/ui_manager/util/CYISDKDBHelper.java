/*
 * Keeps saved accounts in one SQLite table keyed by cyid. add upserts a row stamped with the
 * current time, the two queryData methods read rows with an email newest first, and delete removes
 * an account by cyid. One helper is kept per application context, and its public methods are
 * synchronized on that instance, so their calls run one at a time.
 */
package com.ixraro.cyisdk.account.ui_manager.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts saved on this device that have an email, one row per cyid with its session, for the
 * saved-email list and for switching to one of them without a password. The newest comes first.
 */
public class CYISDKDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "cyisdk_account.db";
    /**
     * Raising this version runs onUpgrade, which drops the table and every saved account with it.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "email_account";
    private static final String CYID = "cyid";
    private static final String CYSID = "cysid";
    private static final String EMAIL = "email";
    private static final String BIND_EMAIL = "bind_email";
    private static final String SAVED_AT = "saved_at";

    private static CYISDKDBHelper instance;
    private final Context context;

    private CYISDKDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * The application context is stored, so passing an Activity does not keep that Activity in the
     * static field. A different application context replaces the cached helper.
     */
    public static synchronized CYISDKDBHelper getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new CYISDKDBHelper(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With cyid as the primary key there is at most one row per account. saved_at and rowid
        // give the order used by both queries.
        db.execSQL("CREATE TABLE " + TABLE + " (" + CYID + " TEXT PRIMARY KEY, " + CYSID + " TEXT, "
                + EMAIL + " TEXT, " + BIND_EMAIL + " INTEGER, " + SAVED_AT + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Saves the account, replacing the row of the same cyid. */
    public synchronized void add(ISDK_AccountInfo accountInfo) {
        ContentValues values = new ContentValues();
        values.put(CYID, accountInfo.getCyId());
        values.put(CYSID, accountInfo.getCySid());
        values.put(EMAIL, accountInfo.getEmailName());
        values.put(BIND_EMAIL, accountInfo.isBindEmail() ? 1 : 0);
        // Stamping each add means that saving an existing account again moves it to the top of the
        // list.
        values.put(SAVED_AT, System.currentTimeMillis());
        // REPLACE deletes the old row and inserts a new one, which also gets a new, higher rowid.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Every saved account that has an email, the newest first; empty when there is none. */
    public synchronized List<ISDK_AccountInfo> queryData() {
        List<ISDK_AccountInfo> accountInfos = new ArrayList<ISDK_AccountInfo>();
        // Rows with a null or empty email are left out. Rows saved in the same millisecond are
        // ordered by rowid, the later insert first.
        Cursor cursor = getReadableDatabase().query(TABLE, null, EMAIL + " IS NOT NULL AND " + EMAIL + " != ?",
                new String[]{""}, null, null, SAVED_AT + " DESC, rowid DESC");
        try {
            while (cursor.moveToNext()) {
                accountInfos.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return accountInfos;
    }

    /** The newest saved account of the email, or null. */
    public synchronized ISDK_AccountInfo queryData(String emailName) {
        // The limit "1" keeps only the newest row for that email.
        Cursor cursor = getReadableDatabase().query(TABLE, null, EMAIL + " = ?", new String[]{emailName},
                null, null, SAVED_AT + " DESC, rowid DESC", "1");
        try {
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized int delete(String cyId) {
        // Returns the number of rows removed: 0 when the cyid is unknown, otherwise 1, since cyid
        // is the key.
        return getWritableDatabase().delete(TABLE, CYID + " = ?", new String[]{cyId});
    }

    private static ISDK_AccountInfo read(Cursor cursor) {
        ISDK_AccountInfo accountInfo = new ISDK_AccountInfo();
        accountInfo.setCyId(cursor.getString(cursor.getColumnIndexOrThrow(CYID)));
        accountInfo.setCySid(cursor.getString(cursor.getColumnIndexOrThrow(CYSID)));
        accountInfo.setEmailName(cursor.getString(cursor.getColumnIndexOrThrow(EMAIL)));
        // add writes 1 or 0, and any other stored value reads as false.
        accountInfo.setBindEmail(cursor.getInt(cursor.getColumnIndexOrThrow(BIND_EMAIL)) == 1);
        return accountInfo;
    }
}
