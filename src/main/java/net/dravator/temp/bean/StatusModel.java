package net.dravator.temp.bean;

/**
 * A reply of the account server: its status (2002 is success) and its message.
 */
public class StatusModel {

    /**
     * The activities treat 2002 as success. For other statuses, data is the server's message and
     * is shown as is.
     */
    private final int status;
    private final String data;

    public StatusModel(int status, String data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
