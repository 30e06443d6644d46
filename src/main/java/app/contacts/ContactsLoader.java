/*
 * Reads every named contact from the Contacts provider into a list of Contact values, running the
 * coroutine body synchronously from loadContacts. The provider filters out empty display names and
 * sorts rows by name with localized collation. Rows are appended in the order read, so the list
 * keeps that order. Failures never reach the caller as exceptions: a missing permission or other
 * error is logged, and the contacts gathered so far are returned, possibly an empty list.
 */
package app.contacts;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class ContactsLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;

    public ContactsLoader(Context context, Continuation continuation) {
        super(2, continuation);
        this.context = context;
    }

    /** Every contact with a name, read on the calling thread, which must not be the main one. */
    public static List<Contact> loadContacts(Context context) {
        return (List<Contact>) new ContactsLoader(context, null).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ContactsLoader(this.context, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ContactsLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The order of these columns does not matter, because their indices are looked up by name
        // below.
        String[] projection = {"_id", "lookup", "display_name", "photo_thumb_uri", "has_phone_number"};
        // 256 is only the starting capacity; the list grows past it when there are more contacts.
        ArrayList arrayList = new ArrayList(256);
        // Ids already seen are kept here so that a repeated _id row yields at most one Contact.
        HashSet hashSet = new HashSet();
        try {
            final Cursor query = this.context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, "display_name IS NOT NULL AND display_name != ''", null, "display_name COLLATE LOCALIZED ASC");
            // A null cursor gives an empty list rather than an error.
            if (query == null) {
                return arrayList;
            }
            try {
                // A missing column makes getColumnIndexOrThrow throw IllegalArgumentException,
                // which the handler below turns into an empty list.
                int idCol = query.getColumnIndexOrThrow("_id");
                int lookupCol = query.getColumnIndexOrThrow("lookup");
                int nameCol = query.getColumnIndexOrThrow("display_name");
                int photoCol = query.getColumnIndexOrThrow("photo_thumb_uri");
                int hasPhoneCol = query.getColumnIndexOrThrow("has_phone_number");
                while (query.moveToNext()) {
                    // The id is recorded before the name is checked, so a later row with the same
                    // id is skipped even when this row's name was blank.
                    long id = query.getLong(idCol);
                    // Skip contacts that were already added.
                    if (hashSet.add(Long.valueOf(id))) {
                        String string = query.getString(nameCol);
                        // A name that is empty after trimming is still skipped, even though the
                        // query already filtered out empty names.
                        String name = string != null ? StringsKt.trim((CharSequence) string).toString() : null;
                        if (name == null) {
                            name = "";
                        }
                        if (name.length() != 0) {
                            // The lookup key and photo URI may be null. Any positive
                            // has_phone_number counts as having a phone.
                            arrayList.add(new Contact(id, query.getString(lookupCol), name, query.getString(photoCol), query.getInt(hasPhoneCol) > 0));
                        }
                    }
                }
            } catch (Throwable th) {
                // A failure during iteration closes the cursor through closeFinally, then is rethrown and
                // caught here. Callers get the contacts read so far instead of an error.
                // Throwables that are not Exceptions still propagate.
                try {
                    // closeFinally closes the cursor, attaching any error from close to th as
                    // suppressed, before th is rethrown into the handlers just below.
                    CloseableKt.closeFinally(query, th);
                    throw th;
                } catch (SecurityException e) {
                    Log.w("Chiami/Contacts", "No contacts permission", e);
                    return arrayList;
                } catch (Exception e2) {
                    Log.w("Chiami/Contacts", "Contact query failed", e2);
                    return arrayList;
                }
            }
            // This is reached only when the loop finishes normally; the failure path closes the
            // cursor itself.
            query.close();
        } catch (SecurityException e3) {
            // The outer handlers cover a query that throws before any cursor exists, and a failing
            // close; the list returned is whatever was collected.
            Log.w("Chiami/Contacts", "No contacts permission", e3);
        } catch (Exception e4) {
            Log.w("Chiami/Contacts", "Contact query failed", e4);
        }
        return arrayList;
    }
}
