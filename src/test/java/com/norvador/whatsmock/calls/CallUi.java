package com.norvador.whatsmock.calls;

import static com.norvador.whatsmock.TestSteps.*;

import android.database.Cursor;

import com.norvador.whatsmock.room.entities.ContactEntity;

import java.util.ArrayList;
import java.util.List;

/** What the call tests read beyond TestSupport and TestSteps: table rows, a contact's calls. */
final class CallUi {
    private CallUi() {
    }

    /** Rows of a table as "col1|col2|..." strings, for the given SQL. */
    static List<String> rows(String sql) {
        return db(() -> {
            List<String> out = new ArrayList<>();
            try (Cursor cursor = dm().getDatabase().query(sql, null)) {
                while (cursor.moveToNext()) {
                    StringBuilder row = new StringBuilder();
                    for (int i = 0; i < cursor.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(cursor.getString(i));
                    out.add(row.toString());
                }
            }
            return out;
        });
    }

    /** The call log of one contact as "status|type" rows, oldest first (the database may outlive a test). */
    static String calls(ContactEntity c) {
        return rows("SELECT callStatus, callType FROM call WHERE refContactId = " + c.getContactId() + " ORDER BY callId").toString();
    }
}
