/*
 * Maps content uris to SQLite tables of WelreTorDatabase and serves query, insert, delete and
 * update on them; each write is followed by notifyChange on the uri given. match() turns a uri
 * into one of the codes, and getTable picks the table. getUriKey gives the column and value that
 * the uri path itself fixes: query and delete add it to the WHERE clause, and insert writes it
 * into the row. Activity queries join the user table for the source user's columns, and user uris
 * filter by name, by id list or by both.
 */
package me.welretor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.PhotoFeedTable;
import me.welretor.db.tables.UserTable;

/**
 * The app's local data behind R.string.provider_authority. Inserts replace the row with the same
 * key column values, keeping the columns the new values leave out.
 */
public class WelreTorContentProvider extends ContentProvider {

    /**
     * Match codes, compared only with each other; each uri pattern needs its own value.
     */
    private static final int ACTIVITIES = 1;
    private static final int ACTIVITY_ID = 2;
    private static final int GROUPS = 3;
    private static final int PHOTO_FEED_ID = 4;
    private static final int USERS = 5;
    private static final int USER_LIST = 6;
    private static final int USER_SEARCH = 7;
    private static final int USER_SEARCH_SUBSET = 8;
    private static final int LIST_FILES = 9;
    private static final int ITEM_FILES = 10;

    /**
     * Activity rows as ActivityFeedItem reads them by index: the activity columns, with the source
     * user's id, first name, image url and last name at 25 to 28.
     */
    private static final String[] ACTIVITY_PROJECTION = {"activity._id", "activity.activity_id", "call_to_action",
            "checkin_associations", "comments", "created", "images", "likes", "mapping_id", "target_description",
            "target_id", "target_image_url", "target_name", "target_data_type", "target_fact", "target_fact_type",
            "target_item_type", "has_user_performed_current_action", "type", "verb", "activity_context", "notes",
            "activity_group_id", "source_user_id", "is_promoted", "user.user_id", "user.first_name", "user.image_url",
            "user.last_name", "user.facebook_user_id", "user.updated", "metadatatags", "offers", "component",
            "video_url", "payload"};
    /**
     * LEFT OUTER keeps activities whose source user has no row, with null user columns.
     */
    private static final String ACTIVITY_JOIN = WelreTorDatabase.ACTIVITY + " LEFT OUTER JOIN " + WelreTorDatabase.USER
            + " ON activity.source_user_id = user.user_id";

    private UriMatcher mUriMatcher;

    /**
     * Relies on WelreTorApplication.getInstance(), which is set in Application.onCreate; the
     * system creates content providers before that runs.
     */
    public static Uri getBaseUri() {
        return Uri.parse("content://" + WelreTorApplication.getInstance().getString(R.string.provider_authority));
    }

    @Override
    public boolean onCreate() {
        String authority = getContext().getString(R.string.provider_authority);
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(authority, ActivityTable.ACTIVITIES_PATH, ACTIVITIES);
        // One segment after the activities path, as in ACTIVITIES_PATH/42, where segment 1 (42) is
        // the activity id.
        mUriMatcher.addURI(authority, ActivityTable.ACTIVITIES_PATH + "/*", ACTIVITY_ID);
        mUriMatcher.addURI(authority, ActivityTable.GROUPS_PATH, GROUPS);
        mUriMatcher.addURI(authority, PhotoFeedTable.PATH + "/*", PHOTO_FEED_ID);
        mUriMatcher.addURI(authority, UserTable.PATH, USERS);
        // The id list is one comma-separated segment. With the user path and LIST as segments 0
        // and 1, a uri ending /7,9 matches, and query reads 7,9 from segment 2.
        mUriMatcher.addURI(authority, UserTable.PATH + "/" + UserTable.LIST + "/*", USER_LIST);
        mUriMatcher.addURI(authority, UserTable.PATH + "/" + UserTable.SEARCH + "/*", USER_SEARCH);
        // Told apart from USER_SEARCH by segment count: segment 2 is the name and segment 3 the
        // comma-separated ids.
        mUriMatcher.addURI(authority, UserTable.PATH + "/" + UserTable.SEARCH + "/*/*", USER_SEARCH_SUBSET);
        mUriMatcher.addURI(authority, "lists/*/files", LIST_FILES);
        mUriMatcher.addURI(authority, "items/*/files", ITEM_FILES);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Values for the ? marks this method appends. They must follow the order of those marks
        // and come before the caller's selectionArgs, because SQLiteQueryBuilder puts the appended
        // WHERE text ahead of the caller's selection.
        List<String> args = new ArrayList<>();
        List<String> segments = uri.getPathSegments();
        int match = match(uri);
        switch (match) {
            case ACTIVITIES:
            case ACTIVITY_ID:
                builder.setTables(ACTIVITY_JOIN);
                // Only activity uris get a default projection; other uris with a null projection
                // return every column.
                if (projection == null) {
                    projection = ACTIVITY_PROJECTION;
                }
                if (match == ACTIVITY_ID) {
                    builder.appendWhere("activity.activity_id = ?");
                    args.add(segments.get(1));
                }
                break;
            case USER_SEARCH_SUBSET:
                // Adds the id filter and falls through, so the IN values land in args ahead of the
                // three LIKE values. For name ann and ids 7,9, the WHERE is user.user_id IN (?,?)
                // AND (first_name LIKE ? ...), with args 7, 9, %ann%, %ann%, %ann%.
                appendInClause(builder, args, "user.user_id", segments.get(3).split(","));
                builder.appendWhere(" AND ");
                // falls through to the name filter
            case USER_SEARCH:
                builder.setTables(WelreTorDatabase.USER);
                // The third test lets a full name match: "ann lee" is found in first_name || ' '
                // || last_name even though neither column holds it alone.
                builder.appendWhere("(first_name LIKE ? OR last_name LIKE ? OR (first_name || ' ' || last_name) LIKE ?)");
                String like = "%" + segments.get(2) + "%";
                args.addAll(Arrays.asList(like, like, like));
                break;
            case USER_LIST:
                builder.setTables(WelreTorDatabase.USER);
                appendInClause(builder, args, "user.user_id", segments.get(2).split(","));
                break;
            default:
                // Covers GROUPS, PHOTO_FEED_ID, USERS and the file uris. Only uris with a key in
                // getUriKey are narrowed, so USERS and GROUPS read the whole table unless the
                // caller's selection filters it.
                builder.setTables(getTable(match));
                String[] key = getUriKey(uri, match);
                if (key != null) {
                    builder.appendWhere(key[0] + " = ?");
                    args.add(key[1]);
                }
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        Cursor cursor = builder.query(getDatabase(), projection, selection, args.toArray(new String[args.size()]),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        String table = getTable(match);
        // Copied so the uri key can be put in without changing the caller's values; a key from the
        // uri overrides the same column in values.
        ContentValues row = new ContentValues(values);
        String[] key = getUriKey(uri, match);
        if (key != null) {
            row.put(key[0], key[1]);
        }
        SQLiteDatabase db = getDatabase();
        // With CONFLICT_IGNORE, a key clash writes nothing and returns -1, which sends control to
        // the update below.
        long id = db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            // A row with the same keys exists: replace the given columns, keep the others.
            String[] keyColumns = getKeyColumns(table);
            String[] keyValues = new String[keyColumns.length];
            for (int i = 0; i < keyColumns.length; i++) {
                keyValues[i] = row.getAsString(keyColumns[i]);
            }
            // For list file rows this reads file_id = ? AND list_id = ?, bound from the row. The
            // row must carry every key column, from values or from the uri, for the update to find
            // the existing row.
            db.update(table, row, TextUtils.join(" = ? AND ", keyColumns) + " = ?", keyValues);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        String[] key = getUriKey(uri, match);
        if (key != null) {
            // The uri key comes first, and the caller's selection is bracketed after it. For
            // lists/7/files with selection file_id = ? and arg 3, the WHERE is list_id = ? AND
            // (file_id = ?) with args 7, 3.
            selection = key[0] + " = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            List<String> args = new ArrayList<>(Collections.singletonList(key[1]));
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            selectionArgs = args.toArray(new String[args.size()]);
        }
        // For uris without a key, such as the user list and search uris, only the caller's
        // selection applies, so a null selection deletes every row of the table.
        int count = getDatabase().delete(getTable(match), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike query and delete, this does not apply the uri key; only the selection limits the
        // rows.
        int count = getDatabase().update(getTable(match(uri)), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always a directory type built from the table name, even for single-id uris.
        return "vnd.android.cursor.dir/vnd.welretor." + getTable(match(uri));
    }

    private SQLiteDatabase getDatabase() {
        return WelreTorDatabase.getInstance(getContext()).getWritableDatabase();
    }

    private int match(Uri uri) {
        int match = mUriMatcher.match(uri);
        // Throwing here keeps an unknown uri from reaching getTable's default, which would pick
        // the user table.
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return match;
    }

    private static String getTable(int match) {
        switch (match) {
            case ACTIVITIES:
            case ACTIVITY_ID:
                return WelreTorDatabase.ACTIVITY;
            case GROUPS:
                return WelreTorDatabase.ACTIVITY_GROUP;
            case PHOTO_FEED_ID:
                return WelreTorDatabase.PHOTO_FEED;
            case LIST_FILES:
                return WelreTorDatabase.FILE;
            case ITEM_FILES:
                return WelreTorDatabase.ITEM_FILE;
            default:
                return WelreTorDatabase.USER;
        }
    }

    /**
     * The column and value that the uri itself names, such as the activity id of activities/{id}.
     */
    private static String[] getUriKey(Uri uri, int match) {
        List<String> segments = uri.getPathSegments();
        switch (match) {
            case ACTIVITY_ID:
            case PHOTO_FEED_ID:
                return new String[]{"activity_id", segments.get(1)};
            case LIST_FILES:
                return new String[]{"list_id", segments.get(1)};
            case ITEM_FILES:
                return new String[]{"item_id", segments.get(1)};
            default:
                return null;
        }
    }

    /**
     * The columns insert uses to find the existing row after a conflict; the switch on strings
     * needs the table names to be compile-time constants.
     */
    private static String[] getKeyColumns(String table) {
        switch (table) {
            case WelreTorDatabase.ACTIVITY:
            case WelreTorDatabase.PHOTO_FEED:
                return new String[]{"activity_id"};
            case WelreTorDatabase.ACTIVITY_GROUP:
                return new String[]{"activity_group_id"};
            case WelreTorDatabase.FILE:
                return new String[]{"file_id", "list_id"};
            case WelreTorDatabase.ITEM_FILE:
                return new String[]{"file_id", "item_id"};
            default:
                return new String[]{"user_id"};
        }
    }

    private static void appendInClause(SQLiteQueryBuilder builder, List<String> args, String column, String[] values) {
        String[] marks = new String[values.length];
        Arrays.fill(marks, "?");
        // One ? per value: for example, 3 and 5 give user.user_id IN (?,?), and the values are
        // appended to args in the same order.
        builder.appendWhere(column + " IN (" + TextUtils.join(",", marks) + ")");
        args.addAll(Arrays.asList(values));
    }
}
