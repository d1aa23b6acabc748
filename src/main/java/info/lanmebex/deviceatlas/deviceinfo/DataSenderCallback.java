package info.lanmebex.deviceatlas.deviceinfo;

/**
 * Follows a DataSender's work, on the UI thread.
 */
public interface DataSenderCallback {

    /**
     * @param status One step of the sending, e.g. "HTTP response code: 200".
     */
    void statusUpdate(String status);

    /**
     * Called once, when the sending has ended.
     */
    void taskComplete();
}
