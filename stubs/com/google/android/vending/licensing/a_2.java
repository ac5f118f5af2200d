// Stand-in for the Play Licensing (LVL) client, which Maven Central does not serve: the obfuscator
// (AESObfuscator(salt, applicationId, deviceId)) under the name SplashScreenActivity uses. It only
// holds its arguments; the stand-in licence check never stores a response to obfuscate.
package com.google.android.vending.licensing;

public class a_2 {

    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    public a_2(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
