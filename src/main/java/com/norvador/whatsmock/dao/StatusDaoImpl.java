/*
 * Stores and reads statuses and their status entries through Room on the status and status_entry
 * tables. Writes go through adapters and shared statements built once in the constructor, and each
 * write runs in its own transaction. Reads follow the same path every time. They run the status
 * query and give each status id an empty list in a LongSparseArray. The private relation helper
 * then fills those lists from status_entry, in chunks of at most 999 ids. Finally the cursor is
 * rewound and each Status is built from a StatusEntity and its list. The LiveData variants repeat
 * these steps whenever a table they observe changes.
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
import com.norvador.whatsmock.models.Status;
import com.norvador.whatsmock.room.entities.StatusEntity;
import com.norvador.whatsmock.room.entities.StatusEntryEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every public method is one DAO operation on the shared RoomDatabase. The adapters and statements
 * held in fields are reused across calls. The blocking methods call assertNotSuspendingTransaction
 * first, so they must not be called from inside a suspending Room transaction.
 */
@SuppressWarnings("unchecked")
public final class StatusDaoImpl implements StatusDao {
  /**
   * Database that every adapter and query runs against. It also supplies the invalidation tracker
   * that reruns the LiveData queries.
   */
  private final RoomDatabase db;

  /**
   * Inserts status rows; only insertStatus uses it.
   */
  private final EntityInsertionAdapter<StatusEntity> statusInsertionAdapter;

  /**
   * Inserts or replaces status_entry rows; only insertStatusEntry uses it.
   */
  private final EntityInsertionAdapter<StatusEntryEntity> statusEntryInsertionAdapter;

  /**
   * Deletes status_entry rows by statusEntryId, for both deleteStatusEntry and
   * deleteStatusEntries.
   */
  private final EntityDeletionOrUpdateAdapter<StatusEntryEntity> statusEntryDeletionAdapter;

  /**
   * Deletes one status row by statusId; only deleteStatus uses it.
   */
  private final EntityDeletionOrUpdateAdapter<StatusEntity> statusDeletionAdapter;

  /**
   * Rewrites every column of an existing status_entry row; only updateStatusEntry uses it.
   */
  private final EntityDeletionOrUpdateAdapter<StatusEntryEntity> statusEntryUpdateAdapter;

  /**
   * Reusable statement behind deleteAllStatuses. Each acquire must be paired with a release so the
   * compiled statement can be handed out again.
   */
  private final SharedSQLiteStatement deleteContactStatusesQuery;

  /**
   * Reusable statement behind clearStatusEntries, with the same acquire and release pairing.
   */
  private final SharedSQLiteStatement deleteAllStatusEntriesQuery;

  /**
   * Each adapter pairs SQL text with a bind method. The bind method maps one entity's getters onto
   * the statement's numbered parameters, counted from 1 in the column order of the SQL.
   */
  public StatusDaoImpl(RoomDatabase db) {
    this.db = db;
    this.statusInsertionAdapter = new EntityInsertionAdapter<StatusEntity>(db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that hits a constraint conflict instead of failing. insertStatus
        // then reports -1. nullif(?, 0) sends a statusId of 0 as NULL instead of as the key 0. For
        // example, an entity whose id is still 0 is inserted with a NULL key. An entity with id 7
        // is inserted as 7, or skipped if 7 already exists.
        return "INSERT OR IGNORE INTO `status` (`statusId`,`time`,`refContactId`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatusEntity value) {
        // The id is bound without a null check, so it is a primitive. 0 is the only value that
        // nullif treats as unset.
        stmt.bindLong(1, value.getStatusId());
        final Long _tmp;
        // The timestamp passes through DateConverter. A null result is stored as SQL NULL in the
        // time column.
        _tmp = DateConverter.toTimestamp(value.getTimestamp());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        // refContactId stays NULL for the user's own status. That NULL is what the refContactId IS
        // NULL queries below select.
        if (value.getRefContactId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getRefContactId());
        }
      }
    };
    this.statusEntryInsertionAdapter = new EntityInsertionAdapter<StatusEntryEntity>(db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes this an upsert. If statusEntryId, or any other unique column, already
        // exists, the old row is deleted and this one is written in its place. Every column is
        // overwritten, including viewCount and seen. A null statusEntryId binds NULL.
        return "INSERT OR REPLACE INTO `status_entry` (`statusEntryId`,`refStatusId`,`data`,`imageUrl`,`videoUri`,`fontPath`,`type`,`viewCount`,`videoDuration`,`bgColor`,`seen`,`time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatusEntryEntity value) {
        if (value.getStatusEntryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getStatusEntryId());
        }
        if (value.getRefStatusId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getRefStatusId());
        }
        if (value.getData() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getData());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageUrl());
        }
        if (value.getVideoUri() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVideoUri());
        }
        if (value.getFontPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFontPath());
        }
        final Integer _tmp;
        // The entry type is stored as the integer that EnumConverter gives for it. A null from the
        // converter stores NULL.
        _tmp = EnumConverter.entryTypeToInteger(value.getType());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        // viewCount, videoDuration and bgColor come from primitives, so they are always bound and
        // never NULL.
        stmt.bindLong(8, value.getViewCount());
        stmt.bindLong(9, value.getVideoDuration());
        stmt.bindLong(10, value.getBgColor());
        final int _tmp_1;
        // seen is stored as 1 or 0. The reader in the relation helper treats any nonzero value as
        // true.
        _tmp_1 = value.isSeen()?1:0;
        stmt.bindLong(11, _tmp_1);
        final Long _tmp_2;
        // time uses the same DateConverter mapping as the time column of the status table.
        _tmp_2 = DateConverter.toTimestamp(value.getTime());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_2);
        }
      }
    };
    this.statusEntryDeletionAdapter = new EntityDeletionOrUpdateAdapter<StatusEntryEntity>(db) {
      @Override
      public String createQuery() {
        // Only the key is bound, so the entity's other fields do not matter. An entity with a null
        // statusEntryId binds NULL and deletes nothing, because = NULL matches no row.
        return "DELETE FROM `status_entry` WHERE `statusEntryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatusEntryEntity value) {
        if (value.getStatusEntryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getStatusEntryId());
        }
      }
    };
    this.statusDeletionAdapter = new EntityDeletionOrUpdateAdapter<StatusEntity>(db) {
      @Override
      public String createQuery() {
        // Deletes just the status row. This statement has no clause touching status_entry.
        return "DELETE FROM `status` WHERE `statusId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatusEntity value) {
        stmt.bindLong(1, value.getStatusId());
      }
    };
    this.statusEntryUpdateAdapter = new EntityDeletionOrUpdateAdapter<StatusEntryEntity>(db) {
      @Override
      public String createQuery() {
        // On a constraint conflict, OR ABORT stops the statement and undoes its changes. The
        // exception then leaves updateStatusEntry's transaction unmarked, so it rolls back. There
        // are thirteen parameters: the twelve column values, then the key again for the WHERE
        // clause. With one entity, the SET therefore writes statusEntryId back unchanged.
        return "UPDATE OR ABORT `status_entry` SET `statusEntryId` = ?,`refStatusId` = ?,`data` = ?,`imageUrl` = ?,`videoUri` = ?,`fontPath` = ?,`type` = ?,`viewCount` = ?,`videoDuration` = ?,`bgColor` = ?,`seen` = ?,`time` = ? WHERE `statusEntryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatusEntryEntity value) {
        if (value.getStatusEntryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getStatusEntryId());
        }
        if (value.getRefStatusId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getRefStatusId());
        }
        if (value.getData() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getData());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageUrl());
        }
        if (value.getVideoUri() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVideoUri());
        }
        if (value.getFontPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFontPath());
        }
        final Integer _tmp;
        _tmp = EnumConverter.entryTypeToInteger(value.getType());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        stmt.bindLong(8, value.getViewCount());
        stmt.bindLong(9, value.getVideoDuration());
        stmt.bindLong(10, value.getBgColor());
        final int _tmp_1;
        _tmp_1 = value.isSeen()?1:0;
        stmt.bindLong(11, _tmp_1);
        final Long _tmp_2;
        _tmp_2 = DateConverter.toTimestamp(value.getTime());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_2);
        }
        // WHERE clause key
        if (value.getStatusEntryId() == null) {
          // A null id here matches no row, so updating an entry that was never inserted changes
          // nothing.
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getStatusEntryId());
        }
      }
    };
    this.deleteContactStatusesQuery = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Removes every status owned by a contact. Rows with a NULL refContactId, which
        // observeCurrentStatus and getLatestStatus read, are kept. This statement does not touch
        // status_entry rows.
        final String _query = "DELETE FROM status WHERE refContactId IS NOT NULL";
        return _query;
      }
    };
    this.deleteAllStatusEntriesQuery = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every status_entry row goes, whichever status owns it.
        // Status rows are left in place.
        final String _query = "DELETE FROM status_entry";
        return _query;
      }
    };
  }

  /**
   * Deletes one entry inside its own transaction. The count of deleted rows is dropped, so
   * deleting a missing entry is silent.
   */
  @Override
  public void deleteStatusEntry(StatusEntryEntity statusEntryEntity) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      statusEntryDeletionAdapter.handle(statusEntryEntity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Returns the row id of the inserted or replacing row. The single insert is wrapped in a
   * transaction, so a failure commits nothing.
   */
  @Override
  public long insertStatusEntry(StatusEntryEntity statusEntryEntity) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      long _result = statusEntryInsertionAdapter.insertAndReturnId(statusEntryEntity);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Emits the user's own status, the row with NULL refContactId, together with its entries. There
   * is no ORDER BY, so if several such rows exist, the first one the cursor yields is used. With
   * none, the LiveData emits null. status_entry is in the table list, so adding, editing or
   * deleting an entry reruns the query.
   */
  @Override
  public LiveData<Status> observeCurrentStatus() {
    final String _sql = "SELECT * FROM status WHERE refContactId IS NULL";
    // The statement is acquired once and reused on every rerun of the callable. It is released
    // only in finalize, when the callable is collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The true flag asks Room to run the callable for transactions. The callable then opens its
    // own transaction, so the status query and the entry query read one consistent state.
    return db.getInvalidationTracker().createLiveData(new String[]{"status_entry","status"}, true, new Callable<Status>() {
      @Override
      public Status call() throws Exception {
        db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(db, _statement, true, null);
          try {
            final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "statusId");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
            // First pass: one empty list per distinct statusId. Duplicate ids share one list, and
            // the keys become the IN list of the entry query.
            final LongSparseArray<ArrayList<StatusEntryEntity>> _collectionStatusEntries = new LongSparseArray<ArrayList<StatusEntryEntity>>();
            while(_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                final long _tmpKey = _cursor.getLong(_cursorIndexOfStatusId);
                ArrayList<StatusEntryEntity> _tmpStatusEntriesCollection = _collectionStatusEntries.get(_tmpKey);
                if (_tmpStatusEntriesCollection == null) {
                  _tmpStatusEntriesCollection = new ArrayList<StatusEntryEntity>();
                  _collectionStatusEntries.put(_tmpKey, _tmpStatusEntriesCollection);
                }
              }
            }
            // Rewinding to -1 lets moveToFirst start again at row 0 for the second pass.
            _cursor.moveToPosition(-1);
            // The helper adds entries into the very lists stored in the map. The lookup below
            // therefore finds them already filled.
            __fetchRelationshipstatusEntryAscomNorvadorWhatsmockRoomEntitiesStatusEntryEntity(_collectionStatusEntries);
            final Status _result;
            if(_cursor.moveToFirst()) {
              final StatusEntity _tmpStatus;
              // A StatusEntity is built unless statusId, time and refContactId are all NULL. For
              // the user's own row, refContactId is NULL but the other columns need not be, so the
              // entity is normally still created.
              if (!(_cursor.isNull(_cursorIndexOfStatusId) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfRefContactId))) {
                _tmpStatus = new StatusEntity();
                final long _tmpStatusId;
                _tmpStatusId = _cursor.getLong(_cursorIndexOfStatusId);
                _tmpStatus.setStatusId(_tmpStatusId);
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = _cursor.getLong(_cursorIndexOfTimestamp);
                }
                _tmpStatus.setTimestamp(DateConverter.toDate(_tmp_1));
                final Long _tmpRefContactId;
                if (_cursor.isNull(_cursorIndexOfRefContactId)) {
                  _tmpRefContactId = null;
                } else {
                  _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
                }
                _tmpStatus.setRefContactId(_tmpRefContactId);
              }  else  {
                _tmpStatus = null;
              }
              ArrayList<StatusEntryEntity> _collectionStatusEntries_1 = null;
              if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfStatusId);
                _collectionStatusEntries_1 = _collectionStatusEntries.get(_tmpKey_1);
              }
              // A row whose statusId is NULL, or whose key has no list, still gets an empty list.
              // getStatusEntries is therefore never null on a returned Status.
              if (_collectionStatusEntries_1 == null) {
                _collectionStatusEntries_1 = new ArrayList<StatusEntryEntity>();
              }
              // Sender and profile picture are left unset because this query has no contact join.
              _result = new Status();
              _result.setStatusEntity(_tmpStatus);
              _result.setStatusEntries(_collectionStatusEntries_1);
            } else  {
              _result = null;
            }
            // Only reads happened, so marking success just lets endTransaction commit an empty
            // change instead of rolling back.
            db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Runs the shared delete of all contact statuses. The statement is acquired before the
   * transaction and released in finally, so it returns to the pool even when the delete throws.
   */
  @Override
  public void deleteAllStatuses() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteContactStatusesQuery.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteContactStatusesQuery.release(_stmt);
    }
  }

  /**
   * Emits every status row with its entries, plus the joined contact name and picture. The WHERE
   * inside the SQL comment has no effect, so the user's own status appears too. Its sender and
   * picture are NULL from the LEFT JOIN. contact is in the table list, so a change to a contact
   * also reruns the query.
   */
  @Override
  public LiveData<List<Status>> observeStatusHistory() {
    final String _sql = "SELECT status.*,contact.name as contactName, contact.profilePic as contactImage FROM status LEFT JOIN contact ON status.refContactId=contact.contactId /*WHERE status.refContactId IS NOT NULL*/";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return db.getInvalidationTracker().createLiveData(new String[]{"status_entry","status","contact"}, true, new Callable<List<Status>>() {
      @Override
      public List<Status> call() throws Exception {
        db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(db, _statement, true, null);
          try {
            final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "statusId");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
            final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "contactImage");
            final LongSparseArray<ArrayList<StatusEntryEntity>> _collectionStatusEntries = new LongSparseArray<ArrayList<StatusEntryEntity>>();
            while(_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                final long _tmpKey = _cursor.getLong(_cursorIndexOfStatusId);
                ArrayList<StatusEntryEntity> _tmpStatusEntriesCollection = _collectionStatusEntries.get(_tmpKey);
                if (_tmpStatusEntriesCollection == null) {
                  _tmpStatusEntriesCollection = new ArrayList<StatusEntryEntity>();
                  _collectionStatusEntries.put(_tmpKey, _tmpStatusEntriesCollection);
                }
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipstatusEntryAscomNorvadorWhatsmockRoomEntitiesStatusEntryEntity(_collectionStatusEntries);
            // Capacity equals the row count because one Status is added per cursor row. That
            // includes any row whose StatusEntity ends up null.
            final List<Status> _result = new ArrayList<Status>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final Status _item;
              final StatusEntity _tmpStatus;
              if (!(_cursor.isNull(_cursorIndexOfStatusId) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfRefContactId))) {
                _tmpStatus = new StatusEntity();
                final long _tmpStatusId;
                _tmpStatusId = _cursor.getLong(_cursorIndexOfStatusId);
                _tmpStatus.setStatusId(_tmpStatusId);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
                }
                _tmpStatus.setTimestamp(DateConverter.toDate(_tmp));
                final Long _tmpRefContactId;
                if (_cursor.isNull(_cursorIndexOfRefContactId)) {
                  _tmpRefContactId = null;
                } else {
                  _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
                }
                _tmpStatus.setRefContactId(_tmpRefContactId);
              }  else  {
                _tmpStatus = null;
              }
              ArrayList<StatusEntryEntity> _tmpStatusEntriesCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfStatusId);
                _tmpStatusEntriesCollection_1 = _collectionStatusEntries.get(_tmpKey_1);
              }
              if (_tmpStatusEntriesCollection_1 == null) {
                _tmpStatusEntriesCollection_1 = new ArrayList<StatusEntryEntity>();
              }
              _item = new Status();
              // getString returns the joined value. It is null when the LEFT JOIN finds no
              // contact, as for the user's own status.
              _item.setSender(_cursor.getString(_cursorIndexOfName));
              _item.setProfilePic(_cursor.getString(_cursorIndexOfProfilePic));
              _item.setStatusEntity(_tmpStatus);
              _item.setStatusEntries(_tmpStatusEntriesCollection_1);
              _result.add(_item);
            }
            db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns the new row id, or -1 when OR IGNORE skipped the row because of a conflict. A caller
   * that uses the id as a refStatusId needs to check for -1 first.
   */
  @Override
  public long insertStatus(StatusEntity statusEntity) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      long _result = statusInsertionAdapter.insertAndReturnId(statusEntity);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Wraps the single delete in a transaction. The deleted-row count is discarded, so a statusId
   * with no row is a silent no-op.
   */
  @Override
  public void deleteStatus(StatusEntity statusEntity) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      statusDeletionAdapter.handle(statusEntity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Status>> observeStatuses() {
    // This uses the same join as observeStatusHistory but drops the user's own status. A
    // refContactId with no contact row still appears, with a NULL name and image.
    final String _sql = "SELECT status.*,contact.name as contactName, contact.profilePic as contactImage FROM status LEFT JOIN contact ON status.refContactId=contact.contactId WHERE status.refContactId IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Like observeStatusHistory, contact is observed here as well. Changes to a contact's name or
    // picture therefore refresh the list, not just changes to statuses or entries.
    return db.getInvalidationTracker().createLiveData(new String[]{"status_entry","status","contact"}, true, new Callable<List<Status>>() {
      @Override
      public List<Status> call() throws Exception {
        db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(db, _statement, true, null);
          try {
            final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "statusId");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
            final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "contactImage");
            final LongSparseArray<ArrayList<StatusEntryEntity>> _collectionStatusEntries = new LongSparseArray<ArrayList<StatusEntryEntity>>();
            while(_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                final long _tmpKey = _cursor.getLong(_cursorIndexOfStatusId);
                ArrayList<StatusEntryEntity> _tmpStatusEntriesCollection = _collectionStatusEntries.get(_tmpKey);
                if (_tmpStatusEntriesCollection == null) {
                  _tmpStatusEntriesCollection = new ArrayList<StatusEntryEntity>();
                  _collectionStatusEntries.put(_tmpKey, _tmpStatusEntriesCollection);
                }
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipstatusEntryAscomNorvadorWhatsmockRoomEntitiesStatusEntryEntity(_collectionStatusEntries);
            // The same two-pass build as observeStatusHistory: one Status per row, each with its
            // entries and the joined contact fields.
            final List<Status> _result = new ArrayList<Status>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final Status _item;
              final StatusEntity _tmpStatus;
              if (!(_cursor.isNull(_cursorIndexOfStatusId) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfRefContactId))) {
                _tmpStatus = new StatusEntity();
                final long _tmpStatusId;
                _tmpStatusId = _cursor.getLong(_cursorIndexOfStatusId);
                _tmpStatus.setStatusId(_tmpStatusId);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
                }
                _tmpStatus.setTimestamp(DateConverter.toDate(_tmp));
                final Long _tmpRefContactId;
                if (_cursor.isNull(_cursorIndexOfRefContactId)) {
                  _tmpRefContactId = null;
                } else {
                  _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
                }
                _tmpStatus.setRefContactId(_tmpRefContactId);
              }  else  {
                _tmpStatus = null;
              }
              ArrayList<StatusEntryEntity> _tmpStatusEntriesCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfStatusId);
                _tmpStatusEntriesCollection_1 = _collectionStatusEntries.get(_tmpKey_1);
              }
              if (_tmpStatusEntriesCollection_1 == null) {
                _tmpStatusEntriesCollection_1 = new ArrayList<StatusEntryEntity>();
              }
              _item = new Status();
              _item.setSender(_cursor.getString(_cursorIndexOfName));
              _item.setProfilePic(_cursor.getString(_cursorIndexOfProfilePic));
              _item.setStatusEntity(_tmpStatus);
              _item.setStatusEntries(_tmpStatusEntriesCollection_1);
              _result.add(_item);
            }
            db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * handleMultiple runs the delete once per entity inside this one transaction. Either all listed
   * entries are removed, or, if one delete throws, none are.
   */
  @Override
  public void deleteStatusEntries(List<StatusEntryEntity> statusEntries) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      statusEntryDeletionAdapter.handleMultiple(statusEntries);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Removes every status_entry row across all statuses, while status rows stay. The observers then
   * emit each status with an empty entry list.
   */
  @Override
  public void clearStatusEntries() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatusEntriesQuery.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteAllStatusEntriesQuery.release(_stmt);
    }
  }

  /**
   * Writes every column of the entry identified by statusEntryId. An entry with no matching row
   * updates nothing and raises no error.
   */
  @Override
  public void updateStatusEntry(StatusEntryEntity statusEntryEntity) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      statusEntryUpdateAdapter.handle(statusEntryEntity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Synchronous counterpart of observeCurrentStatus, with the same query and mapping. It returns
   * the first row with NULL refContactId and its entries, or null if there is none. There is no
   * ORDER BY, so first means the order SQLite returns.
   */
  @Override
  public Status getLatestStatus() {
    final String _sql = "SELECT * FROM status WHERE refContactId IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Assert before opening the transaction: this blocking read must not run inside a suspending
    // transaction.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(db, _statement, true, null);
      try {
        final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "statusId");
        final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
        final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
        final LongSparseArray<ArrayList<StatusEntryEntity>> _collectionStatusEntries = new LongSparseArray<ArrayList<StatusEntryEntity>>();
        while(_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfStatusId)) {
            final long _tmpKey = _cursor.getLong(_cursorIndexOfStatusId);
            ArrayList<StatusEntryEntity> _tmpStatusEntriesCollection = _collectionStatusEntries.get(_tmpKey);
            if (_tmpStatusEntriesCollection == null) {
              _tmpStatusEntriesCollection = new ArrayList<StatusEntryEntity>();
              _collectionStatusEntries.put(_tmpKey, _tmpStatusEntriesCollection);
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipstatusEntryAscomNorvadorWhatsmockRoomEntitiesStatusEntryEntity(_collectionStatusEntries);
        final Status _result;
        if(_cursor.moveToFirst()) {
          final StatusEntity _tmpStatus;
          if (!(_cursor.isNull(_cursorIndexOfStatusId) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfRefContactId))) {
            _tmpStatus = new StatusEntity();
            final long _tmpStatusId;
            _tmpStatusId = _cursor.getLong(_cursorIndexOfStatusId);
            _tmpStatus.setStatusId(_tmpStatusId);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _tmpStatus.setTimestamp(DateConverter.toDate(_tmp));
            final Long _tmpRefContactId;
            if (_cursor.isNull(_cursorIndexOfRefContactId)) {
              _tmpRefContactId = null;
            } else {
              _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            }
            _tmpStatus.setRefContactId(_tmpRefContactId);
          }  else  {
            _tmpStatus = null;
          }
          ArrayList<StatusEntryEntity> _collectionStatusEntries_1 = null;
          if (!_cursor.isNull(_cursorIndexOfStatusId)) {
            final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfStatusId);
            _collectionStatusEntries_1 = _collectionStatusEntries.get(_tmpKey_1);
          }
          if (_collectionStatusEntries_1 == null) {
            _collectionStatusEntries_1 = new ArrayList<StatusEntryEntity>();
          }
          _result = new Status();
          _result.setStatusEntity(_tmpStatus);
          _result.setStatusEntries(_collectionStatusEntries_1);
        } else  {
          _result = null;
        }
        db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // Released in finally because this statement serves only this one call. The observed
        // queries instead keep theirs until finalize.
        _statement.release();
      }
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Emits the status with the given id together with its entries and contact fields, or null when
   * no row matches. The id is bound once here, before the LiveData exists, so every rerun queries
   * the same id. A null id binds NULL and always emits null.
   */
  @Override
  public LiveData<Status> observeStatusById(Long statusId) {
    final String _sql = "SELECT status.*,contact.name as contactName, contact.profilePic as contactImage FROM status LEFT JOIN contact ON status.refContactId=contact.contactId WHERE statusId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (statusId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, statusId);
    }
    return db.getInvalidationTracker().createLiveData(new String[]{"status_entry","status","contact"}, true, new Callable<Status>() {
      @Override
      public Status call() throws Exception {
        db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(db, _statement, true, null);
          try {
            final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "statusId");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
            final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "contactImage");
            final LongSparseArray<ArrayList<StatusEntryEntity>> _collectionStatusEntries = new LongSparseArray<ArrayList<StatusEntryEntity>>();
            while(_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                final long _tmpKey = _cursor.getLong(_cursorIndexOfStatusId);
                ArrayList<StatusEntryEntity> _tmpStatusEntriesCollection = _collectionStatusEntries.get(_tmpKey);
                if (_tmpStatusEntriesCollection == null) {
                  _tmpStatusEntriesCollection = new ArrayList<StatusEntryEntity>();
                  _collectionStatusEntries.put(_tmpKey, _tmpStatusEntriesCollection);
                }
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipstatusEntryAscomNorvadorWhatsmockRoomEntitiesStatusEntryEntity(_collectionStatusEntries);
            final Status _result;
            if(_cursor.moveToFirst()) {
              final StatusEntity _tmpStatus;
              if (!(_cursor.isNull(_cursorIndexOfStatusId) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfRefContactId))) {
                _tmpStatus = new StatusEntity();
                final long _tmpStatusId;
                _tmpStatusId = _cursor.getLong(_cursorIndexOfStatusId);
                _tmpStatus.setStatusId(_tmpStatusId);
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = _cursor.getLong(_cursorIndexOfTimestamp);
                }
                _tmpStatus.setTimestamp(DateConverter.toDate(_tmp_1));
                final Long _tmpRefContactId;
                if (_cursor.isNull(_cursorIndexOfRefContactId)) {
                  _tmpRefContactId = null;
                } else {
                  _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
                }
                _tmpStatus.setRefContactId(_tmpRefContactId);
              }  else  {
                _tmpStatus = null;
              }
              ArrayList<StatusEntryEntity> _collectionStatusEntries_1 = null;
              if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfStatusId);
                _collectionStatusEntries_1 = _collectionStatusEntries.get(_tmpKey_1);
              }
              if (_collectionStatusEntries_1 == null) {
                _collectionStatusEntries_1 = new ArrayList<StatusEntryEntity>();
              }
              _result = new Status();
              // Sender and picture come from the join. They are null for the user's own status or
              // for a missing contact row.
              _result.setSender(_cursor.getString(_cursorIndexOfName));
              _result.setProfilePic(_cursor.getString(_cursorIndexOfProfilePic));
              _result.setStatusEntity(_tmpStatus);
              _result.setStatusEntries(_collectionStatusEntries_1);
            } else  {
              _result = null;
            }
            db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns the first status row for the contact together with its entries, or null when the
   * contact has none. The row order is whatever SQLite returns.
   */
  @Override
  public Status getStatusByContactId(Long contactId) {
    final String _sql = "SELECT * FROM status WHERE refContactId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null contactId binds NULL, and "= NULL" matches no row, so this never returns the user's
    // own status. Use getLatestStatus for that.
    if (contactId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, contactId);
    }
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(db, _statement, true, null);
      try {
        final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "statusId");
        final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
        final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
        final LongSparseArray<ArrayList<StatusEntryEntity>> _collectionStatusEntries = new LongSparseArray<ArrayList<StatusEntryEntity>>();
        while(_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfStatusId)) {
            final long _tmpKey = _cursor.getLong(_cursorIndexOfStatusId);
            ArrayList<StatusEntryEntity> _tmpStatusEntriesCollection = _collectionStatusEntries.get(_tmpKey);
            if (_tmpStatusEntriesCollection == null) {
              _tmpStatusEntriesCollection = new ArrayList<StatusEntryEntity>();
              _collectionStatusEntries.put(_tmpKey, _tmpStatusEntriesCollection);
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipstatusEntryAscomNorvadorWhatsmockRoomEntitiesStatusEntryEntity(_collectionStatusEntries);
        final Status _result;
        if(_cursor.moveToFirst()) {
          final StatusEntity _tmpStatus;
          if (!(_cursor.isNull(_cursorIndexOfStatusId) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfRefContactId))) {
            _tmpStatus = new StatusEntity();
            final long _tmpStatusId;
            _tmpStatusId = _cursor.getLong(_cursorIndexOfStatusId);
            _tmpStatus.setStatusId(_tmpStatusId);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _tmpStatus.setTimestamp(DateConverter.toDate(_tmp));
            final Long _tmpRefContactId;
            if (_cursor.isNull(_cursorIndexOfRefContactId)) {
              _tmpRefContactId = null;
            } else {
              _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            }
            _tmpStatus.setRefContactId(_tmpRefContactId);
          }  else  {
            _tmpStatus = null;
          }
          ArrayList<StatusEntryEntity> _collectionStatusEntries_1 = null;
          if (!_cursor.isNull(_cursorIndexOfStatusId)) {
            final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfStatusId);
            _collectionStatusEntries_1 = _collectionStatusEntries.get(_tmpKey_1);
          }
          if (_collectionStatusEntries_1 == null) {
            _collectionStatusEntries_1 = new ArrayList<StatusEntryEntity>();
          }
          _result = new Status();
          _result.setStatusEntity(_tmpStatus);
          _result.setStatusEntries(_collectionStatusEntries_1);
        } else  {
          _result = null;
        }
        db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // The one-shot statement is released together with the cursor, even when mapping throws.
        _statement.release();
      }
    } finally {
      db.endTransaction();
    }
  }

  // Fills each status id's list in the map with its status entries; large maps are queried in chunks of 999 keys.
  private void __fetchRelationshipstatusEntryAscomNorvadorWhatsmockRoomEntitiesStatusEntryEntity(
      final LongSparseArray<ArrayList<StatusEntryEntity>> _map) {
    // No keys means nothing to fetch, so no query runs and the caller's map stays empty.
    if (_map.isEmpty()) {
      return;
    }
    // Above 999 keys, the map is split, since 999 has long been SQLite's default limit on bound
    // parameters. For 2500 keys, the loop fills an inner map with keys 0 to 998 and recurses when
    // _tmpIndex reaches 999. It does the same for keys 999 to 1997. That leaves 502 keys, which
    // the call after the loop handles.
    if (_map.size() > 999) {
      LongSparseArray<ArrayList<StatusEntryEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<StatusEntryEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The inner map holds the same ArrayList objects as _map. Entries added during the
        // recursive calls therefore land in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipstatusEntryAscomNorvadorWhatsmockRoomEntitiesStatusEntryEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<StatusEntryEntity>>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipstatusEntryAscomNorvadorWhatsmockRoomEntitiesStatusEntryEntity(_tmpInnerMap);
      }
      // Return here: the chunks have already filled every list, and falling through would build an
      // IN list over all keys at once.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `statusEntryId`,`refStatusId`,`data`,`imageUrl`,`videoUri`,`fontPath`,`type`,`viewCount`,`videoDuration`,`bgColor`,`seen`,`time` FROM `status_entry` WHERE `refStatusId` IN (");
    final int _inputSize = _map.size();
    // Writes one placeholder per status id, separated by commas. For example, three keys give IN
    // (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order, starting at parameter 1. LongSparseArray keeps keys
    // ascending, so parameter 1 holds the smallest id.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // No transaction is opened here. Every caller already holds one, so the entries match the
    // status rows read in that same transaction.
    final Cursor _cursor = DBUtil.query(db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "refStatusId");
      // getColumnIndex returns -1 instead of throwing when a column is absent. Without the key
      // column, no entry can be matched to a status, so every list stays empty.
      if (_itemKeyIndex == -1) {
        return;
      }
      // Each other column is optional as well. A missing column leaves that field at the
      // StatusEntryEntity default instead of failing.
      final int _cursorIndexOfStatusEntryId = CursorUtil.getColumnIndex(_cursor, "statusEntryId");
      final int _cursorIndexOfRefStatusId = CursorUtil.getColumnIndex(_cursor, "refStatusId");
      final int _cursorIndexOfData = CursorUtil.getColumnIndex(_cursor, "data");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndex(_cursor, "imageUrl");
      final int _cursorIndexOfVideoUri = CursorUtil.getColumnIndex(_cursor, "videoUri");
      final int _cursorIndexOfFontPath = CursorUtil.getColumnIndex(_cursor, "fontPath");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final int _cursorIndexOfViewCount = CursorUtil.getColumnIndex(_cursor, "viewCount");
      final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndex(_cursor, "videoDuration");
      final int _cursorIndexOfBgColor = CursorUtil.getColumnIndex(_cursor, "bgColor");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndex(_cursor, "seen");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndex(_cursor, "time");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<StatusEntryEntity> _tmpRelation = _map.get(_tmpKey);
          // The IN clause limits rows to the map's keys. A row whose key has no list is skipped.
          if (_tmpRelation != null) {
            final StatusEntryEntity _item_1;
            _item_1 = new StatusEntryEntity();
            if (_cursorIndexOfStatusEntryId != -1) {
              final Long _tmpStatusEntryId;
              if (_cursor.isNull(_cursorIndexOfStatusEntryId)) {
                _tmpStatusEntryId = null;
              } else {
                _tmpStatusEntryId = _cursor.getLong(_cursorIndexOfStatusEntryId);
              }
              _item_1.setStatusEntryId(_tmpStatusEntryId);
            }
            if (_cursorIndexOfRefStatusId != -1) {
              final Long _tmpRefStatusId;
              if (_cursor.isNull(_cursorIndexOfRefStatusId)) {
                _tmpRefStatusId = null;
              } else {
                _tmpRefStatusId = _cursor.getLong(_cursorIndexOfRefStatusId);
              }
              _item_1.setRefStatusId(_tmpRefStatusId);
            }
            if (_cursorIndexOfData != -1) {
              final String _tmpData;
              _tmpData = _cursor.getString(_cursorIndexOfData);
              _item_1.setData(_tmpData);
            }
            if (_cursorIndexOfImageUrl != -1) {
              final String _tmpImageUrl;
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
              _item_1.setImageUrl(_tmpImageUrl);
            }
            if (_cursorIndexOfVideoUri != -1) {
              final String _tmpVideoUri;
              _tmpVideoUri = _cursor.getString(_cursorIndexOfVideoUri);
              _item_1.setVideoUri(_tmpVideoUri);
            }
            if (_cursorIndexOfFontPath != -1) {
              final String _tmpFontPath;
              _tmpFontPath = _cursor.getString(_cursorIndexOfFontPath);
              _item_1.setFontPath(_tmpFontPath);
            }
            if (_cursorIndexOfType != -1) {
              final Integer _tmp;
              // Mirrors the writer: a NULL type becomes a null Integer before EnumConverter maps
              // it back.
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfType);
              }
              _item_1.setType(EnumConverter.integerToStatusEntryType(_tmp));
            }
            if (_cursorIndexOfViewCount != -1) {
              final int _tmpViewCount;
              // viewCount, videoDuration and bgColor are read as primitives, matching the writers,
              // which always bind them.
              _tmpViewCount = _cursor.getInt(_cursorIndexOfViewCount);
              _item_1.setViewCount(_tmpViewCount);
            }
            if (_cursorIndexOfVideoDuration != -1) {
              final long _tmpVideoDuration;
              _tmpVideoDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
              _item_1.setVideoDuration(_tmpVideoDuration);
            }
            if (_cursorIndexOfBgColor != -1) {
              final int _tmpBgColor;
              _tmpBgColor = _cursor.getInt(_cursorIndexOfBgColor);
              _item_1.setBgColor(_tmpBgColor);
            }
            if (_cursorIndexOfSeen != -1) {
              final boolean _tmpSeen;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfSeen);
              // Any nonzero value means seen, so the 1 or 0 written by the adapters reads back as
              // true or false.
              _tmpSeen = _tmp_1 != 0;
              _item_1.setSeen(_tmpSeen);
            }
            if (_cursorIndexOfTime != -1) {
              final Long _tmp_2;
              if (_cursor.isNull(_cursorIndexOfTime)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getLong(_cursorIndexOfTime);
              }
              _item_1.setTime(DateConverter.toDate(_tmp_2));
            }
            // Entries are appended in cursor order. With no ORDER BY, the entries of one status
            // come in the order SQLite returns them.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // Closed in finally, so an exception while mapping entries still frees the cursor.
      _cursor.close();
    }
  }
}
