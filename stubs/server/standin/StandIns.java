/*
 * Starts the stand-ins for the app's three servers, which cannot be had here: the HTTP API
 * (80 and 443), the business socket relay (the port in the data file) and the signalling relay
 * (8443), all on this machine with the certificate the build makes (-Dstandin.keystore). Tests
 * start them in-process; main() runs them as their own process, so that two copies of the app can
 * call each other through one set of them.
 */
package standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns implements AutoCloseable {
    public final Data data;
    public final ApiServer api;
    public final BusinessRelay relay;
    public final SignallingRelay signalling;

    public StandIns() throws Exception {
        data = new Data(System.getProperty("standin.data", "stubs/data.json"));
        SSLContext ssl = sslContext(System.getProperty("standin.keystore", "target/tls/server.p12"));
        api = new ApiServer(data, ssl, 80, 443);
        relay = new BusinessRelay(data.relay.getInt("port"));
        signalling = new SignallingRelay(ssl, 8443);
    }

    @Override
    public void close() throws Exception {
        signalling.stop(1000);
        relay.stop();
        api.stop();
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public static void main(String[] args) throws Exception {
        StandIns standIns = new StandIns();
        System.out.println("stand-ins up: api :80 :443, business relay :" + standIns.data.relay.getInt("port")
                + ", signalling :8443; users: " + standIns.data.users);
        Thread.currentThread().join();
    }
}
