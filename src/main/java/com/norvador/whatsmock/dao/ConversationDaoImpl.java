/*
 * Maps ConversationEntity objects to rows of the conversation table in a Room database, and maps
 * rows back into entities. The constructor builds five statement helpers around the shared
 * RoomDatabase: an insert, a delete by id, a full-row update, and two bulk deletes keyed on
 * groupMemberId. Each write method borrows one of these inside a transaction that commits only
 * when no exception escapes. Reads run SELECT * on the same table and rebuild each entity column
 * by column, sending enum and date columns through EnumConverter and DateConverter and turning
 * integer flags into booleans. Two reads return LiveData that re-runs the query when Room reports
 * the conversation table has changed; getRecentConversations runs once on the calling thread.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norvador.whatsmock.db.converters.DateConverter;
import com.norvador.whatsmock.db.converters.EnumConverter;
import com.norvador.whatsmock.room.entities.ConversationEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Suppresses unchecked-conversion warnings for the whole class; the annotation has no effect at
 * run time.
 */
@SuppressWarnings("unchecked")
public final class ConversationDaoImpl implements ConversationDao {
  /**
   * The database that every adapter and query below is bound to; all transactions and invalidation
   * tracking go through it.
   */
  private final RoomDatabase __db;

  /**
   * Insert helper that owns the INSERT OR IGNORE text and the 25-value binder; the single insert
   * and the list insert both reuse it.
   */
  private final EntityInsertionAdapter<ConversationEntity> __insertionAdapterOfConversationEntity;

  /**
   * Delete helper that matches rows by conversationId alone, so only the id of each entity passed
   * in matters.
   */
  private final EntityDeletionOrUpdateAdapter<ConversationEntity> __deletionAdapterOfConversationEntity;

  /**
   * Update helper that rewrites all 25 columns of the row whose conversationId equals the entity's
   * own id.
   */
  private final EntityDeletionOrUpdateAdapter<ConversationEntity> __updateAdapterOfConversationEntity;

  /**
   * Reusable statement that deletes every row with a given groupMemberId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByGroupMember;

  /**
   * Reusable statement that deletes rows found through the group_member table, keyed by
   * memberFromContactId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByMember;

  /**
   * Builds all helpers up front. They hold only query text and binders here; each statement is
   * compiled when it is first acquired.
   */
  public ConversationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // With INSERT OR IGNORE, a row that would break a primary-key or uniqueness constraint is
    // skipped without error instead of replacing the existing row.
    this.__insertionAdapterOfConversationEntity = new EntityInsertionAdapter<ConversationEntity>(__db) {
      @Override
      public String createQuery() {
        // A conversationId of 0 becomes NULL so that SQLite assigns a new id.
        return "INSERT OR IGNORE INTO `conversation` (`conversationId`,`data`,`imageUrl`,`videoUri`,`type`,`messageDirection`,`deliveryStatus`,`time`,`mediaLength`,`isExtended`,`refContactId`,`groupMemberId`,`isDownloaded`,`isStarred`,`isRemoved`,`canBeReplyMessage`,`isReplyMessage`,`fromId`,`replyData`,`replyMediaLength`,`replyImageUrl`,`replyVideoUri`,`replyType`,`replyMessageDirection`,`isStatusReply`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConversationEntity value) {
        // Parameter numbers follow the column list in createQuery one to one; reordering either
        // side silently writes values into the wrong columns. Properties are stored under
        // different column names: messageType in type, direction in messageDirection,
        // receiptStatus in deliveryStatus and timestamp in time. The update binder and all three
        // readers use the same pairing.
        stmt.bindLong(1, value.getConversationId());
        // A nullable string needs an explicit bindNull. The same check-then-bind pattern repeats
        // for every reference column below, so a null property is stored as SQL NULL.
        if (value.getData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getData());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageUrl());
        }
        if (value.getVideoUri() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVideoUri());
        }
        // Enum columns go through EnumConverter. When the converter returns null, the column gets
        // NULL instead of a number.
        final Integer _tmp;
        _tmp = EnumConverter.conversationTypeToInteger(value.getMessageType());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = EnumConverter.conversationMediaTypeToInteger(value.getDirection());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        final Integer _tmp_2;
        _tmp_2 = EnumConverter.conversationStatusToInteger(value.getReceiptStatus());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
        // Dates are stored as the Long from DateConverter.toTimestamp, and the readers turn it
        // back with DateConverter.toDate, so the two methods must agree on the unit.
        final Long _tmp_3;
        _tmp_3 = DateConverter.toTimestamp(value.getTimestamp());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_3);
        }
        if (value.getMediaLength() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMediaLength());
        }
        // Booleans are stored as 1 or 0; the readers treat any nonzero value as true.
        final int _tmp_4;
        _tmp_4 = value.isExtended() ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
        // refContactId and groupMemberId are bound with bindLong and no null check, unlike the
        // string and enum columns around them.
        stmt.bindLong(11, value.getRefContactId());
        stmt.bindLong(12, value.getGroupMemberId());
        final int _tmp_5;
        _tmp_5 = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(13, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isStarred() ? 1 : 0;
        stmt.bindLong(14, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isRemoved() ? 1 : 0;
        stmt.bindLong(15, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.isCanBeReplyMessage() ? 1 : 0;
        stmt.bindLong(16, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.isReplyMessage() ? 1 : 0;
        stmt.bindLong(17, _tmp_9);
        // fromId sits at position 18, between the flag columns and the reply columns. Moving it in
        // either the column list or the binder shifts every later parameter.
        stmt.bindLong(18, value.getFromId());
        if (value.getReplyData() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getReplyData());
        }
        if (value.getReplyMediaLength() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getReplyMediaLength());
        }
        if (value.getReplyImageUrl() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getReplyImageUrl());
        }
        if (value.getReplyVideoUri() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getReplyVideoUri());
        }
        final Integer _tmp_10;
        // replyType uses the same converter pair as messageType, and replyMessageDirection the same
        // pair as direction. Each pair of columns therefore shares one integer coding.
        _tmp_10 = EnumConverter.conversationTypeToInteger(value.getReplyType());
        if (_tmp_10 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, _tmp_10);
        }
        final Integer _tmp_11;
        _tmp_11 = EnumConverter.conversationMediaTypeToInteger(value.getReplyMessageDirection());
        if (_tmp_11 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, _tmp_11);
        }
        // isStatusReply is the 25th and last value; the insert has exactly 25 placeholders, and
        // only the first is wrapped in nullif.
        final int _tmp_12;
        _tmp_12 = value.isStatusReply() ? 1 : 0;
        stmt.bindLong(25, _tmp_12);
      }
    };
    // Delete helper bound to the entity's key.
    this.__deletionAdapterOfConversationEntity = new EntityDeletionOrUpdateAdapter<ConversationEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `conversation` WHERE `conversationId` = ?";
      }

      // Only the key is bound, so the entity's other fields may hold anything.
      @Override
      public void bind(SupportSQLiteStatement stmt, ConversationEntity value) {
        stmt.bindLong(1, value.getConversationId());
      }
    };
    // Update helper with 26 parameters: 25 for the SET list and one for the WHERE key.
    this.__updateAdapterOfConversationEntity = new EntityDeletionOrUpdateAdapter<ConversationEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes SQLite delete any other row that the new values would collide with on a
        // uniqueness constraint, instead of aborting the update. Because conversationId is set to
        // the same value used in WHERE, the row keeps its id.
        return "UPDATE OR REPLACE `conversation` SET `conversationId` = ?,`data` = ?,`imageUrl` = ?,`videoUri` = ?,`type` = ?,`messageDirection` = ?,`deliveryStatus` = ?,`time` = ?,`mediaLength` = ?,`isExtended` = ?,`refContactId` = ?,`groupMemberId` = ?,`isDownloaded` = ?,`isStarred` = ?,`isRemoved` = ?,`canBeReplyMessage` = ?,`isReplyMessage` = ?,`fromId` = ?,`replyData` = ?,`replyMediaLength` = ?,`replyImageUrl` = ?,`replyVideoUri` = ?,`replyType` = ?,`replyMessageDirection` = ?,`isStatusReply` = ? WHERE `conversationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConversationEntity value) {
        // Positions 1 to 25 repeat the insert binder exactly. The update SQL has no nullif, so an
        // entity whose id is 0 is matched literally and only changes a row whose conversationId is
        // 0.
        stmt.bindLong(1, value.getConversationId());
        if (value.getData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getData());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageUrl());
        }
        if (value.getVideoUri() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVideoUri());
        }
        final Integer _tmp;
        _tmp = EnumConverter.conversationTypeToInteger(value.getMessageType());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = EnumConverter.conversationMediaTypeToInteger(value.getDirection());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        final Integer _tmp_2;
        _tmp_2 = EnumConverter.conversationStatusToInteger(value.getReceiptStatus());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = DateConverter.toTimestamp(value.getTimestamp());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_3);
        }
        if (value.getMediaLength() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMediaLength());
        }
        final int _tmp_4;
        _tmp_4 = value.isExtended() ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
        stmt.bindLong(11, value.getRefContactId());
        stmt.bindLong(12, value.getGroupMemberId());
        final int _tmp_5;
        _tmp_5 = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(13, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isStarred() ? 1 : 0;
        stmt.bindLong(14, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isRemoved() ? 1 : 0;
        stmt.bindLong(15, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.isCanBeReplyMessage() ? 1 : 0;
        stmt.bindLong(16, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.isReplyMessage() ? 1 : 0;
        stmt.bindLong(17, _tmp_9);
        stmt.bindLong(18, value.getFromId());
        if (value.getReplyData() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getReplyData());
        }
        if (value.getReplyMediaLength() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getReplyMediaLength());
        }
        if (value.getReplyImageUrl() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getReplyImageUrl());
        }
        if (value.getReplyVideoUri() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getReplyVideoUri());
        }
        final Integer _tmp_10;
        _tmp_10 = EnumConverter.conversationTypeToInteger(value.getReplyType());
        if (_tmp_10 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, _tmp_10);
        }
        final Integer _tmp_11;
        _tmp_11 = EnumConverter.conversationMediaTypeToInteger(value.getReplyMessageDirection());
        if (_tmp_11 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, _tmp_11);
        }
        final int _tmp_12;
        _tmp_12 = value.isStatusReply() ? 1 : 0;
        stmt.bindLong(25, _tmp_12);
        // Parameter 26 feeds the WHERE clause. It repeats the id from parameter 1, so an update
        // never moves a row to a different id.
        stmt.bindLong(26, value.getConversationId());
      }
    };
    // One compiled statement shared by every deleteConversation call, handed out through acquire
    // and release.
    this.__preparedStmtOfDeleteByGroupMember = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM conversation WHERE groupMemberId = ?";
        return _query;
      }
    };
    // One compiled statement shared by every deleteConversationsByContact call.
    this.__preparedStmtOfDeleteByMember = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery collects the groupMemberId of every group_member row whose
        // memberFromContactId matches, and every conversation row pointing at one of those ids is
        // removed. If the subquery finds nothing, no row is deleted.
        final String _query = "DELETE FROM conversation WHERE conversation.groupMemberId IN (SELECT group_member.groupMemberId FROM group_member WHERE group_member.memberFromContactId = ?)";
        return _query;
      }
    };
  }

  /**
   * Returns the row id from insertAndReturnId. A row skipped by INSERT OR IGNORE gives -1, and an
   * entity with conversationId 0 gives the id SQLite assigned.
   */
  @Override
  public long insertConversation(final ConversationEntity conversation) {
    // Room's guard against running this blocking call inside a suspending transaction; it throws
    // before any database work starts.
    __db.assertNotSuspendingTransaction();
    // The transaction makes the insert and its commit a single unit, ended in finally on every
    // path.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfConversationEntity.insertAndReturnId(conversation);
      // Marking success before returning is what lets endTransaction commit. If insertAndReturnId
      // throws, this line is skipped and the finally block rolls the transaction back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes by the conversationId of each entity in one transaction, so either all deletions are
   * kept or none are. Ids with no matching row are passed over without error.
   */
  @Override
  public void deleteConversations(final List<ConversationEntity> conversations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple returns the count of affected rows; this method discards it.
      __deletionAdapterOfConversationEntity.handleMultiple(conversations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts each entity in one transaction. Rows that conflict are skipped by INSERT OR IGNORE,
   * and the generated ids are not returned.
   */
  @Override
  public void insertConversations(final List<ConversationEntity> conversations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Any exception part way through the list leaves setTransactionSuccessful uncalled, so rows
      // already inserted in this call are rolled back.
      __insertionAdapterOfConversationEntity.insert(conversations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites each entity's row in one transaction, matched by conversationId. Entities whose id
   * has no row change nothing.
   */
  @Override
  public void updateConversations(final List<ConversationEntity> conversations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and executes the update once per entity on the shared statement; the
      // total row count is discarded.
      __updateAdapterOfConversationEntity.handleMultiple(conversations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every row whose refContactId matches, in no ORDER BY order, as LiveData. The argument
   * is bound once here, and the query runs later on Room's side whenever the LiveData needs a
   * value, including after each write to the conversation table.
   */
  @Override
  public LiveData<List<ConversationEntity>> getContactConversations(long contactId) {
    final String _sql = "SELECT * FROM conversation WHERE refContactId = ?";
    // Takes a query object sized for one argument from Room's shared pool. It must go back through
    // release, which for this LiveData happens in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, contactId);
    // The array names the tables to watch for changes. The false flag runs the callable outside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"conversation"}, false, new Callable<List<ConversationEntity>>() {
      @Override
      public List<ConversationEntity> call() throws Exception {
        // The query runs without copying the cursor and with no cancellation signal. The cursor is
        // closed in finally, so a failure while mapping rows still frees it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved by column name on each run, so the mapping does not depend on
          // column order in SELECT *, and a missing column throws before any row is read. Go by
          // the column string and the setter each index feeds, not by the local variable's name.
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfMediaUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
          final int _cursorIndexOfReceiptStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
          final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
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
          // The list is presized to the cursor's row count. With no matching rows the result is an
          // empty list, not null.
          final List<ConversationEntity> _result = new ArrayList<ConversationEntity>(_cursor.getCount());
          // Each row becomes a new entity filled only through setters, so ConversationEntity needs
          // a public no-argument constructor.
          while(_cursor.moveToNext()) {
            final ConversationEntity _item;
            _item = new ConversationEntity();
            final long _tmpConversationId;
            _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
            _item.setConversationId(_tmpConversationId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setData(_tmpTitle);
            final String _tmpSubtitle;
            _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            _item.setImageUrl(_tmpSubtitle);
            final String _tmpMediaUrl;
            _tmpMediaUrl = _cursor.getString(_cursorIndexOfMediaUrl);
            _item.setVideoUri(_tmpMediaUrl);
            final Integer _tmp;
            // isNull is checked first so that the converter receives null for a NULL column, not
            // the number getInt would return.
            if (_cursor.isNull(_cursorIndexOfMessageType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfMessageType);
            }
            // EnumConverter.integerToConversationType is the inverse of conversationTypeToInteger
            // used by the binders.
            _item.setMessageType(EnumConverter.integerToConversationType(_tmp));
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfDirection);
            }
            _item.setDirection(EnumConverter.integerToConversationMediaType(_tmp_1));
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfReceiptStatus)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfReceiptStatus);
            }
            _item.setReceiptStatus(EnumConverter.integerToConversationStatus(_tmp_2));
            // The timestamp follows the same pattern with a Long, so a NULL column reaches
            // DateConverter.toDate as null.
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _item.setTimestamp(DateConverter.toDate(_tmp_3));
            final String _tmpText;
            // String columns are read with getString and set directly, with no conversion.
            _tmpText = _cursor.getString(_cursorIndexOfText);
            _item.setMediaLength(_tmpText);
            final boolean _tmpRead;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfRead);
            // Any stored nonzero value reads back as true, which matches the 1 or 0 the binders
            // write.
            _tmpRead = _tmp_4 != 0;
            _item.setExtended(_tmpRead);
            final long _tmpFileSize;
            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            _item.setRefContactId(_tmpFileSize);
            final long _tmpDurationMs;
            _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            _item.setGroupMemberId(_tmpDurationMs);
            final boolean _tmpPinned;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfPinned);
            _tmpPinned = _tmp_5 != 0;
            _item.setDownloaded(_tmpPinned);
            final boolean _tmpMuted;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfMuted);
            _tmpMuted = _tmp_6 != 0;
            _item.setStarred(_tmpMuted);
            final boolean _tmpHidden;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp_7 != 0;
            _item.setRemoved(_tmpHidden);
            final boolean _tmpTemplateApplied;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfTemplateApplied);
            _tmpTemplateApplied = _tmp_8 != 0;
            _item.setCanBeReplyMessage(_tmpTemplateApplied);
            final boolean _tmpScheduled;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfScheduled);
            _tmpScheduled = _tmp_9 != 0;
            _item.setReplyMessage(_tmpScheduled);
            final long _tmpScheduledTime;
            _tmpScheduledTime = _cursor.getLong(_cursorIndexOfScheduledTime);
            _item.setFromId(_tmpScheduledTime);
            final String _tmpTemplateText;
            _tmpTemplateText = _cursor.getString(_cursorIndexOfTemplateText);
            _item.setReplyData(_tmpTemplateText);
            final String _tmpTemplateTitle;
            _tmpTemplateTitle = _cursor.getString(_cursorIndexOfTemplateTitle);
            _item.setReplyMediaLength(_tmpTemplateTitle);
            final String _tmpTemplateFooter;
            _tmpTemplateFooter = _cursor.getString(_cursorIndexOfTemplateFooter);
            _item.setReplyImageUrl(_tmpTemplateFooter);
            final String _tmpCaption;
            _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
            _item.setReplyVideoUri(_tmpCaption);
            // replyType and replyMessageDirection decode with the same converters as type and
            // messageDirection, mirroring how the binders encode them.
            final Integer _tmp_10;
            if (_cursor.isNull(_cursorIndexOfMediaType)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getInt(_cursorIndexOfMediaType);
            }
            _item.setReplyType(EnumConverter.integerToConversationType(_tmp_10));
            final Integer _tmp_11;
            if (_cursor.isNull(_cursorIndexOfDisplayDirection)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getInt(_cursorIndexOfDisplayDirection);
            }
            _item.setReplyMessageDirection(EnumConverter.integerToConversationMediaType(_tmp_11));
            final boolean _tmpExpanded;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfExpanded);
            _tmpExpanded = _tmp_12 != 0;
            _item.setStatusReply(_tmpExpanded);
            _result.add(_item);
          }
          // The list is complete before the cursor closes. Each re-run builds a new list instead
          // of changing this one.
          return _result;
        } finally {
          // Only the cursor is closed here. The pooled query stays bound so later re-runs can
          // reuse it.
          _cursor.close();
        }
      }

      // Releases the pooled query once the LiveData no longer holds this callable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Updates the single row whose conversationId equals the entity's. If no row matches, nothing
   * changes and no error is raised.
   */
  @Override
  public void updateConversation(final ConversationEntity conversation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity into the shared update statement and executes it once.
      __updateAdapterOfConversationEntity.handle(conversation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every conversation row whose groupMemberId equals the argument, which may be many rows
   * or none; it does not look at conversationId.
   */
  @Override
  public void deleteConversation(long groupMemberId) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared statement before the transaction opens. It is returned in finally after
    // endTransaction, so it is freed even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByGroupMember.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, groupMemberId);
    // The delete runs inside its own transaction, so a failure rolls it back in full.
    __db.beginTransaction();
    try {
      // The number of deleted rows is returned by executeUpdateDelete and then discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByGroupMember.release(_stmt);
    }
  }

  /**
   * Removes the conversation rows of every group member created from the given contact. The bind,
   * transaction and release steps match deleteConversation.
   */
  @Override
  public void deleteConversationsByContact(long memberContactId) {
    __db.assertNotSuspendingTransaction();
    // Acquired before binding, because the argument is bound onto this particular shared
    // statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMember.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, memberContactId);
    __db.beginTransaction();
    try {
      // The subquery and the delete run as one statement, so no rows can be added to group_member
      // between the two steps.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the statement is free for the next caller whether the
      // delete succeeded or threw.
      __preparedStmtOfDeleteByMember.release(_stmt);
    }
  }

  /**
   * Runs the same query as getContactConversations, but only once and on the calling thread, and
   * returns a plain list in no ORDER BY order. The int argument is widened to long when bound.
   */
  @Override
  public List<ConversationEntity> getRecentConversations(int contactId) {
    final String _sql = "SELECT * FROM conversation WHERE refContactId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, contactId);
    // Checked after binding but before querying, so a call from inside a suspending transaction
    // fails without reading the database.
    __db.assertNotSuspendingTransaction();
    // Unlike the LiveData readers, this method releases both the cursor and the pooled query in
    // finally, right after use.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same name-based index lookup as the LiveData readers; a schema without any of these
      // columns throws here.
      final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMediaUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
      final int _cursorIndexOfReceiptStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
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
      // An empty result gives an empty list.
      final List<ConversationEntity> _result = new ArrayList<ConversationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ConversationEntity _item;
        _item = new ConversationEntity();
        final long _tmpConversationId;
        _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
        _item.setConversationId(_tmpConversationId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setData(_tmpTitle);
        final String _tmpSubtitle;
        _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
        _item.setImageUrl(_tmpSubtitle);
        final String _tmpMediaUrl;
        _tmpMediaUrl = _cursor.getString(_cursorIndexOfMediaUrl);
        _item.setVideoUri(_tmpMediaUrl);
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfMessageType);
        }
        _item.setMessageType(EnumConverter.integerToConversationType(_tmp));
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDirection)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfDirection);
        }
        _item.setDirection(EnumConverter.integerToConversationMediaType(_tmp_1));
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfReceiptStatus)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfReceiptStatus);
        }
        _item.setReceiptStatus(EnumConverter.integerToConversationStatus(_tmp_2));
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(DateConverter.toDate(_tmp_3));
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        _item.setMediaLength(_tmpText);
        final boolean _tmpRead;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp_4 != 0;
        _item.setExtended(_tmpRead);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setRefContactId(_tmpFileSize);
        final long _tmpDurationMs;
        _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
        _item.setGroupMemberId(_tmpDurationMs);
        final boolean _tmpPinned;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfPinned);
        _tmpPinned = _tmp_5 != 0;
        _item.setDownloaded(_tmpPinned);
        final boolean _tmpMuted;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfMuted);
        _tmpMuted = _tmp_6 != 0;
        _item.setStarred(_tmpMuted);
        final boolean _tmpHidden;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfHidden);
        _tmpHidden = _tmp_7 != 0;
        _item.setRemoved(_tmpHidden);
        final boolean _tmpTemplateApplied;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfTemplateApplied);
        _tmpTemplateApplied = _tmp_8 != 0;
        _item.setCanBeReplyMessage(_tmpTemplateApplied);
        final boolean _tmpScheduled;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfScheduled);
        _tmpScheduled = _tmp_9 != 0;
        _item.setReplyMessage(_tmpScheduled);
        final long _tmpScheduledTime;
        _tmpScheduledTime = _cursor.getLong(_cursorIndexOfScheduledTime);
        _item.setFromId(_tmpScheduledTime);
        final String _tmpTemplateText;
        _tmpTemplateText = _cursor.getString(_cursorIndexOfTemplateText);
        _item.setReplyData(_tmpTemplateText);
        final String _tmpTemplateTitle;
        _tmpTemplateTitle = _cursor.getString(_cursorIndexOfTemplateTitle);
        _item.setReplyMediaLength(_tmpTemplateTitle);
        final String _tmpTemplateFooter;
        _tmpTemplateFooter = _cursor.getString(_cursorIndexOfTemplateFooter);
        _item.setReplyImageUrl(_tmpTemplateFooter);
        final String _tmpCaption;
        _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
        _item.setReplyVideoUri(_tmpCaption);
        final Integer _tmp_10;
        if (_cursor.isNull(_cursorIndexOfMediaType)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getInt(_cursorIndexOfMediaType);
        }
        _item.setReplyType(EnumConverter.integerToConversationType(_tmp_10));
        final Integer _tmp_11;
        if (_cursor.isNull(_cursorIndexOfDisplayDirection)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getInt(_cursorIndexOfDisplayDirection);
        }
        _item.setReplyMessageDirection(EnumConverter.integerToConversationMediaType(_tmp_11));
        final boolean _tmpExpanded;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfExpanded);
        _tmpExpanded = _tmp_12 != 0;
        _item.setStatusReply(_tmpExpanded);
        _result.add(_item);
      }
      // The caller gets a snapshot; later writes to the table do not change it.
      return _result;
    } finally {
      _cursor.close();
      // The query goes back to the pool here because nothing else holds it, and it must not be
      // used after release.
      _statement.release();
    }
  }

  /**
   * Returns up to limit rows of the contact whose type is one of conversationTypes, highest
   * conversationId first, as LiveData that refreshes on writes to the conversation table. The SQL
   * text depends on the array's length, so each call builds its own query string.
   */
  @Override
  public LiveData<List<ConversationEntity>> getConversations(long contactId, Integer[] conversationTypes,
      int limit) {
    // The query text is assembled piece by piece because the IN list has a variable number of
    // placeholders.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM conversation WHERE type IN(");
    // A null array throws NullPointerException here, before any SQL is built.
    final int _inputSize = conversationTypes.length;
    // One placeholder per requested type.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // contactId and limit are bound as parameters and never pasted into the text, like the type
    // values.
    _stringBuilder.append(") AND refContactId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ORDER BY conversationId DESC LIMIT ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // Example: three types give type IN(?,?,?) AND refContactId = ? ORDER BY conversationId DESC
    // LIMIT ?, which is 5 arguments, with the types at 1 to 3, contactId at 4 and limit at 5. An
    // empty array gives IN() and 2 arguments, which SQLite accepts and which matches no rows.
    final int _argCount = 1 + _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Types are bound in array order, starting at position 1.
    for (Integer _item : conversationTypes) {
      // A null entry is bound as NULL. Since type IN(NULL) is never true in SQL, such an entry
      // matches no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Positions are computed from the array size rather than taken from the loop counter; for any
    // array length both give the same value.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, contactId);
    _argIndex = 1 + _inputSize + 1;
    // SQLite treats a negative limit as no limit, and a limit of 0 yields an empty list.
    _statement.bindLong(_argIndex, limit);
    // The callable keeps the bound statement, so the types, contact and limit stay fixed for the
    // life of this LiveData; other arguments need a new call.
    return __db.getInvalidationTracker().createLiveData(new String[]{"conversation"}, false, new Callable<List<ConversationEntity>>() {
      @Override
      public List<ConversationEntity> call() throws Exception {
        // The query runs again on each invalidation, using the same bound statement every time.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Same mapping as the other readers. Lookups by column name keep working whatever the
          // column order of SELECT *.
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfMediaUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
          final int _cursorIndexOfReceiptStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
          final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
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
          // Presized from the cursor's count, which is at most limit when limit is not negative.
          final List<ConversationEntity> _result = new ArrayList<ConversationEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ConversationEntity _item_1;
            _item_1 = new ConversationEntity();
            final long _tmpConversationId;
            _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
            _item_1.setConversationId(_tmpConversationId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item_1.setData(_tmpTitle);
            final String _tmpSubtitle;
            _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            _item_1.setImageUrl(_tmpSubtitle);
            final String _tmpMediaUrl;
            _tmpMediaUrl = _cursor.getString(_cursorIndexOfMediaUrl);
            _item_1.setVideoUri(_tmpMediaUrl);
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfMessageType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfMessageType);
            }
            _item_1.setMessageType(EnumConverter.integerToConversationType(_tmp));
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfDirection);
            }
            _item_1.setDirection(EnumConverter.integerToConversationMediaType(_tmp_1));
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfReceiptStatus)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfReceiptStatus);
            }
            _item_1.setReceiptStatus(EnumConverter.integerToConversationStatus(_tmp_2));
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _item_1.setTimestamp(DateConverter.toDate(_tmp_3));
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            _item_1.setMediaLength(_tmpText);
            final boolean _tmpRead;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfRead);
            _tmpRead = _tmp_4 != 0;
            _item_1.setExtended(_tmpRead);
            final long _tmpFileSize;
            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            _item_1.setRefContactId(_tmpFileSize);
            final long _tmpDurationMs;
            _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            _item_1.setGroupMemberId(_tmpDurationMs);
            final boolean _tmpPinned;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfPinned);
            _tmpPinned = _tmp_5 != 0;
            _item_1.setDownloaded(_tmpPinned);
            final boolean _tmpMuted;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfMuted);
            _tmpMuted = _tmp_6 != 0;
            _item_1.setStarred(_tmpMuted);
            final boolean _tmpHidden;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp_7 != 0;
            _item_1.setRemoved(_tmpHidden);
            final boolean _tmpTemplateApplied;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfTemplateApplied);
            _tmpTemplateApplied = _tmp_8 != 0;
            _item_1.setCanBeReplyMessage(_tmpTemplateApplied);
            final boolean _tmpScheduled;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfScheduled);
            _tmpScheduled = _tmp_9 != 0;
            _item_1.setReplyMessage(_tmpScheduled);
            final long _tmpScheduledTime;
            _tmpScheduledTime = _cursor.getLong(_cursorIndexOfScheduledTime);
            _item_1.setFromId(_tmpScheduledTime);
            final String _tmpTemplateText;
            _tmpTemplateText = _cursor.getString(_cursorIndexOfTemplateText);
            _item_1.setReplyData(_tmpTemplateText);
            final String _tmpTemplateTitle;
            _tmpTemplateTitle = _cursor.getString(_cursorIndexOfTemplateTitle);
            _item_1.setReplyMediaLength(_tmpTemplateTitle);
            final String _tmpTemplateFooter;
            _tmpTemplateFooter = _cursor.getString(_cursorIndexOfTemplateFooter);
            _item_1.setReplyImageUrl(_tmpTemplateFooter);
            final String _tmpCaption;
            _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
            _item_1.setReplyVideoUri(_tmpCaption);
            final Integer _tmp_10;
            if (_cursor.isNull(_cursorIndexOfMediaType)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getInt(_cursorIndexOfMediaType);
            }
            _item_1.setReplyType(EnumConverter.integerToConversationType(_tmp_10));
            final Integer _tmp_11;
            if (_cursor.isNull(_cursorIndexOfDisplayDirection)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getInt(_cursorIndexOfDisplayDirection);
            }
            _item_1.setReplyMessageDirection(EnumConverter.integerToConversationMediaType(_tmp_11));
            final boolean _tmpExpanded;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfExpanded);
            _tmpExpanded = _tmp_12 != 0;
            _item_1.setStatusReply(_tmpExpanded);
            _result.add(_item_1);
          }
          // Rows come in descending conversationId order from the SQL, so the first element has
          // the highest id.
          return _result;
        } finally {
          // Only the cursor is closed. The pooled query stays bound for the next re-run and is
          // released in finalize.
          _cursor.close();
        }
      }

      // Releases the pooled query once the LiveData no longer holds this callable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
