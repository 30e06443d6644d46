/*
 * Binds the owner card form's views from R.layout.owner_info_edit so the edit screen can read and
 * fill them without repeated lookups. Like FaceWallBinding, the constructor takes only the root
 * and finds each view itself. bind just forwards to it, and inflate adds the layout inflation in
 * front. The form covers the photo buttons, the date of birth and its clear button, the owner's
 * address, phone, medical and doctor inputs, three emergency contact slots, the lock-screen switch
 * and the save bar.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.fentaza.chiami.R;

/** The owner card form: photo, date of birth, three emergency contacts and the medical lines. */
public final class OwnerInfoEditBinding {
    /**
     * The root must be a LinearLayout; the constructor's cast throws ClassCastException otherwise.
     */
    public final LinearLayout root;
    public final LinearLayout topBar;
    public final ImageButton backButton;
    public final ScrollView formScroll;
    public final ImageView ownerPhoto;
    public final Button takePhotoButton;
    public final Button choosePhotoButton;
    public final Button removePhotoButton;
    public final EditText ownerNameInput;
    public final Button dobButton;
    public final Button clearDobButton;
    public final EditText ownerAddressInput;
    public final EditText ownerPhoneInput;
    public final EditText ownerBloodInput;
    public final EditText ownerAllergiesInput;
    public final EditText ownerMedicinesInput;
    public final EditText ownerConditionsInput;
    public final EditText ownerDoctorNameInput;
    public final EditText ownerDoctorPhoneInput;
    public final EditText ownerLanguageInput;
    public final EditText ownerNotesInput;
    /**
     * Each emergency contact slot has the same four views: a label, name input, phone input and
     * pick button, with the slot number in every id. A fourth slot would need four new fields and
     * lookups.
     */
    public final TextView contact1Label;
    public final EditText contact1NameInput;
    public final EditText contact1PhoneInput;
    public final Button pickContact1Button;
    public final TextView contact2Label;
    public final EditText contact2NameInput;
    public final EditText contact2PhoneInput;
    public final Button pickContact2Button;
    public final TextView contact3Label;
    public final EditText contact3NameInput;
    public final EditText contact3PhoneInput;
    public final Button pickContact3Button;
    public final Switch lockScreenSwitch;
    public final LinearLayout bottomBar;
    public final Button saveButton;

    /**
     * Every lookup starts from the root, and none reads another field, so the order of these
     * assignments has no effect.
     */
    public OwnerInfoEditBinding(View root) {
        this.root = (LinearLayout) root;
        this.topBar = RequiredViews.find(root, R.id.topBar);
        this.backButton = RequiredViews.find(root, R.id.backButton);
        this.formScroll = RequiredViews.find(root, R.id.formScroll);
        this.ownerPhoto = RequiredViews.find(root, R.id.ownerPhoto);
        // The take, choose and remove buttons act on the photo shown in ownerPhoto.
        this.takePhotoButton = RequiredViews.find(root, R.id.takePhotoButton);
        this.choosePhotoButton = RequiredViews.find(root, R.id.choosePhotoButton);
        this.removePhotoButton = RequiredViews.find(root, R.id.removePhotoButton);
        this.ownerNameInput = RequiredViews.find(root, R.id.ownerNameInput);
        // The date of birth has one button to pick it and a second to clear it, rather than a text
        // input like the other owner fields.
        this.dobButton = RequiredViews.find(root, R.id.dobButton);
        this.clearDobButton = RequiredViews.find(root, R.id.clearDobButton);
        this.ownerAddressInput = RequiredViews.find(root, R.id.ownerAddressInput);
        this.ownerPhoneInput = RequiredViews.find(root, R.id.ownerPhoneInput);
        this.ownerBloodInput = RequiredViews.find(root, R.id.ownerBloodInput);
        this.ownerAllergiesInput = RequiredViews.find(root, R.id.ownerAllergiesInput);
        this.ownerMedicinesInput = RequiredViews.find(root, R.id.ownerMedicinesInput);
        this.ownerConditionsInput = RequiredViews.find(root, R.id.ownerConditionsInput);
        this.ownerDoctorNameInput = RequiredViews.find(root, R.id.ownerDoctorNameInput);
        this.ownerDoctorPhoneInput = RequiredViews.find(root, R.id.ownerDoctorPhoneInput);
        this.ownerLanguageInput = RequiredViews.find(root, R.id.ownerLanguageInput);
        this.ownerNotesInput = RequiredViews.find(root, R.id.ownerNotesInput);
        this.contact1Label = RequiredViews.find(root, R.id.contact1Label);
        this.contact1NameInput = RequiredViews.find(root, R.id.contact1NameInput);
        this.contact1PhoneInput = RequiredViews.find(root, R.id.contact1PhoneInput);
        this.pickContact1Button = RequiredViews.find(root, R.id.pickContact1Button);
        this.contact2Label = RequiredViews.find(root, R.id.contact2Label);
        this.contact2NameInput = RequiredViews.find(root, R.id.contact2NameInput);
        this.contact2PhoneInput = RequiredViews.find(root, R.id.contact2PhoneInput);
        this.pickContact2Button = RequiredViews.find(root, R.id.pickContact2Button);
        this.contact3Label = RequiredViews.find(root, R.id.contact3Label);
        this.contact3NameInput = RequiredViews.find(root, R.id.contact3NameInput);
        this.contact3PhoneInput = RequiredViews.find(root, R.id.contact3PhoneInput);
        this.pickContact3Button = RequiredViews.find(root, R.id.pickContact3Button);
        this.lockScreenSwitch = RequiredViews.find(root, R.id.lockScreenSwitch);
        this.bottomBar = RequiredViews.find(root, R.id.bottomBar);
        this.saveButton = RequiredViews.find(root, R.id.saveButton);
    }

    public static OwnerInfoEditBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent or attachment, so the root's layout_ attributes are not
        // applied until the caller puts it in a parent.
        return bind(inflater.inflate(R.layout.owner_info_edit, null, false));
    }

    public static OwnerInfoEditBinding bind(View view) {
        // bind only forwards to the constructor; the root is cast there, not here.
        return new OwnerInfoEditBinding(view);
    }
}
