package com.zalteria.httpredirectiontrace.utils;

import android.net.Uri;
import android.util.Log;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.IDN;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;

public class UrlUtils {

    public static String resolve(String baseUrl, String relativeUrl) throws MalformedURLException {
        // relativeUrl is resolved against baseUrl, so an absolute relativeUrl replaces it
        // entirely. A malformed baseUrl throws.
        URL absoluteUrl = new URL(new URL(baseUrl), relativeUrl);
        return absoluteUrl.toString();
    }

    /**
     * Valid only when the URL is http or https and also fully matches Patterns.WEB_URL.
     */
    public static boolean isValidWebUrl(String url) {
        if (url == null) {
            return false;
        }
        if (!URLUtil.isNetworkUrl(url)) {
            return false;
        }
        return Patterns.WEB_URL.matcher(url).matches();
    }

    public static boolean containsNonAscii(String urlStr) {
        // True when any char falls outside ASCII; null and "" give false.
        return urlStr != null && !urlStr.matches("\\A\\p{ASCII}*\\z");
    }

    public static String toUnicodeHost(String host) {
        return host != null ? IDN.toUnicode(host).toLowerCase(Locale.ROOT) : null;
    }

    public static String toAsciiHost(String host) {
        return host != null ? IDN.toASCII(host).toLowerCase(Locale.ROOT) : null;
    }

    public static boolean isPunycode(String host) {
        // Case-insensitive check for an "xn--" label anywhere in the host.
        return host != null && host.toLowerCase().contains("xn--");
    }

    public static String sanitiseUrl(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            Uri uri = Uri.parse("http://" + url);
            url = uri.toString();
        }

        URL u = null;
        try {
            // The URL is decoded first and then rebuilt with the multi-argument URI constructor,
            // which quotes each part once, so already-encoded input is not encoded twice. Encoded
            // delimiters (# % & + / : ; = ? @) stay encoded, so the URL splits as before. "+"
            // decodes to a space. Any failure returns null, except a host that the URI constructor
            // rejects, such as a non-ASCII one: the decoded URL is returned for the IDN conversion.
            String usable = URLDecoder.decode(url.replaceAll("%(?=(?i:2[356bf]|3[abdf]|40))", "%25"), "UTF-8");
            Log.d("sanitiseUrl", "decode: " + usable);
            u = new URL(usable);

            URI encoded = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(),
                    u.getPath(), u.getQuery(), u.getRef());
            // Every "%" left in usable starts a delimiter kept encoded; the constructor quoted it.
            u = new URL(encoded.toString().replace("%25", "%"));
            Log.d("sanitiseUrl", "encode: " + u);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // A "%" that is not followed by two hex digits.
            e.printStackTrace();
        }
        return u != null ? u.toString() : null;
    }
}
