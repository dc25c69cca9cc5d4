package com.alnenor.droid.data;

import android.content.Context;

import com.alnenor.droid.rest.RestStatic.BarzDataType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** One barz:// link of an image page; a link to another page carries that page, already parsed. */
public class BarzLink {

    /** Pages being parsed on this thread, so pages linking to each other stop the recursion. */
    private static final ThreadLocal<Set<String>> sParsing = new ThreadLocal<Set<String>>() {
        @Override
        protected Set<String> initialValue() {
            return new HashSet<String>();
        }
    };

    public final String link;
    public final BarzDataType type;
    /** The linked page; null for other links and for a page already being parsed. */
    public PageInfo page;

    private BarzLink(String link) {
        this.link = link;
        type = DataUtils.typeFromString(PageInfo.baseFromLink(link));
    }

    public static BarzLink fromString(String link, Context context, DB.StateType state) {
        BarzLink result = new BarzLink(link);
        String name = PageInfo.pageNameFromLink(link);
        if (result.type == BarzDataType.PAGE && DataUtils.notEmpty(name) && sParsing.get().add(name)) {
            try {
                PageInfo page = new PageInfo(name, context, state);
                page.readAndParse();
                result.page = page;
            } finally {
                sParsing.get().remove(name);
            }
        }
        return result;
    }

    public boolean isPhotoLink() {
        return type == BarzDataType.PHOTO;
    }

    public boolean isPostcardLink() {
        return type == BarzDataType.POSTCARD;
    }

    /** Campaign and campaign-category links. */
    public boolean isBestOfLink() {
        return type == BarzDataType.CAMPAIGN || link.startsWith("barz://categories?id=");
    }

    public boolean isPage() {
        return page != null;
    }

    /** Links to lists of content nodes. */
    public boolean isDownloadable() {
        return type == BarzDataType.ALL || type == BarzDataType.ASSET
                || Arrays.asList(BofDB.ALL_TYPES).contains(type.getBackendName());
    }
}
