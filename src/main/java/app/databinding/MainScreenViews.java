/*
 * Collects every view of the main screen into one object of public final fields, so screen code
 * can read them without repeated lookups. Bind starts from the inflated root, looks up each child
 * by ID and passes it positionally to the constructor. The constructor stores each argument in the
 * field of the same name. The five list items are bound as nested ListItemViews, and the status
 * view is wrapped in IncludedViews, so those inner layouts must meet their own requirements too.
 * No field is reassigned after construction.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.fentaza.chiami.R;
import com.fentaza.chiami.view.HoldToActivateView;

import app.layout.IncludedViews;

public final class MainScreenViews {
    /**
     * ActionsRow is typed HoldToActivateView, so the view declared under R.id.actionsRow in the
     * layout must be of that class.
     */
    public final HoldToActivateView actionsRow;
    public final LinearLayout bottomBar;
    public final ImageButton backButton;
    public final LinearLayout chipRow;
    /**
     * ChipScroll and filterScroll are stored alongside chipRow and filterRow as separate fields.
     * Each row layout is therefore reached directly, without going through its scroll view.
     */
    public final HorizontalScrollView chipScroll;
    /**
     * A TextClock formats and refreshes the current time on its own, so no code has to set its
     * text.
     */
    public final TextClock clockView;
    public final TextView countText;
    public final LinearLayout emptyState;
    public final EditText inputField;
    public final LinearLayout inputRow;
    /**
     * The five item fields hold nested ListItemViews bindings, not views, so an item's widgets are
     * reached through its icon, label and root. Each item was built by ListItemViews.bind on the
     * view with that item's ID, so every item layout must contain both R.id.icon and R.id.label.
     */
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
    /**
     * TitleText, titleLabel and headerLabel are three different TextViews under separate IDs, so
     * updating one leaves the others unchanged.
     */
    public final TextView titleText;
    public final LinearLayout overlay;

    /**
     * Root is the view given to bind, cast directly, so the top element of the screen layout must
     * be a LinearLayout.
     */
    public final LinearLayout root;
    public final LinearLayout rightPanel;
    public final LinearLayout scrollContainer;
    /**
     * StatusView wraps the view found under R.id.statusView in an IncludedViews rather than
     * holding that view itself.
     */
    public final IncludedViews statusView;
    public final LinearLayout itemsContainer;
    public final TextView statusText;
    public final TextView subtitleText;
    public final TextView titleLabel;
    public final TextView subtitleLabel;
    public final ImageButton leaveButton;
    public final ImageButton addFaceButton;
    public final ImageButton settingsButton;
    public final ImageButton binButton;
    public final ImageButton frontRowButton;
    public final ImageButton appsButton;
    public final ImageButton dressUpButton;
    public final ImageButton favouritesButton;
    public final ImageButton inviteButton;
    public final TextView headerLabel;
    /**
     * BtnSettings and btnInvite use different IDs from settingsButton and inviteButton. Each pair
     * shares a type, so passing one where the other belongs compiles without complaint.
     */
    public final ImageButton btnSettings;
    public final ImageButton btnInvite;
    public final LinearLayout pillButton;
    /**
     * BtnTop911 is declared as a TextView, so only TextView and View methods are available on it.
     */
    public final TextView btnTop911;
    public final LinearLayout titleRow;
    /**
     * The three top buttons are typed LinearLayout, not Button, so any listener or state change is
     * applied to the layout itself.
     */
    public final LinearLayout firstTopButton;
    public final LinearLayout secondTopButton;
    public final LinearLayout thirdTopButton;
    public final LinearLayout labelRow;
    public final ImageButton topIconButton;
    public final TextView exitSign;
    public final LinearLayout panel;
    public final LinearLayout card;
    public final LinearLayout topPill;
    /**
     * StartTab, endTab, selectedTab and untintedTab all share one type, so only bind's argument
     * order decides which ID ends up in which field.
     */
    public final ImageView startTab;
    public final ImageView endTab;
    public final ImageView selectedTab;
    public final ImageView untintedTab;

    /**
     * The parameter order differs from the field declaration order and must match bind argument
     * for argument. Many neighbouring parameters share a type, such as the runs of ImageButton and
     * LinearLayout, so a swap still compiles and only shows up as the wrong view at runtime.
     * Example: fifthItem follows emptyState rather than fourthItem, so bind passes the emptyState
     * lookup between the fourth and fifth items. Because those types differ, a mismatch there
     * fails to compile, unlike a swap of two ImageButtons.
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
                           LinearLayout overlay, TextView titleLabel, TextView subtitleLabel,
                           ImageButton leaveButton, ImageButton addFaceButton,
                           ImageButton settingsButton, ImageButton binButton,
                           ImageButton frontRowButton, ImageButton appsButton,
                           ImageButton dressUpButton, ImageButton favouritesButton,
                           ImageButton inviteButton, TextView headerLabel, ImageButton btnSettings,
                           ImageButton btnInvite, LinearLayout pillButton, TextView btnTop911,
                           LinearLayout titleRow, LinearLayout firstTopButton,
                           LinearLayout secondTopButton, LinearLayout thirdTopButton,
                           LinearLayout labelRow, ImageButton topIconButton, TextView exitSign,
                           LinearLayout panel, LinearLayout card, LinearLayout topPill,
                           ImageView startTab, ImageView endTab, ImageView selectedTab,
                           ImageView untintedTab) {
        // These assignments only store references. Every parameter goes into the same-named field
        // with no null check, so a null passed here stays null in its field.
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
        this.leaveButton = leaveButton;
        this.addFaceButton = addFaceButton;
        this.settingsButton = settingsButton;
        this.binButton = binButton;
        this.frontRowButton = frontRowButton;
        this.appsButton = appsButton;
        this.dressUpButton = dressUpButton;
        this.favouritesButton = favouritesButton;
        this.inviteButton = inviteButton;
        this.headerLabel = headerLabel;
        this.btnSettings = btnSettings;
        this.btnInvite = btnInvite;
        this.pillButton = pillButton;
        this.btnTop911 = btnTop911;
        this.titleRow = titleRow;
        this.firstTopButton = firstTopButton;
        this.secondTopButton = secondTopButton;
        this.thirdTopButton = thirdTopButton;
        this.labelRow = labelRow;
        this.topIconButton = topIconButton;
        this.exitSign = exitSign;
        this.panel = panel;
        this.card = card;
        this.topPill = topPill;
        this.startTab = startTab;
        this.endTab = endTab;
        this.selectedTab = selectedTab;
        this.untintedTab = untintedTab;
    }

    /** Looks up every view of the main screen under view, the root of its layout. */
    public static MainScreenViews bind(View view) {
        // Java evaluates these arguments left to right, so the cast and lookups run in exactly
        // this order, and the first one that throws stops the rest. The root cast comes first, so
        // a root that is not a LinearLayout fails with ClassCastException before any child is
        // searched. Each ListItemViews.bind call throws a NullPointerException naming R.id.icon or
        // R.id.label if its item lacks one, after all earlier lookups have already run. Keep each
        // ID in the same position as its constructor parameter.
        return new MainScreenViews(
                (LinearLayout) view,
                RequiredViews.find(view, R.id.titleText),
                RequiredViews.find(view, R.id.headerRow),
                RequiredViews.find(view, R.id.statusText),
                RequiredViews.find(view, R.id.subtitleText),
                RequiredViews.find(view, R.id.backButton),
                RequiredViews.find(view, R.id.leftPanel),
                RequiredViews.find(view, R.id.leftLabel),
                RequiredViews.find(view, R.id.rightPanel),
                RequiredViews.find(view, R.id.menuButton),
                RequiredViews.find(view, R.id.searchButton),
                RequiredViews.find(view, R.id.bottomBar),
                RequiredViews.find(view, R.id.countText),
                RequiredViews.find(view, R.id.micButton),
                RequiredViews.find(view, R.id.sendButton),
                RequiredViews.find(view, R.id.actionsRow),
                RequiredViews.find(view, R.id.footerRow),
                RequiredViews.find(view, R.id.hintText),
                RequiredViews.find(view, R.id.scrollContainer),
                RequiredViews.find(view, R.id.chipScroll),
                RequiredViews.find(view, R.id.chipRow),
                RequiredViews.find(view, R.id.filterScroll),
                RequiredViews.find(view, R.id.filterRow),
                new IncludedViews(RequiredViews.find(view, R.id.statusView)),
                RequiredViews.find(view, R.id.itemsContainer),
                ListItemViews.bind(RequiredViews.find(view, R.id.firstItem)),
                ListItemViews.bind(RequiredViews.find(view, R.id.secondItem)),
                ListItemViews.bind(RequiredViews.find(view, R.id.thirdItem)),
                ListItemViews.bind(RequiredViews.find(view, R.id.fourthItem)),
                RequiredViews.find(view, R.id.emptyState),
                ListItemViews.bind(RequiredViews.find(view, R.id.fifthItem)),
                RequiredViews.find(view, R.id.inputField),
                RequiredViews.find(view, R.id.inputRow),
                RequiredViews.find(view, R.id.clockView),
                RequiredViews.find(view, R.id.overlay),
                RequiredViews.find(view, R.id.titleLabel),
                RequiredViews.find(view, R.id.subtitleLabel),
                RequiredViews.find(view, R.id.leaveButton),
                RequiredViews.find(view, R.id.addFaceButton),
                RequiredViews.find(view, R.id.settingsButton),
                RequiredViews.find(view, R.id.binButton),
                RequiredViews.find(view, R.id.frontRowButton),
                RequiredViews.find(view, R.id.appsButton),
                RequiredViews.find(view, R.id.dressUpButton),
                RequiredViews.find(view, R.id.favouritesButton),
                RequiredViews.find(view, R.id.inviteButton),
                RequiredViews.find(view, R.id.headerLabel),
                RequiredViews.find(view, R.id.btnSettings),
                RequiredViews.find(view, R.id.btnInvite),
                RequiredViews.find(view, R.id.pillButton),
                RequiredViews.find(view, R.id.btnTop911),
                RequiredViews.find(view, R.id.titleRow),
                RequiredViews.find(view, R.id.firstTopButton),
                RequiredViews.find(view, R.id.secondTopButton),
                RequiredViews.find(view, R.id.thirdTopButton),
                RequiredViews.find(view, R.id.labelRow),
                RequiredViews.find(view, R.id.topIconButton),
                RequiredViews.find(view, R.id.exitSign),
                RequiredViews.find(view, R.id.panel),
                RequiredViews.find(view, R.id.card),
                RequiredViews.find(view, R.id.topPill),
                RequiredViews.find(view, R.id.startTab),
                RequiredViews.find(view, R.id.endTab),
                RequiredViews.find(view, R.id.selectedTab),
                RequiredViews.find(view, R.id.untintedTab));
    }
}
