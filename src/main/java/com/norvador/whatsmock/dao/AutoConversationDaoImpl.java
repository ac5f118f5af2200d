/*
 * Implements AutoConversationDao against a RoomDatabase. The constructor builds one adapter or
 * reusable statement per kind of write, each write method runs its adapter or statement in its own
 * transaction, and observeByContact maps auto_conversation rows back to entities. Insert and
 * update bind the same 26 entity fields in the same column order, so a new column has to be added
 * to both SQL strings, both bind methods and the cursor mapping together. Enum fields are stored
 * as ordinals through EnumConverter, the timestamp as epoch milliseconds through DateConverter,
 * and booleans as 1 or 0.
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
import com.norvador.whatsmock.room.entities.AutoConversationEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity.Direction;
import com.norvador.whatsmock.room.entities.ConversationEntity.MessageType;
import com.norvador.whatsmock.room.entities.ConversationEntity.ReceiptStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AutoConversationDaoImpl implements AutoConversationDao {
  // Shared by every adapter and statement below; all transactions and the LiveData invalidation
  // tracker come from it.
  private final RoomDatabase database;

  // Uses the OR IGNORE conflict strategy, so a row that violates a constraint is skipped instead
  // of replacing the existing one.
  private final EntityInsertionAdapter<AutoConversationEntity> insertionAdapter;

  // Deletes by primary key only; the rest of the entity is not read.
  private final EntityDeletionOrUpdateAdapter<AutoConversationEntity> deletionAdapter;

  // Rewrites every column of the row whose autoConversationId matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<AutoConversationEntity> updateAdapter;

  // Compiled once and reused: acquire hands out the cached statement unless it is already in use,
  // and every acquire must be paired with a release.
  private final SharedSQLiteStatement deleteByGroupMemberStatement;

  // Reusable delete that reaches auto rows through the group_member table; it follows the same
  // acquire and release rule.
  private final SharedSQLiteStatement deleteByMemberContactStatement;

  // Reusable single-row delete by key; it follows the same acquire and release rule.
  private final SharedSQLiteStatement deleteByIdStatement;

  public AutoConversationDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<AutoConversationEntity>(database) {
      @Override
      public String createQuery() {
        // Placeholder 15 is wrapped in nullif(?, 0), so an entity whose autoConversationId is
        // still 0 binds NULL for the key and the database picks it. A nonzero id is inserted as
        // given, and if that id already exists, OR IGNORE drops the row.
        return "INSERT OR IGNORE INTO `auto_conversation` (`data`,`imageUrl`,`videoUri`,`type`,`messageDirection`,`deliveryStatus`,`time`,`mediaLength`,`isExtended`,`refContactId`,`groupMemberId`,`isDownloaded`,`isStarred`,`isRemoved`,`autoConversationId`,`conversationId`,`canBeReplyMessage`,`isReplyMessage`,`fromId`,`replyData`,`replyMediaLength`,`replyImageUrl`,`replyVideoUri`,`replyType`,`replyMessageDirection`,`isStatusReply`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoConversationEntity value) {
        // Each nullable text column needs an explicit bindNull, because bindString rejects a null
        // String.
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
        final Integer _tmp;
        // Enums are stored by ordinal: a MessageType with ordinal 2 binds 2, and a null enum binds
        // NULL rather than a number.
        _tmp = EnumConverter.conversationTypeToInteger(value.getMessageType());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Integer _tmp_1;
        // The Direction is encoded through conversationMediaTypeToInteger, which is the converter
        // that accepts a Direction.
        _tmp_1 = EnumConverter.conversationMediaTypeToInteger(value.getDirection());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Integer _tmp_2;
        _tmp_2 = EnumConverter.conversationStatusToInteger(value.getReceiptStatus());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        final Long _tmp_3;
        // The Date is stored as its getTime() value in milliseconds; a null timestamp leaves the
        // column NULL.
        _tmp_3 = DateConverter.toTimestamp(value.getTimestamp());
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
        final int _tmp_4;
        // A boolean binds as 1 or 0, and the reader turns any nonzero value back into true.
        _tmp_4 = value.isExtended() ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
        // Primitive long fields bind directly and are never NULL; an unset field is stored as 0.
        stmt.bindLong(10, value.getRefContactId());
        stmt.bindLong(11, value.getGroupMemberId());
        final int _tmp_5;
        _tmp_5 = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(12, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isStarred() ? 1 : 0;
        stmt.bindLong(13, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isRemoved() ? 1 : 0;
        stmt.bindLong(14, _tmp_7);
        stmt.bindLong(15, value.getAutoConversationId());
        stmt.bindLong(16, value.getConversationId());
        final int _tmp_8;
        _tmp_8 = value.isCanBeReplyMessage() ? 1 : 0;
        stmt.bindLong(17, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.isReplyMessage() ? 1 : 0;
        stmt.bindLong(18, _tmp_9);
        stmt.bindLong(19, value.getFromId());
        if (value.getReplyData() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getReplyData());
        }
        if (value.getReplyMediaLength() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getReplyMediaLength());
        }
        if (value.getReplyImageUrl() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getReplyImageUrl());
        }
        if (value.getReplyVideoUri() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getReplyVideoUri());
        }
        final Integer _tmp_10;
        // The reply fields use the same converters as the main message, so the reply type and
        // reply direction share the same ordinal encoding.
        _tmp_10 = EnumConverter.conversationTypeToInteger(value.getReplyType());
        if (_tmp_10 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, _tmp_10);
        }
        final Integer _tmp_11;
        _tmp_11 = EnumConverter.conversationMediaTypeToInteger(value.getReplyMessageDirection());
        if (_tmp_11 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, _tmp_11);
        }
        final int _tmp_12;
        _tmp_12 = value.isStatusReply() ? 1 : 0;
        // This is the last placeholder, position 26; the order of the binds must match the column
        // list in createQuery exactly.
        stmt.bindLong(26, _tmp_12);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AutoConversationEntity>(database) {
      @Override
      public String createQuery() {
        // Matches on the key alone, so deleting an entity whose id is 0 or absent from the table
        // removes nothing and raises no error.
        return "DELETE FROM `auto_conversation` WHERE `autoConversationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoConversationEntity value) {
        stmt.bindLong(1, value.getAutoConversationId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<AutoConversationEntity>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE applies to constraint conflicts raised by this update: any row that conflicts
        // is deleted so this row can take its values. The key is set to its own value in the SET
        // list and is also used in the WHERE clause.
        return "UPDATE OR REPLACE `auto_conversation` SET `data` = ?,`imageUrl` = ?,`videoUri` = ?,`type` = ?,`messageDirection` = ?,`deliveryStatus` = ?,`time` = ?,`mediaLength` = ?,`isExtended` = ?,`refContactId` = ?,`groupMemberId` = ?,`isDownloaded` = ?,`isStarred` = ?,`isRemoved` = ?,`autoConversationId` = ?,`conversationId` = ?,`canBeReplyMessage` = ?,`isReplyMessage` = ?,`fromId` = ?,`replyData` = ?,`replyMediaLength` = ?,`replyImageUrl` = ?,`replyVideoUri` = ?,`replyType` = ?,`replyMessageDirection` = ?,`isStatusReply` = ? WHERE `autoConversationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoConversationEntity value) {
        // Positions 1 to 26 mirror the insert binding; keep the two in step whenever a column
        // changes.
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
        final Integer _tmp;
        _tmp = EnumConverter.conversationTypeToInteger(value.getMessageType());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = EnumConverter.conversationMediaTypeToInteger(value.getDirection());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Integer _tmp_2;
        _tmp_2 = EnumConverter.conversationStatusToInteger(value.getReceiptStatus());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = DateConverter.toTimestamp(value.getTimestamp());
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
        final int _tmp_4;
        _tmp_4 = value.isExtended() ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
        stmt.bindLong(10, value.getRefContactId());
        stmt.bindLong(11, value.getGroupMemberId());
        final int _tmp_5;
        _tmp_5 = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(12, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isStarred() ? 1 : 0;
        stmt.bindLong(13, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isRemoved() ? 1 : 0;
        stmt.bindLong(14, _tmp_7);
        // Rebinds the current id in the SET list, so the key column keeps its value.
        stmt.bindLong(15, value.getAutoConversationId());
        stmt.bindLong(16, value.getConversationId());
        final int _tmp_8;
        _tmp_8 = value.isCanBeReplyMessage() ? 1 : 0;
        stmt.bindLong(17, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.isReplyMessage() ? 1 : 0;
        stmt.bindLong(18, _tmp_9);
        stmt.bindLong(19, value.getFromId());
        if (value.getReplyData() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getReplyData());
        }
        if (value.getReplyMediaLength() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getReplyMediaLength());
        }
        if (value.getReplyImageUrl() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getReplyImageUrl());
        }
        if (value.getReplyVideoUri() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getReplyVideoUri());
        }
        final Integer _tmp_10;
        _tmp_10 = EnumConverter.conversationTypeToInteger(value.getReplyType());
        if (_tmp_10 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, _tmp_10);
        }
        final Integer _tmp_11;
        _tmp_11 = EnumConverter.conversationMediaTypeToInteger(value.getReplyMessageDirection());
        if (_tmp_11 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, _tmp_11);
        }
        final int _tmp_12;
        _tmp_12 = value.isStatusReply() ? 1 : 0;
        stmt.bindLong(26, _tmp_12);
        // The extra position 27 feeds the WHERE clause; if the entity's id matches no row, nothing
        // is updated.
        stmt.bindLong(27, value.getAutoConversationId());
      }
    };
    this.deleteByGroupMemberStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM auto_conversation WHERE groupMemberId = ?";
        return _query;
      }
    };
    this.deleteByMemberContactStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Removes every auto message whose groupMemberId belongs to a group_member row with the
        // given memberFromContactId. If no member row matches, the subquery is empty and nothing
        // is deleted.
        final String _query = "DELETE FROM auto_conversation WHERE auto_conversation.groupMemberId IN (SELECT group_member.groupMemberId FROM group_member WHERE group_member.memberFromContactId = ?)";
        return _query;
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM auto_conversation WHERE autoConversationId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(AutoConversationEntity autoConversationEntity) {
    // Room's guard against running this blocking call while a suspending transaction is open on
    // this thread.
    database.assertNotSuspendingTransaction();
    // The commit happens only if setTransactionSuccessful is reached. An exception from the insert
    // skips that call, and endTransaction in finally then rolls the work back.
    database.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE drops the row.
      long _result = insertionAdapter.insertAndReturnId(autoConversationEntity);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(AutoConversationEntity conversationEntity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Only the key of the entity is bound, so a stale entity still deletes its row.
      deletionAdapter.handle(conversationEntity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByGroupMember(long groupMemberId) {
    database.assertNotSuspendingTransaction();
    // The argument is bound before the transaction opens. The statement is released in finally
    // after endTransaction, so it goes back even if the delete throws.
    final SupportSQLiteStatement _stmt = deleteByGroupMemberStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, groupMemberId);
    database.beginTransaction();
    try {
      // Removes every row with this groupMemberId; zero matches is not an error.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByGroupMemberStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAll(List<AutoConversationEntity> conversationEntities) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All entities are deleted in one transaction, so a failure partway through restores the
      // rows already deleted; an empty list commits with no change.
      deletionAdapter.handleMultiple(conversationEntities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateAll(List<AutoConversationEntity> autoConversationEntityList) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Each entity is updated by its own key within the single transaction; an entity with no
      // matching row is passed over.
      updateAdapter.handleMultiple(autoConversationEntityList);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByMemberContact(long fromContactId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByMemberContactStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, fromContactId);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByMemberContactStatement.release(_stmt);
    }
  }

  @Override
  public void update(AutoConversationEntity autoConversationEntity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Updates the one row whose key equals the entity's id, inside its own transaction.
      updateAdapter.handle(autoConversationEntity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<List<AutoConversationEntity>> observeByContact(long autoId) {
    // The autoId argument is compared with refContactId, and rows come back in ascending key
    // order.
    final String _sql = "SELECT * FROM auto_conversation WHERE refContactId = ? ORDER BY autoConversationId ASC";
    // Acquired once per call and kept for the lifetime of the returned LiveData; it goes back to
    // the pool only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, autoId);
    // The LiveData reruns call() whenever a write invalidates auto_conversation, so every write
    // method above refreshes active observers. The false argument means the query does not run
    // inside a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"auto_conversation"}, false, new Callable<List<AutoConversationEntity>>() {
      @Override
      public List<AutoConversationEntity> call() throws Exception {
        // Runs on Room's query executor rather than on the caller's thread; the cursor is closed
        // in finally even if the mapping throws.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column indexes are looked up once per query rather than once per row; a missing column
          // throws IllegalArgumentException.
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
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfCanBeReplyMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "canBeReplyMessage");
          final int _cursorIndexOfReplyMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "isReplyMessage");
          final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
          final int _cursorIndexOfReplyData = CursorUtil.getColumnIndexOrThrow(_cursor, "replyData");
          final int _cursorIndexOfReplyMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "replyMediaLength");
          final int _cursorIndexOfReplyImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "replyImageUrl");
          final int _cursorIndexOfReplyVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "replyVideoUri");
          final int _cursorIndexOfReplyType = CursorUtil.getColumnIndexOrThrow(_cursor, "replyType");
          final int _cursorIndexOfReplyMessageDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "replyMessageDirection");
          final int _cursorIndexOfIsStatusReply = CursorUtil.getColumnIndexOrThrow(_cursor, "isStatusReply");
          // Sized to the row count so the list does not grow while it fills; an empty result
          // yields an empty list, never null.
          final List<AutoConversationEntity> _result = new ArrayList<AutoConversationEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AutoConversationEntity _item;
            _item = new AutoConversationEntity();
            final String _tmpData;
            _tmpData = _cursor.getString(_cursorIndexOfData);
            _item.setData(_tmpData);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
            final String _tmpVideoUri;
            _tmpVideoUri = _cursor.getString(_cursorIndexOfVideoUri);
            _item.setVideoUri(_tmpVideoUri);
            final MessageType _tmpType;
            final Integer _tmp;
            // Nullable integer columns are checked with isNull first, because getInt on NULL
            // returns 0 and would turn a missing enum into the constant with ordinal 0.
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfType);
            }
            _tmpType = EnumConverter.integerToConversationType(_tmp);
            _item.setMessageType(_tmpType);
            final Direction _tmpMessageDirection;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMessageDirection)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfMessageDirection);
            }
            _tmpMessageDirection = EnumConverter.integerToConversationMediaType(_tmp_1);
            _item.setDirection(_tmpMessageDirection);
            final ReceiptStatus _tmpDeliveryStatus;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
            }
            _tmpDeliveryStatus = EnumConverter.integerToConversationStatus(_tmp_2);
            _item.setReceiptStatus(_tmpDeliveryStatus);
            final Date _tmpTime;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfTime);
            }
            // A NULL time column yields a null Date, mirroring how the adapters wrote it.
            _tmpTime = DateConverter.toDate(_tmp_3);
            _item.setTimestamp(_tmpTime);
            final String _tmpMediaLength;
            _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
            _item.setMediaLength(_tmpMediaLength);
            final boolean _tmpIsExtended;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsExtended);
            // Any nonzero stored value maps to true, which matches the 1 and 0 written by the
            // adapters.
            _tmpIsExtended = _tmp_4 != 0;
            _item.setExtended(_tmpIsExtended);
            final long _tmpRefContactId;
            _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            _item.setRefContactId(_tmpRefContactId);
            final long _tmpGroupMemberId;
            _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
            _item.setGroupMemberId(_tmpGroupMemberId);
            final boolean _tmpIsDownloaded;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsDownloaded);
            _tmpIsDownloaded = _tmp_5 != 0;
            _item.setDownloaded(_tmpIsDownloaded);
            final boolean _tmpIsStarred;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsStarred);
            _tmpIsStarred = _tmp_6 != 0;
            _item.setStarred(_tmpIsStarred);
            final boolean _tmpIsRemoved;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsRemoved);
            _tmpIsRemoved = _tmp_7 != 0;
            _item.setRemoved(_tmpIsRemoved);
            final long _tmpAutoConversationId;
            _tmpAutoConversationId = _cursor.getLong(_cursorIndexOfAutoConversationId);
            // The stored key is written back through setAutoId, so each entity carries the id the
            // database holds, as update and delete require.
            _item.setAutoId(_tmpAutoConversationId);
            final long _tmpConversationId;
            _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
            _item.setConversationId(_tmpConversationId);
            final boolean _tmpCanBeReplyMessage;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfCanBeReplyMessage);
            _tmpCanBeReplyMessage = _tmp_8 != 0;
            _item.setCanBeReplyMessage(_tmpCanBeReplyMessage);
            final boolean _tmpIsReplyMessage;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfReplyMessage);
            _tmpIsReplyMessage = _tmp_9 != 0;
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
            final MessageType _tmpReplyType;
            final Integer _tmp_10;
            if (_cursor.isNull(_cursorIndexOfReplyType)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getInt(_cursorIndexOfReplyType);
            }
            _tmpReplyType = EnumConverter.integerToConversationType(_tmp_10);
            _item.setReplyType(_tmpReplyType);
            final Direction _tmpReplyMessageDirection;
            final Integer _tmp_11;
            if (_cursor.isNull(_cursorIndexOfReplyMessageDirection)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getInt(_cursorIndexOfReplyMessageDirection);
            }
            _tmpReplyMessageDirection = EnumConverter.integerToConversationMediaType(_tmp_11);
            _item.setReplyMessageDirection(_tmpReplyMessageDirection);
            final boolean _tmpIsStatusReply;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfIsStatusReply);
            _tmpIsStatusReply = _tmp_12 != 0;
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
        // Returns the query to Room's pool when this callable is garbage-collected; this is the
        // only place _statement is released.
        _statement.release();
      }
    });
  }

  @Override
  public void deleteById(long autoConversationId) {
    // Deletes at most the single row with this key, in its own transaction, and releases the
    // statement afterwards.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, autoConversationId);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }
}
