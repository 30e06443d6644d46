/*
 * Binds the contacts list screen's views from R.layout.home_contacts. inflate builds the tree,
 * bind looks each view up from the root, and the constructor stores them in final fields. Each of
 * the four mode rows is wrapped by ListItemViews.bind from its own container view. The root
 * doubles as rootLayout, so both fields point to one view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentaza.chiami.R;

/** The contacts list screen: top bar, search, four mode buttons, the list and the add button. */
public final class HomeContactsBinding {
    public final LinearLayout root;
    public final LinearLayout rootLayout;
    public final LinearLayout topBar;
    public final ImageButton backButton;
    public final TextView titleText;
    public final EditText searchField;
    public final ListItemViews modeCall;
    public final ListItemViews modeMessage;
    public final ListItemViews modeVideo;
    public final ListItemViews modeEmail;
    public final RecyclerView contactList;
    public final TextView emptyText;
    public final LinearLayout addButton;
    public final ImageView addIcon;
    public final TextView addLabel;

    /**
     * There is no rootLayout parameter; the root argument fills both root and rootLayout, and the
     * other arguments follow the field order.
     */
    public HomeContactsBinding(LinearLayout root, LinearLayout topBar, ImageButton backButton,
                               TextView titleText, EditText searchField, ListItemViews modeCall,
                               ListItemViews modeMessage, ListItemViews modeVideo,
                               ListItemViews modeEmail, RecyclerView contactList, TextView emptyText,
                               LinearLayout addButton, ImageView addIcon, TextView addLabel) {
        this.root = root;
        // The root is the view with id rootLayout.
        this.rootLayout = root;
        this.topBar = topBar;
        this.backButton = backButton;
        this.titleText = titleText;
        this.searchField = searchField;
        this.modeCall = modeCall;
        this.modeMessage = modeMessage;
        this.modeVideo = modeVideo;
        this.modeEmail = modeEmail;
        this.contactList = contactList;
        this.emptyText = emptyText;
        this.addButton = addButton;
        this.addIcon = addIcon;
        this.addLabel = addLabel;
    }

    public static HomeContactsBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the root's layout_ attributes are not
        // applied until the caller puts it in a parent.
        return bind(inflater.inflate(R.layout.home_contacts, null, false));
    }

    public static HomeContactsBinding bind(View view) {
        // The root is cast to LinearLayout, so a layout with another root type fails here with a
        // ClassCastException. Each mode row is found by its id and then passed to
        // ListItemViews.bind, so modeCall, modeMessage, modeVideo and modeEmail hold those
        // wrappers, not the raw views.
        return new HomeContactsBinding((LinearLayout) view, RequiredViews.find(view, R.id.topBar),
                RequiredViews.find(view, R.id.backButton), RequiredViews.find(view, R.id.titleText),
                RequiredViews.find(view, R.id.searchField),
                ListItemViews.bind(RequiredViews.find(view, R.id.modeCall)),
                ListItemViews.bind(RequiredViews.find(view, R.id.modeMessage)),
                ListItemViews.bind(RequiredViews.find(view, R.id.modeVideo)),
                ListItemViews.bind(RequiredViews.find(view, R.id.modeEmail)),
                RequiredViews.find(view, R.id.contactList), RequiredViews.find(view, R.id.emptyText),
                RequiredViews.find(view, R.id.addButton), RequiredViews.find(view, R.id.addIcon),
                RequiredViews.find(view, R.id.addLabel));
    }
}
