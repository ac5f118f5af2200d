package com.norvador.whatsmock.mainscreen;

import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.room.db.DatabaseManager;

/** What the main-screen tests share: stored input rows. */
final class Screens {
    private Screens() {
    }

    /** Writes rows into the app's database as earlier use of the app left them. */
    static void rows(String sql, Object... args) {
        DatabaseManager.getInstance(TestSupport.app()).getDatabase().getOpenHelper().getWritableDatabase().execSQL(sql, args);
    }
}
