/*
 * Declares the database's DAO accessors, one abstract method per DAO type, ten in all, covering
 * contacts, conversations, received calls, group members, statuses, call logs, simple and advanced
 * auto-conversations, trigger words and the video call library.
 */
package com.norvador.whatsmock.room.db;

import androidx.room.RoomDatabase;

import com.norvador.whatsmock.dao.AdvancedAutoConversationDao;
import com.norvador.whatsmock.dao.AutoConversationDao;
import com.norvador.whatsmock.dao.AutoConversationTriggerWordDao;
import com.norvador.whatsmock.dao.CallLogDao;
import com.norvador.whatsmock.dao.ContactDao;
import com.norvador.whatsmock.dao.ConversationDao;
import com.norvador.whatsmock.dao.GroupMemberDao;
import com.norvador.whatsmock.dao.ReceiveCallDao;
import com.norvador.whatsmock.dao.StatusDao;
import com.norvador.whatsmock.dao.VideoCallLibraryDao;

/**
 * Abstract, so code obtains every DAO below from an instance of a concrete subclass of this
 * RoomDatabase type.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract ContactDao contactDao();

    public abstract ConversationDao conversationDao();

    public abstract ReceiveCallDao receiveCallDao();

    public abstract GroupMemberDao groupMemberDao();

    public abstract StatusDao statusDao();

    public abstract CallLogDao callLogDao();

    public abstract AutoConversationDao autoConversationDao();

    public abstract AdvancedAutoConversationDao advancedAutoConversationDao();

    public abstract AutoConversationTriggerWordDao autoConversationTriggerWordDao();

    public abstract VideoCallLibraryDao videoCallLibraryDao();
}
