/*
 * Gives UI and services one static entry point to the app's stored data through DatabaseManager.
 * Read methods return DatabaseManager's LiveData straight away on the calling thread, while most
 * writes are wrapped in a Runnable and queued on one shared ThreadPoolExecutor that in practice
 * runs them one at a time in submission order. Conversation adds, updates and removals go through
 * ConversationIntentService instead, and contact loading through DatabaseManager.ContactLoadTask,
 * so those are not ordered with the executor's tasks. processConversations copies a message list
 * to several contacts, duplicating media files per contact, and markMessagesRead recomputes which
 * messages continue a run and hands only the changed ones to the service. Nested classes repeat
 * the read-or-queue pattern for call logs, scheduled incoming calls, group members, statuses,
 * auto-conversations, trigger words and the video call library.
 */
package com.norvador.whatsmock.room.db;

import android.content.Context;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;

import com.norvador.whatsmock.models.AutoConversationSettings;
import com.norvador.whatsmock.models.CallLog;
import com.norvador.whatsmock.models.ChatInfo;
import com.norvador.whatsmock.models.ReceiveCallSchedule;
import com.norvador.whatsmock.models.Status;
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
import com.norvador.whatsmock.service.ConversationIntentService;
import com.norvador.whatsmock.utils.MediaFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

public class DatabaseActions {

    /**
     * Shared by every queued task in this class and its nested classes; it is public, so code
     * elsewhere can replace or shut it down, after which the next getExecutor call builds a fresh
     * pool.
     */
    public static ThreadPoolExecutor executor;

    // Lazily (re)creates the shared background executor for database work
    private static ThreadPoolExecutor getExecutor() {
        if (executor == null || executor.isShutdown()) {
            // Core size 1 with an unbounded LinkedBlockingDeque: a ThreadPoolExecutor only adds
            // threads above its core size when the queue refuses a task, which an unbounded deque
            // never does, so one worker runs tasks one at a time in FIFO order and the maximum of
            // 4 and the 60-second keep-alive for extra threads never come into play. Each task
            // therefore sees the writes of every task submitted before it.
            executor = new ThreadPoolExecutor(1, 4, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>());
        }
        return executor;
    }

    /**
     * Read methods like this one return DatabaseManager's LiveData on the caller's thread without
     * touching the executor.
     */
    public static LiveData<List<ContactEntity>> getContacts(Context context) {
        return DatabaseManager.getInstance(context).getContactsLiveData();
    }

    /**
     * Two-argument overload that delegates to insertContact, so the contact reaches
     * DatabaseManager.insertContact, whereas updateContact uses DatabaseManager.saveContact.
     */
    public static void saveContact(final Context context, final ContactEntity contact) {
        insertContact(context, contact);
    }

    public static void updateContact(final Context context, final ContactEntity contact) {
        // submit wraps the Runnable in a Future that is discarded here, so an exception thrown by
        // the DatabaseManager call is stored in that Future and never printed or rethrown; the
        // same holds for each submit call below.
        DatabaseActions.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance(context).saveContact(contact);
            }
        });
    }

    public static LiveData<ContactEntity> getContact(Context context, long contactId) {
        return DatabaseManager.getInstance(context).getContactLiveData(contactId);
    }

    /**
     * Bypasses the shared executor: it builds a DatabaseManager.ContactLoadTask with the listener
     * and calls its execute(), so this load is not ordered with the tasks queued in this class.
     */
    public static void loadContacts(Context context, boolean onlyChats,
                                    DatabaseCallbacks.ContactCallbacks.ContactsLoadListener loadListener) {
        DatabaseManager.ContactLoadTask contactLoadTask = new DatabaseManager.ContactLoadTask(
                context, onlyChats, loadListener);
        contactLoadTask.execute();
    }

    /**
     * Overload that forwards the onlyPinned flag to DatabaseManager.getContacts.
     */
    public static LiveData<List<ContactEntity>> getContacts(Context context, boolean onlyPinned) {
        return DatabaseManager.getInstance(context).getContacts(onlyPinned);
    }

    /**
     * Chat rows come as ChatInfo summaries from DatabaseManager.getContactSummaries rather than as
     * contact entities.
     */
    public static LiveData<List<ChatInfo>> getChatList(Context context) {
        return DatabaseManager.getInstance(context).getContactSummaries();
    }

    public static void insertContact(final Context context, final ContactEntity contact) {
        DatabaseActions.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance(context).insertContact(contact);
            }
        });
    }

    /**
     * Contact and member list go to DatabaseManager.saveContactWithMembers inside one task, so no
     * other task from this executor runs while both are written.
     */
    public static void saveContact(final Context context, final ContactEntity contact, final List<GroupMemberEntity> members) {
        DatabaseActions.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance(context).saveContactWithMembers(contact, members);
            }
        });
    }

    /**
     * Removes the contact's status media and then the contact row, both inside one background
     * task.
     */
    public static void removeContact(final Context context, final ContactEntity contact) {
        // Returns on the caller's thread before anything is queued.
        if (contact == null) return;
        DatabaseActions.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The status is looked up by the contact's id, but the name handed to
                    // deleteFileFromDirectory is that status's own statusId; e.g. contact 7 whose
                    // status has statusId 3 leads to deleteFileFromDirectory("3", STATUS).
                    Status status = DatabaseManager.getInstance(context).getStatusById(contact.getContactId());
                    if (status != null) {
                        StatusEntity statusEntity = status.getStatusEntity();
                        if (statusEntity != null) {
                            MediaFileManager.getInstance()
                                    .deleteFileFromDirectory(String.valueOf(statusEntity.getStatusId()),
                                            MediaFileManager.Directory.STATUS);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Separate try block, so a failure while cleaning status media is printed and the
                // contact row is still deleted.
                try {
                    DatabaseManager.getInstance(context).deleteContact(contact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The contact id is passed to DatabaseManager.deleteConversation, which decides what is
     * removed for that id.
     */
    public static void deleteByContactId(final Context context, final long contactId) {
        DatabaseActions.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance(context).deleteConversation(contactId);
            }
        });
    }

    /**
     * Forwards to DatabaseManager.deleteContactsLocal; unlike removeContact, no media files are
     * touched here.
     */
    public static void clearContacts(final Context context) {
        DatabaseActions.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance(context).deleteContactsLocal();
            }
        });
    }

    /**
     * Call-log wrappers: getCallLogs returns LiveData of CallLog models, and the three writes
     * queue CallRecord operations on the shared executor.
     */
    public static final class CallLogActions {
        public static void saveCallLog(final Context context, final CallRecord callLog) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).insertCallRecord(callLog);
                }
            });
        }

        public static LiveData<List<CallLog>> getCallLogs(final Context context) {
            return DatabaseManager.getInstance(context).getCallLogs();
        }

        /**
         * The id is named contactId and reaches DatabaseManager.deleteCallLog unchanged.
         */
        public static void deleteCallLog(final Context context, final long contactId) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).deleteCallLog(contactId);
                }
            });
        }

        public static void clearCallLogs(final Context context) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).deleteCallLogs();
                }
            });
        }
    }

    /**
     * Queues no executor task: the list goes to ConversationIntentService.startUpdate, so these
     * writes follow that service's order; markMessagesRead calls this from the worker thread.
     */
    public static void enqueueConversations(Context context, ArrayList<ConversationEntity> conversations) {
        ConversationIntentService.startUpdate(context, conversations);
    }

    /**
     * The timestamp is written through DatabaseManager.updateContactTimestamp, keyed by contact
     * id, so it changes the contact's record rather than a message.
     */
    public static void updateConversationStatus(final Context context, final long contactId, final long timestamp) {
        DatabaseActions.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance(context).updateContactTimestamp(contactId, timestamp);
            }
        });
    }

    public static void updateConversationState(final Context context, final long conversationId, final ConversationEntity.ReceiptStatus receiptStatus) {
        // Uses execute instead of submit, so an exception from updateDeliveryStatus is not held in
        // a Future but thrown on the worker thread, which the pool then replaces with a new one.
        DatabaseActions.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance(context).updateDeliveryStatus(conversationId, receiptStatus);
            }
        });
    }

    public static LiveData<List<ConversationEntity>> getConversations(long contactId, Context context) {
        return DatabaseManager.getInstance(context).getConversations(contactId);
    }

    /**
     * Media here means IMAGE and VIDEO only; GIF messages, which processConversations copies as
     * media, are not in this type set.
     */
    public static LiveData<List<ConversationEntity>> getMediaConversations(long contactId, int pageNum, Context context) {
        // Types are passed as MessageType ordinal ints rather than as the enum values.
        Integer[] mediaTypes = new Integer[]{ConversationEntity.MessageType.IMAGE.ordinal(), ConversationEntity.MessageType.VIDEO.ordinal()};
        return getConversationsByTypes(contactId, mediaTypes, pageNum, context);
    }

    /**
     * pageNum and the type array go to DatabaseManager.getConversationsPage unchanged; page size
     * and numbering are decided there.
     */
    public static LiveData<List<ConversationEntity>> getConversationsByTypes(long contactId, Integer[] types, int pageNum, Context context) {
        return DatabaseManager.getInstance(context).getConversationsPage(contactId, types, pageNum);
    }

    /**
     * A single message goes to ConversationIntentService.startAdd; no executor task is queued.
     */
    public static void startConversation(Context context, ConversationEntity conversation) {
        ConversationIntentService.startAdd(context, conversation);
    }

    /**
     * The list is handed to ConversationIntentService.startRemove, outside the executor.
     */
    public static void startConversations(Context context, ArrayList<ConversationEntity> conversations) {
        ConversationIntentService.startRemove(context, conversations);
    }

    /**
     * Copies one list of messages to each contact in contacts on the worker thread: per contact
     * the same ConversationEntity objects are retargeted, their media copied, the list inserted
     * and the contact saved with a new lastUpdated. Both lists are changed in place, so when the
     * loop completes the caller's message objects carry the last contact's id and file names.
     */
    public static void processConversations(final Context context,
                                            final ArrayList<ConversationEntity> conversations,
                                            final ArrayList<ContactEntity> contacts) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // These null checks run inside the task, so a null list ends it quietly
                    // instead of throwing on the caller's thread; an empty conversations list
                    // still saves every contact with a new lastUpdated.
                    if (contacts == null) return;
                    if (conversations == null) return;
                    // The refContactId of the first message, read before sorting, names the folder the
                    // media files are taken from. If that value is -1, media handling is skipped
                    // for every contact.
                    long existingId = -1;
                    if (conversations.size() > 0) {
                        existingId = conversations.get(0).getRefContactId();
                    }
                    // Sorts oldest first, so index 0 after sorting is the message left unextended
                    // below; Collections.sort is stable, so messages with equal timestamps keep
                    // their input order.
                    Collections.sort(conversations, new Comparator<ConversationEntity>() {
                        @Override
                        public int compare(ConversationEntity i1, ConversationEntity i2) {
                            // A null timestamp makes after() throw; the catch returns 0, so such a
                            // message compares equal to every other instead of aborting the sort.
                            try {
                                if (i1.getTimestamp().after(i2.getTimestamp())) {
                                    return 1;
                                } else if (i2.getTimestamp().after(i1.getTimestamp())) {
                                    return -1;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return 0;
                            }
                            return 0;
                        }
                    });
                    // True only while the first contact is processed, so the reset block below
                    // runs once and later contacts reuse the already reset objects.
                    boolean firstTime = true;
                    for (ContactEntity contact : contacts) {
                        for (int i = 0; i < conversations.size(); i++) {
                            ConversationEntity conversation = conversations.get(i);
                            if (firstTime) {
                                // Example with three sorted messages: index 0 gets extended false
                                // and indexes 1 and 2 get true, so the copy shows as one run
                                // starting at the oldest message, all three OUTGOING.
                                if (i == 0) {
                                    conversation.setExtended(false);
                                } else {
                                    conversation.setExtended(true);
                                }
                                // Set to 0 on the first pass only; later contacts insert the same
                                // objects holding whatever conversationId they have after the
                                // first insert.
                                conversation.setConversationId(0);
                                conversation.setDirection(ConversationEntity.Direction.OUTGOING);
                                // The original send times are replaced by the time read during
                                // this loop, so the copies lose the spacing the source messages
                                // had.
                                conversation.setTimestamp(new Date(System.currentTimeMillis()));
                            }
                            // The refContactId field carries the target contact's id from here on, and
                            // media below goes into that contact's folder.
                            conversation.setRefContactId(contact.getContactId());
                            if (existingId != -1) {
                                try {
                                    // media messages get their file copied into the target contact's folder
                                    if (conversation.getMessageType() == ConversationEntity.MessageType.VIDEO
                                            || conversation.getMessageType() == ConversationEntity.MessageType.IMAGE
                                            || conversation.getMessageType() == ConversationEntity.MessageType.GIF) {
                                        File fOut = null;
                                        File fInp = null;

                                        // The source path uses existingId as its folder argument,
                                        // which is the contact the files were last copied to.
                                        String filePath = MediaFileManager.getInstance().getFilePath(conversation.getImageUrl(),
                                                String.valueOf(existingId), MediaFileManager.Directory.MEDIA, false);
                                        fInp = new File(filePath);

                                        // The current time is prefixed to the old name, e.g.
                                        // "pic.jpg" copied at 1000 ms becomes "1000_pic.jpg"; for
                                        // the next contact that name is the source and gains
                                        // another prefix, such as "2000_1000_pic.jpg".
                                        String newFileName = System.currentTimeMillis() + "_" + conversation.getImageUrl();
                                        filePath = MediaFileManager.getInstance().getFilePath(
                                                newFileName, String.valueOf(conversation.getRefContactId()),
                                                MediaFileManager.Directory.MEDIA, true);
                                        fOut = new File(filePath);

                                        FileUtils.copyFile(fInp, fOut);
                                        // Reached only when FileUtils.copyFile returns normally; on IOException
                                        // the message keeps its old file name. Any other exception
                                        // reaches the outer catch and ends the whole loop, leaving
                                        // the remaining contacts unprocessed.
                                        conversation.setImageUrl(newFileName);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The same list, now carrying this contact's id, is inserted once per
                        // contact, and the contact is saved right after its messages, in the order
                        // contacts are given.
                        DatabaseManager.getInstance(context).insertConversations(conversations);
                        contact.setLastUpdated(System.currentTimeMillis());
                        DatabaseManager.getInstance(context).saveContact(contact);
                        firstTime = false;
                        // The media now carry the names copied into this contact's folder, so the
                        // next contact's copies are taken from there.
                        if (existingId != -1) existingId = contact.getContactId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Recomputes each message's extended flag, which marks a message continuing a run of
     * neighbours from the same side (in groups, also the same member), and sends only the messages
     * whose flag changed to ConversationIntentService through enqueueConversations. Runs are
     * judged between neighbours in the list's given order, and the flags are set on the caller's
     * objects from the worker thread.
     */
    public static void markMessagesRead(final Context context, final List<ConversationEntity> conversations,
                                        final ContactEntity contact, final LongSparseArray<GroupMemberEntity> lookup) {
        DatabaseActions.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // The size check runs inside the task; an empty list queues nothing.
                if (conversations.size() == 0) return;
                ArrayList<ConversationEntity> conversationList = new ArrayList<>();
                // Index 0 only seeds the comparison; its own flag is never read or changed,
                // because both loops start at 1.
                ConversationEntity previousConversation = conversations.get(0);
                ConversationEntity presentConversation;
                try {
                    if (!contact.isGroup()) {
                        // a message continuing a run from the same direction is flagged, the first of a run is not
                        for (int i = 1; i < conversations.size(); i++) {
                            presentConversation = conversations.get(i);
                            // Example: directions IN, IN, OUT with all flags false set index 1 to
                            // true and queue it, while index 2 already holds false and is left
                            // out, so one message is sent for update.
                            if (presentConversation.getDirection() != previousConversation.getDirection()) {
                                if (presentConversation.isExtended()) {
                                    presentConversation.setExtended(false);
                                    conversationList.add(presentConversation);
                                }
                            } else {
                                if (!presentConversation.isExtended()) {
                                    presentConversation.setExtended(true);
                                    conversationList.add(presentConversation);
                                }
                            }
                            previousConversation = presentConversation;
                        }
                    } else {
                        // When isGroup is true, a null lookup ends the task with nothing queued.
                        if (lookup == null) return;
                        GroupMemberEntity groupMemberPresent, groupMemberPrevious;
                        // In this branch, run boundaries also compare the getGroupId of the
                        // objects lookup.get returns for each message's getDurationMs value.
                        groupMemberPrevious = lookup.get(previousConversation.getGroupMemberId());
                        for (int i = 1; i < conversations.size(); i++) {
                            presentConversation = conversations.get(i);
                            // A null entry is skipped without becoming previousConversation, so
                            // the next message is compared with the one before the gap.
                            if (presentConversation != null) {
                                // The sender is fetched by the message's getGroupMemberId; a key
                                // missing from lookup yields null, which makes two incoming
                                // messages start separate runs.
                                groupMemberPresent = lookup.get(presentConversation.getGroupMemberId());
                                // Two outgoing messages in a row always continue a run, whatever
                                // lookup.get returns.
                                if (presentConversation.getDirection() == ConversationEntity.Direction.OUTGOING
                                        && previousConversation.getDirection() == ConversationEntity.Direction.OUTGOING) {
                                    if (!presentConversation.isExtended()) {
                                        presentConversation.setExtended(true);
                                        conversationList.add(presentConversation);
                                    }
                                    // groupMemberPrevious is refetched with the same key as
                                    // groupMemberPresent in each branch, so it holds the sender of
                                    // the message just handled.
                                    groupMemberPrevious = lookup.get(presentConversation.getGroupMemberId());
                                } else if (presentConversation.getDirection() == previousConversation.getDirection()
                                        && groupMemberPrevious != null && groupMemberPresent != null
                                        && groupMemberPresent.getGroupMemberId() == groupMemberPrevious.getGroupMemberId()) {
                                    if (!presentConversation.isExtended()) {
                                        presentConversation.setExtended(true);
                                        conversationList.add(presentConversation);
                                    }
                                    groupMemberPrevious = lookup.get(presentConversation.getGroupMemberId());
                                } else {
                                    // Reached for a change of direction or for incoming messages
                                    // from a different or unknown member; e.g. incoming from
                                    // members 5, 5, 7 leaves index 1 true and index 2 false.
                                    if (presentConversation.isExtended()) {
                                        presentConversation.setExtended(false);
                                        conversationList.add(presentConversation);
                                    }
                                    groupMemberPrevious = lookup.get(presentConversation.getGroupMemberId());
                                }
                                previousConversation = presentConversation;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so if an exception stops the loop part-way, the flags
                // already changed are still sent for update.
                if (conversationList.size() > 0) {
                    enqueueConversations(context, conversationList);
                }
            }
        });
    }

    /**
     * Scheduled incoming call wrappers: schedules and their count are read as LiveData, inserts
     * and deletes are queued.
     */
    public static final class ReceiveCallActions {
        public static LiveData<List<ReceiveCallSchedule>> getReceiveCallSchedules(Context context) {
            return DatabaseManager.getInstance(context).getReceiveCallSchedules();
        }

        public static LiveData<Integer> getReceiveCallCount(Context context) {
            return DatabaseManager.getInstance(context).getReceiveCallCount();
        }

        public static void saveReceiveCall(final Context context, final ReceiveCallEntity receiveCallEntity) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).insertReceiveCall(receiveCallEntity);
                }
            });
        }

        public static void deleteReceiveCall(final Context context, final long id) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).deleteReceiveCall(id);
                }
            });
        }

        /**
         * The int type is passed unchanged to DatabaseManager.deleteReceiveCalls.
         */
        public static void deleteReceiveCallsByType(final Context context, final int type) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).deleteReceiveCalls(type);
                }
            });
        }

    }

    /**
     * Group member wrappers: reads are scoped to one contact id, writes queue single-member or
     * list operations.
     */
    public static final class GroupMemberActions {
        public static LiveData<List<GroupMemberEntity>> getGroupMembers(Context context, long contactId) {
            return DatabaseManager.getInstance(context).getGroupMembers(contactId);
        }

        public static void deleteGroupMember(Context context, GroupMemberEntity groupMemberEntity) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).deleteGroupMember(groupMemberEntity);
                }
            });
        }

        public static void updateGroupMember(final Context context, final GroupMemberEntity groupMemberEntity) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).updateGroupMember(groupMemberEntity);
                }
            });
        }

        /**
         * A single member goes through DatabaseManager.upsertGroupMember, while updateGroupMember
         * above uses DatabaseManager.updateGroupMember.
         */
        public static void saveGroupMember(final Context context, final GroupMemberEntity groupMemberEntity) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).upsertGroupMember(groupMemberEntity);
                }
            });
        }

        /**
         * The whole list goes to DatabaseManager.updateGroupMembers in one task.
         */
        public static void saveGroupMembers(final Context context, final List<GroupMemberEntity> groupMemberEntity) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).updateGroupMembers(groupMemberEntity);
                }
            });
        }
    }

    /**
     * Status wrappers: several LiveData views of Status models, and queued writes of StatusEntity
     * and StatusEntryEntity rows.
     */
    public static final class StatusActions {
        /**
         * The boxed Long id is passed unchanged to getStatusLiveDataById.
         */
        public static LiveData<Status> getStatus(Context context, Long id) {
            return DatabaseManager.getInstance(context).getStatusLiveDataById(id);
        }

        public static void deleteStatusEntry(final Context context, final StatusEntryEntity statusEntryEntity) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).deleteStatusEntry(statusEntryEntity);
                }
            });
        }

        public static LiveData<List<Status>> getStatuses(Context context) {
            return DatabaseManager.getInstance(context).getStatuses();
        }

        /**
         * History comes from DatabaseManager.getStatusList, while getStatuses uses
         * DatabaseManager.getStatuses; which rows each returns is decided there.
         */
        public static LiveData<List<Status>> getStatusHistory(Context context) {
            return DatabaseManager.getInstance(context).getStatusList();
        }

        /**
         * Backed by the no-argument getStatusLiveData; ensureDefaultStatus instead tests for a row
         * with the plain getStatus.
         */
        public static LiveData<Status> getLatestStatus(Context context) {
            return DatabaseManager.getInstance(context).getStatusLiveData();
        }

        public static void saveStatusEntry(final Context context, final StatusEntryEntity statusEntry) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).insertStatusEntry(statusEntry);
                }
            });
        }

        /**
         * Queues DatabaseManager.updateStatus with the given entity; no media files are removed
         * here, unlike removeContact.
         */
        public static void deleteStatus(final Context context, final StatusEntity statusEntity) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).updateStatus(statusEntity);
                }
            });
        }

        public static void updateStatusEntry(final Context context, final StatusEntryEntity statusEntry) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).updateStatusEntry(statusEntry);
                }
            });
        }

        public static void saveStatusEntries(final Context context, final List<StatusEntryEntity> statusEntries) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).insertStatusEntries(statusEntries);
                }
            });
        }

        /**
         * Queues DatabaseManager.clearStatuses.
         */
        public static void clearStatusEntries(final Context context) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).clearStatuses();
                }
            });
        }

        public static void saveStatus(final Context context, final StatusEntity statusEntity) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).insertStatus(statusEntity);
                }
            });
        }

        /**
         * Safe to call repeatedly in the sense that each run inserts only if getStatus still
         * returns null when its task runs.
         */
        public static void ensureDefaultStatus(final Context context) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    // Check and insert run in one task, so no other task from this executor runs
                    // between them. The default status is inserted with a null refContactId.
                    if (DatabaseManager.getInstance(context).getStatus() == null) {
                        StatusEntity entity = new StatusEntity();
                        entity.setRefContactId(null);
                        DatabaseManager.getInstance(context).insertStatus(entity);
                    }
                }
            });
        }
    }

    /**
     * Auto-conversation wrappers keyed by contact id; each write forwards to one DatabaseManager
     * method on the executor.
     */
    public static final class AutoConversationActions {
        public static LiveData<List<AutoConversationEntity>> getAutoConversations(long contactId, Context context) {
            return DatabaseManager.getInstance(context).getAutoConversations(contactId);
        }

        /**
         * Passes the entity to DatabaseManager.updateAutoConversation.
         */
        public static void deleteAutoConversation(final Context context, final AutoConversationEntity autoConversationEntity) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).updateAutoConversation(autoConversationEntity);
                }
            });
        }

        public static void saveAutoConversation(final Context context, final AutoConversationEntity autoConversationEntity) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).saveAutoConversation(autoConversationEntity);
                }
            });
        }

        /**
         * The contact id goes to DatabaseManager.deleteAdvancedByContact; the advanced class's
         * deleteAdvancedAutoConversationById uses deleteAdvancedAutoConversations instead.
         */
        public static void deleteAutoConversationById(final Context context, final long contactId) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).deleteAdvancedByContact(contactId);
                }
            });
        }

        /**
         * The list goes to DatabaseManager.insertAutoConversations in one task.
         */
        public static void updateAutoConversations(final Context context, final List<AutoConversationEntity> list) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).insertAutoConversations(list);
                }
            });
        }

        /**
         * The contact id goes to DatabaseManager.deleteAutoConversationsById.
         */
        public static void updateAutoConversationById(final Context context, final long contactId) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).deleteAutoConversationsById(contactId);
                }
            });
        }

        /**
         * The list goes to DatabaseManager.updateAutoConversations; this method takes an
         * ArrayList, whereas updateAutoConversations above accepts any List.
         */
        public static void replaceAutoConversations(final Context context, final ArrayList<AutoConversationEntity> list) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).updateAutoConversations(list);
                }
            });
        }
    }

    /**
     * Advanced auto-conversation wrappers: reads return entities filtered by contact plus pair,
     * word or trigger type, or AutoConversationSettings models; writes take either entities or
     * settings.
     */
    public static final class AdvancedAutoConversationActions {
        public static LiveData<List<AutoConversationSettings>> getAdvancedAutoConversations(long contactId, Context context) {
            return DatabaseManager.getInstance(context).getAdvancedAutoConversations(contactId);
        }

        /**
         * Passes the entity to DatabaseManager.updateAdvancedAutoConversation.
         */
        public static void deleteAdvancedAutoConversation(final Context context, final AdvancedAutoConversationEntity advancedAutoConversationEntity) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).updateAdvancedAutoConversation(advancedAutoConversationEntity);
                }
            });
        }

        /**
         * Passes the entity to DatabaseManager.insertAdvancedAutoConversation, whereas
         * saveAdvancedAutoConversation below calls DatabaseManager.saveAdvancedAutoConversation.
         */
        public static void updateAdvancedAutoConversation(final Context context, final AdvancedAutoConversationEntity advancedAutoConversationEntity) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).insertAdvancedAutoConversation(advancedAutoConversationEntity);
                }
            });
        }

        /**
         * pairId is forwarded as the second argument of DatabaseManager.getAdvancedByTime.
         */
        public static LiveData<List<AdvancedAutoConversationEntity>> getAdvancedAutoConversationsByPair(long contactId, long pairId, Context context) {
            return DatabaseManager.getInstance(context).getAdvancedByTime(contactId, pairId);
        }

        /**
         * contactName is forwarded as the second argument of DatabaseManager.getAdvancedByWord.
         */
        public static LiveData<List<AdvancedAutoConversationEntity>> getAdvancedAutoConversationsByName(long contactId, String contactName, Context context) {
            return DatabaseManager.getInstance(context).getAdvancedByWord(contactId, contactName);
        }

        public static LiveData<List<AdvancedAutoConversationEntity>> getAdvancedAutoConversationsByType(long contactId, AdvancedAutoConversationEntity.TriggerType type, Context context) {
            return DatabaseManager.getInstance(context).getAdvancedAutoConversationsByType(contactId, type);
        }

        public static void saveAdvancedAutoConversation(final Context context, final AdvancedAutoConversationEntity advancedAutoConversationEntity) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).saveAdvancedAutoConversation(advancedAutoConversationEntity);
                }
            });
        }

        /**
         * One settings model goes to DatabaseManager.saveSettings per task; the list overload
         * below sends all of them in a single task.
         */
        public static void saveAdvancedAutoConversationModel(final Context context, final AutoConversationSettings autoConversationSettings) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).saveSettings(autoConversationSettings);
                }
            });
        }

        public static void saveAdvancedAutoConversationModels(final Context context, final List<AutoConversationSettings> autoConversationSettingsList) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).saveAdvancedAutoConversations(autoConversationSettingsList);
                }
            });
        }

        /**
         * The contact id goes to DatabaseManager.deleteAdvancedAutoConversations.
         */
        public static void deleteAdvancedAutoConversationById(final Context context, final long contactId) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).deleteAdvancedAutoConversations(contactId);
                }
            });
        }
    }

    /**
     * Trigger word wrapper: saveTriggerWords queues DatabaseManager.deleteTriggerWords with the
     * whole list.
     */
    public static class AutoConversationTriggerWordActions {
        public static void saveTriggerWords(final Context context, final List<AutoConversationTriggerWordEntity> list) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).deleteTriggerWords(list);
                }
            });
        }
    }

    /**
     * Video call library wrappers: LiveData reads of all entries or one by id, and queued writes.
     */
    public static class VideoCallLibraryActions {
        public static LiveData<List<VideoCallLibraryEntity>> getVideoCallLibrary(Context context) {
            return DatabaseManager.getInstance(context).getVideoCallLibraries();
        }

        /**
         * Passes the entity to DatabaseManager.updateVideoCallLibrary.
         */
        public static void deleteVideoCall(final Context context, final VideoCallLibraryEntity videoCallLibraryEntity) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).updateVideoCallLibrary(videoCallLibraryEntity);
                }
            });
        }

        public static LiveData<VideoCallLibraryEntity> getVideoCallById(final Context context, final long id) {
            return DatabaseManager.getInstance(context).getVideoCallLibraryById(id);
        }

        /**
         * Passes the entity to DatabaseManager.insertVideoCallLibrary.
         */
        public static void saveVideoCall(final Context context, final VideoCallLibraryEntity videoCallLibraryEntity) {
            DatabaseActions.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance(context).insertVideoCallLibrary(videoCallLibraryEntity);
                }
            });
        }
    }
}
