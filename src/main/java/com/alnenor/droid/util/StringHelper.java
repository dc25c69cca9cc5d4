/*
 * Decodes HTML character references in one regex pass: each ENTITY match is replaced by the
 * character its number names or by its NAMED entry, and the text between matches is copied
 * unchanged. The pattern and table are shared constants, so the method keeps no state between
 * calls.
 */
package com.alnenor.droid.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringHelper {

    /**
     * Group 1 is the entity body without '&' and ';'; a reference missing its semicolon does not
     * match and is left as written.
     */
    private static final Pattern ENTITY = Pattern.compile("&(#[xX][0-9a-fA-F]+|#[0-9]+|[a-zA-Z]+);");
    private static final String[][] NAMED = {
            {"amp", "&"}, {"lt", "<"}, {"gt", ">"}, {"quot", "\""}, {"apos", "'"}, {"nbsp", "\u00a0"}};

    private StringHelper() {
    }

    /** Decodes HTML entities (named basics and numeric); unknown entities stay as written. */
    public static String unescapeHTML(String s) {
        if (s == null) {
            return null;
        }
        Matcher m = ENTITY.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            // r starts as the whole match, and the name lookup is case-sensitive, so "&AMP;" or
            // "&copy;" stays as written.
            String r = m.group();
            if (e.startsWith("#x") || e.startsWith("#X")) {
                // "&#x41;" parses 0x41 and gives "A"; code points above U+FFFF become a surrogate
                // pair, while digits beyond int range or past U+10FFFF throw from parseInt or
                // toChars.
                r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
            } else if (e.startsWith("#")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
            } else {
                for (String[] n : NAMED) {
                    if (n[0].equals(e)) {
                        r = n[1];
                    }
                }
            }
            // quoteReplacement is needed because a decoded "$" or "\" would otherwise be read as a
            // group reference or escape by appendReplacement.
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
