/*
 * Opens the app's SQLite database named houdinimms at schema version 52 through one shared helper.
 * onCreate builds the full schema in one pass: the msg table, the contact and group tables, the
 * stats, purchase and emoji-recents tables, then the indexes on msg. onUpgrade instead runs, in
 * ascending order, every step whose threshold is above the installed version, adding the columns,
 * tables and indexes that older installs lack. Errors are caught per step, so a failing step does
 * not stop later steps.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.crittercism.app.Crittercism;

public class MmsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Single shared instance created lazily by getInstance; once it exists, later calls return it
     * whatever context they pass.
     */
    private static MmsDatabaseHelper instance = null;
    Context context                           = null;

    @SuppressWarnings("UnusedDeclaration")
    private MmsDatabaseHelper(Context context, String name) {
        // SQLiteOpenHelper compares 52 with the stored version to choose between onCreate and
        // onUpgrade. A schema change therefore needs a bump here, the full definition in onCreate,
        // and a matching oldVersion step in onUpgrade.
        super(context, name, null, 52);
        this.context = context;
    }
    /**
     * Synchronized, so two threads calling at once cannot build two helpers. The context from the
     * first call is kept for the helper's lifetime and is used, for example, by the Toast in
     * onCreate.
     */
    public static synchronized MmsDatabaseHelper getInstance(Context context) {
        if (instance == null)
        {
            instance = new MmsDatabaseHelper(context, "houdinimms");
        }
        return instance;
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {


        // Drops any existing msg table so that creation starts from nothing. On a brand-new
        // database the drop fails because the table is missing, and that error is ignored.
        try {    sqLiteDatabase.execSQL("drop table msg;");   } catch (Exception e) {}
        // The fresh msg table already has every column that onUpgrade adds, including the call and
        // transfertype columns, so a new install needs none of the upgrade steps.
        try {    sqLiteDatabase.execSQL("create table msg ( sender text(256), recipient text(256), cc text(256), subject text(512), timestamp text(20), attachment_path text(256), attachment_type text(50), msg text(1024), threadid text(256), status integer, new integer, soap integer, external_id text(50), fromname text(255), isgroup integer, senderfrom text(256), senderfromname text(256), attachment_url text(512), attachment_downloaded integer, attachment blob, iscall integer, calltype integer, callduration integer, transfertype integer );");   } catch (Exception e) {}
        // The many and mygroup_contacts tables share the same column layout.
        try { sqLiteDatabase.execSQL("create table many ( did text(256), threadid text(256), status integer, soap integer, contact_name text(256), contact_id text(256) );"); } catch (Exception e) {}
        try { sqLiteDatabase.execSQL("create table mygroup_contacts ( did text(256), threadid text(256), status integer, soap integer, contact_name text(256), contact_id text(256) );"); } catch (Exception e) {}
        try { sqLiteDatabase.execSQL("create table mygroup ( uid text(256), name text(256) );"); } catch (Exception e) {}
        try { sqLiteDatabase.execSQL("create table mystats ( uid text(256), enddate text(20), availablebytes integer, lastchargebytes integer, lastchargedate text(20) );"); } catch (Exception e) {}
        try { sqLiteDatabase.execSQL("create table googleplay ( productid text(512), subscriptiontoken text(512), servernotified integer, issubscription integer );"); } catch (Exception e) {}
        // Only a failure creating this table is reported to Crittercism; failures creating the
        // other tables are silent.
        try { sqLiteDatabase.execSQL("create table emojirecents ( emojidateadded text(20), emoji integer );"); } catch (Exception e) {
            Crittercism.logHandledException(e);
        }
        // All six indexes share one try, so if one statement fails the later indexes are not
        // created, and the error message is shown as a long Toast.
        try {
            sqLiteDatabase.execSQL("create index timestamp_nx on msg (timestamp)");
            sqLiteDatabase.execSQL("create index recipient_nx on msg (recipient)");
            sqLiteDatabase.execSQL("create index sender_nx on msg (sender)");
            sqLiteDatabase.execSQL("create index external_id_nx on msg (external_id)");
            sqLiteDatabase.execSQL("create index threadid_nx on msg (threadid)");
            sqLiteDatabase.execSQL("create index attachment_url_nx on msg (attachment_url)");
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MmsDatabaseHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        //noinspection ConstantConditions
        if( oldVersion <= 13 ) {
            try {
                // The add-column and its backfill share one try. If the column already exists, the
                // add throws and the backfill is skipped too; otherwise existing rows get 0
                // instead of null.
                db.execSQL("alter table msg add column new integer");
                db.execSQL("update msg set new=0");
            } catch (Exception e) {}
        }

        if( oldVersion < 16 ) {
            try {
                db.execSQL("alter table msg add column soap integer");
                db.execSQL("update msg set soap=0");
            } catch (Exception e) {}
        }

        if( oldVersion < 17 ) {
            try {
                db.execSQL("alter table msg add column external_id text(50)");
                db.execSQL("update msg set external_id=''");
            } catch (Exception e) {}
        }

        if( oldVersion < 18 ) {
            try { db.execSQL("create table many ( did text(256), threadid text(256), status integer, soap integer, contact_name text(256), contact_id text(256) );"); } catch (Exception e) {}
        }

        if( oldVersion < 23 ) {
            try {   db.execSQL("alter table msg add column fromname text(255)");   } catch (Exception e) {}
        }

        if( oldVersion < 25 ) {
            try { db.execSQL("create table mygroup_contacts ( did text(256), threadid text(256), status integer, soap integer, contact_name text(256), contact_id text(256) );"); } catch (Exception e) {}
            try { db.execSQL("create table mygroup ( uid text(256), name text(256) );"); } catch (Exception e) {}
        }

        if( oldVersion < 26 ) {
            try {
                db.execSQL("alter table msg add column isgroup integer");
                db.execSQL("update msg set isgroup=0");
            } catch (Exception e) {}
        }

        if( oldVersion < 27 ) {
            try {
                db.execSQL("alter table msg add column senderfrom text(256)");
                db.execSQL("alter table msg add column senderfromname text(256)");
                // Existing rows copy sender and fromname into the new columns, so older messages
                // keep a sender value. If either add-column fails, both copies are skipped.
                db.execSQL("update msg set senderfrom=sender");
                db.execSQL("update msg set senderfromname=fromname");
            } catch (Exception e) {}
        }


        if( oldVersion < 30 ) {
            try { db.execSQL("alter table msg add column attachment_url text(512)"); } catch (Exception e) {}
        }

        if( oldVersion < 31 ) {
            try { db.execSQL("alter table msg add column attachment_downloaded integer"); } catch (Exception e) {}
        }

        if( oldVersion < 32 ) {
            try { db.execSQL("alter table msg add column attachment blob"); } catch (Exception e) {}
        }

        if( oldVersion < 33 ) {
            try {
                // These are the same indexes that onCreate makes, split across two steps:
                // timestamp, recipient and external_id at 33, and the other three at 34.
                db.execSQL("create index timestamp_nx on msg (timestamp)");
                db.execSQL("create index recipient_nx on msg (recipient)");
                db.execSQL("create index external_id_nx on msg (external_id)");
            } catch (Exception e) {}
        }

        if( oldVersion < 34 ) {
            try {
                db.execSQL("create index sender_nx on msg (sender)");
                db.execSQL("create index threadid_nx on msg (threadid)");
                db.execSQL("create index attachment_url_nx on msg (attachment_url)");
            } catch (Exception e) {}

        }

        if( oldVersion < 36 ) {
            try { db.execSQL("create table mystats ( uid text(256), enddate text(20), availablebytes integer, lastchargebytes integer, lastchargedate text(20) );"); } catch (Exception e) {}
        }

        if( oldVersion < 38 ) {
            try { db.execSQL("create table googleplay ( productid text(512), subscriptiontoken text(512), servernotified integer, issubscription integer );"); } catch (Exception e) {}
        }

        if( oldVersion < 40 ) {
            // For installs below 38, the table was just created with this column, so this add
            // fails and is ignored; it only takes effect for installs at 38 or 39.
            try { db.execSQL("alter table googleplay add column issubscription integer"); } catch (Exception e) {}
        }

        if( oldVersion < 41 ) {
            try { db.execSQL("alter table msg add column iscall integer"); } catch (Exception e) {}
        }

        if( oldVersion < 42 ) {
            try {
                db.execSQL("alter table msg add column calltype integer");
                db.execSQL("alter table msg add column callduration integer");
            } catch (Exception e) {}
        }

        if( oldVersion < 43 ) {
            try { db.execSQL("create table emojirecents ( emojidateadded text(20), emoji integer );"); } catch (Exception e) {}
        }

        if( oldVersion < 44 ) {
            // Call rows get their thread id set to the other party: senderfrom when it is present
            // and non-empty, otherwise recipient. For example, a call row with an empty senderfrom
            // and recipient X gets threadid X.
            try { db.execSQL("update msg set threadid = CASE WHEN (senderfrom is null OR length(senderfrom) = 0) THEN recipient ELSE senderfrom END where iscall = 1"); } catch (Exception x) {
                x.toString();
            }
        }

        // All existing rows get transfertype 1. Rows inserted later without a value get null,
        // because the column has no default.
        if( oldVersion < 52 ) {
            try {
                db.execSQL("alter table msg add column transfertype integer");
                db.execSQL("update msg set transfertype = 1");
            } catch (Exception e) {}
        }
    }
}
