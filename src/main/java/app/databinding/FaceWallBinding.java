/*
 * Wraps the inflated face-wall layout and finds each of its views once, keeping them in final
 * fields so the screen never looks them up again. The constructor looks up most ids from the root
 * view. The bottom bar, side panel and readings get small nested holders that look up their
 * children from their own container view. The main screen and owner banner are handed to their own
 * bind methods. inflate builds the whole tree from R.layout.face_wall and binds it in one call.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentaza.chiami.R;
import com.fentaza.chiami.view.FaceScrollView;
import com.fentaza.chiami.view.HoldToActivateView;

/**
 * The face wall (R.layout.face_wall): the main screen's views, the face grid and its paging, the
 * bottom tools and the bottom bar with the emergency hold button, safety card and owner banner.
 */
public final class FaceWallBinding {
    /**
     * The root must be a FrameLayout; the constructor casts it, so a layout with another root type
     * fails with a ClassCastException when the binding is built.
     */
    public final FrameLayout root;
    public final LinearLayout rootLayout;
    public final LinearLayout topBar;
    public final FrameLayout screen;
    public final MainScreenViews mainScreen;
    public final LinearLayout topRow;
    public final LinearLayout pillRow;
    public final TextView pillLabel;
    public final TextView headerLabel;
    public final FrameLayout gridArea;
    public final FaceScrollView faceScroll;
    public final RecyclerView faceGrid;
    public final TextView emptyState;
    public final LinearLayout pageDots;
    public final SidePanel sidePanel;
    public final TextView footerLabel;
    public final ImageView kioskButton1;
    public final ImageView kioskButton2;
    public final ImageView kioskButton3;
    public final ImageView kioskButton4;
    public final ImageView kioskButton5;
    public final ImageView kioskButton6;
    public final ImageView kioskButton7;
    public final ImageView kioskButton8;
    public final ImageView kioskButton9;
    public final LinearLayout bottomTools;
    public final LinearLayout recordRow;
    public final LinearLayout recordRow2;
    public final ImageButton voiceRecorderButton;
    public final ImageButton videoCameraButton;
    public final ImageButton cameraButton;
    public final ImageButton dialerButton;
    public final ImageButton messagingButton;
    public final ImageButton pinButton;
    public final ImageButton wifiButton;
    public final ImageButton bluetoothButton;
    public final ImageButton leaveButton;
    public final ImageButton settingsButton;
    public final BottomBar bottomBar;
    public final FrameLayout bottomToolsHolder;
    public final View focusHolder;

    /** The bottom bar; its root is also MainScreenViews.bottomBar and its hold button actionsRow. */
    public static final class BottomBar {
        public final LinearLayout root;
        public final HoldToActivateView holdButton;
        public final IconTextRowViews safetyCard;
        public final FragmentBannerOwnerBinding ownerBanner;

        BottomBar(View view) {
            root = (LinearLayout) view;
            // The hold button is found under the id actionsRow, so searching the layout for an id
            // named after the field finds nothing.
            holdButton = RequiredViews.find(view, R.id.actionsRow);
            // The safety card's icon, container, title and subtitle are passed in that order and
            // are looked up from the bar's view rather than the screen root.
            safetyCard = new IconTextRowViews(RequiredViews.find(view, R.id.safetyIcon),
                    RequiredViews.find(view, R.id.safetyCard), RequiredViews.find(view, R.id.safetyTitle),
                    RequiredViews.find(view, R.id.safetySubtitle));
            // The banner view goes to FragmentBannerOwnerBinding.bind, which casts it to TextView,
            // so ownerBanner must be a TextView in the layout.
            ownerBanner = FragmentBannerOwnerBinding.bind(RequiredViews.find(view, R.id.ownerBanner));
        }
    }

    /** The side panel with today's health readings. */
    public static final class SidePanel {
        public final LinearLayout root;
        public final Readings readings;

        /**
         * The chain is sidePanel, then readings, then healthRow, each found from the view of the
         * holder above it.
         */
        SidePanel(View view) {
            root = (LinearLayout) view;
            readings = new Readings(RequiredViews.find(view, R.id.readings));
        }
    }

    /**
     * Inner block of the side panel; its constructor casts the given view, so it must be a
     * LinearLayout.
     */
    public static final class Readings {
        public final LinearLayout root;
        public final View healthRow;

        Readings(View view) {
            root = (LinearLayout) view;
            healthRow = RequiredViews.find(view, R.id.healthRow);
        }
    }

    /**
     * Apart from the nested holders' children, every lookup starts from the root view, and none
     * reads another field, so the order of these assignments has no effect.
     */
    public FaceWallBinding(View view) {
        root = (FrameLayout) view;
        rootLayout = RequiredViews.find(view, R.id.rootLayout);
        topBar = RequiredViews.find(view, R.id.topBar);
        screen = RequiredViews.find(view, R.id.screen);
        mainScreen = MainScreenViews.bind(RequiredViews.find(view, R.id.mainScreen));
        topRow = RequiredViews.find(view, R.id.topRow);
        pillRow = RequiredViews.find(view, R.id.pillRow);
        pillLabel = RequiredViews.find(view, R.id.pillLabel);
        // Several fields differ from their ids: headerLabel and emptyState come from
        // gridHeaderLabel and gridEmptyState, and leaveButton and settingsButton further down come
        // from toolsLeaveButton and toolsSettingsButton.
        headerLabel = RequiredViews.find(view, R.id.gridHeaderLabel);
        gridArea = RequiredViews.find(view, R.id.gridArea);
        faceScroll = RequiredViews.find(view, R.id.faceScroll);
        faceGrid = RequiredViews.find(view, R.id.faceGrid);
        emptyState = RequiredViews.find(view, R.id.gridEmptyState);
        pageDots = RequiredViews.find(view, R.id.pageDots);
        sidePanel = new SidePanel(RequiredViews.find(view, R.id.sidePanel));
        footerLabel = RequiredViews.find(view, R.id.footerLabel);
        // The nine kiosk buttons are separate fields bound one by one, kioskButton1 through
        // kioskButton9; a tenth would need a new field, id and lookup.
        kioskButton1 = RequiredViews.find(view, R.id.kioskButton1);
        kioskButton2 = RequiredViews.find(view, R.id.kioskButton2);
        kioskButton3 = RequiredViews.find(view, R.id.kioskButton3);
        kioskButton4 = RequiredViews.find(view, R.id.kioskButton4);
        kioskButton5 = RequiredViews.find(view, R.id.kioskButton5);
        kioskButton6 = RequiredViews.find(view, R.id.kioskButton6);
        kioskButton7 = RequiredViews.find(view, R.id.kioskButton7);
        kioskButton8 = RequiredViews.find(view, R.id.kioskButton8);
        kioskButton9 = RequiredViews.find(view, R.id.kioskButton9);
        bottomTools = RequiredViews.find(view, R.id.bottomTools);
        recordRow = RequiredViews.find(view, R.id.recordRow);
        recordRow2 = RequiredViews.find(view, R.id.recordRow2);
        voiceRecorderButton = RequiredViews.find(view, R.id.voiceRecorderButton);
        videoCameraButton = RequiredViews.find(view, R.id.videoCameraButton);
        cameraButton = RequiredViews.find(view, R.id.cameraButton);
        dialerButton = RequiredViews.find(view, R.id.dialerButton);
        messagingButton = RequiredViews.find(view, R.id.messagingButton);
        pinButton = RequiredViews.find(view, R.id.pinButton);
        wifiButton = RequiredViews.find(view, R.id.wifiButton);
        bluetoothButton = RequiredViews.find(view, R.id.bluetoothButton);
        leaveButton = RequiredViews.find(view, R.id.toolsLeaveButton);
        settingsButton = RequiredViews.find(view, R.id.toolsSettingsButton);
        bottomBar = new BottomBar(RequiredViews.find(view, R.id.bottomBar));
        bottomToolsHolder = RequiredViews.find(view, R.id.bottomToolsHolder);
        focusHolder = RequiredViews.find(view, R.id.focusHolder);
    }

    /**
     * Inflated with no parent and not attached, so the root's layout_ attributes are not applied
     * until the caller places root in a parent.
     */
    public static FaceWallBinding inflate(LayoutInflater inflater) {
        return new FaceWallBinding(inflater.inflate(R.layout.face_wall, null, false));
    }
}
