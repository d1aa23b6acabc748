package info.lanmebex.deviceatlas.deviceinfo;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Gives DataSender's HTTPS connections a TLS 1.2 socket factory.
 */
class DataSenderSSLSocketFactory {

    private static final String PROTOCOL = "TLSv1.2";

    private static SSLSocketFactory socketFactory;

    /**
     * Made on the first call, with the platform's default key and trust managers, then reused.
     */
    static synchronized SSLSocketFactory getSocketFactoryInstance()
        throws DataSenderSSLSocketFactoryException {
        if (socketFactory == null) {
            try {
                SSLContext sslContext = SSLContext.getInstance(PROTOCOL);
                sslContext.init(null, null, null);
                socketFactory = sslContext.getSocketFactory();
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                throw new DataSenderSSLSocketFactoryException(e);
            }
        }
        return socketFactory;
    }
}
