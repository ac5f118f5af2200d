/*
 * Starts a cursor load of ContactProvider's content URI through LoaderManager when the activity is
 * created; the callbacks take no action on the loaded cursor.
 */
package com.norvador.whatsmock

import android.database.Cursor
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.norvador.whatsmock.providers.ContactProvider
import com.norvador.whatsmock.pro.R

class LoadDataActivity : BaseActivity(), LoaderManager.LoaderCallbacks<Cursor> {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load_data)

        // Loader id 1; initLoader reuses an existing loader with that id instead of starting a new
        // query.
        LoaderManager.getInstance(this).initLoader(1, null, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return CursorLoader(
            applicationContext,
            ContactProvider.contentUri, null, null,
            null, null
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {}

    override fun onLoaderReset(loader: Loader<Cursor>) {}
}
