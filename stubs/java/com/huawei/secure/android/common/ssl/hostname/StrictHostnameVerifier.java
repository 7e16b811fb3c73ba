// Stand-in for the secure library's strict host name verifier: the host must be named exactly by a subjectAltName.
package com.huawei.secure.android.common.ssl.hostname;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public class StrictHostnameVerifier implements HostnameVerifier {
    /**
     * True only when a DNS or IP subjectAltName of the server's certificate equals the host; no
     * wildcards and no common name.
     */
    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            X509Certificate certificate = (X509Certificate) session.getPeerCertificates()[0];
            Collection<List<?>> names = certificate.getSubjectAlternativeNames();
            if (names != null) {
                for (List<?> name : names) {
                    if (host.equalsIgnoreCase(String.valueOf(name.get(1)))) {
                        return true;
                    }
                }
            }
        } catch (SSLPeerUnverifiedException | CertificateParsingException e) {
            return false;
        }
        return false;
    }
}
