// Stand-in for Android's contacts provider, which Robolectric lacks: the raw_contacts and data
// tables of the com.android.contacts authority, kept in an in-memory SQLite database. Register it
// with Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ContactsProvider extends ContentProvider {
  private SQLiteDatabase db;

  @Override
  public boolean onCreate() {
    db = new SQLiteOpenHelper(getContext(), null, null, 1) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " account_type TEXT, account_name TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " raw_contact_id INTEGER NOT NULL, mimetype TEXT, data1 TEXT, data2 TEXT)");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    }.getWritableDatabase();
    return true;
  }

  /** The table that the URI's first path segment names: raw_contacts or data. */
  private static String table(Uri uri) {
    String table = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
    if (!table.equals("raw_contacts") && !table.equals("data")) {
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return table;
  }

  /** The selection, narrowed to the row whose id ends the URI when it has one. */
  private static String where(Uri uri, String selection) {
    if (uri.getPathSegments().size() < 2) {
      return selection;
    }
    return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
  }

  private static String[] whereArgs(Uri uri, String[] selectionArgs) {
    if (uri.getPathSegments().size() < 2) {
      return selectionArgs;
    }
    List<String> args = selectionArgs == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(selectionArgs));
    args.add(String.valueOf(ContentUris.parseId(uri)));
    return args.toArray(new String[0]);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return db.query(table(uri), projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
  }

  @Override
  public String getType(Uri uri) {
    // For raw_contacts this gives vnd.android.cursor.dir/raw_contacts, while Android's provider
    // reports raw_contact, singular.
    return "vnd.android.cursor." + (uri.getPathSegments().size() < 2 ? "dir/" : "item/") + table(uri);
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    String table = table(uri);
    // Rows are removed at once and their data rows swept by the next statement; Android's provider
    // instead only sets deleted to 1 when the caller is not a sync adapter.
    int count = db.delete(table, where(uri, selection), whereArgs(uri, selectionArgs));
    if (table.equals("raw_contacts")) {
      db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
    }
    return count;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return db.update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
  }
}
