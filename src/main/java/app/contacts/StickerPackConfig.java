/*
 * Value of a pack id, a pack name and a list of items; equals relies on ArrayList.equals, which
 * compares the elements in order.
 */
package app.contacts;

import app.util.CommonHelpers;

import java.util.ArrayList;

// One sticker set.
    public final class StickerPackConfig {
        public final String packId;
        public final String packName;
        public final ArrayList items;

        public StickerPackConfig(String packId, String packName, ArrayList items) {
            this.packId = packId;
            this.packName = packName;
            this.items = items;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof StickerPackConfig)) return false;
            StickerPackConfig other = (StickerPackConfig) o;
            return packId.equals(other.packId) && packName.equals(other.packName) && items.equals(other.items);
        }

        @Override
        public final int hashCode() {
            // Gives (packId * 31 + packName) * 31 + items over the hashes; the list is mutable, so
            // changing it after the object is used as a hash key changes its hash.
            int combined = CommonHelpers.combineHash(packId.hashCode() * 31, packName, 31);
            return items.hashCode() + combined;
        }

        @Override
        public final String toString() {
            return "StickerPackConfig(id=" + packId + ", name=" + packName + ", items=" + items + ")";
        }
    }
