/*
 * Keeps one SQLite helper per application context that creates six tables on first open, rebuilds
 * them empty when the database version changes and can empty them on demand. getInstance hands out
 * the shared helper. onCreate runs the schema. onUpgrade drops every name in TABLES and calls
 * onCreate again. clear deletes the rows but keeps the tables.
 */
package me.welretor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: activities and their groups, photo feed, users and files. Column
 * order matters: the models read several tables by column index.
 */
public class WelreTorDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "welretor.db";
    private static final int DATABASE_VERSION = 1;

    public static final String ACTIVITY = "activity";
    public static final String ACTIVITY_GROUP = "activity_group";
    public static final String PHOTO_FEED = "photo_feed";
    public static final String USER = "user";
    public static final String FILE = "file";
    public static final String ITEM_FILE = "item_file";

    /**
     * Every table onCreate makes. onUpgrade and clear both walk this array, so a new table must be
     * added here as well. Otherwise the onCreate call inside onUpgrade would fail on the table
     * that was never dropped, and clear would leave that table's rows in place.
     */
    private static final String[] TABLES = {ACTIVITY, ACTIVITY_GROUP, PHOTO_FEED, USER, FILE, ITEM_FILE};

    /**
     * The shared helper, guarded by the synchronized getInstance.
     */
    private static WelreTorDatabase sInstance;

    private final Context mContext;

    /**
     * One database per application instance.
     */
    public static synchronized WelreTorDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new helper is made when none exists or when the caller's application context is a
        // different object from the cached one; the comparison is by reference, not by equals.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new WelreTorDatabase(appContext);
        }
        return sInstance;
    }

    private WelreTorDatabase(Context context) {
        // The null cursor factory gives SQLite's default cursors. The framework compares
        // DATABASE_VERSION with the stored version to decide whether onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // activity_id is UNIQUE, like the server id column of each other table, so a second insert
        // with the same id is rejected unless the insert names a conflict strategy.
        db.execSQL("CREATE TABLE " + ACTIVITY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, activity_id TEXT UNIQUE,"
                + " call_to_action TEXT, checkin_associations TEXT, comments TEXT, created INTEGER, images TEXT,"
                + " likes TEXT, mapping_id TEXT, target_description TEXT, target_id TEXT, target_image_url TEXT,"
                + " target_name TEXT, target_data_type TEXT, target_fact TEXT, target_fact_type TEXT,"
                + " target_item_type TEXT, has_user_performed_current_action INTEGER, type INTEGER, verb TEXT,"
                + " activity_context TEXT, notes TEXT, activity_group_id TEXT, source_user_id TEXT,"
                + " is_promoted INTEGER, metadatatags TEXT, offers TEXT, component TEXT, video_url TEXT, payload TEXT)");
        db.execSQL("CREATE TABLE " + ACTIVITY_GROUP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " activity_group_id TEXT UNIQUE, grouping_id TEXT, type INTEGER, verb TEXT, updated INTEGER,"
                + " number_activity_grouped INTEGER, activity_type INTEGER, component TEXT)");
        db.execSQL("CREATE TABLE " + PHOTO_FEED + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, activity_id TEXT UNIQUE,"
                + " created INTEGER, numberOfComments INTEGER, numberOfLikes INTEGER, image TEXT)");
        db.execSQL("CREATE TABLE " + USER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT UNIQUE,"
                + " first_name TEXT, last_name TEXT, image_url TEXT, facebook_user_id TEXT, updated INTEGER)");
        // Uniqueness is on the pair of file_id and list_id, so the same file may be stored once
        // for each list.
        db.execSQL("CREATE TABLE " + FILE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_id TEXT, file_name TEXT,"
                + " url TEXT, list_id TEXT, updated INTEGER, download_id INTEGER, is_downloaded INTEGER,"
                + " UNIQUE (file_id, list_id))");
        // As with the file table, but per item: one row per pair of file_id and item_id.
        db.execSQL("CREATE TABLE " + ITEM_FILE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_id TEXT, file_name TEXT,"
                + " url TEXT, item_id TEXT, item_file_display_order INTEGER, download_id INTEGER, is_downloaded INTEGER,"
                + " UNIQUE (file_id, item_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all stored rows: each table is dropped, with IF EXISTS so a
        // table absent from the old schema causes no error, and then recreated empty.
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /**
     * Removes every stored row, as when the app is reset.
     */
    public void clear() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : TABLES) {
            // A null where clause deletes every row. The tables and their AUTOINCREMENT counters
            // remain, so new _id values continue past the old highest ones.
            db.delete(table, null, null);
        }
    }
}
