package in.talvivio.bolt.helper;

import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.retrofit.RetrofitGenerator;

/**
 * Service for the multipart image uploads (fuel receipts, vehicle documents, load/unload photos).
 * The uploads carry no credentials, so this is RetrofitGenerator's client without authentication.
 */
public class ServiceGenerator {

    public static RequestInterface createService() {
        return RetrofitGenerator.createWithoutAuthentication(RequestInterface.class);
    }
}
