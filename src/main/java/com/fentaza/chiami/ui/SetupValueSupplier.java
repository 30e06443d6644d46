/*
 * Wraps a SetupActivity action on one Contact as a Kotlin Function0. The contact is fixed when the
 * object is built, so a later invoke() acts on that same reference even if the caller's selection
 * has moved on.
 */
package com.fentaza.chiami.ui;

import app.contacts.Contact;
import kotlin.jvm.functions.Function0;

/**
 * Binds one Contact to a SetupActivity action. invoke() runs the action chosen by kind and returns its
 * result.
 */
public final class SetupValueSupplier implements Function0<Object> {
    public final SetupActivity activity;
    /**
     * Passed unchanged to whichever action kind selects, with no null check here.
     */
    public final Contact argument;
    public final int kind;

    public SetupValueSupplier(SetupActivity activity, Contact contact, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.argument = contact;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return SetupActivity.firstContactAction(this.activity, this.argument);
            case 1:
                return SetupActivity.secondContactAction(this.activity, this.argument);
            case 2:
                return SetupActivity.thirdContactAction(this.activity, this.argument);
            // Kind 3 and every other unlisted value run fourthContactAction.
            default:
                return SetupActivity.fourthContactAction(this.activity, this.argument);
        }
    }
}
