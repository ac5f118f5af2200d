/*
 * Declares contact storage: insert, update and delete of single ContactEntity rows, linking a
 * contact to a conversation by ids, observable lists and single lookups through LiveData, one-shot
 * snapshot lists, chat summaries and deleting all contacts.
 */
package com.norvador.whatsmock.dao;

import androidx.lifecycle.LiveData;

import com.norvador.whatsmock.models.ChatInfo;
import com.norvador.whatsmock.room.entities.ContactEntity;

import java.util.List;

public interface ContactDao {
    long insertContact(ContactEntity contact);

    void updateContact(ContactEntity contact);

    void deleteContact(ContactEntity contact);

    void updateContactRef(long contactId, long refConversationId);

    LiveData<List<ContactEntity>> getContacts();

    LiveData<List<ContactEntity>> getFavoriteContacts();

    LiveData<List<ContactEntity>> getVisibleContacts();

    List<ContactEntity> getAllContactsSnapshot();

    List<ContactEntity> getContactsSnapshot();

    LiveData<ContactEntity> getContactById(long contactId);

    LiveData<List<ChatInfo>> getContactSummaries();

    void deleteAllContacts();
}
