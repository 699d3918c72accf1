/*
 * The callback pair that ValueDecoder.decode reports to: a value with a time, or a failure.
 */
package lib.core.codec.admob;

public interface DecodeListener {

    void onDecoded(String value, long time);

    void onFailed();
}
