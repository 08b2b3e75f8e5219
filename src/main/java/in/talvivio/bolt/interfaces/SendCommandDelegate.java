/*
 * Callback pair: requestSuccess carries no data, while requestFailure receives an integer status
 * code.
 */
package in.talvivio.bolt.interfaces;

public interface SendCommandDelegate {

    void requestSuccess();

    void requestFailure(int statusCode);
}
