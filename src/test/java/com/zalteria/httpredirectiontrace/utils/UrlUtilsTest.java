/*
 * Robolectric tests of UrlUtils' static helpers. sanitiseUrl must add a default scheme and
 * percent-encode only once; the host helpers must convert IDN hosts to and from Punycode;
 * isValidWebUrl must accept only whole http or https URLs; resolve must apply a redirect Location
 * to the hop's URL. Only the IDN test changes global state, the default Locale, and it restores
 * that in finally.
 */
package com.zalteria.httpredirectiontrace.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void sanitiseAddsSchemeAndEncodesOnce() {
        assertEquals("http://example.com", UrlUtils.sanitiseUrl("example.com"));
        assertEquals("https://example.com/a", UrlUtils.sanitiseUrl("https://example.com/a"));
        // Spaces become %20 in both path and query, and an already encoded %20 is left alone, so
        // nothing is encoded twice.
        assertEquals("http://example.com/a%20b?q=x%20y", UrlUtils.sanitiseUrl("http://example.com/a b?q=x y"));
        assertEquals("http://example.com/a%20b", UrlUtils.sanitiseUrl("http://example.com/a%20b"));
        // A plus in the query is read as a space and written back as %20.
        assertEquals("http://example.com/?q=a%20b", UrlUtils.sanitiseUrl("http://example.com/?q=a+b"));
        // Encoded separators such as %2F, %26, %3D, %2B and %23, and the double-encoded %2526,
        // must come back unchanged, so they never turn into real path or query separators.
        assertEquals("http://example.com/a%2Fb%2526?q=a%26b%3Dc&r=%2B%23",
                UrlUtils.sanitiseUrl("http://example.com/a%2Fb%2526?q=a%26b%3Dc&r=%2B%23"));
        // A percent sign with no two hex digits after it gives null instead of an exception, as
        // null and empty input do.
        assertNull(UrlUtils.sanitiseUrl("http://example.com/100%"));
        assertNull(UrlUtils.sanitiseUrl(null));
        assertNull(UrlUtils.sanitiseUrl(""));
    }

    @Test
    public void idnHostsConvertBothWays() {
        assertTrue(UrlUtils.containsNonAscii("bücher.example"));
        assertFalse(UrlUtils.containsNonAscii("books.example"));
        assertFalse(UrlUtils.containsNonAscii(null));
        // The host is lower-cased before Punycode encoding, and decoding accepts an upper-case
        // XN-- prefix.
        assertEquals("xn--bcher-kva.example", UrlUtils.toAsciiHost("Bücher.example"));
        assertEquals("bücher.example", UrlUtils.toUnicodeHost("XN--BCHER-KVA.example"));
        assertTrue(UrlUtils.isPunycode("XN--bcher-kva.example"));
        assertFalse(UrlUtils.isPunycode("books.example"));
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr"));
        try {
            assertEquals("xn--bcher-kva.info", UrlUtils.toAsciiHost("Bücher.INFO"));
        } finally {
            // Restored in finally so that a failing assert does not leave the Turkish locale in
            // place for later tests in the same JVM.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void onlyWholeHttpUrlsAreValid() {
        // Query, fragment, an IP host and an explicit port are all accepted; null, other schemes,
        // relative paths and a host with a space are rejected.
        assertTrue(UrlUtils.isValidWebUrl("https://example.com/x?y=1#z"));
        assertTrue(UrlUtils.isValidWebUrl("http://127.0.0.1:8080/"));
        assertFalse(UrlUtils.isValidWebUrl(null));
        assertFalse(UrlUtils.isValidWebUrl("ftp://example.com/"));
        assertFalse(UrlUtils.isValidWebUrl("/relative/path"));
        assertFalse(UrlUtils.isValidWebUrl("http://exa mple"));
    }

    @Test
    public void locationsResolveAgainstTheHop() throws Exception {
        // A leading slash replaces the whole path, a bare name replaces only the last segment (x
        // becomes c), and an absolute Location replaces the base, scheme included.
        assertEquals("http://example.com/b/c", UrlUtils.resolve("http://example.com/a/x", "/b/c"));
        assertEquals("http://example.com/a/c", UrlUtils.resolve("http://example.com/a/x", "c"));
        assertEquals("https://other.example/", UrlUtils.resolve("http://example.com/a", "https://other.example/"));
    }
}
