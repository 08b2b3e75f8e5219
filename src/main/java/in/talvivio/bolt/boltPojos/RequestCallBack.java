package in.talvivio.bolt.boltPojos;

/**
 * Result of an RcRequestManager call. onTokenRefresh hands over a new bearer token after the old
 * one expired (the caller saves it and repeats the call), or text containing
 * "unauthorized_user" when the session cannot be renewed.
 */
public interface RequestCallBack<T> {

    void onSuccess(T data);

    void onFailure(int errorCode);

    void onTokenRefresh(String token);
}
