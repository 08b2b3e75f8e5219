/*
 * Callback a caller invokes on a request's success or on its failure.
 */
package in.talvivio.bolt.interfaces;

public interface APIRequestDelegate {

    void success();

    void failure();
}
