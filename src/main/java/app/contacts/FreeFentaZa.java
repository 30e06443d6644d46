/*
 * Immutable value of an id, a name resource id, a symbol and a URL string; equals compares all
 * four, and hashCode mixes them in the same order.
 */
package app.contacts;

import app.util.CommonHelpers;

// One free chiami app.
    public final class FreeFentaZa {
        public final String id;
        public final int nameRes;
        public final String symbol;
        public final String playUrl;

        public FreeFentaZa(String id, String symbol, String playUrl, int nameRes) {
            this.id = id;
            this.nameRes = nameRes;
            this.symbol = symbol;
            this.playUrl = playUrl;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof FreeFentaZa)) return false;
            FreeFentaZa other = (FreeFentaZa) o;
            return id.equals(other.id) && nameRes == other.nameRes && symbol.equals(other.symbol)
                    && playUrl.equals(other.playUrl);
        }

        @Override
        public final int hashCode() {
            int result = id.hashCode() * 31;
            // Through combineHash this is ((id * 31 + nameRes) * 31 + symbol) * 31 + playUrl over
            // the hashes; with hashes 1, 4, 2 and 3 the steps give 31, 35, 1085, 1087, 33697 and
            // then 33700. All three strings must be non-null.
            int combined = CommonHelpers.combineHash((Integer.hashCode(nameRes) + result) * 31, symbol, 31);
            return playUrl.hashCode() + combined;
        }

        @Override
        public final String toString() {
            return new StringBuilder("FreeFentaZa(id=").append(id).append(", nameRes=")
                    .append(nameRes).append(", symbol=").append(symbol).append(", playUrl=").append(playUrl).append(")").toString();
        }
    }
