/*
 * Serves SQL tables through the ContentProvider calls, with one database file per concrete
 * provider class. onCreate only prepares an SQLiteOpenHelper, and the tables are created on the
 * first database open by scanning the nested classes. Each call maps the URI's first path segment
 * to a table, and an optional second segment to an _id condition joined to the caller's selection.
 * Writes that change rows notify a URI, so cursors registered by query can reload.
 */
package bratania.android.simpleprovider;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * A {@link ContentProvider} over SQLite. Each nested class that implements {@link BaseColumns} is
 * a table named after the class; its {@code public static final String} fields named
 * {@code COLUMN_*} hold its column names. A table is reached at
 * {@code content://<authority>/<table>}, one row at {@code content://<authority>/<table>/<_id>}.
 */
public abstract class SimpleProvider extends ContentProvider {

    /**
     * Created in onCreate; each query and write opens the database through it on first use.
     */
    private SQLiteOpenHelper mHelper;

    /**
     * @return the authority that the manifest declares for <var>providerClass</var>.
     */
    public static String getAuthorities(Context context,
                                        Class<? extends SimpleProvider> providerClass) {
        try {
            return context.getPackageManager().getProviderInfo(
                    new ComponentName(context, providerClass), 0).authority;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(providerClass.getName(), e);
        }
    }

    @Override
    public boolean onCreate() {
        // The file is named after the concrete subclass, so different providers keep separate
        // databases. With version fixed at 1, the inner onCreate runs only when the file is first
        // created.
        mHelper = new SQLiteOpenHelper(getContext(), getClass().getName() + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // getDeclaredClasses lists the nested classes of the concrete subclass only;
                // nested classes without BaseColumns get no table.
                for (Class<?> table : SimpleProvider.this.getClass().getDeclaredClasses())
                    if (BaseColumns.class.isAssignableFrom(table))
                        db.execSQL(buildCreateTable(table));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String buildCreateTable(Class<?> table) {
        // A class Notes with COLUMN_TITLE = "title" gives CREATE TABLE Notes (_id INTEGER PRIMARY
        // KEY, title). Columns carry no type, and getFields returns public fields in no fixed
        // order.
        final StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table.getSimpleName())
                .append(" (").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY");
        try {
            // The static check is needed because the value is read with get(null); final is not
            // required.
            for (Field field : table.getFields())
                if (field.getName().startsWith("COLUMN_") && field.getType() == String.class
                        && Modifier.isStatic(field.getModifiers()))
                    sql.append(", ").append(field.get(null));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return sql.append(')').toString();
    }

    private static String getTable(Uri uri) {
        final List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || segments.size() > 2)
            throw new IllegalArgumentException("Unknown URI " + uri);
        return segments.get(0);
    }

    /**
     * Adds the row id of an item URI to <var>selection</var>.
     */
    private static String buildSelection(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2)
            return selection;
        final String byId = BaseColumns._ID + "=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        final Cursor result = mHelper.getReadableDatabase().query(getTable(uri), projection,
                buildSelection(uri, selection), selectionArgs, null, null, sortOrder);
        // The registration covers descendants too, so a cursor on a table URI reloads after an
        // insert, which notifies the new item URI.
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow raises SQLException on failure instead of returning -1.
        final long id = mHelper.getWritableDatabase().insertOrThrow(getTable(uri), null, values);
        // path() replaces the whole path, so an insert at .../Notes/5 still returns .../Notes/<new
        // id>.
        final Uri result = ContentUris.withAppendedId(
                uri.buildUpon().path(getTable(uri)).build(), id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int count = mHelper.getWritableDatabase().delete(getTable(uri),
                buildSelection(uri, selection), selectionArgs);
        // Observers are told only when rows actually changed, and only for the request URI.
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int count = mHelper.getWritableDatabase().update(getTable(uri), values,
                buildSelection(uri, selection), selectionArgs);
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
