package com.alreza.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Encodes a value (a phone number) for the server, as a URL's form field encodes it. */
public class EncodeUtils {

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
