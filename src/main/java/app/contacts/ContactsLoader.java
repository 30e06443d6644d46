package app.contacts;

import app.core.D2_2;
import app.core.G3;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

public final class ContactsLoader extends h3.j_2 implements o3.p_2 {
    public final Context context;

    public ContactsLoader(Context context, f3.d_2 continuation) {
        super(2, continuation);
        this.context = context;
    }

    @Override
    public final f3.d_2 create(Object obj, f3.d_2 continuation) {
        return new ContactsLoader(this.context, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ContactsLoader) create((w3.u_2) obj, (f3.d_2) obj2)).invokeSuspend(b3.j_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        g3.a_2 coroutineSingletons = g3.a_2.COROUTINE_SUSPENDED;
        D2_2.b(obj);
        String[] strArr = {"_id", "lookup", "display_name", "photo_thumb_uri", "has_phone_number"};
        // 256 is only the initial capacity, and the list grows past it.
        ArrayList arrayList = new ArrayList(256);
        HashSet hashSet = new HashSet();
        try {
            // The SQL already drops null and empty names and sorts with the device locale, so the
            // list comes back in that order.
            final Cursor query = this.context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, strArr, "display_name IS NOT NULL AND display_name != ''", null, "display_name COLLATE LOCALIZED ASC");
            // A null cursor gives an empty list.
            if (query == null) {
                return arrayList;
            }
            try {
                int columnIndexOrThrow = query.getColumnIndexOrThrow("_id");
                int columnIndexOrThrow2 = query.getColumnIndexOrThrow("lookup");
                int columnIndexOrThrow3 = query.getColumnIndexOrThrow("display_name");
                int columnIndexOrThrow4 = query.getColumnIndexOrThrow("photo_thumb_uri");
                int columnIndexOrThrow5 = query.getColumnIndexOrThrow("has_phone_number");
                while (query.moveToNext()) {
                    long id = query.getLong(columnIndexOrThrow);
                    // Skip contacts that were already added.
                    if (hashSet.add(Long.valueOf(id))) {
                        String string = query.getString(columnIndexOrThrow3);
                        // A name that is empty after v3.g_2.v is still skipped, even though the
                        // query already filtered out empty names.
                        String name = string != null ? v3.g_2.v(string).toString() : null;
                        if (name == null) {
                            name = "";
                        }
                        if (name.length() != 0) {
                            arrayList.add(new Contact(id, query.getString(columnIndexOrThrow2), name, query.getString(columnIndexOrThrow4), query.getInt(columnIndexOrThrow5) > 0));
                        }
                    }
                }
            } catch (Throwable th) {
                // A failure during iteration closes the cursor through G3.a, then is rethrown and
                // caught here. Callers get the contacts read so far instead of an error.
                // Throwables that are not Exceptions still propagate.
                try {
                    G3.a(query, th);
                    throw th;
                } catch (SecurityException e) {
                    Log.w("Chiami/Contacts", "No contacts permission", e);
                    return arrayList;
                } catch (Exception e2) {
                    Log.w("Chiami/Contacts", "Contact query failed", e2);
                    return arrayList;
                }
            }
            query.close();
        } catch (SecurityException e3) {
            Log.w("Chiami/Contacts", "No contacts permission", e3);
        } catch (Exception e4) {
            Log.w("Chiami/Contacts", "Contact query failed", e4);
        }
        return arrayList;
    }
}
