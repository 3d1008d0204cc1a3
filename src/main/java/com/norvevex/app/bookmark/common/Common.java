package com.norvevex.app.bookmark.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class Common {

    /**
     * Reads the whole stream as UTF-8 text. The stream is left open for the caller to close; a
     * read error returns what was read so far.
     */
    public static String convertStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try {
            Reader reader = new InputStreamReader(is, "UTF-8");
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
