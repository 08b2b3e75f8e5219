/*
 * Carries a connectivity flag and a message, both fixed at construction and read through getters.
 */
package in.talvivio.bolt.eventBus;

public class InternetStatus {

    private boolean status;
    private String msg;

    public InternetStatus(boolean status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public boolean getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
