package in.talvivio.bolt.retrofit;

/**
 * The vendor's answer envelope: {"status": "success" | …, "message": "…", "data": T}.
 */
public class ResponseModel<T> {

    private String status;
    private String message;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
