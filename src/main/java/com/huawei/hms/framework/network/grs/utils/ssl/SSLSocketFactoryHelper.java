/*
 * Supplies the TLS pieces for network requests. getSecuritySDKSocketFactory builds a socket
 * factory whose trust manager is loaded from a keystore in the app assets. getHostnameVerifier
 * returns one shared strict hostname verifier.
 */
package com.huawei.hms.framework.network.grs.utils.ssl;

import android.content.Context;
import android.content.res.AssetManager;

import com.huawei.hms.framework.network.grs.GrsApp;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactoryNew;
import com.huawei.secure.android.common.ssl.SecureX509TrustManager;
import com.huawei.secure.android.common.ssl.hostname.StrictHostnameVerifier;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class SSLSocketFactoryHelper {
    /**
     * Created once when the class loads, so every getHostnameVerifier call returns this same
     * instance.
     */
    private static final HostnameVerifier HOSTNAME_VERIFIER =
        new StrictHostnameVerifier();

    /**
     * Builds a socket factory that trusts the brand-specific keystore bundled in the assets.
     *
     * @param context context used to open the assets
     * @return the socket factory
     */
    public static SSLSocketFactory getSecuritySDKSocketFactory(Context context) {
        SSLSocketFactory factory;
        AssetManager assetManager = context.getAssets();
        try {
            // The string from getBrand("/") is joined directly to the file name with no separator
            // added, so any folder prefix has to come from that call.
            String brand = GrsApp.getInstance().getBrand("/");
            InputStream caInputStream =
                assetManager.open(brand + "grs_sp.bks");

            SecureX509TrustManager trustManager = new SecureX509TrustManager(caInputStream, "");
            factory = new SecureSSLSocketFactoryNew(trustManager);
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            // Any failure to open the asset or build the factory is rethrown as an AssertionError,
            // an unchecked Error. Callers therefore never receive a checked exception or a null
            // factory.
            throw new AssertionError(e);
        }
        return factory;
    }

    public static HostnameVerifier getHostnameVerifier(){
        return HOSTNAME_VERIFIER;
    }
}
