/*
 * decode ignores its four strings and calls onFailed on the caller's thread before returning;
 * onDecoded is never called here.
 */
package lib.core.codec.admob;

/**
 * Would decode the ads library's hidden unit id. No decoder ships with this app, so decode always
 * tells its listener that it failed.
 */
public final class ValueDecoder {

    private ValueDecoder() {
    }

    public static void decode(final String k, final String r, final String s, final String m, final DecodeListener listener) {
        listener.onFailed();
    }
}
