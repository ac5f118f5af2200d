/*
 * Follows the main menu's import item to LoadDataActivity and inspects its loader with id 1. It
 * must be a started CursorLoader on ContactProvider's content URI, and the app's content resolver
 * must resolve that URI to a provider.
 */
package com.norvador.whatsmock.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;

import com.norvador.whatsmock.LoadDataActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.providers.ContactProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Import contacts" opens LoadDataActivity, which loads the app's ContactProvider through a CursorLoader. */
@RunWith(RobolectricTestRunner.class)
public class LoadDataTest {

    @Test
    public void importMenuLoadsContactProvider() {
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        TestSteps.menu(main, R.id.optImportContacts);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadDataActivity.class.getName(), next.getComponent().getClassName());

        LoadDataActivity load = TestSupport.start(LoadDataActivity.class, next).get();
        // Loader id 1 is the one this test expects the activity to register; the cast fails the
        // test if it is not a CursorLoader.
        CursorLoader loader = (CursorLoader) LoaderManager.getInstance(load).<android.database.Cursor>getLoader(1);
        assertEquals(ContactProvider.Companion.getContentUri(), loader.getUri());
        assertTrue(loader.isStarted());
        // the provider the loader reads is the one the manifest registers
        android.content.ContentProviderClient client = main.getContentResolver().acquireContentProviderClient(loader.getUri());
        // A null client would mean no provider answers for the loader's URI.
        assertTrue(client != null);
        // Releases the client acquired above.
        client.close();
    }
}
