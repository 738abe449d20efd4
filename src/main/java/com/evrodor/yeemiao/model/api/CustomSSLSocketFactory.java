/*
 * Builds the TLS socket factory of the API client on the platform's default trust store.
 * getTrustManager looks up the first X509 trust manager that the default TrustManagerFactory
 * yields for the system key store and caches it. createAPIFactory puts that one manager into a new
 * TLS SSLContext and hands out the context's socket factory. Both methods turn checked security
 * exceptions into IllegalStateException, so a setup failure reaches the caller unchecked.
 */
package com.evrodor.yeemiao.model.api;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The TLS socket factory of the API client (APIExecutor). The API host's own certificate is not
 * held in the sources, so the factory checks the server against the certificates the system
 * trusts.
 */
public class CustomSSLSocketFactory {

    /**
     * Set only after a successful lookup and read under the class lock of getTrustManager, so
     * concurrent first calls build it once.
     */
    private static X509TrustManager trustManager;

    /**
     * The system's X509 trust manager, the one the factory of createAPIFactory checks with.
     */
    public static synchronized X509TrustManager getTrustManager() {
        if (trustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // The cast selects the KeyStore overload of init; a null store makes the factory
                // use the system's default trusted certificates.
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            // Reached when no manager was X509; the field is still null then, so a later call runs
            // the lookup again.
            if (trustManager == null) {
                throw new IllegalStateException("no X509 trust manager");
            }
        }
        return trustManager;
    }

    public static SSLSocketFactory createAPIFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the context use its default.
            context.init(null, new TrustManager[]{getTrustManager()}, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
