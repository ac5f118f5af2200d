/*
 * Maps rows of the `contact` table to and from ContactEntity objects through Room's adapters,
 * shared statements and cursors. Writes go through an insertion, update or deletion adapter or a
 * reusable shared statement, and each one runs inside its own transaction. Live reads hand a
 * Callable to the database's invalidation tracker, which reruns it whenever a listed table
 * changes, so their query objects stay bound until the Callable is finalized. Snapshot reads run
 * once on the calling thread and release their query right away. Every reader finds column
 * positions by name before looping, and every writer binds parameters in the column order of its
 * SQL text. One read also joins `conversation`, so that each ChatInfo pairs a contact with its
 * newest conversation row.
 */
package com.norvador.whatsmock.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norvador.whatsmock.db.converters.DateConverter;
import com.norvador.whatsmock.db.converters.EnumConverter;
import com.norvador.whatsmock.models.ChatInfo;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds one database handle and five write helpers, all built in the constructor and reused by
 * every call. The methods that return plain values block the calling thread; the LiveData methods
 * only build a query and run it once the result is observed.
 */
public final class ContactDaoImpl implements ContactDao {
  /**
   * Every transaction, cursor and LiveData in this class goes through this single handle, so all
   * of them share its connection and its invalidation tracker.
   */
  private final RoomDatabase __db;

  /**
   * Runs the INSERT OR IGNORE built below, so inserting a row whose key is already taken is
   * skipped rather than raising an error.
   */
  private final EntityInsertionAdapter<ContactEntity> __insertionAdapterOfContactEntity;

  /**
   * Deletes one row, matched only on `contactId`.
   */
  private final EntityDeletionOrUpdateAdapter<ContactEntity> __deletionAdapterOfContactEntity;

  /**
   * Overwrites every column of one row, matched on `contactId`.
   */
  private final EntityDeletionOrUpdateAdapter<ContactEntity> __updateAdapterOfContactEntity;

  /**
   * Reusable statement with no parameters that empties the whole `contact` table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllContacts;

  /**
   * Reusable statement that changes only `lastUpdated` for one `contactId`.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateContactRef;

  /**
   * Only builds the helpers from the given database. The SQL strings are handed to Room here, and
   * no query runs until one of the methods below is called.
   */
  public ContactDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContactEntity = new EntityInsertionAdapter<ContactEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns a contactId of 0 into NULL, so a new entity whose id is still 0 is
        // inserted without an explicit key value. Any other id is stored as given, and because of
        // OR IGNORE an id that already exists leaves the old row untouched.
        return "INSERT OR IGNORE INTO `contact` (`contactId`,`name`,`number`,`about`,`aboutDate`,`lastUpdated`,`onlineStatus`,`profilePic`,`wallpaper`,`customStatus`,`unreadCount`,`isGroup`,`videoCallVideoId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final ContactEntity entity) {
        // Bind positions must follow the column list in createQuery one for one. Entity property
        // names do not match column names, e.g. position 6 is the `lastUpdated` column and is
        // filled from getTimestamp.
        statement.bindLong(1, entity.getContactId());
        // Nullable strings are bound as SQL NULL rather than passed to bindString, which does not
        // accept a null value.
        if (entity.getDisplayName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDisplayName());
        }
        if (entity.getPhoneNumber() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPhoneNumber());
        }
        if (entity.getAbout() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAbout());
        }
        if (entity.getAboutDate() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAboutDate());
        }
        // Primitive fields are bound directly and cannot be NULL. `lastUpdated` is the sort key of
        // the ordered reads further down, so a larger value puts this contact nearer the top of
        // those lists.
        statement.bindLong(6, entity.getLastUpdated());
        final Integer _tmp;
        // Presence is stored as an Integer obtained through EnumConverter. If the converter yields
        // null, the column gets SQL NULL.
        _tmp = EnumConverter.presenceStatusToInteger(entity.getPresence());
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp);
        }
        if (entity.getProfilePic() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getProfilePic());
        }
        if (entity.getWallpaper() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getWallpaper());
        }
        // Position 10 is the `customStatus` column. The entity exposes it through getLastSeenTime,
        // and every reader in this class puts it back through setLastSeenTime.
        if (entity.getLastSeenTime() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getLastSeenTime());
        }
        // unreadCount is a primitive and is always bound as a number.
        statement.bindLong(11, entity.getUnreadCount());
        final int _tmp_1;
        // The `isGroup` column holds the group flag as 1 or 0. Reads treat any non-zero value as
        // true.
        _tmp_1 = entity.isGroup() ? 1 : 0;
        statement.bindLong(12, _tmp_1);
                // Position 13 fills the last of the thirteen placeholders in the VALUES list, so
                // no parameter is left unbound.
                statement.bindLong(13, entity.getVideoCallVideoId());
      }
    };
    // Only the key matters for a delete; every other field of the entity is ignored.
    this.__deletionAdapterOfContactEntity = new EntityDeletionOrUpdateAdapter<ContactEntity>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `contact` WHERE `contactId` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final ContactEntity entity) {
        // For example, an entity with id 42 deletes row 42 whatever its other fields hold, and an
        // id that has no row deletes nothing.
        statement.bindLong(1, entity.getContactId());
      }
    };
    // Same binding scheme as the insertion adapter, plus the key a second time for the WHERE
    // clause.
    this.__updateAdapterOfContactEntity = new EntityDeletionOrUpdateAdapter<ContactEntity>(__db) {
      @Override
      protected String createQuery() {
        // With OR ABORT, a constraint conflict stops this statement and throws. The enclosing
        // transaction is then rolled back, because it never reaches setTransactionSuccessful.
        return "UPDATE OR ABORT `contact` SET `contactId` = ?,`name` = ?,`number` = ?,`about` = ?,`aboutDate` = ?,`lastUpdated` = ?,`onlineStatus` = ?,`profilePic` = ?,`wallpaper` = ?,`customStatus` = ?,`unreadCount` = ?,`isGroup` = ?,`videoCallVideoId` = ? WHERE `contactId` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final ContactEntity entity) {
        // Positions 1 to 13 follow the same column-to-getter mapping as the insert binding above.
        statement.bindLong(1, entity.getContactId());
        if (entity.getDisplayName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDisplayName());
        }
        if (entity.getPhoneNumber() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPhoneNumber());
        }
        if (entity.getAbout() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAbout());
        }
        if (entity.getAboutDate() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAboutDate());
        }
        statement.bindLong(6, entity.getLastUpdated());
        final Integer _tmp;
        _tmp = EnumConverter.presenceStatusToInteger(entity.getPresence());
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp);
        }
        if (entity.getProfilePic() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getProfilePic());
        }
        if (entity.getWallpaper() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getWallpaper());
        }
        if (entity.getLastSeenTime() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getLastSeenTime());
        }
        statement.bindLong(11, entity.getUnreadCount());
        final int _tmp_1;
        _tmp_1 = entity.isGroup() ? 1 : 0;
        statement.bindLong(12, _tmp_1);
        statement.bindLong(13, entity.getVideoCallVideoId());
        // Position 14 is the WHERE key, and it takes the same id as position 1. An update can
        // therefore never move a row to a new id, and an entity whose id is not in the table
        // changes no rows.
        statement.bindLong(14, entity.getContactId());
      }
    };
    // Has no WHERE clause, so every contact row is removed.
    this.__preparedStmtOfDeleteAllContacts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contact";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateContactRef = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder is the new `lastUpdated` value and the second is the key.
        // updateContactRef binds them in that order.
        final String _query = "UPDATE contact SET lastUpdated=? WHERE contactId=?";
        return _query;
      }
    };
  }

  /**
   * Removes the row whose `contactId` matches the item, as a single transaction.
   */
  @Override
  public void deleteContact(final ContactEntity item) {
    // Room asserts that no suspending transaction is active on this thread before it opens a
    // blocking one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfContactEntity.handle(item);
      // Marking the transaction successful only after handle returns means that an exception skips
      // this step, so endTransaction rolls the delete back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes every column of the item over the row with the same `contactId`, as a single
   * transaction.
   */
  @Override
  public void updateContact(final ContactEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the key has no row, the statement changes nothing and no error is raised.
      __updateAdapterOfContactEntity.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Live list of contacts whose `isGroup` is 0, newest `lastUpdated` first. It is re-queried
   * whenever the `contact` table changes.
   */
  @Override
  public LiveData<List<ContactEntity>> getFavoriteContacts() {
    final String _sql = "SELECT * FROM contact WHERE isGroup = 0 ORDER BY lastUpdated DESC";
    // The query takes no arguments, so it is acquired with a count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array tells the invalidation tracker which changes trigger a rerun. The false flag
    // means the Callable does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"contact"}, false, new Callable<List<ContactEntity>>() {
      @Override
      public List<ContactEntity> call() throws Exception {
        // Each rerun opens a fresh cursor and closes it in the finally block. The bound query
        // object itself is reused across reruns.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are resolved by name, so the lookups do not depend on the order SELECT *
          // returns. A missing column throws here, before any row is read.
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
          final int _cursorIndexOfStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
          final int _cursorIndexOfAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
          final int _cursorIndexOfLastSeenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
          final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCallVideoId");
          // The list is sized to the cursor's row count, so filling it never grows the array.
          final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ContactEntity _item;
            _item = new ContactEntity();
            _item.setContactId(_cursor.getLong(_cursorIndexOfContactId));
            _item.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
            _item.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
            _item.setAbout(_cursor.getString(_cursorIndexOfAvatarUrl));
            _item.setAboutDate(_cursor.getString(_cursorIndexOfStatusMessage));
            _item.setLastUpdated(_cursor.getLong(_cursorIndexOfTimestamp));
            final Integer _tmp;
            // getInt cannot represent NULL, so the column is checked first and a null Integer is
            // passed on to the converter.
            if (_cursor.isNull(_cursorIndexOfPresence)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfPresence);
            }
            // The stored number becomes the entity's presence value through EnumConverter.
            _item.setPresence(EnumConverter.integerToContactType(_tmp));
            _item.setProfilePic(_cursor.getString(_cursorIndexOfAbout));
            _item.setWallpaper(_cursor.getString(_cursorIndexOfStatus));
            _item.setLastSeenTime(_cursor.getString(_cursorIndexOfLastSeenTime));
            // unreadCount is read as a primitive int; a NULL in this column would read as 0.
            _item.setUnreadCount(_cursor.getInt(_cursorIndexOfUnreadCount));
            final boolean _tmp_1;
            // Any non-zero `isGroup` value reads as a group.
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsBlocked) != 0;
            _item.setGroup(_tmp_1);
            _item.setVideoCallVideoId(_cursor.getLong(_cursorIndexOfLastMessageId));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query stays bound for as long as the LiveData may rerun the Callable, so it is
      // returned to Room's pool only when the Callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Live list of ChatInfo pairs ordered by the contact's `lastUpdated`, newest first. It reruns
   * when either `contact` or `conversation` changes.
   */
  @Override
  public LiveData<List<ChatInfo>> getContactSummaries() {
    // Each contact joined with its latest conversation row, plus contacts without any conversation padded with NULLs
    final String _sql = "SELECT contact.*, conversation.* FROM contact INNER JOIN conversation ON (conversation.conversationId IN (SELECT MAX(conversation.conversationId) from conversation WHERE contact.contactId = conversation.refContactId))UNION SELECT contact.*, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL ,NULL, NULL, NULL, NULL, NULL, NULL, NULL ,NULL, NULL, NULL, NULL, NULL FROM contact WHERE contact.contactId NOT IN (SELECT DISTINCT(conversation.refContactId) from conversation) ORDER BY contact.lastUpdated DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are listed, so inserting a conversation also refreshes the summaries.
    return __db.getInvalidationTracker().createLiveData(new String[] {"contact",
        "conversation"}, false, new Callable<List<ChatInfo>>() {
      @Override
      public List<ChatInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
          final int _cursorIndexOfStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
          final int _cursorIndexOfAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
          final int _cursorIndexOfLastSeenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
          final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCallVideoId");
          // Conversation columns are looked up by name. The index variable names follow the
          // setters they feed, not the column names, e.g. `type` is read into setMessageType.
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
          final int _cursorIndexOfReceiptStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfTimestamp_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
          final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
          // The `refContactId` column feeds setRefContactId further down.
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
          final int _cursorIndexOfPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
          final int _cursorIndexOfMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarred");
          final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfTemplateApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "canBeReplyMessage");
          final int _cursorIndexOfScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isReplyMessage");
          final int _cursorIndexOfScheduledTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
          final int _cursorIndexOfTemplateText = CursorUtil.getColumnIndexOrThrow(_cursor, "replyData");
          final int _cursorIndexOfTemplateTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "replyMediaLength");
          final int _cursorIndexOfTemplateFooter = CursorUtil.getColumnIndexOrThrow(_cursor, "replyImageUrl");
          final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "replyVideoUri");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "replyType");
          final int _cursorIndexOfDisplayDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "replyMessageDirection");
          final int _cursorIndexOfExpanded = CursorUtil.getColumnIndexOrThrow(_cursor, "isStatusReply");
          // One ChatInfo is built per result row, so each contact appears once, with at most one
          // conversation.
          final List<ChatInfo> _result = new ArrayList<ChatInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChatInfo _item;
            final ContactEntity _tmpContact;
            // A contact object is built unless all thirteen contact columns are NULL. In this
            // query the contact columns come straight from `contact`, so the null branch is
            // reached only in that all-NULL case.
            if (!(_cursor.isNull(_cursorIndexOfContactId) && _cursor.isNull(_cursorIndexOfDisplayName) && _cursor.isNull(_cursorIndexOfPhoneNumber) && _cursor.isNull(_cursorIndexOfAvatarUrl) && _cursor.isNull(_cursorIndexOfStatusMessage) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfPresence) && _cursor.isNull(_cursorIndexOfAbout) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfLastSeenTime) && _cursor.isNull(_cursorIndexOfUnreadCount) && _cursor.isNull(_cursorIndexOfIsBlocked) && _cursor.isNull(_cursorIndexOfLastMessageId))) {
              _tmpContact = new ContactEntity();
              // The contact is filled by the same column-to-setter mapping used in the
              // single-table readers.
              _tmpContact.setContactId(_cursor.getLong(_cursorIndexOfContactId));
              _tmpContact.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
              _tmpContact.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
              _tmpContact.setAbout(_cursor.getString(_cursorIndexOfAvatarUrl));
              _tmpContact.setAboutDate(_cursor.getString(_cursorIndexOfStatusMessage));
              _tmpContact.setLastUpdated(_cursor.getLong(_cursorIndexOfTimestamp));
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfPresence)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfPresence);
              }
              _tmpContact.setPresence(EnumConverter.integerToContactType(_tmp));
              _tmpContact.setProfilePic(_cursor.getString(_cursorIndexOfAbout));
              _tmpContact.setWallpaper(_cursor.getString(_cursorIndexOfStatus));
              _tmpContact.setLastSeenTime(_cursor.getString(_cursorIndexOfLastSeenTime));
              _tmpContact.setUnreadCount(_cursor.getInt(_cursorIndexOfUnreadCount));
              final boolean _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsBlocked) != 0;
              _tmpContact.setGroup(_tmp_1);
              _tmpContact.setVideoCallVideoId(_cursor.getLong(_cursorIndexOfLastMessageId));
            } else {
              // A null contact here means ChatInfo.contact is null, and callers must handle that
              // case.
              _tmpContact = null;
            }
            final ConversationEntity _tmpConversation;
            // The NULL-padded rows from the second half of the query have every conversation
            // column NULL, so they take the else branch and get a null conversation.
            if (!(_cursor.isNull(_cursorIndexOfConversationId) && _cursor.isNull(_cursorIndexOfData) && _cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfVideoUri) && _cursor.isNull(_cursorIndexOfMessageType) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfReceiptStatus) && _cursor.isNull(_cursorIndexOfTimestamp_1) && _cursor.isNull(_cursorIndexOfMediaLength) && _cursor.isNull(_cursorIndexOfRead) && _cursor.isNull(_cursorIndexOfFileSize) && _cursor.isNull(_cursorIndexOfDurationMs) && _cursor.isNull(_cursorIndexOfPinned) && _cursor.isNull(_cursorIndexOfMuted) && _cursor.isNull(_cursorIndexOfHidden) && _cursor.isNull(_cursorIndexOfTemplateApplied) && _cursor.isNull(_cursorIndexOfScheduled) && _cursor.isNull(_cursorIndexOfScheduledTime) && _cursor.isNull(_cursorIndexOfTemplateText) && _cursor.isNull(_cursorIndexOfTemplateTitle) && _cursor.isNull(_cursorIndexOfTemplateFooter) && _cursor.isNull(_cursorIndexOfCaption) && _cursor.isNull(_cursorIndexOfMediaType) && _cursor.isNull(_cursorIndexOfDisplayDirection) && _cursor.isNull(_cursorIndexOfExpanded))) {
              _tmpConversation = new ConversationEntity();
              _tmpConversation.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
              _tmpConversation.setData(_cursor.getString(_cursorIndexOfData));
              _tmpConversation.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
              _tmpConversation.setVideoUri(_cursor.getString(_cursorIndexOfVideoUri));
              final Integer _tmp_2;
              if (_cursor.isNull(_cursorIndexOfMessageType)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfMessageType);
              }
              // Each enum-like column is null-checked and then converted through EnumConverter, as
              // presence is above.
              _tmpConversation.setMessageType(EnumConverter.integerToConversationType(_tmp_2));
              final Integer _tmp_3;
              if (_cursor.isNull(_cursorIndexOfDirection)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getInt(_cursorIndexOfDirection);
              }
              // The `messageDirection` number is converted and stored as the entity's direction.
              _tmpConversation.setDirection(EnumConverter.integerToConversationMediaType(_tmp_3));
              final Integer _tmp_4;
              if (_cursor.isNull(_cursorIndexOfReceiptStatus)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getInt(_cursorIndexOfReceiptStatus);
              }
              _tmpConversation.setReceiptStatus(EnumConverter.integerToConversationStatus(_tmp_4));
              final Long _tmp_5;
              if (_cursor.isNull(_cursorIndexOfTimestamp_1)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getLong(_cursorIndexOfTimestamp_1);
              }
              // `time` holds a Long, which DateConverter turns into the timestamp. A NULL column
              // passes null to the converter.
              _tmpConversation.setTimestamp(DateConverter.toDate(_tmp_5));
              _tmpConversation.setMediaLength(_cursor.getString(_cursorIndexOfMediaLength));
              final boolean _tmp_6;
              // Boolean columns read any non-zero value as true. A NULL reads as 0 and therefore
              // as false.
              _tmp_6 = _cursor.getInt(_cursorIndexOfRead) != 0;
              _tmpConversation.setExtended(_tmp_6);
              // refContactId and groupMemberId are read as primitive longs, so a NULL in either
              // would become 0.
              _tmpConversation.setRefContactId(_cursor.getLong(_cursorIndexOfFileSize));
              _tmpConversation.setGroupMemberId(_cursor.getLong(_cursorIndexOfDurationMs));
              final boolean _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfPinned) != 0;
              _tmpConversation.setDownloaded(_tmp_7);
              final boolean _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfMuted) != 0;
              _tmpConversation.setStarred(_tmp_8);
              final boolean _tmp_9;
              _tmp_9 = _cursor.getInt(_cursorIndexOfHidden) != 0;
              _tmpConversation.setRemoved(_tmp_9);
              final boolean _tmp_10;
              _tmp_10 = _cursor.getInt(_cursorIndexOfTemplateApplied) != 0;
              _tmpConversation.setCanBeReplyMessage(_tmp_10);
              final boolean _tmp_11;
              _tmp_11 = _cursor.getInt(_cursorIndexOfScheduled) != 0;
              _tmpConversation.setReplyMessage(_tmp_11);
              _tmpConversation.setFromId(_cursor.getLong(_cursorIndexOfScheduledTime));
              _tmpConversation.setReplyData(_cursor.getString(_cursorIndexOfTemplateText));
              _tmpConversation.setReplyMediaLength(_cursor.getString(_cursorIndexOfTemplateTitle));
              _tmpConversation.setReplyImageUrl(_cursor.getString(_cursorIndexOfTemplateFooter));
              _tmpConversation.setReplyVideoUri(_cursor.getString(_cursorIndexOfCaption));
              final Integer _tmp_12;
              if (_cursor.isNull(_cursorIndexOfMediaType)) {
                _tmp_12 = null;
              } else {
                _tmp_12 = _cursor.getInt(_cursorIndexOfMediaType);
              }
              // The reply type goes through the same converter as the main message type.
              _tmpConversation.setReplyType(EnumConverter.integerToConversationType(_tmp_12));
              final Integer _tmp_13;
              if (_cursor.isNull(_cursorIndexOfDisplayDirection)) {
                _tmp_13 = null;
              } else {
                _tmp_13 = _cursor.getInt(_cursorIndexOfDisplayDirection);
              }
              // The reply direction goes through the same converter as the main direction.
              _tmpConversation.setReplyMessageDirection(EnumConverter.integerToConversationMediaType(_tmp_13));
              final boolean _tmp_14;
              _tmp_14 = _cursor.getInt(_cursorIndexOfExpanded) != 0;
              _tmpConversation.setStatusReply(_tmp_14);
            } else {
              _tmpConversation = null;
            }
            // ChatInfo's fields are assigned directly, and either of them may be null.
            _item = new ChatInfo();
            _item.contact = _tmpContact;
            _item.conversation = _tmpConversation;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * One-time, blocking read of every contact, groups included, with the newest `lastUpdated`
   * first.
   */
  @Override
  public List<ContactEntity> getAllContactsSnapshot() {
    final String _sql = "SELECT * FROM contact ORDER BY lastUpdated DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Because this read runs on the calling thread, Room asserts that no suspending transaction is
    // active first.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
      final int _cursorIndexOfStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
      final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
      final int _cursorIndexOfAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
      final int _cursorIndexOfLastSeenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
      final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
      final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCallVideoId");
      // Rows map to entities exactly as in the live readers above. An empty table returns an empty
      // list, not null.
      final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ContactEntity _item;
        _item = new ContactEntity();
        _item.setContactId(_cursor.getLong(_cursorIndexOfContactId));
        _item.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
        _item.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
        _item.setAbout(_cursor.getString(_cursorIndexOfAvatarUrl));
        _item.setAboutDate(_cursor.getString(_cursorIndexOfStatusMessage));
        _item.setLastUpdated(_cursor.getLong(_cursorIndexOfTimestamp));
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfPresence)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPresence);
        }
        _item.setPresence(EnumConverter.integerToContactType(_tmp));
        _item.setProfilePic(_cursor.getString(_cursorIndexOfAbout));
        _item.setWallpaper(_cursor.getString(_cursorIndexOfStatus));
        _item.setLastSeenTime(_cursor.getString(_cursorIndexOfLastSeenTime));
        _item.setUnreadCount(_cursor.getInt(_cursorIndexOfUnreadCount));
        final boolean _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsBlocked) != 0;
        _item.setGroup(_tmp_1);
        _item.setVideoCallVideoId(_cursor.getLong(_cursorIndexOfLastMessageId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released right after the single run, since nothing
      // reruns it.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Removes every contact row in one transaction and returns nothing about how many rows went.
   */
  @Override
  public void deleteAllContacts() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally, so the next
    // caller can reuse it even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllContacts.acquire();
    __db.beginTransaction();
    try {
      // If this throws, the transaction is not marked successful and the delete rolls back.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllContacts.release(_stmt);
    }
  }

  /**
   * Inserts one contact in its own transaction and returns the row id SQLite reports.
   */
  @Override
  public long insertContact(final ContactEntity contactEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With OR IGNORE, a skipped insert reports -1 rather than throwing. A contactId of 0 gets a
      // key assigned by the database, and that key is returned here.
      final long _result = __insertionAdapterOfContactEntity.insertAndReturnId(contactEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * One-time, blocking read of non-group contacts. The query has no ORDER BY, so the list order is
   * whatever SQLite returns.
   */
  @Override
  public List<ContactEntity> getContactsSnapshot() {
    // Filters on `isGroup` = 0, the value the writers bind for a false group flag.
    final String _sql = "SELECT * FROM contact WHERE isGroup = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
      final int _cursorIndexOfStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
      final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
      final int _cursorIndexOfAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
      final int _cursorIndexOfLastSeenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
      final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
      final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCallVideoId");
      final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ContactEntity _item;
        _item = new ContactEntity();
        _item.setContactId(_cursor.getLong(_cursorIndexOfContactId));
        _item.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
        _item.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
        _item.setAbout(_cursor.getString(_cursorIndexOfAvatarUrl));
        _item.setAboutDate(_cursor.getString(_cursorIndexOfStatusMessage));
        _item.setLastUpdated(_cursor.getLong(_cursorIndexOfTimestamp));
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfPresence)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPresence);
        }
        _item.setPresence(EnumConverter.integerToContactType(_tmp));
        _item.setProfilePic(_cursor.getString(_cursorIndexOfAbout));
        _item.setWallpaper(_cursor.getString(_cursorIndexOfStatus));
        _item.setLastSeenTime(_cursor.getString(_cursorIndexOfLastSeenTime));
        _item.setUnreadCount(_cursor.getInt(_cursorIndexOfUnreadCount));
        final boolean _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsBlocked) != 0;
        _item.setGroup(_tmp_1);
        _item.setVideoCallVideoId(_cursor.getLong(_cursorIndexOfLastMessageId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Live list of every contact, groups included, with the newest `lastUpdated` first. It is the
   * observable counterpart of getAllContactsSnapshot.
   */
  @Override
  public LiveData<List<ContactEntity>> getVisibleContacts() {
    final String _sql = "SELECT * FROM contact ORDER BY lastUpdated DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[] {"contact"}, false, new Callable<List<ContactEntity>>() {
      @Override
      public List<ContactEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
          final int _cursorIndexOfStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
          final int _cursorIndexOfAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
          final int _cursorIndexOfLastSeenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
          final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCallVideoId");
          final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ContactEntity _item;
            _item = new ContactEntity();
            _item.setContactId(_cursor.getLong(_cursorIndexOfContactId));
            _item.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
            _item.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
            _item.setAbout(_cursor.getString(_cursorIndexOfAvatarUrl));
            _item.setAboutDate(_cursor.getString(_cursorIndexOfStatusMessage));
            _item.setLastUpdated(_cursor.getLong(_cursorIndexOfTimestamp));
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfPresence)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfPresence);
            }
            _item.setPresence(EnumConverter.integerToContactType(_tmp));
            _item.setProfilePic(_cursor.getString(_cursorIndexOfAbout));
            _item.setWallpaper(_cursor.getString(_cursorIndexOfStatus));
            _item.setLastSeenTime(_cursor.getString(_cursorIndexOfLastSeenTime));
            _item.setUnreadCount(_cursor.getInt(_cursorIndexOfUnreadCount));
            final boolean _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsBlocked) != 0;
            _item.setGroup(_tmp_1);
            _item.setVideoCallVideoId(_cursor.getLong(_cursorIndexOfLastMessageId));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Sets only `lastUpdated` for one contact. Because most list reads sort on that column, a larger
   * value moves the contact up those lists; for example, giving contact 3 a value above all others
   * places it first.
   */
  @Override
  public void updateContactRef(final long contactId, final long lastSeen) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateContactRef.acquire();
    int _argIndex = 1;
    // lastSeen fills the first placeholder (the SET value) and contactId the second (the WHERE
    // key). Swapping them would write the id into `lastUpdated`.
    _stmt.bindLong(_argIndex, lastSeen);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, contactId);
    // The statement is bound before the transaction opens, and the update runs inside it. An
    // unknown contactId changes no rows.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement goes back to the shared pool whether the update succeeded or threw.
      __preparedStmtOfUpdateContactRef.release(_stmt);
    }
  }

  /**
   * Live view of one contact by key. It reruns on any change to `contact`, not only changes to
   * this row.
   */
  @Override
  public LiveData<ContactEntity> getContactById(final long contactId) {
    final String _sql = "SELECT * FROM contact WHERE contactId=?";
    // The query has one argument, bound once here, so every rerun looks up the same id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, contactId);
    return __db.getInvalidationTracker().createLiveData(new String[] {"contact"}, false, new Callable<ContactEntity>() {
      @Override
      public ContactEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
          final int _cursorIndexOfStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
          final int _cursorIndexOfAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
          final int _cursorIndexOfLastSeenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
          final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCallVideoId");
          final ContactEntity _result;
          // Only the first row is read; `contactId` is the key this query filters on.
          if (_cursor.moveToFirst()) {
            _result = new ContactEntity();
            _result.setContactId(_cursor.getLong(_cursorIndexOfContactId));
            _result.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
            _result.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
            _result.setAbout(_cursor.getString(_cursorIndexOfAvatarUrl));
            _result.setAboutDate(_cursor.getString(_cursorIndexOfStatusMessage));
            _result.setLastUpdated(_cursor.getLong(_cursorIndexOfTimestamp));
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfPresence)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfPresence);
            }
            _result.setPresence(EnumConverter.integerToContactType(_tmp));
            _result.setProfilePic(_cursor.getString(_cursorIndexOfAbout));
            _result.setWallpaper(_cursor.getString(_cursorIndexOfStatus));
            _result.setLastSeenTime(_cursor.getString(_cursorIndexOfLastSeenTime));
            _result.setUnreadCount(_cursor.getInt(_cursorIndexOfUnreadCount));
            final boolean _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsBlocked) != 0;
            _result.setGroup(_tmp_1);
            _result.setVideoCallVideoId(_cursor.getLong(_cursorIndexOfLastMessageId));
          } else {
            // An id with no row produces a null value in the LiveData, not an exception.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Live list of non-group contacts that no `status` row references. It reruns when either
   * `contact` or `status` changes.
   */
  @Override
  public LiveData<List<ContactEntity>> getContacts() {
    // The subquery drops NULL refContactId values because NOT IN compared against a set that holds
    // a NULL is never true, which would leave the result empty.
    final String _sql = "SELECT * FROM contact WHERE isGroup = 0 AND contact.contactId NOT IN (SELECT refContactId FROM status WHERE refContactId IS NOT NULL)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Listing `status` as well means that adding or removing a status row updates which contacts
    // appear.
    return __db.getInvalidationTracker().createLiveData(new String[] {"contact", "status"}, false, new Callable<List<ContactEntity>>() {
      @Override
      public List<ContactEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
          final int _cursorIndexOfStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
          final int _cursorIndexOfAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
          final int _cursorIndexOfLastSeenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
          final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCallVideoId");
          final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ContactEntity _item;
            _item = new ContactEntity();
            _item.setContactId(_cursor.getLong(_cursorIndexOfContactId));
            _item.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
            _item.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
            _item.setAbout(_cursor.getString(_cursorIndexOfAvatarUrl));
            _item.setAboutDate(_cursor.getString(_cursorIndexOfStatusMessage));
            _item.setLastUpdated(_cursor.getLong(_cursorIndexOfTimestamp));
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfPresence)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfPresence);
            }
            _item.setPresence(EnumConverter.integerToContactType(_tmp));
            _item.setProfilePic(_cursor.getString(_cursorIndexOfAbout));
            _item.setWallpaper(_cursor.getString(_cursorIndexOfStatus));
            _item.setLastSeenTime(_cursor.getString(_cursorIndexOfLastSeenTime));
            _item.setUnreadCount(_cursor.getInt(_cursorIndexOfUnreadCount));
            final boolean _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsBlocked) != 0;
            _item.setGroup(_tmp_1);
            _item.setVideoCallVideoId(_cursor.getLong(_cursorIndexOfLastMessageId));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
