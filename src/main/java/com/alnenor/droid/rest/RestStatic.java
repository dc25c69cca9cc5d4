/*
 * Names the app's data types and maps stored type strings back to them.
 */
package com.alnenor.droid.rest;

import java.util.Locale;

public class RestStatic {

    /** Data types: the stored `nodes.type` value, a human name, and the host word of `barz://` links. */
    public enum BarzDataType {
        /**
         * Backend names are all distinct, so fromString finds at most one match; ALL links as
         * "assets" and CAMPAIGNCATEGORY is shown as "contest".
         */
        ALL("all", "all", "assets"),
        ASSET("asset", "asset", "asset"),
        CAMPAIGN("campaign", "campaign", "campaigns"),
        CAMPAIGNCATEGORY("campaign category", "contest", "contests"),
        CATEGORY("category", "category", "categories"),
        COUPON("coupon", "coupon", "coupons"),
        DEAL("deal", "deal", "deals"),
        EVENT("event", "event", "events"),
        FEATURE("feature", "feature", "features"),
        FOLLOW("follow", "follow", "follow"),
        FORM("form", "form", "form"),
        GAME("game", "game", "games"),
        LINK("link", "link", "links"),
        LOCATION("location", "location", "locations"),
        LOYALTYCARD("loyaltycard", "loyalty card", "loyaltycards"),
        /**
         * MANIFEST is stored and linked as "package".
         */
        MANIFEST("package", "package", "packages"),
        MAP("map", "map", "map"),
        NOMINEE("nominee", "nominee", "nominees"),
        PAGE("page", "page", "page"),
        PASSPORT("passport", "passport", "passport"),
        PHOTO("photo", "photo", "photo"),
        POSTCARD("postcard", "postcard", "postcard"),
        RSS("rss", "feed", "rss"),
        SUBMISSION("submission", "submission", "submissions"),
        TEAM("team", "team", "teams"),
        WEBFORM("webform", "webform", "webforms");

        /**
         * The backend name is what fromString compares against; the frontend and link names are
         * read only through their getters.
         */
        private final String mBackend, mFrontend, mLink;

        BarzDataType(String backend, String frontend, String link) {
            mBackend = backend;
            mFrontend = frontend;
            mLink = link;
        }

        public String getBackendName() {
            return mBackend;
        }

        public String getFrontendName() {
            return mFrontend;
        }

        public String getLinkName() {
            return mLink;
        }

        /** Stored type string to constant, ignoring case; an unknown type is a NOMINEE, as in BarzDrupalNode.getType(). */
        public static BarzDataType fromString(String type) {
            // Trimmed and lower-cased with a fixed locale, so " Loyaltycard " becomes
            // "loyaltycard" whatever the device language; null becomes "", which no backend name
            // equals.
            String t = type == null ? "" : type.trim().toLowerCase(Locale.ENGLISH);
            for (BarzDataType d : values()) {
                if (d.mBackend.equals(t)) {
                    return d;
                }
            }
            // Reached for null, empty or unknown strings, so "news" gives NOMINEE.
            return NOMINEE;
        }
    }
}
