package app.databinding;

import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.fentaza.chiami.view.HoldToActivateView;

import app.layout.IncludedViews;

/**
 * Holds every view of the main screen, including five ListItemViews rows and one IncludedViews
 * block. Each field is final and is set exactly once by the constructor.
 */
public final class MainScreenViews {
    public final HoldToActivateView actionsRow;
    public final LinearLayout bottomBar;
    public final ImageButton backButton;
    public final LinearLayout chipRow;
    public final HorizontalScrollView chipScroll;
    public final TextClock clockView;
    public final TextView countText;
    public final LinearLayout emptyState;
    public final EditText inputField;
    public final LinearLayout inputRow;
    public final ListItemViews firstItem;
    public final ListItemViews fourthItem;
    public final ListItemViews fifthItem;
    public final ListItemViews thirdItem;
    public final ListItemViews secondItem;
    public final ImageButton menuButton;
    public final ImageButton searchButton;
    public final LinearLayout footerRow;
    public final LinearLayout filterRow;
    public final HorizontalScrollView filterScroll;
    public final LinearLayout headerRow;
    public final ImageButton sendButton;
    public final ImageButton micButton;
    public final TextView hintText;
    public final LinearLayout leftPanel;
    public final TextView leftLabel;
    public final TextView titleText;
    public final LinearLayout overlay;

    public final LinearLayout root;
    public final LinearLayout rightPanel;
    public final LinearLayout scrollContainer;
    public final IncludedViews statusView;
    public final LinearLayout itemsContainer;
    public final TextView statusText;
    public final TextView subtitleText;
    public final TextView titleLabel;
    public final TextView subtitleLabel;

    /**
     * Arguments follow a fixed positional order that differs from the field declaration order.
     * Many share a type (LinearLayout, TextView, ImageButton, ListItemViews), so a swapped pair
     * compiles and silently binds the wrong view. Root comes first, and emptyState sits between
     * fourthItem and fifthItem. When adding a view, add the parameter, the field and the
     * assignment together, and update every caller.
     */
    public MainScreenViews(LinearLayout root, TextView titleText, LinearLayout headerRow,
                           TextView statusText, TextView subtitleText, ImageButton backButton,
                           LinearLayout leftPanel, TextView leftLabel, LinearLayout rightPanel,
                           ImageButton menuButton, ImageButton searchButton, LinearLayout bottomBar,
                           TextView countText, ImageButton micButton, ImageButton sendButton,
                           HoldToActivateView actionsRow, LinearLayout footerRow, TextView hintText,
                           LinearLayout scrollContainer, HorizontalScrollView chipScroll,
                           LinearLayout chipRow, HorizontalScrollView filterScroll,
                           LinearLayout filterRow, IncludedViews statusView, LinearLayout itemsContainer,
                           ListItemViews firstItem, ListItemViews secondItem, ListItemViews thirdItem,
                           ListItemViews fourthItem, LinearLayout emptyState, ListItemViews fifthItem,
                           EditText inputField, LinearLayout inputRow, TextClock clockView,
                           LinearLayout overlay, TextView titleLabel, TextView subtitleLabel) {
        this.root = root;
        this.titleText = titleText;
        this.headerRow = headerRow;
        this.statusText = statusText;
        this.subtitleText = subtitleText;
        this.backButton = backButton;
        this.leftPanel = leftPanel;
        this.leftLabel = leftLabel;
        this.rightPanel = rightPanel;
        this.menuButton = menuButton;
        this.searchButton = searchButton;
        this.bottomBar = bottomBar;
        this.countText = countText;
        this.micButton = micButton;
        this.sendButton = sendButton;
        // actionsRow is the HoldToActivateView, not a LinearLayout like the other rows.
        this.actionsRow = actionsRow;
        this.footerRow = footerRow;
        this.hintText = hintText;
        this.scrollContainer = scrollContainer;
        this.chipScroll = chipScroll;
        this.chipRow = chipRow;
        this.filterScroll = filterScroll;
        this.filterRow = filterRow;
        this.statusView = statusView;
        this.itemsContainer = itemsContainer;
        // The items are assigned first through fifth by name, not by their position in the
        // argument list.
        this.firstItem = firstItem;
        this.secondItem = secondItem;
        this.thirdItem = thirdItem;
        this.fourthItem = fourthItem;
        this.emptyState = emptyState;
        this.fifthItem = fifthItem;
        this.inputField = inputField;
        this.inputRow = inputRow;
        this.clockView = clockView;
        this.overlay = overlay;
        this.titleLabel = titleLabel;
        this.subtitleLabel = subtitleLabel;
    }
}
