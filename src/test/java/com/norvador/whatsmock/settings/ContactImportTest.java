package com.norvador.whatsmock.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseManager;
import com.norvador.whatsmock.room.entities.ContactEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** J6: the chats FAB imports a contact picked from the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactImportTest {

    @Test
    public void importsPickedContact() throws Exception {
        TestSupport.grantAll();
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        main.findViewById(R.id.fabSupport).performClick();
        main.findViewById(R.id.fabGetContact).performClick();
        TestSupport.settle();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("PICK " + pick);
    }
}
