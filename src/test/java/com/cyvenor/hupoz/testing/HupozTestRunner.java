package com.cyvenor.hupoz.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner whose sandbox does not take org.apache.http.* from android-all, and keeps
 * the stand-in servers (hupoz.stub.*) on the normal class path, so that they run once per JVM.
 *
 * <p>android-all 15 still ships ~20 legacy org.apache.http classes (conn.ssl.SSLSocketFactory,
 * X509HostnameVerifier, params.HttpParams, ...). Robolectric's sandbox class loader reads class bytes
 * from android-all first, so those shadow httpclient 4.5.14's copies and DefaultHttpClient fails on
 * https:// with IncompatibleClassChangeError (SSLSocketFactory is not a SchemeSocketFactory).
 * Not acquiring the package makes the sandbox delegate it to the normal class path, where
 * httpclient/httpcore are listed before android-all (see the pom's dependency order).
 */
public class HupozTestRunner extends RobolectricTestRunner {

    public HupozTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("hupoz.stub.")
                .build();
    }
}
