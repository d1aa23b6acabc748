package info.lanmebex.deviceatlas.deviceinfo;

/**
 * Thrown when the socket factory for HTTPS can't be made.
 */
class DataSenderSSLSocketFactoryException extends Exception {

    DataSenderSSLSocketFactoryException(Throwable cause) {
        super(cause);
    }
}
