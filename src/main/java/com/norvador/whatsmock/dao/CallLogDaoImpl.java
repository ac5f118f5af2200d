/*
 * Stores and reads call records through Room. insertCall writes one CallRecord through an
 * insertion adapter and returns its row id. deleteAllCalls and deleteCallById run pooled shared
 * statements. Each write runs in its own transaction, which commits only if no exception escapes.
 * getCallLogs joins calls to contacts and returns LiveData that reruns the query whenever either
 * table changes.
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
import com.norvador.whatsmock.models.CallLog;
import com.norvador.whatsmock.room.entities.CallRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class CallLogDaoImpl implements CallLogDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CallRecord> __insertionAdapterOfCallRecord;

  /**
   * Pooled statements: acquire hands out a compiled statement, and release must follow in finally
   * so later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCalls;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCallById;

  public CallLogDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallRecord = new EntityInsertionAdapter<CallRecord>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a record that clashes on a key instead of throwing. nullif binds callId
        // 0 as NULL so the database assigns the id.
        return "INSERT OR IGNORE INTO `call` (`callId`,`callDate`,`refContactId`,`callStatus`,`callType`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallRecord value) {
        stmt.bindLong(1, value.getCallId());
        // startedAt passes through DateConverter to a Long. A null result is stored as SQL NULL in
        // callDate.
        final Long _tmp = DateConverter.toTimestamp(value.getStartedAt());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, value.getRefContactId());
        stmt.bindLong(4, value.getCallStatus());
        // callType is written with callTypeToInteger and read back in getCallLogs with
        // integerToReceiveCallType, so the two must agree on the numbers.
        final Integer _tmp_1 = EnumConverter.callTypeToInteger(value.getType());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
      }
    };
    // Created but not kept by this DAO.
    new EntityDeletionOrUpdateAdapter<CallRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `call` WHERE `callId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallRecord value) {
        stmt.bindLong(1, value.getCallId());
      }
    };
    new EntityDeletionOrUpdateAdapter<CallRecord>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `call` SET `callId` = ?,`callDate` = ?,`refContactId` = ?,`callStatus` = ?,`callType` = ? WHERE `callId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallRecord value) {
        stmt.bindLong(1, value.getCallId());
        final Long _tmp = DateConverter.toTimestamp(value.getStartedAt());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, value.getRefContactId());
        stmt.bindLong(4, value.getCallStatus());
        final Integer _tmp_1 = EnumConverter.callTypeToInteger(value.getType());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        stmt.bindLong(6, value.getCallId());
      }
    };
    this.__preparedStmtOfDeleteAllCalls = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM call";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCallById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM call WHERE callId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertCall(final CallRecord callRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The id comes back from the insert itself. The transaction is marked successful only after
      // the insert returns.
      long _result = __insertionAdapterOfCallRecord.insertAndReturnId(callRecord);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllCalls() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after it ends, in finally, so
    // it returns to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCalls.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllCalls.release(_stmt);
    }
  }

  @Override
  public void deleteCallById(final long callId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCallById.acquire();
    int _argIndex = 1;
    // callId is the only parameter. An id with no row deletes nothing and raises no error.
    _stmt.bindLong(_argIndex, callId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCallById.release(_stmt);
    }
  }

  @Override
  public LiveData<List<CallLog>> getCallLogs() {
    // The join on contact.contactId = call.refContactId keeps only calls whose contact exists.
    // name and profilePic are not call columns, so they come from contact. Ordering by callId
    // descending with LIMIT 50 keeps the 50 highest ids: with calls 1 to 80, the list runs from 80
    // down to 31.
    final String _sql = "SELECT call.callId AS callId, name AS userName, profilePic, callDate, callType,refContactId, callStatus as status from contact,call WHERE  contact.contactId = call.refContactId ORDER BY call.callId DESC LIMIT 50";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room watches both contact and call, so a write to either reruns call() and pushes a new
    // list. false means the query does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"contact","call"}, false, new Callable<List<CallLog>>() {
      @Override
      public List<CallLog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCallId = CursorUtil.getColumnIndexOrThrow(_cursor, "callId");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
          final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfCallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "callDate");
          final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
          final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          // Indexes are resolved once by alias. getColumnIndexOrThrow throws if the SELECT stops
          // providing one, for example if the status alias is renamed.
          final List<CallLog> _result = new ArrayList<CallLog>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CallLog _item;
            _item = new CallLog();
            final long _tmpCallId;
            _tmpCallId = _cursor.getLong(_cursorIndexOfCallId);
            _item.setCallId(_tmpCallId);
            final String _tmpUserName;
            _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            _item.setUserName(_tmpUserName);
            final String _tmpProfilePic;
            _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
            _item.setProfilePic(_tmpProfilePic);
            final Long _tmp;
            // callDate and callType may be NULL, so they are read as boxed values and the null
            // goes to the converters in place of a 0.
            if (_cursor.isNull(_cursorIndexOfCallDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCallDate);
            }
            _item.setCallDate(DateConverter.toDate(_tmp));
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCallType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfCallType);
            }
            _item.setCallType(EnumConverter.integerToReceiveCallType(_tmp_1));
            final long _tmpRefContactId;
            _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            _item.setRefContactId(_tmpRefContactId);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The same query object serves every rerun of call(), so it goes back to Room's pool only
        // when this Callable is finalized, not after each query.
        _statement.release();
      }
    });
  }
}
