/*
 * Keeps one lazily built Room AppDatabase behind a process-wide singleton and exposes reads and
 * writes for contacts, group members, chat messages, auto-reply rules with their trigger words,
 * statuses, call logs, scheduled incoming calls and video call libraries. Each DAO call is reached
 * through getDatabase, which builds the database when it is missing or closed. Reads return either
 * Room LiveData, which the caller observes later, or plain results fetched on the calling thread;
 * ContactLoadTask moves the two contact list reads to a background thread and hands the list to a
 * listener. Most writes print and swallow any exception, so the caller is not told when data stays
 * unchanged. Save methods pick insert or update from whether the entity's id is above zero, and
 * composite saves write the parent first and reuse its id for the children.
 */
package com.norvador.whatsmock.room.db;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norvador.whatsmock.dao.StatusDao;
import com.norvador.whatsmock.models.AutoConversationSettings;
import com.norvador.whatsmock.models.CallLog;
import com.norvador.whatsmock.models.ChatInfo;
import com.norvador.whatsmock.models.ReceiveCallSchedule;
import com.norvador.whatsmock.models.Status;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseCallbacks.ContactCallbacks.ContactsLoadListener;
import com.norvador.whatsmock.room.entities.AdvancedAutoConversationEntity;
import com.norvador.whatsmock.room.entities.AutoConversationEntity;
import com.norvador.whatsmock.room.entities.AutoConversationTriggerWordEntity;
import com.norvador.whatsmock.room.entities.CallRecord;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;
import com.norvador.whatsmock.room.entities.ReceiveCallEntity;
import com.norvador.whatsmock.room.entities.StatusEntity;
import com.norvador.whatsmock.room.entities.StatusEntryEntity;
import com.norvador.whatsmock.room.entities.VideoCallLibraryEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds only the application context and the cached database, so it can outlive any activity;
 * getInstance is the only way to obtain one because the constructor is private.
 */
public class DatabaseManager {

    /**
     * Set on the first getInstance call and never reset in this class, so it lives as long as the
     * process.
     */
    private static DatabaseManager instance;
    /**
     * Cached Room instance; most methods assign the result of getDatabase back into this field
     * before using it, so they all share the instance getDatabase last built.
     */
    private AppDatabase database;
    /**
     * Always an application context, because the only constructor call passes
     * getApplicationContext().
     */
    private Context context;

    private DatabaseManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two threads racing on the first call cannot create two managers. Only the
     * first caller's context is used; contexts passed on later calls are ignored.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * Called only from deleteContact; it has its own try so a failure here does not undo the
     * contact delete already done.
     */
    private void deleteGroupMembers(long contactId) {
        try {
            database = getDatabase();
            database.groupMemberDao().deleteMembersFromContact(contactId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateContactTimestamp(long contactId, long timestamp) {
        try {
            database = getDatabase();
            database.contactDao().updateContactRef(contactId,timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the contact row, then copies its display name and profile picture onto the
     * group-member rows with this contact id through updateContactNames. An exception from either
     * step is caught here.
     */
    public void saveContact(ContactEntity contactEntity) {
        try {
            database = getDatabase();
            database.contactDao().updateContact(contactEntity);
            updateContactNames(contactEntity.getDisplayName(), contactEntity.getProfilePic(), contactEntity.getContactId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Room runs LiveData queries off the main thread and emits again whenever the underlying
     * tables change, so this is safe to call from UI code.
     */
    public LiveData<List<ChatInfo>> getContactSummaries() {
        database = getDatabase();
        return database.contactDao().getContactSummaries();
    }

    // Opens the database again if it has not been built yet or has been closed
    public synchronized AppDatabase getDatabase (){
        if (database == null || !database.isOpen()){
            // A file at any version from 1 to 6 is carried forward one step at a time by these
            // migrations; no destructive fallback is set, so Room fails to open a file whose
            // upgrade path is not covered rather than wiping it.
            RoomDatabase.Builder<AppDatabase> databaseBuilder = Room.databaseBuilder(context, AppDatabase.class, "my-database");
            databaseBuilder.addMigrations(DbMigrations.migration1To2, DbMigrations.migration2To3, DbMigrations.migration3To4, DbMigrations.migration4To5, DbMigrations.migration5To6, DbMigrations.migration6To7);
            database = databaseBuilder.build();
            // Opened at once: Room reports a built but unused database as not open, and the next
            // call would otherwise build a second instance whose writes the first one's LiveData
            // never sees.
            database.getOpenHelper().getWritableDatabase();
            // Runs after every build, including a rebuild after the database was closed, not just
            // the first one.
            DatabaseActions.StatusActions.ensureDefaultStatus(context);
        }
        return database;
    }

    public LiveData<ContactEntity> getContactLiveData (long contactId){
        database = getDatabase();
        return  database.contactDao().getContactById(contactId);
    }
    public LiveData<List<ConversationEntity>> getConversations(long contactId ) {
        database = getDatabase();
        return database.conversationDao().getContactConversations(contactId);
    }

    /**
     * Loads the contact list on AsyncTask's background thread, because the snapshot DAO reads are
     * synchronous, and delivers it on the main thread.
     */
    public static class ContactLoadTask extends AsyncTask<Void, Void, List<ContactEntity>> {

        /**
         * Weak so a pending load does not keep the listener (for example a screen) in memory; if
         * it has been collected, the result is dropped.
         */
        private WeakReference<ContactsLoadListener> listenerRef;
        private boolean loadAll;
        private Context appContext;

        public ContactLoadTask(Context context, boolean loadAll, ContactsLoadListener listener) {
            listenerRef = new WeakReference<>(listener);
            this.loadAll = loadAll;
            appContext = context.getApplicationContext();
        }

        @Override
        protected List<ContactEntity> doInBackground(Void... voids) {
            List<ContactEntity> contactEntityList;
            // true reads every contact via getAllContactsSnapshot; false reads
            // getContactsSnapshot, whose row selection is defined by the DAO.
            if (loadAll) {
                contactEntityList = DatabaseManager.getInstance(appContext).getAllContacts();
            } else {
                contactEntityList = DatabaseManager.getInstance(appContext).getContactsSync();
            }
            return contactEntityList;
        }

        @Override
        protected void onPostExecute(List<ContactEntity> contactEntities) {
            super.onPostExecute(contactEntities);
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onContactsLoaded(contactEntities);
            }
            appContext = null;
        }
    }

    /**
     * Synchronous query. The builder does not allow main-thread queries, so Room rejects this call
     * on the main thread; ContactLoadTask calls it from a background thread.
     */
    public List<ContactEntity> getAllContacts() {
        database = getDatabase();
        return database.contactDao().getAllContactsSnapshot();
    }

    public LiveData<List<ContactEntity>> getContactsLiveData() {
        database = getDatabase();
        return database.contactDao().getContacts();
    }

    /**
     * Synchronous like getAllContacts, with the same main-thread restriction; used when
     * ContactLoadTask is created with loadAll false.
     */
    public List<ContactEntity> getContactsSync() {
        database = getDatabase();
        return database.contactDao().getContactsSnapshot();
    }

    public void deleteAutoConversationsById(long autoConversationId) {
        try {
            database = getDatabase();
            database.autoConversationDao().deleteById(autoConversationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteConversations(List<ConversationEntity> conversations) {
        try {
            database = getDatabase();
            database.conversationDao().deleteConversations(conversations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through the auto-conversation DAO's deleteByGroupMember, not the
     * advanced-auto-conversation DAO.
     */
    public void deleteAdvancedByContact(long contactId) {
        try {
            database = getDatabase();
            database.autoConversationDao().deleteByGroupMember(contactId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteConversationsByContact(long contactId) {
        try {
            database = getDatabase();
            database.conversationDao().deleteConversationsByContact(contactId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteConversation(long conversationId) {
        try {
            database = getDatabase();
            database.conversationDao().deleteConversation(conversationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the new row id, or 0 if the insert threw. The divider step has its own try, so it
     * runs even after a failed insert and is then tagged with contact id 0.
     */
    public long insertContact(ContactEntity contactEntity) {
        long rowId = 0;
        try {
            database = getDatabase();
            rowId = database.contactDao().insertContact(contactEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every new chat starts with a "today" divider
        try {
            // For example, inserting a contact that gets row id 12 also writes a DIVIDER message
            // for contact 12, holding the uppercased "today" text and the current time, through
            // saveConversation.
            ConversationEntity conversationDivider = new ConversationEntity();
            conversationDivider.setRefContactId(rowId);
            // The no-argument toUpperCase uses the device's default locale, so the stored text
            // follows the locale active when the contact was created.
            conversationDivider.setData(context.getString(R.string.today).toUpperCase());
            conversationDivider.setTimestamp(new Date(System.currentTimeMillis()));
            conversationDivider.setDirection(ConversationEntity.Direction.DIVIDER);
            saveConversation(conversationDivider);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return rowId;
    }


    public LiveData<List<AutoConversationSettings>> getAdvancedAutoConversations(long contactId) {
        database = getDatabase();
        return database.advancedAutoConversationDao().observeByContact(contactId);
    }
    /**
     * Despite the insert name, the list goes to the DAO's updateAll, the same call
     * updateAutoConversations uses for the plain auto-conversation DAO.
     */
    public void insertAdvancedAutoConversations(List<AdvancedAutoConversationEntity> advancedAutoConversationEntityList) {

        try {
            database = getDatabase();
            database.advancedAutoConversationDao().updateAll(advancedAutoConversationEntityList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertAutoConversations(List<AutoConversationEntity> autoConversationEntityList) {
        try {
            database = getDatabase();
            database.autoConversationDao().updateAll(autoConversationEntityList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateConversations(List<ConversationEntity> conversationEntityList) {
        try {
            database = getDatabase();
            database.conversationDao().updateConversations(conversationEntityList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the list to the DAO's deleteStatusEntries, so the given entries are removed rather
     * than added.
     */
    public void insertStatusEntries(List<StatusEntryEntity> statusEntryEntityList) {
        try {
            getDatabase().statusDao().deleteStatusEntries(statusEntryEntityList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateAutoConversations(List<AutoConversationEntity> autoConversationEntityList) {

        try {
            database = getDatabase();
            database.autoConversationDao().updateAll(autoConversationEntityList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The contact row is deleted first, then its messages, its auto conversations and its
     * group-member rows. Each of those three helpers catches its own exceptions, so one failing
     * does not stop the rest.
     */
    public void deleteContact(ContactEntity contactEntity) {
        try {
            database = getDatabase();
            database.contactDao().deleteContact(contactEntity);
            deleteConversationsByContact(contactEntity.getContactId());
            deleteAutoConversationsByContact(contactEntity.getContactId());
            deleteGroupMembers(contactEntity.getContactId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No try here: an exception reaches the caller. Null or empty input is a no-op that does not
     * even open the database.
     */
    public void deleteTriggerWords(List<AutoConversationTriggerWordEntity> triggerWords) {

        if (triggerWords == null || triggerWords.size() == 0) {
            return;
        }
        database = getDatabase();
        database.autoConversationTriggerWordDao().deleteAll(triggerWords);
    }

    public void deleteAutoConversationsByContact(long contactId) {
        try {
            database = getDatabase();
            database.autoConversationDao().deleteByMemberContact(contactId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertGroupMembers(List<GroupMemberEntity> groupMembers) {
        try {
            database = getDatabase();
            database.groupMemberDao().insertGroupMembers(groupMembers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous read with the same main-thread restriction as the other non-LiveData queries.
     */
    public Status getStatus() {
        return getDatabase().statusDao().getLatestStatus();
    }

    public LiveData<Status> getStatusLiveData() {
        return getDatabase().statusDao().observeCurrentStatus();
    }

    public LiveData<List<VideoCallLibraryEntity>> getVideoCallLibraries() {
        database = getDatabase();
        return database.videoCallLibraryDao().getAllVideoCallLibraries();
    }

    /**
     * Despite the insert name, this calls the DAO's update, so it only changes a row that already
     * exists; saveAutoConversation relies on it for ids above zero.
     */
    public void insertAutoConversation(AutoConversationEntity autoConversationEntity ){
        try {
            database = getDatabase();
            database.autoConversationDao().update(autoConversationEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LiveData<List<AutoConversationEntity>> getAutoConversations(long id) {
        database = getDatabase();
        return database.autoConversationDao().observeByContact(id);
    }

    /**
     * Saves only the advanced entity of each settings object; null settings and settings without
     * an entity are skipped, and trigger words are not written. For example, [null, settings
     * without entity, settings with entity] sends a one-item list to updateAll.
     */
    public void saveAdvancedAutoConversations(List<AutoConversationSettings> autoConversationSettingsList) {
        try {
            if (autoConversationSettingsList == null || autoConversationSettingsList.size() == 0) {
                return;
            }

            List<AdvancedAutoConversationEntity> advancedAutoConversationEntityList = new ArrayList<>();
            for (AutoConversationSettings settings : autoConversationSettingsList) {
                if (settings != null && settings.getAdvancedEntity() !=null) {
                    advancedAutoConversationEntityList.add(settings.getAdvancedEntity());
                }
            }

            // Avoids calling the DAO when every item was filtered out.
            if (advancedAutoConversationEntityList.size() > 0) {
                insertAdvancedAutoConversations(advancedAutoConversationEntityList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LiveData<List<CallLog>> getCallLogs() {
        database = getDatabase();
        return database.callLogDao().getCallLogs();
    }

    public LiveData<List<ReceiveCallSchedule>> getReceiveCallSchedules() {
        return getDatabase().receiveCallDao().getReceiveCallSchedules();
    }

    public LiveData<List<GroupMemberEntity>> getGroupMembers(long groupId) {
        database = getDatabase();
        return database.groupMemberDao().getGroupMembers(groupId);
    }

    public LiveData<VideoCallLibraryEntity> getVideoCallLibraryById(long libraryId) {
        database = getDatabase();
        return database.videoCallLibraryDao().getVideoCallLibraryById(libraryId);
    }

    public void deleteAdvancedAutoConversations(long autoId) {
        try {
            database = getDatabase();
            database.advancedAutoConversationDao().deleteById(autoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No try and the same null or empty early return as deleteTriggerWords; saveSettings calls it
     * inside its own try.
     */
    public void updateTriggerWords(List<AutoConversationTriggerWordEntity> triggerWords) {

        if (triggerWords == null || triggerWords.size() == 0) {
            return;
        }
        database = getDatabase();
        database.autoConversationTriggerWordDao().updateAll(triggerWords);
    }

    public LiveData<List<Status>> getStatuses() {
        return getDatabase().statusDao().observeStatuses();
    }

    public LiveData<Integer> getReceiveCallCount() {
        return getDatabase().receiveCallDao().getPendingReceiveCallCount();
    }

    public LiveData<List<Status>> getStatusList() {
        return getDatabase().statusDao().observeStatusHistory();
    }

    /**
     * Like insertAutoConversation, this reaches the DAO's update, so saveAdvancedAutoConversation
     * and saveSettings use it for entities that already have an id.
     */
    public void insertAdvancedAutoConversation(AdvancedAutoConversationEntity advancedAutoConversationEntity) {
        try {
            database = getDatabase();
            database.advancedAutoConversationDao().update(advancedAutoConversationEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteContactsLocal() {
        try {
            database = getDatabase();
            database.contactDao().deleteAllContacts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateGroupMembers(List<GroupMemberEntity> groupMembers) {
        try {
            database = getDatabase();
            database.groupMemberDao().updateGroupMembers(groupMembers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a contact and its members in one call. A contact id of 0 means new: insertContact
     * adds the row and the today divider and returns the new id. Otherwise saveContact updates the
     * row and refreshes member names. If the insert fails, the id is 0 and the members are tagged
     * with 0.
     */
    public void saveContactWithMembers(ContactEntity contactEntity, List<GroupMemberEntity> groupMembers) {
        try {
            long contactId;
            if (contactEntity.getContactId() == 0) {
                contactId = insertContact(contactEntity);
            } else {
                contactId = contactEntity.getContactId();
                saveContact(contactEntity);
            }

            if (groupMembers != null && groupMembers.size() > 0) {
                List<GroupMemberEntity> insertMembers = new ArrayList<>();
                List<GroupMemberEntity> updateMembers = new ArrayList<>();

                // Every member, new or existing, is pointed at this contact id before it is
                // written, so an existing member passed here is moved to this contact. Members
                // with id 0 are inserted and the others updated.
                for (GroupMemberEntity groupMember : groupMembers) {
                    groupMember.setContactId(contactId);
                    if (groupMember.getGroupMemberId() == 0) {
                        insertMembers.add(groupMember);
                    } else {
                        updateMembers.add(groupMember);
                    }
                }

                if (insertMembers.size() > 0) {
                    insertGroupMembers(insertMembers);
                }

                if (updateMembers.size() > 0) {
                    updateGroupMembers(updateMembers);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertConversations(List<ConversationEntity> conversationEntities) {
        try {
            database = getDatabase();
            database.conversationDao().insertConversations(conversationEntities);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateGroupMember(GroupMemberEntity groupMemberEntity) {
        try {
            database = getDatabase();
            database.groupMemberDao().updateGroupMember(groupMemberEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateConversation(ConversationEntity conversationEntity) {
        try {
            database = getDatabase();
            database.conversationDao().updateConversation(conversationEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteCallLogs() {
        try {
            database = getDatabase();
            database.callLogDao().deleteAllCalls();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous read that takes an int id, unlike the long ids used elsewhere; run it off the
     * main thread.
     */
    public List<ConversationEntity> getConversationsByContactId(int contactId) {
        database = getDatabase();
        return database.conversationDao().getRecentConversations(contactId);
    }

    public void updateStatusEntry(StatusEntryEntity statusEntryEntity) {
        try {
            getDatabase().statusDao().updateStatusEntry(statusEntryEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the DAO's delete, so the given auto conversation is removed, not updated.
     */
    public void updateAutoConversation(AutoConversationEntity autoConversationEntity) {

        try {
            database = getDatabase();
            database.autoConversationDao().delete(autoConversationEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous read through the DAO's getStatusByContactId, passing the argument unchanged.
     */
    public Status getStatusById(long statusId) {
        return getDatabase().statusDao().getStatusByContactId(statusId);
    }

    /**
     * Calls the DAO's delete, so the given advanced auto conversation is removed.
     */
    public void updateAdvancedAutoConversation(AdvancedAutoConversationEntity advancedAutoConversationEntity) {
        try {
            database = getDatabase();
            database.advancedAutoConversationDao().delete(advancedAutoConversationEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * true returns the DAO's getVisibleContacts list and false its getFavoriteContacts list; both
     * are LiveData.
     */
    public LiveData<List<ContactEntity>> getContacts (boolean isGroup){
        database = getDatabase();
        if (isGroup){
            return database.contactDao().getVisibleContacts();
        }
        else {
            return database.contactDao().getFavoriteContacts();
        }
    }

    public void deleteGroupMember(GroupMemberEntity groupMemberEntity) {
        try {
            database = getDatabase();
            database.groupMemberDao().deleteGroupMember(groupMemberEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null input is ignored. An id above zero goes to updateConversation, and anything else is
     * inserted, which is how insertContact stores its divider.
     */
    public void saveConversation(ConversationEntity conversationEntity) {

        if (conversationEntity == null) {
            return;
        }

        try {
            if (conversationEntity.getConversationId() > 0) {
                updateConversation(conversationEntity);
            } else {
                database = getDatabase();
                database.conversationDao().insertConversation(conversationEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteStatusEntry(StatusEntryEntity statusEntryEntity) {
        try {
            getDatabase().statusDao().deleteStatusEntry(statusEntryEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets one delivery status on every message of the contact in a single statement instead of
     * loading and updating each entity. The enum is stored by ordinal, so reordering ReceiptStatus
     * constants changes what stored rows mean.
     */
    public void updateDeliveryStatus(long refContactId, ConversationEntity.ReceiptStatus deliveryStatus) {
        try {
            database = getDatabase();
            // For example, ordinal 2 and contact 5 yield UPDATE conversation SET
            // deliveryStatus='2' WHERE refContactId='5'. Try-with-resources closes the compiled
            // statement even if execution throws.
            try (SupportSQLiteStatement statement = database.compileStatement("UPDATE conversation SET deliveryStatus='" + deliveryStatus.ordinal() + "' WHERE refContactId='" + refContactId + "'")) {
                statement.executeUpdateDelete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the DAO's deleteStatus, so the given status is removed.
     */
    public void updateStatus(StatusEntity statusEntity) {
        try {
            getDatabase().statusDao().deleteStatus(statusEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the message type filter and row limit straight to the DAO; a larger limit on a later
     * call gives a bigger page as a new LiveData.
     */
    public LiveData<List<ConversationEntity>> getConversationsPage(long contactId, Integer[] types, int limit) {
        database = getDatabase();
        return database.conversationDao().getConversations(contactId, types, limit);
    }

    public void deleteReceiveCall(long receiveCallId) {
        try {
            getDatabase().receiveCallDao().deleteReceiveCall(receiveCallId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null input is ignored. An id above zero is updated through insertAutoConversation and
     * anything else is inserted; the new row id is discarded, unlike saveAdvancedAutoConversation.
     */
    public void saveAutoConversation(AutoConversationEntity autoConversationEntity) {

        if (autoConversationEntity == null) {
            return;
        }

        try {

            if (autoConversationEntity.getAutoConversationId() > 0) {
                insertAutoConversation(autoConversationEntity);
            } else {
                database = getDatabase();
                database.autoConversationDao().insert(autoConversationEntity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike most writes, this one has no try, so a failed delete propagates to the caller.
     */
    public void updateVideoCallLibrary(VideoCallLibraryEntity videoCallLibraryEntity) {
        database = getDatabase();
        database.videoCallLibraryDao().deleteVideoCallLibrary(videoCallLibraryEntity);
    }

    /**
     * Returns the new row id only when it inserts. It returns -1 for null input, for the update
     * path taken when the id is above zero, and when an exception is caught, so a caller cannot
     * tell an update from a failure by the result.
     */
    public long saveAdvancedAutoConversation(AdvancedAutoConversationEntity advancedAutoConversationEntity) {

        if (advancedAutoConversationEntity == null) {
            return -1;
        }

        try {
            if (advancedAutoConversationEntity.getAutoConversationId() > 0) {
                insertAdvancedAutoConversation(advancedAutoConversationEntity);
                return -1;
            } else {
                database = getDatabase();
                return database.advancedAutoConversationDao().insert(advancedAutoConversationEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }


    public LiveData<List<AdvancedAutoConversationEntity>> getAdvancedByTime(long contactId, long timestamp) {
        database = getDatabase();
        return database.advancedAutoConversationDao().observeByRangeAndType(contactId, timestamp, AdvancedAutoConversationEntity.TriggerType.TIME);
    }

    public LiveData<List<AdvancedAutoConversationEntity>> getAdvancedByWord(long contactId, String text) {
        database = getDatabase();
        return database.advancedAutoConversationDao().observeByKeywordAndType(contactId, text, AdvancedAutoConversationEntity.TriggerType.WORD);
    }

    public LiveData<List<AdvancedAutoConversationEntity>> getAdvancedAutoConversationsByType(long contactId, AdvancedAutoConversationEntity.TriggerType triggerType) {
        database = getDatabase();
        return database.advancedAutoConversationDao().observeByType(contactId, triggerType);
    }

    /**
     * Saves the advanced entity, then its trigger words under that entity's id. Nothing is written
     * for null settings or a missing entity, and trigger words are skipped when no id above zero
     * is available.
     */
    public void saveSettings(AutoConversationSettings autoConversationSettings) {
        if (autoConversationSettings == null) {
            return;
        }

        try {
            AdvancedAutoConversationEntity advancedAutoConversationEntity = autoConversationSettings.getAdvancedEntity();
            if (advancedAutoConversationEntity == null) {
                return;
            }

            // An existing id is kept and used after the update; a new entity takes the id returned
            // by saveAdvancedAutoConversation, which is -1 if the insert threw.
            long advancedAutoId = advancedAutoConversationEntity.getAutoConversationId();
            if (advancedAutoId > 0) {
                insertAdvancedAutoConversation(advancedAutoConversationEntity);
            } else {
                advancedAutoId = saveAdvancedAutoConversation(advancedAutoConversationEntity);
            }

            // Stops before touching trigger words when the insert failed, so no word is linked to
            // id -1.
            if (advancedAutoId <= 0) {
                return;
            }

            List<AutoConversationTriggerWordEntity> triggerWords = autoConversationSettings.getTriggerWords();
            if (triggerWords == null || triggerWords.size() == 0) {
                return;
            }

            List<AutoConversationTriggerWordEntity> insertTriggerWords = new ArrayList<>();
            List<AutoConversationTriggerWordEntity> updateTriggerWords = new ArrayList<>();

            // Trigger words without an owner are new and get linked to this conversation
            for (AutoConversationTriggerWordEntity triggerWordEntity : triggerWords) {
                if (triggerWordEntity.getRefAutoConversationId() <= 0) {
                    triggerWordEntity.setRefAutoConversationId(advancedAutoId);
                    insertTriggerWords.add(triggerWordEntity);
                } else {
                    updateTriggerWords.add(triggerWordEntity);
                }
            }

            // Both helpers return early on an empty list, so a split with only new or only
            // existing words costs one DAO call.
            insertTriggerWords(insertTriggerWords);
            updateTriggerWords(updateTriggerWords);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * No try, so a failure propagates to the caller; saveSettings catches it. Null or empty input
     * is a no-op.
     */
    public void insertTriggerWords(List<AutoConversationTriggerWordEntity> triggerWords) {
        if (triggerWords == null || triggerWords.size() == 0) {
            return;
        }
        database = getDatabase();
        database.autoConversationTriggerWordDao().insertAll(triggerWords);
    }

    /**
     * Despite the name, this calls the DAO's insertGroupMember; what happens on an existing id
     * depends on that DAO method.
     */
    public void upsertGroupMember(GroupMemberEntity groupMemberEntity) {
        try {
            database = getDatabase();
            database.groupMemberDao().insertGroupMember(groupMemberEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No try: saveContact calls this inside its own try, but other callers receive any exception.
     * The second argument is passed to the DAO's status parameter, and saveContact fills it with
     * the profile picture.
     */
    public void updateContactNames(String title, String status, long id) {
        database = getDatabase();
        database.groupMemberDao().updateGroupMemberProfile(title, status, id);
    }

    public void insertCallRecord(CallRecord callRecord) {
        try {
            database = getDatabase();
            database.callLogDao().insertCall(callRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteCallLog(long callLogId) {
        try {
            database = getDatabase();
            database.callLogDao().deleteCallById(callLogId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries are cleared before statuses. Both calls share one try, so if clearing entries
     * throws, the statuses are kept.
     */
    public void clearStatuses() {
        try {
            StatusDao statusDao = getDatabase().statusDao();
            statusDao.clearStatusEntries();
            statusDao.deleteAllStatuses();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty LiveData, when the id is null, so callers must check before
     * observing.
     */
    public LiveData<Status> getStatusLiveDataById(Long statusId) {
        StatusDao statusDao = getDatabase().statusDao();
        return statusId != null ? statusDao.observeStatusById(statusId) : null;
    }

    /**
     * No try: returns the DAO's row id, and any exception reaches the caller.
     */
    public long insertStatus(StatusEntity statusEntity) {
        return getDatabase().statusDao().insertStatus(statusEntity);
    }

    /**
     * Same as insertStatus: the row id is returned and failures propagate.
     */
    public long insertStatusEntry(StatusEntryEntity statusEntryEntity) {
        return getDatabase().statusDao().insertStatusEntry(statusEntryEntity);
    }

    public void insertReceiveCall(ReceiveCallEntity receiveCallEntity) {
        try {
            getDatabase().receiveCallDao().insertReceiveCall(receiveCallEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the int argument to the DAO's deleteReceiveCallsByType, which decides which column it
     * matches.
     */
    public void deleteReceiveCalls(int contactId) {
        try {
            getDatabase().receiveCallDao().deleteReceiveCallsByType(contactId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No try, like updateVideoCallLibrary, so a failed insert propagates to the caller.
     */
    public void insertVideoCallLibrary(VideoCallLibraryEntity videoCallLibraryEntity) {
        database = getDatabase();
        database.videoCallLibraryDao().insertVideoCallLibrary(videoCallLibraryEntity);
    }
}
