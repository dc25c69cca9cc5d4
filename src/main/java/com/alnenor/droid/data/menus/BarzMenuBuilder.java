/*
 * Turns lists of menu entry types into label strings or label resource ids, and maps a shown label
 * back to its type. A Builder keeps types in the order added, and both build methods look each one
 * up in NodeDetailsMenuMap. barzMenuTypeFromString reads the same map the other way.
 */
package com.alnenor.droid.data.menus;

import android.content.Context;

import com.alnenor.droid.R;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.util.J;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarzMenuBuilder {
    /**
     * NA is the only type without an entry in NodeDetailsMenuMap, so it never appears in a built
     * menu and serves as the fallback of barzMenuTypeFromString.
     */
    public static enum BarzMenuType {
        Facebook,
        Twitter,
        Email,
        StampYourPassport,
        AddToCalendar,
        Save,
        Share,
        NA,
        Follow,
        Unfollow,
    }

    public static class Builder {
        private List<BarzMenuType> mList = J.newArrayList();

        public Builder() {
        }

        public Builder addItem(BarzMenuType item) {
            if (item != null) {
                mList.add(item);
            }

            return this;
        }

        /**
         * Adds only when condition is true, which lets callers chain optional entries without
         * breaking the fluent chain.
         */
        public Builder addItem(BarzMenuType item, boolean condition) {
            if (condition && item != null) {
                mList.add(item);
            }
            return this;
        }

        /**
         * A null context or no items gives an empty array, never null. For example, Share, NA,
         * Save give two strings, Share's label then Save's, so result positions can differ from
         * the order of addItem calls.
         */
        public String[] buildStringArray(Context context) {
            if (context != null && mList != null && !mList.isEmpty()) {
                List<String> list = J.newArrayList();
                for (BarzMenuType type : mList) {
                    Integer resId = NodeDetailsMenuMap.get(type);
                    if (resId != null) {
                        String text = context.getString(resId);
                        list.add(text);
                    }
                }

                return list.toArray(new String[list.size()]);
            } else {
                return new String[0];
            }
        }

        /**
         * Label resource ids in the order added, skipping types with no label such as NA; empty
         * array when nothing was added.
         */
        public int[] buildIntArray() {
            if (mList != null && !mList.isEmpty()) {
                List<Integer> list = J.newArrayList();

                for (BarzMenuType type : mList) {
                    Integer resId = NodeDetailsMenuMap.get(type);
                    if (resId != null) {
                        list.add(resId);
                    }
                }

                int[] result = new int[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    result[i] = list.get(i);
                }

                return result;
            } else {
                return new int[0];
            }
        }

    }

    /**
     * A double-brace initializer fills this anonymous HashMap subclass once, at class load; the
     * map is public and not read-only.
     */
    public static Map<BarzMenuType, Integer> NodeDetailsMenuMap = new HashMap<BarzMenuType, Integer>() {{
        put(BarzMenuType.Facebook,
                R.string.menu_facebook);
        put(BarzMenuType.Twitter,
                R.string.menu_twitter);
        put(BarzMenuType.Email,
                R.string.menu_email);
        put(BarzMenuType.StampYourPassport,
                R.string.menu_stamp_passport);
        put(BarzMenuType.AddToCalendar,
                R.string.menu_add_to_calendar);
        put(BarzMenuType.Share,
                R.string.menu_share);
        put(BarzMenuType.Follow,
                R.string.menu_follow);
        put(BarzMenuType.Unfollow,
                R.string.menu_unfollow);
        put(BarzMenuType.Save,
                R.string.menu_save);
    }};

    private BarzMenuBuilder() {
        // we don't want anyone to instantiate a MenuBuilder, only do static accesses
    }

    /**
     * Compares menuType, ignoring case, with each label resolved from the application's current
     * resources, so text in another language resolves to NA, as does empty or unmatched text. If
     * two labels differ only by case, HashMap iteration order decides which type is returned.
     */
    public static BarzMenuType barzMenuTypeFromString(String menuType) {
        if (DataUtils.notEmpty(menuType)) {
            Map<BarzMenuType, String> labels = J.newHashMap();
            for (Map.Entry<BarzMenuType, Integer> entry : BarzMenuBuilder.NodeDetailsMenuMap.entrySet()) {
                labels.put(entry.getKey(), BarzApp.INSTANCE.getString(entry.getValue()));
            }

            for (Map.Entry<BarzMenuType, String> entry : labels.entrySet()) {
                if (menuType.equalsIgnoreCase(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }

        return BarzMenuBuilder.BarzMenuType.NA;
    }

}
