// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), the Fabric crash-reporting kit,
// which Maven Central does not serve. A plain kit object handed to KitInitializer.init: it reports
// nothing.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }
}
