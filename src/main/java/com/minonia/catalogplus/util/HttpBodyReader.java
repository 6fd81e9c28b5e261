/*
 * Reads the whole response body of an HttpURLConnection into a String. It decodes with the charset
 * named in the Content-Type header, or UTF-8 when the header has none.
 */
package com.minonia.catalogplus.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * HttpURLConnection ボディ読込.
 */
public abstract class HttpBodyReader {

    /** HTTP-Body の読み込みに使用するバッファのサイズ:10K */
    private static final int NET_BUFFER = 10 * 1024;

    /**
     * ボディを読み込む
     * @param conn 接続先
     * @return 読み込み内容
     * @throws IOException
     */
    public static String readBody(HttpURLConnection conn) throws IOException {
        String charset = "UTF-8";
        String contentType = conn.getContentType();
        if (!TextUtils.isEmpty(contentType)) {
            int pos = contentType.indexOf("charset=");
            if (pos != -1) {
                // Takes everything after "charset=", so "text/html; charset=Shift_JIS" gives
                // "Shift_JIS".
                charset = contentType.substring(pos + 8);
            }
        }
        BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
        int contentLength = conn.getContentLength();
        ByteArrayOutputStream bout;
        // A positive Content-Length presizes the buffer, and an unknown length of -1 uses the
        // default growable size.
        if (contentLength > 0) {
            bout = new ByteArrayOutputStream(contentLength);
        } else {
            bout = new ByteArrayOutputStream();
        }
        byte data[] = new byte[NET_BUFFER];
        int count;
        while ((count = is.read(data)) != -1) {
            if (count > 0) bout.write(data, 0, count);
        }
        // A charset name the platform does not know makes this throw UnsupportedEncodingException,
        // which is an IOException.
        return new String(bout.toByteArray(), charset);
    }
}
