/*
 * Decodes percent-encoded form text as UTF-8, with plus becoming a space; returns null if UTF-8 is
 * reported unsupported.
 */
package com.valvira.panqq;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlUtils {
    public static String decodeUrl(String url) {
        String decoded = null;
        try {
            decoded = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decoded;
    }
}
