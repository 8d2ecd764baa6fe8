/*
 * Runs one contacts-provider job chosen by kind when invoked. Kind 0 queries which of the given
 * raw contact ids are present and not marked deleted, kind 1 deletes one raw contact by id, and
 * every other kind inserts phones through insertRawContact. InsertContactTask also uses
 * insertRawContact, to insert a contact with a display name. Any exception leaves invoke uncaught,
 * so a ChannelCallRunnable running the task answers with its error code.
 */
package app.tasks2;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * A contacts task for the background thread. Kind 0 returns those of the raw contact ids that still
 * exist, kind 1 deletes one raw contact, and kind 2 inserts one raw contact per phone.
 */
public final class ContactTask implements Function0 {
  /**
   * For kind 0 the items are raw contact ids; for the insert kinds they are phone strings.
   */
  public final List items;
  public final TaskContactsHandler handler;
  public final long rawContactId;
  public final int kind;

  /**
   * The rawContactId is 0 here because only kind 1 reads it.
   */
  public ContactTask(List items, TaskContactsHandler handler, int kind) {
    this.items = items;
    this.handler = handler;
    this.rawContactId = 0L;
    this.kind = kind;
  }

  /**
   * This constructor always makes kind 1, a delete, and has no items.
   */
  public ContactTask(TaskContactsHandler handler, long rawContactId) {
    this.items = null;
    this.handler = handler;
    this.rawContactId = rawContactId;
    this.kind = 1;
  }

  @Override
  public Object invoke() {
    ContentResolver resolver = handler.activity.getContentResolver();
    switch (kind) {
      case 0: {
        List<Long> existing = new ArrayList<>();
        // An empty list returns at once, because "IN ()" with no placeholders would not be valid
        // SQL.
        if (items.isEmpty()) {
          return existing;
        }
        String[] args = new String[items.size()];
        for (int i = 0; i < args.length; i++) {
          args[i] = String.valueOf(items.get(i));
        }
        // There is one placeholder per id: three ids give "?,?,?", and the ids go in as bound
        // arguments.
        String placeholders = TextUtils.join(",", Collections.nCopies(args.length, "?"));
        // The DELETED = 0 test leaves out rows that are only marked deleted, so those ids count as
        // gone.
        try (Cursor cursor = resolver.query(
            ContactsContract.RawContacts.CONTENT_URI,
            new String[] {ContactsContract.RawContacts._ID},
            ContactsContract.RawContacts._ID + " IN (" + placeholders + ") AND "
                + ContactsContract.RawContacts.DELETED + " = 0",
            args,
            null)) {
          while (cursor.moveToNext()) {
            existing.add(cursor.getLong(0));
          }
        }
        return existing;
      }
      case 1:
        // True when at least one row was deleted, so an id that is already gone answers false.
        return resolver.delete(
            ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId), null, null) > 0;
      // Each phone is inserted in its own batch with no name, and the ids come back in phone
      // order. A failure on one phone throws, and the contacts inserted before it stay.
      default: {
        List<Long> inserted = new ArrayList<>();
        for (Object phone : items) {
          inserted.add(insertRawContact(handler, null, (String) phone));
        }
        return inserted;
      }
    }
  }

  /** Inserts one raw contact with its name, when given, and phone in one batch; returns its id. */
  static long insertRawContact(TaskContactsHandler handler, String displayName, String phone) {
    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    // A null account type and name make the raw contact local to the device rather than tied to an
    // account.
    operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
        .build());
    if (displayName != null) {
      // The back reference to operation 0 gives each data row the id of the raw contact inserted
      // first.
      operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
          .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
          .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
          .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
          .build());
    }
    operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
        .build());
    try {
      ContentProviderResult[] results =
          handler.activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
      // The first result's URI is the new raw contact's, so its last segment is the id.
      return ContentUris.parseId(results[0].uri);
    } catch (Exception e) {
      // The wrapped message becomes the error message when a ChannelCallRunnable reports the
      // failure.
      throw new IllegalStateException("Cannot insert the task contact.", e);
    }
  }
}
