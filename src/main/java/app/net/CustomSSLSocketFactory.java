/*
 * Supplies HttpClient with TLS sockets whose server certificates may chain to either the
 * platform's default trust anchors or a given key store. The constructor builds one TLS SSLContext
 * around a CompositeTrustManager, and both createSocket overrides take their sockets from that
 * context rather than from the superclass. A server chain passes if any of the composite's
 * managers accepts it. Client chains are checked only by the default manager, which is always
 * first in the list. For layered sockets, the host name is checked with the superclass's verifier
 * after the TLS socket is created.
 */
package app.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CustomSSLSocketFactory extends SSLSocketFactory
{
	SSLContext sslContext;
    public CustomSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
    {
        // The superclass is given the same store, and its hostname verifier is the one used on
        // layered sockets.
        super(truststore);
        this.sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the provider choose its own source.
        this.sslContext.init(null, new TrustManager[] { new CompositeTrustManager(truststore) }, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        // Layers TLS over an existing socket, for example one opened through a proxy. The host and
        // port are passed to the handshake, and the host name is checked against the certificate
        // as the superclass does.
        SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException
    {
        // The socket is unconnected and comes straight from the TLS context, so no hostname check
        // happens here.
        return this.sslContext.getSocketFactory().createSocket();
    }
    
    public static class CompositeTrustManager implements X509TrustManager
    {
        /**
         * The order is the default factory's managers first, then each key store's managers in
         * argument order.
         */
        protected ArrayList<X509TrustManager> trustManagers = new ArrayList<X509TrustManager>();

        protected CompositeTrustManager(KeyStore...keyStores)
        {
            ArrayList<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();

            try
            {
                final TrustManagerFactory original = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trust anchors.
                original.init((KeyStore)null);
                factories.add(original);

                for( KeyStore keyStore : keyStores)
                {
                    final TrustManagerFactory additional = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    additional.init(keyStore);
                    factories.add(additional);
                }

            }
            catch (Exception e)
            {
                // Any setup failure becomes unchecked, so the outer constructor surfaces it as a
                // RuntimeException rather than one of its declared exceptions.
                throw new RuntimeException(e);
            }
            
            for (TrustManagerFactory tmf : factories)
                for( TrustManager tm : tmf.getTrustManagers() )
                    if (tm instanceof X509TrustManager )
                        trustManagers.add((X509TrustManager)tm);

            // This guarantees get(0) in checkClientTrusted has an element.
            if(this.trustManagers.size() ==0)
                throw new RuntimeException("Couldn't find any X509TrustManagers");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            this.trustManagers.get(0).checkClientTrusted(chain,authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            // The first manager that accepts ends the check, and each rejection is swallowed so
            // the next manager is tried.
            for(X509TrustManager tm : this.trustManagers)
            {
                try
                {
                    tm.checkServerTrusted(chain,authType);
                    return;
                }
                catch(CertificateException e) {}
            }
            // Reached only when every manager rejected the chain; the exception carries neither
            // their messages nor a cause.
            throw new CertificateException();
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            // The result is the union of every manager's issuers, so a certificate present in both
            // stores appears twice.
            ArrayList<X509Certificate> certificates = new ArrayList<X509Certificate>();
            for( X509TrustManager trustManager : this.trustManagers )
                certificates.addAll( Arrays.asList(trustManager.getAcceptedIssuers()) );
            return certificates.toArray(new X509Certificate[certificates.size()]);
        }
    }
}
