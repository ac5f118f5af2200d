/*
 * Maps rows of the advanced_auto_conversation table to and from AdvancedAutoConversationEntity
 * objects on top of a Room database, and attaches rows of auto_trigger_words to them. Writes go
 * through Room insertion, deletion and update adapters, or one shared delete statement. Each write
 * runs inside its own database transaction, so a failure leaves the table as it was. Reads return
 * LiveData that Room re-queries whenever a watched table changes. The per-contact read first
 * collects the conversation ids from its cursor, then loads their trigger words in batched IN
 * queries through loadTriggerWords, and only then builds the result list, so the order of those
 * steps matters.
 */
package com.norvador.whatsmock.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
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
import com.norvador.whatsmock.models.AutoConversationSettings;
import com.norvador.whatsmock.room.entities.AdvancedAutoConversationEntity;
import com.norvador.whatsmock.room.entities.AutoConversationTriggerWordEntity;
import com.norvador.whatsmock.room.entities.TriggerWordType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements AdvancedAutoConversationDao. Every member works through the single RoomDatabase
 * passed to the constructor. The adapters and the shared statement are built once there and reused
 * on every call. Column positions in the bind methods and column names in the read loops must stay
 * in step with the SQL strings, because nothing checks them against each other when the code
 * compiles.
 */
public final class AdvancedAutoConversationDaoImpl implements AdvancedAutoConversationDao {
  /**
   * Database that owns every statement in this class; its transaction calls and invalidation
   * tracker drive both the writes and the LiveData refreshes.
   */
  private final RoomDatabase __db;

  /**
   * Prepared INSERT OR IGNORE that binds all 33 entity columns; used by insert to add one row and
   * return its row id.
   */
  private final EntityInsertionAdapter<AdvancedAutoConversationEntity> __insertionAdapterOfAdvancedAutoConversationEntity;

  /**
   * Prepared DELETE keyed only on autoConversationId; every other field of the entity passed in is
   * ignored when matching.
   */
  private final EntityDeletionOrUpdateAdapter<AdvancedAutoConversationEntity> __deletionAdapterOfAdvancedAutoConversationEntity;

  /**
   * Prepared UPDATE OR REPLACE that rewrites all 33 columns of the row whose autoConversationId
   * matches the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<AdvancedAutoConversationEntity> __updateAdapterOfAdvancedAutoConversationEntity;

  /**
   * Shared DELETE by id that deleteById acquires and releases, so one compiled statement is reused
   * instead of being prepared on every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Builds every statement holder up front. Each adapter only keeps its SQL text here, and the
   * database compiles it the first time it is used.
   */
  public AdvancedAutoConversationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter supplies the SQL through createQuery and copies entity fields into the
    // ? slots through bind, in the same order as the column list.
    this.__insertionAdapterOfAdvancedAutoConversationEntity = new EntityInsertionAdapter<AdvancedAutoConversationEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means a row that breaks a constraint is skipped without an error, and the id
        // insert returns then does not point at a new row. The fifteenth slot, autoConversationId,
        // is wrapped in nullif(?, 0), so an entity whose id is still 0 writes NULL rather than 0
        // into that column.
        return "INSERT OR IGNORE INTO `advanced_auto_conversation` (`data`,`imageUrl`,`videoUri`,`type`,`messageDirection`,`deliveryStatus`,`time`,`mediaLength`,`isExtended`,`refContactId`,`groupMemberId`,`isDownloaded`,`isStarred`,`isRemoved`,`autoConversationId`,`typingDuration`,`messageDelay`,`triggerWords`,`triggerDate`,`triggerTime`,`canNotify`,`triggerType`,`conversationId`,`canBeReplyMessage`,`isReplyMessage`,`fromId`,`replyData`,`replyMediaLength`,`replyImageUrl`,`replyVideoUri`,`replyType`,`replyMessageDirection`,`isStatusReply`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdvancedAutoConversationEntity value) {
        // Positions 1 to 33 match the column list in createQuery one for one. Nullable strings are
        // bound as SQL NULL when the getter returns null, because bindString does not take a null
        // value.
        if (value.getData() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getData());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImageUrl());
        }
        if (value.getVideoUri() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVideoUri());
        }
        // Enum-typed fields are stored as integers through EnumConverter. When the converter
        // yields null the column gets NULL, so a missing enum is kept as NULL rather than turned
        // into a default number.
        final Integer _tmp = EnumConverter.conversationTypeToInteger(value.getMessageType());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Integer _tmp_1 = EnumConverter.conversationMediaTypeToInteger(value.getDirection());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Integer _tmp_2 = EnumConverter.conversationStatusToInteger(value.getReceiptStatus());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        // The timestamp is stored as a long through DateConverter. A null result from the
        // converter is stored as NULL, which the read paths turn back into a null Integer or Long
        // before they call the converter again.
        final Long _tmp_3 = DateConverter.toTimestamp(value.getTimestamp());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        if (value.getMediaLength() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMediaLength());
        }
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false. The
        // read paths turn any non-zero integer back into true.
        final int _tmp_4 = value.isExtended() ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
        // Contact and group member ids are primitive longs, so they are bound directly and can
        // never be NULL from this path.
        stmt.bindLong(10, value.getRefContactId());
        stmt.bindLong(11, value.getGroupMemberId());
        final int _tmp_5 = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(12, _tmp_5);
        final int _tmp_6 = value.isStarred() ? 1 : 0;
        stmt.bindLong(13, _tmp_6);
        final int _tmp_7 = value.isRemoved() ? 1 : 0;
        stmt.bindLong(14, _tmp_7);
        // This is the value that nullif in the SQL compares with 0. For example, an id of 0 stores
        // NULL and an id of 42 stores 42.
        stmt.bindLong(15, value.getAutoConversationId());
        stmt.bindLong(16, value.getTypingDuration());
        // getDelay feeds the messageDelay column. The Java name and the column name differ, so
        // match on position, not name, when you edit this.
        stmt.bindLong(17, value.getDelay());
        if (value.getTriggerWord() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getTriggerWord());
        }
        // triggerDate and triggerTime are stored as raw longs with no converter.
        // observeByRangeAndType compares triggerTime numerically against its time argument.
        stmt.bindLong(19, value.getTriggerDate());
        stmt.bindLong(20, value.getTriggerTime());
        // isEnabled is written into the canNotify column, and the read paths set it back through
        // setEnabled. The field names differ, but both directions use the same column.
        final int _tmp_8 = value.isEnabled() ? 1 : 0;
        stmt.bindLong(21, _tmp_8);
        // The trigger type goes through the same converter that the observe methods use to bind
        // their filter argument. That shared converter is what lets `triggerType = ?` match rows
        // written here.
        final Integer _tmp_9 = EnumConverter.advancedAutoConversationTypeToInteger(value.getTriggerType());
        if (_tmp_9 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, _tmp_9);
        }
        // conversationId, fromId and the reply flags sit between the trigger fields and the reply
        // payload. Their positions, 23 to 26, must match the column list.
        stmt.bindLong(23, value.getConversationId());
        final int _tmp_10 = value.isCanBeReplyMessage() ? 1 : 0;
        stmt.bindLong(24, _tmp_10);
        final int _tmp_11 = value.isReplyMessage() ? 1 : 0;
        stmt.bindLong(25, _tmp_11);
        stmt.bindLong(26, value.getFromId());
        // The reply payload columns, 27 to 32, follow the same null rule as the main message
        // columns: strings and converted enums become NULL when absent.
        if (value.getReplyData() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getReplyData());
        }
        if (value.getReplyMediaLength() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getReplyMediaLength());
        }
        if (value.getReplyImageUrl() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getReplyImageUrl());
        }
        if (value.getReplyVideoUri() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getReplyVideoUri());
        }
        final Integer _tmp_12 = EnumConverter.conversationTypeToInteger(value.getReplyType());
        if (_tmp_12 == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, _tmp_12);
        }
        final Integer _tmp_13 = EnumConverter.conversationMediaTypeToInteger(value.getReplyMessageDirection());
        if (_tmp_13 == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindLong(32, _tmp_13);
        }
        // isStatusReply is the last column, at position 33. The update adapter adds a
        // thirty-fourth slot after it for its WHERE clause.
        final int _tmp_14 = value.isStatusReply() ? 1 : 0;
        stmt.bindLong(33, _tmp_14);
      }
    };
    // Deletes by primary id only. delete and deleteAll both use this adapter; an entity whose id
    // matches no row deletes nothing and raises no error.
    this.__deletionAdapterOfAdvancedAutoConversationEntity = new EntityDeletionOrUpdateAdapter<AdvancedAutoConversationEntity>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause uses only autoConversationId, so two entities with the same id but
        // different contents delete the same row.
        return "DELETE FROM `advanced_auto_conversation` WHERE `autoConversationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdvancedAutoConversationEntity value) {
        // Only the id is bound; the other getters are never called for a delete.
        stmt.bindLong(1, value.getAutoConversationId());
      }
    };
    // Update adapter shared by update and updateAll. It binds the same 33 columns as the insert,
    // plus the id once more for the WHERE clause.
    this.__updateAdapterOfAdvancedAutoConversationEntity = new EntityDeletionOrUpdateAdapter<AdvancedAutoConversationEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values clash with a uniqueness constraint on another
        // row, SQLite deletes that other row instead of failing. The id is both set, at position
        // 15, and matched, at position 34, so an update never moves a row to a new id.
        return "UPDATE OR REPLACE `advanced_auto_conversation` SET `data` = ?,`imageUrl` = ?,`videoUri` = ?,`type` = ?,`messageDirection` = ?,`deliveryStatus` = ?,`time` = ?,`mediaLength` = ?,`isExtended` = ?,`refContactId` = ?,`groupMemberId` = ?,`isDownloaded` = ?,`isStarred` = ?,`isRemoved` = ?,`autoConversationId` = ?,`typingDuration` = ?,`messageDelay` = ?,`triggerWords` = ?,`triggerDate` = ?,`triggerTime` = ?,`canNotify` = ?,`triggerType` = ?,`conversationId` = ?,`canBeReplyMessage` = ?,`isReplyMessage` = ?,`fromId` = ?,`replyData` = ?,`replyMediaLength` = ?,`replyImageUrl` = ?,`replyVideoUri` = ?,`replyType` = ?,`replyMessageDirection` = ?,`isStatusReply` = ? WHERE `autoConversationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdvancedAutoConversationEntity value) {
        // Positions 1 to 33 repeat the insertion bind exactly, except that autoConversationId at
        // position 15 is bound as its plain value, not through nullif.
        if (value.getData() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getData());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImageUrl());
        }
        if (value.getVideoUri() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVideoUri());
        }
        final Integer _tmp = EnumConverter.conversationTypeToInteger(value.getMessageType());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Integer _tmp_1 = EnumConverter.conversationMediaTypeToInteger(value.getDirection());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Integer _tmp_2 = EnumConverter.conversationStatusToInteger(value.getReceiptStatus());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        final Long _tmp_3 = DateConverter.toTimestamp(value.getTimestamp());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        if (value.getMediaLength() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMediaLength());
        }
        final int _tmp_4 = value.isExtended() ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
        stmt.bindLong(10, value.getRefContactId());
        stmt.bindLong(11, value.getGroupMemberId());
        final int _tmp_5 = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(12, _tmp_5);
        final int _tmp_6 = value.isStarred() ? 1 : 0;
        stmt.bindLong(13, _tmp_6);
        final int _tmp_7 = value.isRemoved() ? 1 : 0;
        stmt.bindLong(14, _tmp_7);
        // The SET clause writes the id back unchanged; it has to stay equal to the WHERE value at
        // position 34 or the row's key would change.
        stmt.bindLong(15, value.getAutoConversationId());
        stmt.bindLong(16, value.getTypingDuration());
        stmt.bindLong(17, value.getDelay());
        if (value.getTriggerWord() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getTriggerWord());
        }
        stmt.bindLong(19, value.getTriggerDate());
        stmt.bindLong(20, value.getTriggerTime());
        final int _tmp_8 = value.isEnabled() ? 1 : 0;
        stmt.bindLong(21, _tmp_8);
        final Integer _tmp_9 = EnumConverter.advancedAutoConversationTypeToInteger(value.getTriggerType());
        if (_tmp_9 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, _tmp_9);
        }
        stmt.bindLong(23, value.getConversationId());
        final int _tmp_10 = value.isCanBeReplyMessage() ? 1 : 0;
        stmt.bindLong(24, _tmp_10);
        final int _tmp_11 = value.isReplyMessage() ? 1 : 0;
        stmt.bindLong(25, _tmp_11);
        stmt.bindLong(26, value.getFromId());
        if (value.getReplyData() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getReplyData());
        }
        if (value.getReplyMediaLength() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getReplyMediaLength());
        }
        if (value.getReplyImageUrl() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getReplyImageUrl());
        }
        if (value.getReplyVideoUri() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getReplyVideoUri());
        }
        final Integer _tmp_12 = EnumConverter.conversationTypeToInteger(value.getReplyType());
        if (_tmp_12 == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, _tmp_12);
        }
        final Integer _tmp_13 = EnumConverter.conversationMediaTypeToInteger(value.getReplyMessageDirection());
        if (_tmp_13 == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindLong(32, _tmp_13);
        }
        final int _tmp_14 = value.isStatusReply() ? 1 : 0;
        stmt.bindLong(33, _tmp_14);
        // Slot 34 is the WHERE parameter. If no row has this id, the update changes nothing and no
        // row is inserted.
        stmt.bindLong(34, value.getAutoConversationId());
      }
    };
    // These two statements are created but never kept or executed.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM advanced_auto_conversation WHERE groupMemberId = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM advanced_auto_conversation WHERE advanced_auto_conversation.groupMemberId IN (SELECT group_member.groupMemberId FROM group_member WHERE group_member.memberFromContactId = ?)";
        return _query;
      }
    };
    // The only SharedSQLiteStatement stored in a field. deleteById acquires it, binds the id,
    // executes it and releases it for reuse.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes at most the rows whose autoConversationId equals the bound value. Rows in
        // auto_trigger_words that reference the id are not touched by this statement.
        final String _query = "DELETE FROM advanced_auto_conversation WHERE autoConversationId = ?";
        return _query;
      }
    };
  }

  /**
   * Removes the row whose id matches the entity, inside a transaction of its own.
   */
  @Override
  public void delete(AdvancedAutoConversationEntity entity) {
    // Room checks that this blocking call is not running inside one of its suspending
    // transactions, which would otherwise deadlock or use the wrong connection.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's id and runs the DELETE. setTransactionSuccessful is reached only
      // if this returns normally, so an exception rolls the transaction back.
      __deletionAdapterOfAdvancedAutoConversationEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction always runs. It commits only when setTransactionSuccessful was called
      // first, and otherwise rolls back.
      __db.endTransaction();
    }
  }

  /**
   * Inserts one entity and returns the new row id. With the framework SQLite, a row skipped by OR
   * IGNORE gives -1 instead of an id.
   */
  @Override
  public long insert(AdvancedAutoConversationEntity advancedAutoConversation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId binds the entity through the insertion adapter's bind method and returns
      // the row id. That value is captured before the commit and returned after the finally block
      // ends the transaction.
      long _result = __insertionAdapterOfAdvancedAutoConversationEntity.insertAndReturnId(advancedAutoConversation);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies every update in one transaction, so either all rows in the list change or none do. An
   * empty list runs no statement and commits an empty transaction.
   */
  @Override
  public void updateAll(List<AdvancedAutoConversationEntity> advancedAutoConversations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per element in list order. If a later element fails,
      // the earlier updates in this call are rolled back too.
      __updateAdapterOfAdvancedAutoConversationEntity.handleMultiple(advancedAutoConversations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each listed entity by id in one transaction, so any failure rolls back the whole
   * batch.
   */
  @Override
  public void deleteAll(List<AdvancedAutoConversationEntity> advancedAutoConversations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is matched only on its autoConversationId; duplicate entities in the list
      // just repeat a delete that finds nothing the second time.
      __deletionAdapterOfAdvancedAutoConversationEntity.handleMultiple(advancedAutoConversations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Watches every auto conversation of one contact together with its trigger words, ordered by
   * ascending id. The LiveData re-runs the query whenever either table changes.
   */
  @Override
  public LiveData<List<AutoConversationSettings>> observeByContact(final long refContactId) {
    // ORDER BY autoConversationId ASC fixes the list order, and the trigger-word lookup below is
    // keyed on the same column.
    final String _sql = "SELECT * FROM advanced_auto_conversation WHERE refContactId = ? ORDER BY autoConversationId ASC";
    // acquire takes a pooled query object with room for one argument. finalize below returns it to
    // the pool once the LiveData callable is collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, refContactId);
    // Both tables are watched because the result embeds trigger words. A change to
    // auto_trigger_words alone therefore also refreshes this list. The false flag means the query
    // is not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"auto_trigger_words","advanced_auto_conversation"}, false, new Callable<List<AutoConversationSettings>>() {
      @Override
      public List<AutoConversationSettings> call() throws Exception {
        // The true flag lets DBUtil copy the cursor into memory in some cases; this cursor is read
        // twice, once to gather ids and once to build items.
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          // getColumnIndexOrThrow fails immediately if SELECT * no longer returns a column the
          // mapping needs, so a column rename shows up as an exception, not as silent nulls.
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfMessageDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
          final int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
          final int _cursorIndexOfIsExtended = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
          final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfGroupMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
          final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
          final int _cursorIndexOfIsStarred = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarred");
          final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfAutoConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "autoConversationId");
          final int _cursorIndexOfTypingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "typingDuration");
          final int _cursorIndexOfMessageDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDelay");
          final int _cursorIndexOfTriggerWords = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerWords");
          final int _cursorIndexOfTriggerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerDate");
          final int _cursorIndexOfTriggerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerTime");
          final int _cursorIndexOfIsCanNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "canNotify");
          final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerType");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfCanBeReplyMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "canBeReplyMessage");
          final int _cursorIndexOfIsReplyMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "isReplyMessage");
          final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
          final int _cursorIndexOfReplyData = CursorUtil.getColumnIndexOrThrow(_cursor, "replyData");
          final int _cursorIndexOfReplyMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "replyMediaLength");
          final int _cursorIndexOfReplyImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "replyImageUrl");
          final int _cursorIndexOfReplyVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "replyVideoUri");
          final int _cursorIndexOfReplyType = CursorUtil.getColumnIndexOrThrow(_cursor, "replyType");
          final int _cursorIndexOfReplyMessageDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "replyMessageDirection");
          final int _cursorIndexOfIsStatusReply = CursorUtil.getColumnIndexOrThrow(_cursor, "isStatusReply");
          // Maps each autoConversationId to the list that its trigger words will be added to. The
          // same list objects end up inside the AutoConversationSettings items.
          final LongSparseArray<ArrayList<AutoConversationTriggerWordEntity>> _collectionAdvancedAutoConversationTriggerWords = new LongSparseArray<ArrayList<AutoConversationTriggerWordEntity>>();
          // First pass: register one empty list per distinct non-null id. For example, rows with
          // ids 3, 5 and 3 give the keys 3 and 5.
          while (_cursor.moveToNext()) {
            if (!_cursor.isNull(_cursorIndexOfAutoConversationId)) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfAutoConversationId);
              ArrayList<AutoConversationTriggerWordEntity> _tmpTriggerWordsCollection = _collectionAdvancedAutoConversationTriggerWords.get(_tmpKey);
              if (_tmpTriggerWordsCollection == null) {
                _tmpTriggerWordsCollection = new ArrayList<AutoConversationTriggerWordEntity>();
                _collectionAdvancedAutoConversationTriggerWords.put(_tmpKey, _tmpTriggerWordsCollection);
              }
            }
          }
          // Rewinds to before the first row so the second while loop starts at row 0 again;
          // without this the build loop would see no rows.
          _cursor.moveToPosition(-1);
          // Fills the lists registered above from auto_trigger_words. This must happen before the
          // build loop, which reads the lists by key.
          loadTriggerWords(_collectionAdvancedAutoConversationTriggerWords);
          // Sized from the cursor count, since the build loop adds exactly one item per row,
          // including rows whose entity comes out null.
          final List<AutoConversationSettings> _result = new ArrayList<AutoConversationSettings>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AutoConversationSettings _item;
            final AdvancedAutoConversationEntity _tmpAdvancedAutoConversationEntity;
            // The entity is built unless every column of the row is NULL, in which case it is left
            // null. A row with any single non-null value, such as just an id, still gets a full
            // entity.
            if (! (_cursor.isNull(_cursorIndexOfData) && _cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfVideoUri) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfMessageDirection) && _cursor.isNull(_cursorIndexOfDeliveryStatus) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfMediaLength) && _cursor.isNull(_cursorIndexOfIsExtended) && _cursor.isNull(_cursorIndexOfRefContactId) && _cursor.isNull(_cursorIndexOfGroupMemberId) && _cursor.isNull(_cursorIndexOfIsDownloaded) && _cursor.isNull(_cursorIndexOfIsStarred) && _cursor.isNull(_cursorIndexOfIsRemoved) && _cursor.isNull(_cursorIndexOfAutoConversationId) && _cursor.isNull(_cursorIndexOfTypingDuration) && _cursor.isNull(_cursorIndexOfMessageDelay) && _cursor.isNull(_cursorIndexOfTriggerWords) && _cursor.isNull(_cursorIndexOfTriggerDate) && _cursor.isNull(_cursorIndexOfTriggerTime) && _cursor.isNull(_cursorIndexOfIsCanNotify) && _cursor.isNull(_cursorIndexOfTriggerType) && _cursor.isNull(_cursorIndexOfConversationId) && _cursor.isNull(_cursorIndexOfCanBeReplyMessage) && _cursor.isNull(_cursorIndexOfIsReplyMessage) && _cursor.isNull(_cursorIndexOfFromId) && _cursor.isNull(_cursorIndexOfReplyData) && _cursor.isNull(_cursorIndexOfReplyMediaLength) && _cursor.isNull(_cursorIndexOfReplyImageUrl) && _cursor.isNull(_cursorIndexOfReplyVideoUri) && _cursor.isNull(_cursorIndexOfReplyType) && _cursor.isNull(_cursorIndexOfReplyMessageDirection) && _cursor.isNull(_cursorIndexOfIsStatusReply))) {
              // Strings are copied as the cursor returns them. getString yields null for a NULL
              // column, so nullable text fields round-trip as null.
              _tmpAdvancedAutoConversationEntity = new AdvancedAutoConversationEntity();
              final String _tmpData;
              _tmpData = _cursor.getString(_cursorIndexOfData);
              _tmpAdvancedAutoConversationEntity.setData(_tmpData);
              final String _tmpImageUrl;
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
              _tmpAdvancedAutoConversationEntity.setImageUrl(_tmpImageUrl);
              final String _tmpVideoUri;
              _tmpVideoUri = _cursor.getString(_cursorIndexOfVideoUri);
              _tmpAdvancedAutoConversationEntity.setVideoUri(_tmpVideoUri);
              // Enum columns are first read as a nullable Integer, so NULL reaches the converter
              // as null rather than as 0.
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfType);
              }
              _tmpAdvancedAutoConversationEntity.setMessageType(EnumConverter.integerToConversationType(_tmp));
              final Integer _tmp_1;
              if (_cursor.isNull(_cursorIndexOfMessageDirection)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getInt(_cursorIndexOfMessageDirection);
              }
              _tmpAdvancedAutoConversationEntity.setDirection(EnumConverter.integerToConversationMediaType(_tmp_1));
              final Integer _tmp_2;
              if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
              }
              _tmpAdvancedAutoConversationEntity.setReceiptStatus(EnumConverter.integerToConversationStatus(_tmp_2));
              // The time column is handed to DateConverter as a nullable Long; NULL arrives as
              // null rather than as the epoch value 0.
              final Long _tmp_3;
              if (_cursor.isNull(_cursorIndexOfTime)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getLong(_cursorIndexOfTime);
              }
              _tmpAdvancedAutoConversationEntity.setTimestamp(DateConverter.toDate(_tmp_3));
              final String _tmpMediaLength;
              _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
              _tmpAdvancedAutoConversationEntity.setMediaLength(_tmpMediaLength);
              final boolean _tmpIsExtended;
              // Stored integers become booleans by testing for non-zero, the reverse of the 1/0
              // binding in the adapters.
              _tmpIsExtended = _cursor.getInt(_cursorIndexOfIsExtended) != 0;
              _tmpAdvancedAutoConversationEntity.setExtended(_tmpIsExtended);
              final long _tmpRefContactId;
              _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
              _tmpAdvancedAutoConversationEntity.setRefContactId(_tmpRefContactId);
              final long _tmpGroupMemberId;
              _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
              _tmpAdvancedAutoConversationEntity.setGroupMemberId(_tmpGroupMemberId);
              final boolean _tmpIsDownloaded;
              _tmpIsDownloaded = _cursor.getInt(_cursorIndexOfIsDownloaded) != 0;
              _tmpAdvancedAutoConversationEntity.setDownloaded(_tmpIsDownloaded);
              final boolean _tmpIsStarred;
              _tmpIsStarred = _cursor.getInt(_cursorIndexOfIsStarred) != 0;
              _tmpAdvancedAutoConversationEntity.setStarred(_tmpIsStarred);
              final boolean _tmpIsRemoved;
              _tmpIsRemoved = _cursor.getInt(_cursorIndexOfIsRemoved) != 0;
              _tmpAdvancedAutoConversationEntity.setRemoved(_tmpIsRemoved);
              final long _tmpAutoConversationId;
              _tmpAutoConversationId = _cursor.getLong(_cursorIndexOfAutoConversationId);
              // The id is read as a primitive long and set through setAutoId, which is the
              // counterpart of getAutoConversationId used by the adapters.
              _tmpAdvancedAutoConversationEntity.setAutoId(_tmpAutoConversationId);
              final long _tmpTypingDuration;
              _tmpTypingDuration = _cursor.getLong(_cursorIndexOfTypingDuration);
              _tmpAdvancedAutoConversationEntity.setTypingDuration(_tmpTypingDuration);
              final long _tmpMessageDelay;
              _tmpMessageDelay = _cursor.getLong(_cursorIndexOfMessageDelay);
              _tmpAdvancedAutoConversationEntity.setDelay(_tmpMessageDelay);
              final String _tmpTriggerWords;
              _tmpTriggerWords = _cursor.getString(_cursorIndexOfTriggerWords);
              _tmpAdvancedAutoConversationEntity.setTriggerWord(_tmpTriggerWords);
              final long _tmpTriggerDate;
              _tmpTriggerDate = _cursor.getLong(_cursorIndexOfTriggerDate);
              _tmpAdvancedAutoConversationEntity.setTriggerDate(_tmpTriggerDate);
              final long _tmpTriggerTime;
              _tmpTriggerTime = _cursor.getLong(_cursorIndexOfTriggerTime);
              _tmpAdvancedAutoConversationEntity.setTriggerTime(_tmpTriggerTime);
              final boolean _tmpIsCanNotify;
              _tmpIsCanNotify = _cursor.getInt(_cursorIndexOfIsCanNotify) != 0;
              // canNotify is read back into the entity's enabled flag, matching isEnabled on the
              // write side.
              _tmpAdvancedAutoConversationEntity.setEnabled(_tmpIsCanNotify);
              final AdvancedAutoConversationEntity.TriggerType _tmpTriggerType;
              final Integer _tmp_4;
              if (_cursor.isNull(_cursorIndexOfTriggerType)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getInt(_cursorIndexOfTriggerType);
              }
              // The trigger type goes through the same nullable Integer step before conversion, so
              // a NULL column gives the converter null.
              _tmpTriggerType = EnumConverter.integerToAdvancedAutoConversationType(_tmp_4);
              _tmpAdvancedAutoConversationEntity.setTriggerType(_tmpTriggerType);
              final long _tmpConversationId;
              _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
              _tmpAdvancedAutoConversationEntity.setConversationId(_tmpConversationId);
              final boolean _tmpCanBeReplyMessage;
              _tmpCanBeReplyMessage = _cursor.getInt(_cursorIndexOfCanBeReplyMessage) != 0;
              _tmpAdvancedAutoConversationEntity.setCanBeReplyMessage(_tmpCanBeReplyMessage);
              final boolean _tmpIsReplyMessage;
              _tmpIsReplyMessage = _cursor.getInt(_cursorIndexOfIsReplyMessage) != 0;
              _tmpAdvancedAutoConversationEntity.setReplyMessage(_tmpIsReplyMessage);
              final long _tmpFromId;
              _tmpFromId = _cursor.getLong(_cursorIndexOfFromId);
              _tmpAdvancedAutoConversationEntity.setFromId(_tmpFromId);
              final String _tmpReplyData;
              _tmpReplyData = _cursor.getString(_cursorIndexOfReplyData);
              _tmpAdvancedAutoConversationEntity.setReplyData(_tmpReplyData);
              final String _tmpReplyMediaLength;
              _tmpReplyMediaLength = _cursor.getString(_cursorIndexOfReplyMediaLength);
              _tmpAdvancedAutoConversationEntity.setReplyMediaLength(_tmpReplyMediaLength);
              final String _tmpReplyImageUrl;
              _tmpReplyImageUrl = _cursor.getString(_cursorIndexOfReplyImageUrl);
              _tmpAdvancedAutoConversationEntity.setReplyImageUrl(_tmpReplyImageUrl);
              final String _tmpReplyVideoUri;
              _tmpReplyVideoUri = _cursor.getString(_cursorIndexOfReplyVideoUri);
              _tmpAdvancedAutoConversationEntity.setReplyVideoUri(_tmpReplyVideoUri);
              final Integer _tmp_5;
              if (_cursor.isNull(_cursorIndexOfReplyType)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getInt(_cursorIndexOfReplyType);
              }
              _tmpAdvancedAutoConversationEntity.setReplyType(EnumConverter.integerToConversationType(_tmp_5));
              final Integer _tmp_6;
              if (_cursor.isNull(_cursorIndexOfReplyMessageDirection)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = _cursor.getInt(_cursorIndexOfReplyMessageDirection);
              }
              _tmpAdvancedAutoConversationEntity.setReplyMessageDirection(EnumConverter.integerToConversationMediaType(_tmp_6));
              final boolean _tmpIsStatusReply;
              _tmpIsStatusReply = _cursor.getInt(_cursorIndexOfIsStatusReply) != 0;
              _tmpAdvancedAutoConversationEntity.setStatusReply(_tmpIsStatusReply);
            }  else  {
              // Only reached when every column was NULL; the item is still added, with a null
              // entity.
              _tmpAdvancedAutoConversationEntity = null;
            }
            // Second lookup by the same id used in the first pass, so this finds the list that
            // loadTriggerWords filled for this row.
            ArrayList<AutoConversationTriggerWordEntity> _tmpTriggerWordsCollection_1 = null;
            if (!_cursor.isNull(_cursorIndexOfAutoConversationId)) {
              final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfAutoConversationId);
              _tmpTriggerWordsCollection_1 = _collectionAdvancedAutoConversationTriggerWords.get(_tmpKey_1);
            }
            // A row whose id is NULL was never registered, so it gets a fresh empty list; an item
            // never carries a null trigger-word list.
            if (_tmpTriggerWordsCollection_1 == null) {
              _tmpTriggerWordsCollection_1 = new ArrayList<AutoConversationTriggerWordEntity>();
            }
            // Each item pairs the entity, which may be null, with its trigger words. A
            // conversation with no matching trigger-word rows gets an empty list.
            _item = new AutoConversationSettings();
            _item.setAdvancedEntity(_tmpAdvancedAutoConversationEntity);
            _item.setTriggerWords(_tmpTriggerWordsCollection_1);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if a column lookup or a converter throws. The pooled query
          // stays acquired until finalize releases it.
          _cursor.close();
        }
      }

      // Returns the query to Room's pool when this callable is garbage collected. The same bound
      // query is re-run on every refresh until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Rewrites one row by id inside its own transaction, using the OR REPLACE update described
   * above.
   */
  @Override
  public void update(AdvancedAutoConversationEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A missing id updates zero rows and returns normally; the caller gets no signal that
      // nothing changed.
      __updateAdapterOfAdvancedAutoConversationEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes by id without building an entity first; it uses the shared statement, not the deletion
   * adapter.
   */
  @Override
  public void deleteById(long autoConversationId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. The id is bound before the transaction
    // starts, which is fine because binding does not touch the database file.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, autoConversationId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, but that count is dropped here, so
      // callers cannot tell whether the id existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in the finally block after the transaction ends, so the statement becomes
      // reusable even when the delete throws.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Watches one contact's conversations of a given trigger type that have at least one trigger
   * word matching a LIKE pattern, newest id first. Each row is mapped straight to an entity, with
   * no trigger-word list attached.
   */
  @Override
  public LiveData<List<AdvancedAutoConversationEntity>> observeByKeywordAndType( 
      final long refContactId, final String triggerWord,
      final AdvancedAutoConversationEntity.TriggerType triggerType) {
    // EXISTS keeps a conversation once, however many of its words match. LIKE uses SQLite's rules:
    // % and _ in triggerWord act as wildcards, and ASCII letters match without regard to case. For
    // example, "hi%" matches "Hi there".
    final String _sql = "SELECT * FROM advanced_auto_conversation aac WHERE refContactId = ? AND triggerType = ? AND EXISTS (SELECT * FROM auto_trigger_words WHERE refAutoConversationId = aac.autoConversationId AND word LIKE (?)) ORDER BY autoConversationId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, refContactId);
    _argIndex = 2;
    // The type argument goes through the same converter used when writing rows. If it yields null,
    // `triggerType = NULL` is never true and the list is always empty.
    final Integer _tmp = EnumConverter.advancedAutoConversationTypeToInteger(triggerType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    // A null triggerWord binds NULL, and LIKE against NULL is never true, so no conversation
    // passes the EXISTS test.
    if (triggerWord == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, triggerWord);
    }
    // auto_trigger_words is watched as well because it decides which conversations pass the
    // filter; adding or removing a matching word changes the result.
    return __db.getInvalidationTracker().createLiveData(new String[]{"advanced_auto_conversation","auto_trigger_words"}, false, new Callable<List<AdvancedAutoConversationEntity>>() {
      @Override
      public List<AdvancedAutoConversationEntity> call() throws Exception {
        // Passes false for the copy flag because this cursor is read in a single pass.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfMessageDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
          final int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
          final int _cursorIndexOfIsExtended = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
          final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfGroupMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
          final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
          final int _cursorIndexOfIsStarred = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarred");
          final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfAutoConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "autoConversationId");
          final int _cursorIndexOfTypingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "typingDuration");
          final int _cursorIndexOfMessageDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDelay");
          final int _cursorIndexOfTriggerWords = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerWords");
          final int _cursorIndexOfTriggerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerDate");
          final int _cursorIndexOfTriggerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerTime");
          final int _cursorIndexOfIsCanNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "canNotify");
          final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerType");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfCanBeReplyMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "canBeReplyMessage");
          final int _cursorIndexOfIsReplyMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "isReplyMessage");
          final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
          final int _cursorIndexOfReplyData = CursorUtil.getColumnIndexOrThrow(_cursor, "replyData");
          final int _cursorIndexOfReplyMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "replyMediaLength");
          final int _cursorIndexOfReplyImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "replyImageUrl");
          final int _cursorIndexOfReplyVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "replyVideoUri");
          final int _cursorIndexOfReplyType = CursorUtil.getColumnIndexOrThrow(_cursor, "replyType");
          final int _cursorIndexOfReplyMessageDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "replyMessageDirection");
          final int _cursorIndexOfIsStatusReply = CursorUtil.getColumnIndexOrThrow(_cursor, "isStatusReply");
          // One entity per row. Unlike observeByContact there is no all-NULL check here, so every
          // row produces a non-null entity.
          final List<AdvancedAutoConversationEntity> _result = new ArrayList<AdvancedAutoConversationEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AdvancedAutoConversationEntity _item;
            // Each field is mapped with the same rules as in observeByContact: strings as read,
            // enums and time through a nullable step and a converter, and flags tested for
            // non-zero.
            _item = new AdvancedAutoConversationEntity();
            final String _tmpData;
            _tmpData = _cursor.getString(_cursorIndexOfData);
            _item.setData(_tmpData);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
            final String _tmpVideoUri;
            _tmpVideoUri = _cursor.getString(_cursorIndexOfVideoUri);
            _item.setVideoUri(_tmpVideoUri);
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfType);
            }
            _item.setMessageType(EnumConverter.integerToConversationType(_tmp_1));
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfMessageDirection)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfMessageDirection);
            }
            _item.setDirection(EnumConverter.integerToConversationMediaType(_tmp_2));
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
            }
            _item.setReceiptStatus(EnumConverter.integerToConversationStatus(_tmp_3));
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfTime);
            }
            // A NULL time gives the converter null; the entity's timestamp is whatever
            // DateConverter returns for null.
            _item.setTimestamp(DateConverter.toDate(_tmp_4));
            final String _tmpMediaLength;
            _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
            _item.setMediaLength(_tmpMediaLength);
            final boolean _tmpIsExtended;
            _tmpIsExtended = _cursor.getInt(_cursorIndexOfIsExtended) != 0;
            _item.setExtended(_tmpIsExtended);
            final long _tmpRefContactId;
            _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            _item.setRefContactId(_tmpRefContactId);
            final long _tmpGroupMemberId;
            _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
            _item.setGroupMemberId(_tmpGroupMemberId);
            final boolean _tmpIsDownloaded;
            _tmpIsDownloaded = _cursor.getInt(_cursorIndexOfIsDownloaded) != 0;
            _item.setDownloaded(_tmpIsDownloaded);
            final boolean _tmpIsStarred;
            _tmpIsStarred = _cursor.getInt(_cursorIndexOfIsStarred) != 0;
            _item.setStarred(_tmpIsStarred);
            final boolean _tmpIsRemoved;
            _tmpIsRemoved = _cursor.getInt(_cursorIndexOfIsRemoved) != 0;
            _item.setRemoved(_tmpIsRemoved);
            final long _tmpAutoConversationId;
            _tmpAutoConversationId = _cursor.getLong(_cursorIndexOfAutoConversationId);
            _item.setAutoId(_tmpAutoConversationId);
            final long _tmpTypingDuration;
            _tmpTypingDuration = _cursor.getLong(_cursorIndexOfTypingDuration);
            _item.setTypingDuration(_tmpTypingDuration);
            final long _tmpMessageDelay;
            _tmpMessageDelay = _cursor.getLong(_cursorIndexOfMessageDelay);
            _item.setDelay(_tmpMessageDelay);
            final String _tmpTriggerWords;
            _tmpTriggerWords = _cursor.getString(_cursorIndexOfTriggerWords);
            _item.setTriggerWord(_tmpTriggerWords);
            final long _tmpTriggerDate;
            _tmpTriggerDate = _cursor.getLong(_cursorIndexOfTriggerDate);
            _item.setTriggerDate(_tmpTriggerDate);
            final long _tmpTriggerTime;
            _tmpTriggerTime = _cursor.getLong(_cursorIndexOfTriggerTime);
            _item.setTriggerTime(_tmpTriggerTime);
            final boolean _tmpIsCanNotify;
            _tmpIsCanNotify = _cursor.getInt(_cursorIndexOfIsCanNotify) != 0;
            _item.setEnabled(_tmpIsCanNotify);
            final AdvancedAutoConversationEntity.TriggerType _tmpTriggerType;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfTriggerType);
            }
            _tmpTriggerType = EnumConverter.integerToAdvancedAutoConversationType(_tmp_5);
            _item.setTriggerType(_tmpTriggerType);
            final long _tmpConversationId;
            _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
            _item.setConversationId(_tmpConversationId);
            final boolean _tmpCanBeReplyMessage;
            _tmpCanBeReplyMessage = _cursor.getInt(_cursorIndexOfCanBeReplyMessage) != 0;
            _item.setCanBeReplyMessage(_tmpCanBeReplyMessage);
            final boolean _tmpIsReplyMessage;
            _tmpIsReplyMessage = _cursor.getInt(_cursorIndexOfIsReplyMessage) != 0;
            _item.setReplyMessage(_tmpIsReplyMessage);
            final long _tmpFromId;
            _tmpFromId = _cursor.getLong(_cursorIndexOfFromId);
            _item.setFromId(_tmpFromId);
            final String _tmpReplyData;
            _tmpReplyData = _cursor.getString(_cursorIndexOfReplyData);
            _item.setReplyData(_tmpReplyData);
            final String _tmpReplyMediaLength;
            _tmpReplyMediaLength = _cursor.getString(_cursorIndexOfReplyMediaLength);
            _item.setReplyMediaLength(_tmpReplyMediaLength);
            final String _tmpReplyImageUrl;
            _tmpReplyImageUrl = _cursor.getString(_cursorIndexOfReplyImageUrl);
            _item.setReplyImageUrl(_tmpReplyImageUrl);
            final String _tmpReplyVideoUri;
            _tmpReplyVideoUri = _cursor.getString(_cursorIndexOfReplyVideoUri);
            _item.setReplyVideoUri(_tmpReplyVideoUri);
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfReplyType)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfReplyType);
            }
            _item.setReplyType(EnumConverter.integerToConversationType(_tmp_6));
            final Integer _tmp_7;
            if (_cursor.isNull(_cursorIndexOfReplyMessageDirection)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getInt(_cursorIndexOfReplyMessageDirection);
            }
            _item.setReplyMessageDirection(EnumConverter.integerToConversationMediaType(_tmp_7));
            final boolean _tmpIsStatusReply;
            _tmpIsStatusReply = _cursor.getInt(_cursorIndexOfIsStatusReply) != 0;
            _item.setStatusReply(_tmpIsStatusReply);
            // Rows are added in the order the SQL returns them, which is descending
            // autoConversationId.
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
   * Watches one contact's conversations of a given trigger type, newest id first, with no
   * trigger-word filter.
   */
  @Override
  public LiveData<List<AdvancedAutoConversationEntity>> observeByType(final long refContactId,
      final AdvancedAutoConversationEntity.TriggerType triggerType) {
    // The same filter as observeByKeywordAndType without the EXISTS clause. The aac alias is
    // declared but nothing refers to it.
    final String _sql = "SELECT * FROM advanced_auto_conversation aac WHERE refContactId = ? AND triggerType = ? ORDER BY autoConversationId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, refContactId);
    _argIndex = 2;
    // The null rule for the type argument matches observeByKeywordAndType: a null converted value
    // makes the list empty.
    final Integer _tmp = EnumConverter.advancedAutoConversationTypeToInteger(triggerType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    // Only advanced_auto_conversation is watched, because neither the filter nor the result reads
    // auto_trigger_words.
    return __db.getInvalidationTracker().createLiveData(new String[]{"advanced_auto_conversation"}, false, new Callable<List<AdvancedAutoConversationEntity>>() {
      @Override
      public List<AdvancedAutoConversationEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfMessageDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
          final int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
          final int _cursorIndexOfIsExtended = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
          final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfGroupMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
          final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
          final int _cursorIndexOfIsStarred = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarred");
          final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfAutoConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "autoConversationId");
          final int _cursorIndexOfTypingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "typingDuration");
          final int _cursorIndexOfMessageDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDelay");
          final int _cursorIndexOfTriggerWords = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerWords");
          final int _cursorIndexOfTriggerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerDate");
          final int _cursorIndexOfTriggerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerTime");
          final int _cursorIndexOfIsCanNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "canNotify");
          final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerType");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfCanBeReplyMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "canBeReplyMessage");
          final int _cursorIndexOfIsReplyMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "isReplyMessage");
          final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
          final int _cursorIndexOfReplyData = CursorUtil.getColumnIndexOrThrow(_cursor, "replyData");
          final int _cursorIndexOfReplyMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "replyMediaLength");
          final int _cursorIndexOfReplyImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "replyImageUrl");
          final int _cursorIndexOfReplyVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "replyVideoUri");
          final int _cursorIndexOfReplyType = CursorUtil.getColumnIndexOrThrow(_cursor, "replyType");
          final int _cursorIndexOfReplyMessageDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "replyMessageDirection");
          final int _cursorIndexOfIsStatusReply = CursorUtil.getColumnIndexOrThrow(_cursor, "isStatusReply");
          // The mapping is the same as in the other entity-list readers; every row gives a
          // non-null entity.
          final List<AdvancedAutoConversationEntity> _result = new ArrayList<AdvancedAutoConversationEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AdvancedAutoConversationEntity _item;
            _item = new AdvancedAutoConversationEntity();
            final String _tmpData;
            _tmpData = _cursor.getString(_cursorIndexOfData);
            _item.setData(_tmpData);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
            final String _tmpVideoUri;
            _tmpVideoUri = _cursor.getString(_cursorIndexOfVideoUri);
            _item.setVideoUri(_tmpVideoUri);
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfType);
            }
            _item.setMessageType(EnumConverter.integerToConversationType(_tmp_1));
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfMessageDirection)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfMessageDirection);
            }
            _item.setDirection(EnumConverter.integerToConversationMediaType(_tmp_2));
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
            }
            _item.setReceiptStatus(EnumConverter.integerToConversationStatus(_tmp_3));
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfTime);
            }
            _item.setTimestamp(DateConverter.toDate(_tmp_4));
            final String _tmpMediaLength;
            _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
            _item.setMediaLength(_tmpMediaLength);
            final boolean _tmpIsExtended;
            _tmpIsExtended = _cursor.getInt(_cursorIndexOfIsExtended) != 0;
            _item.setExtended(_tmpIsExtended);
            final long _tmpRefContactId;
            _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            _item.setRefContactId(_tmpRefContactId);
            final long _tmpGroupMemberId;
            _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
            _item.setGroupMemberId(_tmpGroupMemberId);
            final boolean _tmpIsDownloaded;
            _tmpIsDownloaded = _cursor.getInt(_cursorIndexOfIsDownloaded) != 0;
            _item.setDownloaded(_tmpIsDownloaded);
            final boolean _tmpIsStarred;
            _tmpIsStarred = _cursor.getInt(_cursorIndexOfIsStarred) != 0;
            _item.setStarred(_tmpIsStarred);
            final boolean _tmpIsRemoved;
            _tmpIsRemoved = _cursor.getInt(_cursorIndexOfIsRemoved) != 0;
            _item.setRemoved(_tmpIsRemoved);
            final long _tmpAutoConversationId;
            _tmpAutoConversationId = _cursor.getLong(_cursorIndexOfAutoConversationId);
            _item.setAutoId(_tmpAutoConversationId);
            final long _tmpTypingDuration;
            _tmpTypingDuration = _cursor.getLong(_cursorIndexOfTypingDuration);
            _item.setTypingDuration(_tmpTypingDuration);
            final long _tmpMessageDelay;
            _tmpMessageDelay = _cursor.getLong(_cursorIndexOfMessageDelay);
            _item.setDelay(_tmpMessageDelay);
            final String _tmpTriggerWords;
            _tmpTriggerWords = _cursor.getString(_cursorIndexOfTriggerWords);
            _item.setTriggerWord(_tmpTriggerWords);
            final long _tmpTriggerDate;
            _tmpTriggerDate = _cursor.getLong(_cursorIndexOfTriggerDate);
            _item.setTriggerDate(_tmpTriggerDate);
            final long _tmpTriggerTime;
            _tmpTriggerTime = _cursor.getLong(_cursorIndexOfTriggerTime);
            _item.setTriggerTime(_tmpTriggerTime);
            final boolean _tmpIsCanNotify;
            _tmpIsCanNotify = _cursor.getInt(_cursorIndexOfIsCanNotify) != 0;
            _item.setEnabled(_tmpIsCanNotify);
            final AdvancedAutoConversationEntity.TriggerType _tmpTriggerType;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfTriggerType);
            }
            _tmpTriggerType = EnumConverter.integerToAdvancedAutoConversationType(_tmp_5);
            _item.setTriggerType(_tmpTriggerType);
            final long _tmpConversationId;
            _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
            _item.setConversationId(_tmpConversationId);
            final boolean _tmpCanBeReplyMessage;
            _tmpCanBeReplyMessage = _cursor.getInt(_cursorIndexOfCanBeReplyMessage) != 0;
            _item.setCanBeReplyMessage(_tmpCanBeReplyMessage);
            final boolean _tmpIsReplyMessage;
            _tmpIsReplyMessage = _cursor.getInt(_cursorIndexOfIsReplyMessage) != 0;
            _item.setReplyMessage(_tmpIsReplyMessage);
            final long _tmpFromId;
            _tmpFromId = _cursor.getLong(_cursorIndexOfFromId);
            _item.setFromId(_tmpFromId);
            final String _tmpReplyData;
            _tmpReplyData = _cursor.getString(_cursorIndexOfReplyData);
            _item.setReplyData(_tmpReplyData);
            final String _tmpReplyMediaLength;
            _tmpReplyMediaLength = _cursor.getString(_cursorIndexOfReplyMediaLength);
            _item.setReplyMediaLength(_tmpReplyMediaLength);
            final String _tmpReplyImageUrl;
            _tmpReplyImageUrl = _cursor.getString(_cursorIndexOfReplyImageUrl);
            _item.setReplyImageUrl(_tmpReplyImageUrl);
            final String _tmpReplyVideoUri;
            _tmpReplyVideoUri = _cursor.getString(_cursorIndexOfReplyVideoUri);
            _item.setReplyVideoUri(_tmpReplyVideoUri);
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfReplyType)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfReplyType);
            }
            _item.setReplyType(EnumConverter.integerToConversationType(_tmp_6));
            final Integer _tmp_7;
            if (_cursor.isNull(_cursorIndexOfReplyMessageDirection)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getInt(_cursorIndexOfReplyMessageDirection);
            }
            _item.setReplyMessageDirection(EnumConverter.integerToConversationMediaType(_tmp_7));
            final boolean _tmpIsStatusReply;
            _tmpIsStatusReply = _cursor.getInt(_cursorIndexOfIsStatusReply) != 0;
            _item.setStatusReply(_tmpIsStatusReply);
            _result.add(_item);
          }
          // The list is empty, not null, when no row matches.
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
   * Watches one contact's conversations of a given type whose triggerTime is at or after a
   * threshold, latest trigger time first.
   */
  @Override
  public LiveData<List<AdvancedAutoConversationEntity>> observeByRangeAndType(
      final long refContactId, final long time,
      final AdvancedAutoConversationEntity.TriggerType triggerType) {
    // The bound is inclusive and ordered by triggerTime, not by id. For example, with time 1000
    // and rows at 900, 1000 and 1500, the result is the rows at 1500 then 1000.
    final String _sql = "SELECT * FROM advanced_auto_conversation WHERE refContactId = ? AND triggerType = ? AND triggerTime >= ? ORDER BY triggerTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, refContactId);
    _argIndex = 2;
    // The type filter uses the same converter and null rule as the other typed queries.
    final Integer _tmp = EnumConverter.advancedAutoConversationTypeToInteger(triggerType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    // The threshold is compared as a raw long with no conversion, so it must use the same units as
    // the values stored in triggerTime.
    _statement.bindLong(_argIndex, time);
    // Only the conversation table is watched; time passing does not refresh the list by itself,
    // only a write to the table does.
    return __db.getInvalidationTracker().createLiveData(new String[]{"advanced_auto_conversation"}, false, new Callable<List<AdvancedAutoConversationEntity>>() {
      @Override
      public List<AdvancedAutoConversationEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfMessageDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
          final int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
          final int _cursorIndexOfIsExtended = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
          final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfGroupMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
          final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
          final int _cursorIndexOfIsStarred = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarred");
          final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfAutoConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "autoConversationId");
          final int _cursorIndexOfTypingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "typingDuration");
          final int _cursorIndexOfMessageDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDelay");
          final int _cursorIndexOfTriggerWords = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerWords");
          final int _cursorIndexOfTriggerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerDate");
          final int _cursorIndexOfTriggerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerTime");
          final int _cursorIndexOfIsCanNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "canNotify");
          final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerType");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfCanBeReplyMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "canBeReplyMessage");
          final int _cursorIndexOfIsReplyMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "isReplyMessage");
          final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
          final int _cursorIndexOfReplyData = CursorUtil.getColumnIndexOrThrow(_cursor, "replyData");
          final int _cursorIndexOfReplyMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "replyMediaLength");
          final int _cursorIndexOfReplyImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "replyImageUrl");
          final int _cursorIndexOfReplyVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "replyVideoUri");
          final int _cursorIndexOfReplyType = CursorUtil.getColumnIndexOrThrow(_cursor, "replyType");
          final int _cursorIndexOfReplyMessageDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "replyMessageDirection");
          final int _cursorIndexOfIsStatusReply = CursorUtil.getColumnIndexOrThrow(_cursor, "isStatusReply");
          // The list is filled in cursor order, which is descending triggerTime here.
          final List<AdvancedAutoConversationEntity> _result = new ArrayList<AdvancedAutoConversationEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AdvancedAutoConversationEntity _item;
            _item = new AdvancedAutoConversationEntity();
            final String _tmpData;
            _tmpData = _cursor.getString(_cursorIndexOfData);
            _item.setData(_tmpData);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
            final String _tmpVideoUri;
            _tmpVideoUri = _cursor.getString(_cursorIndexOfVideoUri);
            _item.setVideoUri(_tmpVideoUri);
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfType);
            }
            _item.setMessageType(EnumConverter.integerToConversationType(_tmp_1));
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfMessageDirection)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfMessageDirection);
            }
            _item.setDirection(EnumConverter.integerToConversationMediaType(_tmp_2));
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
            }
            _item.setReceiptStatus(EnumConverter.integerToConversationStatus(_tmp_3));
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfTime);
            }
            _item.setTimestamp(DateConverter.toDate(_tmp_4));
            final String _tmpMediaLength;
            _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
            _item.setMediaLength(_tmpMediaLength);
            final boolean _tmpIsExtended;
            _tmpIsExtended = _cursor.getInt(_cursorIndexOfIsExtended) != 0;
            _item.setExtended(_tmpIsExtended);
            final long _tmpRefContactId;
            _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            _item.setRefContactId(_tmpRefContactId);
            final long _tmpGroupMemberId;
            _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
            _item.setGroupMemberId(_tmpGroupMemberId);
            final boolean _tmpIsDownloaded;
            _tmpIsDownloaded = _cursor.getInt(_cursorIndexOfIsDownloaded) != 0;
            _item.setDownloaded(_tmpIsDownloaded);
            final boolean _tmpIsStarred;
            _tmpIsStarred = _cursor.getInt(_cursorIndexOfIsStarred) != 0;
            _item.setStarred(_tmpIsStarred);
            final boolean _tmpIsRemoved;
            _tmpIsRemoved = _cursor.getInt(_cursorIndexOfIsRemoved) != 0;
            _item.setRemoved(_tmpIsRemoved);
            final long _tmpAutoConversationId;
            _tmpAutoConversationId = _cursor.getLong(_cursorIndexOfAutoConversationId);
            _item.setAutoId(_tmpAutoConversationId);
            final long _tmpTypingDuration;
            _tmpTypingDuration = _cursor.getLong(_cursorIndexOfTypingDuration);
            _item.setTypingDuration(_tmpTypingDuration);
            final long _tmpMessageDelay;
            _tmpMessageDelay = _cursor.getLong(_cursorIndexOfMessageDelay);
            _item.setDelay(_tmpMessageDelay);
            final String _tmpTriggerWords;
            _tmpTriggerWords = _cursor.getString(_cursorIndexOfTriggerWords);
            _item.setTriggerWord(_tmpTriggerWords);
            final long _tmpTriggerDate;
            _tmpTriggerDate = _cursor.getLong(_cursorIndexOfTriggerDate);
            _item.setTriggerDate(_tmpTriggerDate);
            final long _tmpTriggerTime;
            _tmpTriggerTime = _cursor.getLong(_cursorIndexOfTriggerTime);
            _item.setTriggerTime(_tmpTriggerTime);
            final boolean _tmpIsCanNotify;
            _tmpIsCanNotify = _cursor.getInt(_cursorIndexOfIsCanNotify) != 0;
            _item.setEnabled(_tmpIsCanNotify);
            final AdvancedAutoConversationEntity.TriggerType _tmpTriggerType;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfTriggerType);
            }
            _tmpTriggerType = EnumConverter.integerToAdvancedAutoConversationType(_tmp_5);
            _item.setTriggerType(_tmpTriggerType);
            final long _tmpConversationId;
            _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
            _item.setConversationId(_tmpConversationId);
            final boolean _tmpCanBeReplyMessage;
            _tmpCanBeReplyMessage = _cursor.getInt(_cursorIndexOfCanBeReplyMessage) != 0;
            _item.setCanBeReplyMessage(_tmpCanBeReplyMessage);
            final boolean _tmpIsReplyMessage;
            _tmpIsReplyMessage = _cursor.getInt(_cursorIndexOfIsReplyMessage) != 0;
            _item.setReplyMessage(_tmpIsReplyMessage);
            final long _tmpFromId;
            _tmpFromId = _cursor.getLong(_cursorIndexOfFromId);
            _item.setFromId(_tmpFromId);
            final String _tmpReplyData;
            _tmpReplyData = _cursor.getString(_cursorIndexOfReplyData);
            _item.setReplyData(_tmpReplyData);
            final String _tmpReplyMediaLength;
            _tmpReplyMediaLength = _cursor.getString(_cursorIndexOfReplyMediaLength);
            _item.setReplyMediaLength(_tmpReplyMediaLength);
            final String _tmpReplyImageUrl;
            _tmpReplyImageUrl = _cursor.getString(_cursorIndexOfReplyImageUrl);
            _item.setReplyImageUrl(_tmpReplyImageUrl);
            final String _tmpReplyVideoUri;
            _tmpReplyVideoUri = _cursor.getString(_cursorIndexOfReplyVideoUri);
            _item.setReplyVideoUri(_tmpReplyVideoUri);
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfReplyType)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfReplyType);
            }
            _item.setReplyType(EnumConverter.integerToConversationType(_tmp_6));
            final Integer _tmp_7;
            if (_cursor.isNull(_cursorIndexOfReplyMessageDirection)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getInt(_cursorIndexOfReplyMessageDirection);
            }
            _item.setReplyMessageDirection(EnumConverter.integerToConversationMediaType(_tmp_7));
            final boolean _tmpIsStatusReply;
            _tmpIsStatusReply = _cursor.getInt(_cursorIndexOfIsStatusReply) != 0;
            _item.setStatusReply(_tmpIsStatusReply);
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
   * Appends trigger-word rows to the lists stored in entityLookup, keyed by refAutoConversationId.
   * It returns nothing; all results reach the caller through those list objects.
   */
  private void loadTriggerWords(
      final LongSparseArray<ArrayList<AutoConversationTriggerWordEntity>> entityLookup) {
    // Nothing to look up, and an IN () list with no values would not be a valid query, so it
    // returns early.
    if (entityLookup.isEmpty()) {
      return;
    }
    // Larger key sets are loaded in chunks of 999 keys.
    if(entityLookup.size() > 999) {
      // Each chunk is a separate lookup holding the same list objects as entityLookup, so rows
      // added during the recursive call land in the caller's lists.
      LongSparseArray<ArrayList<AutoConversationTriggerWordEntity>> tmpEntityLookup = new LongSparseArray<ArrayList<AutoConversationTriggerWordEntity>>(999);
      int tmpIndex = 0;
      int frankenIndex = 0;
      final int limit = entityLookup.size();
      while(tmpIndex < limit) {
        // Copies entries by index, so every key appears in exactly one chunk, in the lookup's key
        // order.
        tmpEntityLookup.put(entityLookup.keyAt(tmpIndex), entityLookup.valueAt(tmpIndex));
        tmpIndex++;
        frankenIndex++;
        // A full chunk is loaded, then replaced by a new empty one. The counter restarts, so
        // chunks never exceed 999 keys and the recursive call always takes the direct query path.
        if(frankenIndex == 999) {
          loadTriggerWords(tmpEntityLookup);
          tmpEntityLookup = new LongSparseArray<ArrayList<AutoConversationTriggerWordEntity>>(999);
          frankenIndex = 0;
        }
      }
      // Loads the remaining partial chunk. When the key count is an exact multiple of 999, the
      // counter is 0 here and no extra query runs.
      if(frankenIndex > 0) {
        loadTriggerWords(tmpEntityLookup);
      }
      // The whole lookup was handled chunk by chunk, so the single-query path below must not run
      // as well.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects only the four columns the trigger-word entity needs. The IN list is completed below
    // with one ? per key.
    _stringBuilder.append("SELECT `triggerWordId`,`refAutoConversationId`,`word`,`wordType` FROM `auto_trigger_words` WHERE `refAutoConversationId` IN (");
    final int _inputSize = entityLookup.size();
    // appendPlaceholders writes inputSize ? marks separated by commas; for 3 keys the statement
    // ends in IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bound value per key and no other parameters, so the count given to acquire equals the
    // number of placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in index order starting at position 1, matching the placeholders one for one.
    for (int i = 0; i < entityLookup.size(); i++) {
      final long _item = entityLookup.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Runs directly on the calling thread, inside whatever query observeByContact is already
    // running; the cursor is read once.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Without the key column no row can be matched to a list, so it returns and leaves every
      // list empty. The cursor is still closed by the finally block.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "refAutoConversationId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // getColumnIndex returns -1 rather than throwing, and each missing column falls back to a
      // default below instead of failing.
      final int _cursorIndexOfTriggerWordId = CursorUtil.getColumnIndex(_cursor, "triggerWordId");
      final int _cursorIndexOfRefAutoConversationId = CursorUtil.getColumnIndex(_cursor, "refAutoConversationId");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndex(_cursor, "word");
      final int _cursorIndexOfWordType = CursorUtil.getColumnIndex(_cursor, "wordType");
      while(_cursor.moveToNext()) {
        // Rows with a NULL reference cannot be matched to a key and are skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          // Looks up the list by the row's reference id. A null result means the id was not among
          // the requested keys, and the row is dropped.
          final ArrayList<AutoConversationTriggerWordEntity> _tmpRelation = entityLookup.get(_tmpKey);
          if (_tmpRelation != null) {
            final AutoConversationTriggerWordEntity _item_1;
            final long _tmpTriggerWordId;
            // Missing id columns default to 0 and a missing word to null, so a column dropped from
            // the SELECT still yields an entity, just with default values.
            if (_cursorIndexOfTriggerWordId == -1) {
              _tmpTriggerWordId = 0;
            } else {
              _tmpTriggerWordId = _cursor.getLong(_cursorIndexOfTriggerWordId);
            }
            final long _tmpRefAutoConversationId;
            if (_cursorIndexOfRefAutoConversationId == -1) {
              _tmpRefAutoConversationId = 0;
            } else {
              _tmpRefAutoConversationId = _cursor.getLong(_cursorIndexOfRefAutoConversationId);
            }
            final String _tmpWord;
            if (_cursorIndexOfWord == -1) {
              _tmpWord = null;
            } else {
              _tmpWord = _cursor.getString(_cursorIndexOfWord);
            }
            // The word type is null either when its column is missing or when the stored value is
            // NULL. Only a present, non-null integer reaches the converter as a number.
            final TriggerWordType _tmpWordType;
            if (_cursorIndexOfWordType == -1) {
              _tmpWordType = null;
            } else {
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfWordType)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfWordType);
              }
              // integerToEntityType maps the stored integer back to TriggerWordType; it receives
              // null when the column value is NULL.
              _tmpWordType = EnumConverter.integerToEntityType(_tmp);
            }
            // Built with the constructor in id, reference, word, type order and appended to the
            // owning conversation's list. Several words for one conversation end up in cursor
            // order.
            _item_1 = new AutoConversationTriggerWordEntity(_tmpTriggerWordId,_tmpRefAutoConversationId,_tmpWord,_tmpWordType);
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // Closed in finally so an exception from a converter or the constructor still releases the
      // cursor. The pooled query from acquire is not released here.
      _cursor.close();
    }
  }
}
