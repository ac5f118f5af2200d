// Stand-in for the Play Licensing (LVL) client, which Maven Central does not serve: the callback
// interface (LicenseCheckerCallback) under the name SplashScreenActivity uses.
// a(reason) = allow, b(errorCode) = applicationError, c(reason) = dontAllow.
package com.google.android.vending.licensing;

public interface d_2 {

    void a(int reason);

    void b(int errorCode);

    void c(int reason);
}
