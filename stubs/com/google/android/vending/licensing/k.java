// Stand-in for the Play Licensing (LVL) client, which Maven Central does not serve: the policy
// (ServerManagedPolicy(Context, Obfuscator)) under the name SplashScreenActivity uses. It holds its
// arguments; the stand-in checker c_2 never gets a licensed answer for it to cache.
package com.google.android.vending.licensing;

import android.content.Context;

public class k {

    private final Context context;
    private final a_2 obfuscator;

    public k(Context context, a_2 obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
