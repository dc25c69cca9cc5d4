/*
 * Groups the list sort options and the holder for passport places with their stamps.
 */
package com.alnenor.droid.data;

import android.content.Context;

import com.alnenor.droid.R;
import com.alnenor.droid.passport.data.BarzStamp;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BarzDB {

    /** List orderings, each with its dialog label and icon. */
    public enum SortType {
        AZ(R.string.sorting_type_az, R.drawable.alphabetical, "stable", "name", "a-z"),
        DATE(R.string.sorting_type_date, R.drawable.date),
        GAME(R.string.sorting_type_game, R.drawable.game_sorter, "games"),
        LINKS(R.string.sorting_type_links, R.drawable.link_sorter, "link"),
        MAP(R.string.sorting_type_map, R.drawable.globe),
        NEAREST(R.string.sorting_type_nearest, R.drawable.signpost, "geo"),
        NEWS(R.string.sorting_type_news, R.drawable.news_sorter),
        PASSPORT(R.string.sorting_type_passport, R.drawable.passport_sorter),
        POST(R.string.sorting_type_post_date, R.drawable.authored_sorter, "authored"),
        RANDOM(R.string.sorting_type_random, R.drawable.random),
        SUGGESTED(R.string.sorting_type_suggested, R.drawable.suggested),
        TYPE(R.string.sorting_type_type, R.drawable.type_sorter),
        WINNER(R.string.sorting_type_winner, R.drawable.bofwinners, "winners");

        private final int mTitle, mIcon;
        private final String[] mAliases;

        /**
         * Aliases are varargs, so a constant that lists none gets an empty array and matches by
         * its name alone.
         */
        SortType(int title, int icon, String... aliases) {
            mTitle = title;
            mIcon = icon;
            mAliases = aliases;
        }

        /**
         * The label is resolved at call time, so it follows the context's current language.
         */
        public String getTitle(Context context) {
            return context.getString(mTitle);
        }

        public int getIconId() {
            return mIcon;
        }

        /** The sort named by s (its name or a link word such as "geo"), ignoring case; AZ when unknown. */
        public static SortType fromString(String s) {
            return fromString(s, AZ);
        }

        /**
         * Returns def for null or unmatched input; constants are tried in declaration order, each
         * by its name and then by its aliases, and the first hit wins.
         */
        public static SortType fromString(String s, SortType def) {
            if (s != null) {
                // Locale.ENGLISH keeps the lowercasing fixed whatever the device locale is; for
                // example " Geo " becomes "geo" and resolves to NEAREST through its alias.
                String name = s.trim().toLowerCase(Locale.ENGLISH);
                for (SortType t : values()) {
                    if (t.name().toLowerCase(Locale.ENGLISH).equals(name)) {
                        return t;
                    }
                    for (String alias : t.mAliases) {
                        // Aliases are compared exactly against the lowercased input, so an alias
                        // can only match if it is written in lowercase.
                        if (alias.equals(name)) {
                            return t;
                        }
                    }
                }
            }
            return def;
        }
    }

    /** Passport locations with their stamps, keyed by location uuid. */
    public static class PassportItems {
        public List<BarzDrupalNode> places;
        public Map<String, List<BarzStamp>> placeToStamps;
    }
}
