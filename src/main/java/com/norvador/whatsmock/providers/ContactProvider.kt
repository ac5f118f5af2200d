package com.norvador.whatsmock.providers

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri

class ContactProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        return false
    }

    /**
     * No operation touches any data: query, getType and insert return null, while delete and
     * update report 0 rows.
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    companion object {
        private var AUTHORITY = "com.norvador.whatsmock.providers.ContentProvider"
        val contentUri: Uri
            get() = CONTACT_URI

        /**
         * AUTHORITY is declared above this line, so it is already set when this parse runs during
         * companion initialisation.
         */
        private val CONTACT_URI = Uri.parse("content://$AUTHORITY/contact")

        init {
            val MATCHER = UriMatcher(UriMatcher.NO_MATCH)
        }
    }
}
