/*
 * Tightens HTTPS checks for HttpsURLConnection. allowAllSSL installs a process-wide default
 * hostname verifier that accepts only a fixed list of host names and, for those hosts, still
 * requires the platform's original verifier to agree. The X509TrustManager methods forward each
 * certificate check to the system's default trust manager, which is looked up on every call.
 */
package com.elvario.utils;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsTrustManager implements X509TrustManager {
    /**
     * Holds a single instance of this class, created on the first allowAllSSL call.
     */
    private static TrustManager[] trustManagers;
    private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[] {};
    /**
     * Captured only once, before the first replacement; without it, a second allowAllSSL call
     * would read the wrapper as the default and wrap it again.
     */
    private static HostnameVerifier platformHostnameVerifier;

    // Certificate checks are delegated to the system's default trust store.
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            // Initialising with a null KeyStore uses the system CA store. The first
            // X509TrustManager found is returned; a factory failure, or no such manager, becomes a
            // CertificateException, so the check fails rather than passes.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager)
                    return (X509TrustManager) manager;
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(java.security.cert.X509Certificate[] x509Certificates, String s) throws java.security.cert.CertificateException {
        platformTrustManager().checkClientTrusted(x509Certificates, s);
    }

    @Override
    public void checkServerTrusted(java.security.cert.X509Certificate[] x509Certificates, String s) throws java.security.cert.CertificateException {
        platformTrustManager().checkServerTrusted(x509Certificates, s);
    }

    public boolean isClientTrusted(X509Certificate[] cert) {
        return true;
    }

    public boolean isServerTrusted(X509Certificate[] cert) {
        return true;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // This is an empty array, so no acceptable issuers are advertised.
        return _AcceptedIssuers;
    }

    public static void allowAllSSL(Context mContext) {
        if (platformHostnameVerifier == null)
            platformHostnameVerifier = javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier();
        final HostnameVerifier verifier = platformHostnameVerifier;
        javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Both conditions must hold: the host matches a listed name, ignoring case, and
                // the platform verifier accepts the session; any other host is rejected.
                return (hostname.equalsIgnoreCase("www8.shop.example")||
                        hostname.equalsIgnoreCase("shop.example")||
                        hostname.equalsIgnoreCase("websocket.shop-tr.example")||
                        hostname.equalsIgnoreCase("websocket.shop.example")||
                        hostname.equalsIgnoreCase("www.shop-tr.example")||
                        hostname.equalsIgnoreCase("shop-tr.example")||
                        hostname.equalsIgnoreCase("www.shop.example"))
                        && verifier.verify(hostname, session);
            }
        });

        if(trustManagers == null)
            trustManagers = new TrustManager[] { new HttpsTrustManager() };
        Tools.tlsControl(mContext);

    }

}
