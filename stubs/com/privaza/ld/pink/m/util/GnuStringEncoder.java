/*
 * Stand-in for the maker's string encoder. It holds no decoder: pop answers the value that
 * GnuStringEncoder.properties beside this file gives for that exact encoded string (addresses of
 * the stand-in ad server, stubs/adserver), and the string itself where the file has none.
 */
package com.privaza.ld.pink.m.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class GnuStringEncoder {
    private static GnuStringEncoder instance;

    private final Properties mValues = new Properties();

    public static synchronized GnuStringEncoder getInstance() {
        if (instance == null) instance = new GnuStringEncoder();
        return instance;
    }

    private GnuStringEncoder() {
        try (InputStream in = GnuStringEncoder.class.getResourceAsStream("GnuStringEncoder.properties")) {
            if (in != null) mValues.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String pop(String encoded) {
        return mValues.getProperty(encoded, encoded);
    }
}
