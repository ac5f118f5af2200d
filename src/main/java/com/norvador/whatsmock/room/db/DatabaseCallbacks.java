package com.norvador.whatsmock.room.db;

import com.norvador.whatsmock.room.entities.ContactEntity;

import java.util.List;

/**
 * Callbacks through which the data layer hands results back to screens.
 */
public final class DatabaseCallbacks {

    public static final class ContactCallbacks {

        /**
         * Receives the contacts that DatabaseManager.ContactLoadTask loaded, on the main thread.
         */
        public interface ContactsLoadListener {
            void onContactsLoaded(List<ContactEntity> contactEntities);
        }
    }
}
