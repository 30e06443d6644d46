/*
 * Holds a group's id, name and member list; the fields cannot be reassigned, but the list they
 * hold can still change.
 */
package app.contacts;

import java.util.ArrayList;

public final class ContactGroup {
    public final String id;
    public final String name;
    public final ArrayList members;

    public ContactGroup(String id, String name, ArrayList members) {
        this.id = id;
        this.name = name;
        this.members = members;
    }
}
