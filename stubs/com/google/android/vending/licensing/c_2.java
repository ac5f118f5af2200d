// Stand-in for the Play Licensing (LVL) client, which Maven Central does not serve: the checker
// (LicenseChecker(Context, Policy, publicKey)) under the name SplashScreenActivity uses.
// There is no licensing server here, so the check ALWAYS refuses: a(callback) (checkAccess) answers
// the callback's "don't allow" c(reason) with NOT_LICENSED (561). No key, setting, date or start
// passes it. The constructor only holds the key and never throws on it, so the refusal path runs.
// a() stands for onDestroy.
package com.google.android.vending.licensing;

import android.content.Context;

public class c_2 {

    /** The licensing server's "not licensed" answer. (291 would be RETRY.) */
    public static final int NOT_LICENSED = 561;

    private final Context context;
    private final k policy;
    private final String publicKey;

    public c_2(Context context, k policy, String publicKey) {
        this.context = context;
        this.policy = policy;
        this.publicKey = publicKey;
    }

    public synchronized void a(d_2 callback) {
        if (callback == null) return;
        callback.c(NOT_LICENSED);
    }

    public synchronized void a() {
    }
}
