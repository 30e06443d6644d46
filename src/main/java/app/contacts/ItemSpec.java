/*
 * Immutable description of an item with a name, a width range, a TileResources style, click and
 * long-click callbacks, a gravity and an icon resource; the last three come from the defaults
 * flags.
 */
package app.contacts;

import com.fentaza.chiami.R;
import kotlin.jvm.functions.Function1;

// Bits 0x10, 0x20 and 0x40 of "defaults" select the default onClick, gravity and iconRes.
    public final class ItemSpec {
        public final String name;
        public final int minWidth, maxWidth;
        public final TileResources style;
        public final Function1 onClick;
        public final int gravity;
        public final int iconRes;
        public final Function1 onLongClick;

        public ItemSpec(String name, int minWidth, int maxWidth, TileResources style, Function1 onClick, Function1 onLongClick, int defaults) {
            this.name = name;
            this.minWidth = minWidth;
            this.maxWidth = maxWidth;
            this.style = style;
            this.onClick = (defaults & 16) != 0 ? null : onClick;
            this.gravity = (defaults & 32) != 0 ? 0 : 29;
            // This bit works the other way round: when it is clear the field gets the resource id,
            // and when it is set the field gets 0. So defaults 0x30 yields a null onClick, gravity
            // 0 and the resource id.
            this.iconRes = (defaults & 64) == 0 ? R.string.item_spec_icon : 0;
            this.onLongClick = onLongClick;
        }
    }
