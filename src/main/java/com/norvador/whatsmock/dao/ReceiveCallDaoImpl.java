/*
 * Stores and reads scheduled incoming calls in the receive_call table through statements that are
 * built once in the constructor and reused by every call. Each write runs one statement in its own
 * transaction and asserts that it is off the main thread. Each read returns LiveData whose query
 * reruns whenever a watched table changes. One read joins each call with its contact and sorts by
 * call date. The other yields the highest stored call id. All members share the one RoomDatabase
 * passed in, which owns the connection, the transactions and the invalidation tracker.
 */
package com.norvador.whatsmock.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.norvador.whatsmock.db.converters.EnumConverter;
import com.norvador.whatsmock.models.ReceiveCallSchedule;
import com.norvador.whatsmock.room.entities.ReceiveCallEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements ReceiveCallDao over a single RoomDatabase; only the statements held in fields are
 * used by the methods below.
 */
public final class ReceiveCallDaoImpl implements ReceiveCallDao {
    /**
     * Owns transactions, main-thread checks and the invalidation tracker that drives both LiveData
     * queries.
     */
    private final androidx.room.RoomDatabase database;

    /**
     * Reused insert statement; the order of its bind calls must match the column list in its
     * query.
     */
    private final androidx.room.EntityInsertionAdapter<ReceiveCallEntity> insertionAdapter;

    /**
     * Shared statement behind deleteReceiveCall. acquire and release bracket each use so that
     * repeated calls reuse one compiled statement.
     */
    private final androidx.room.SharedSQLiteStatement deleteByIdStatement;

    /**
     * Shared statement behind deleteReceiveCallsByType; it matches rows on scheduleCode.
     */
    private final androidx.room.SharedSQLiteStatement deleteByScheduleStatement;

    public ReceiveCallDaoImpl(androidx.room.RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<ReceiveCallEntity>(database) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so a new entity whose id is still 0 is
                // written without a caller-chosen id. OR IGNORE skips a conflicting row instead of
                // failing.
                return "INSERT OR IGNORE INTO `receive_call` (`receiveCallId`,`callDate`,`refContactId`,`scheduleCode`,`callType`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement,
                    ReceiveCallEntity value) {
                // Binds slots 1 to 5 in column order: id, date, contact, schedule code, then call
                // type.
                statement.bindLong(1, value.getReceiveCallId());
                statement.bindLong(2, value.getCallDate());
                statement.bindLong(3, value.getRefContactId());
                statement.bindLong(4, value.getScheduleCode());
                // The call type is stored as the converter's Integer. A null result is bound as
                // SQL NULL, because passing null to bindLong would throw NullPointerException on
                // unboxing.
                final Integer tmp = EnumConverter.callTypeToInteger(value.getType());
                if (tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, tmp);
                }
            }
        };
        // Delete and update adapters and the delete-all statement are built but not kept.
        new androidx.room.EntityDeletionOrUpdateAdapter<ReceiveCallEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `receive_call` WHERE `receiveCallId` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement,
                    ReceiveCallEntity value) {
                statement.bindLong(1, value.getReceiveCallId());
            }
        };
        new androidx.room.EntityDeletionOrUpdateAdapter<ReceiveCallEntity>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `receive_call` SET `receiveCallId` = ?,`callDate` = ?,`refContactId` = ?,`scheduleCode` = ?,`callType` = ? WHERE `receiveCallId` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement,
                    ReceiveCallEntity value) {
                statement.bindLong(1, value.getReceiveCallId());
                statement.bindLong(2, value.getCallDate());
                statement.bindLong(3, value.getRefContactId());
                statement.bindLong(4, value.getScheduleCode());
                final Integer tmp = EnumConverter.callTypeToInteger(value.getType());
                if (tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, tmp);
                }
                statement.bindLong(6, value.getReceiveCallId());
            }
        };
        new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM call";
                return query;
            }
        };
        this.deleteByIdStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Deletes at most the rows whose receiveCallId equals the one bound argument.
                final String query = "DELETE FROM receive_call WHERE receiveCallId = ?";
                return query;
            }
        };
        this.deleteByScheduleStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every row sharing the bound scheduleCode; for example, binding 2 clears
                // all calls stored with code 2.
                final String query = "DELETE FROM receive_call WHERE scheduleCode=?";
                return query;
            }
        };
    }

    @Override
    public LiveData<List<ReceiveCallSchedule>> getReceiveCallSchedules() {
        // The implicit inner join drops any call whose refContactId has no matching contact row.
        // Ascending callDate puts the earliest call first.
        final String _sql = "SELECT receive_call.receiveCallId AS receiveCallId, name AS userName, callType, profilePic, callDate, refContactId, scheduleCode from contact,receive_call WHERE  contact.contactId = receive_call.refContactId ORDER BY receive_call.callDate ASC";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        // Both joined tables are watched, so renaming a contact or changing a call re-emits the
        // list. The false argument means the query is not wrapped in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"contact","receive_call"}, false, new Callable<List<ReceiveCallSchedule>>() {
            @Override
            public List<ReceiveCallSchedule> call() throws Exception {
                // Runs on each re-evaluation, off the main thread. The cursor is closed in finally
                // even if a column lookup throws.
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    // Column lookups go by alias; a missing alias throws IllegalArgumentException
                    // before any row is read.
                    final int _cursorIndexOfReceiveCallId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "receiveCallId");
                    final int _cursorIndexOfUserName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
                    final int _cursorIndexOfCallType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
                    final int _cursorIndexOfProfilePic = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
                    final int _cursorIndexOfCallDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "callDate");
                    final int _cursorIndexOfRefContactId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
                    final int _cursorIndexOfScheduleCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleCode");
                    // Pre-sized to the row count. An empty table yields an empty list, not null.
                    final List<ReceiveCallSchedule> _result = new ArrayList<ReceiveCallSchedule>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final ReceiveCallSchedule _item;
                        _item = new ReceiveCallSchedule();
                        _item.setReceiveCallId(_cursor.getLong(_cursorIndexOfReceiveCallId));
                        _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
                        final Integer _tmp;
                        // Reads call type as an Integer so that SQL NULL reaches the converter as
                        // null instead of 0.
                        if (_cursor.isNull(_cursorIndexOfCallType)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfCallType);
                        }
                        _item.setCallType(EnumConverter.integerToReceiveCallType(_tmp));
                        _item.setProfilePic(_cursor.getString(_cursorIndexOfProfilePic));
                        // The callDate column feeds the schedule's scheduled time.
                        _item.setScheduledTime(_cursor.getLong(_cursorIndexOfCallDate));
                        _item.setRefContactId(_cursor.getLong(_cursorIndexOfRefContactId));
                        _item.setScheduleCode(_cursor.getInt(_cursorIndexOfScheduleCode));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query object when the callable is garbage-collected, since
                // the query is reused for the LiveData's whole life.
                _statement.release();
            }
        });
    }

    @Override
    public long insertReceiveCall(ReceiveCallEntity call) {
        long _result;
        // Throws IllegalStateException if called on the main thread, unless the database allows
        // main-thread queries.
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // Yields the new row id, or -1 when OR IGNORE skipped the row because of a conflict.
            _result = insertionAdapter.insertAndReturnId(call);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return _result;
    }

    @Override
    public void deleteReceiveCall(long receiveCallId) {
        database.assertNotMainThread();
        // The argument is bound before the transaction begins. The statement is released only
        // after endTransaction, so it is not handed to another caller mid-use.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, receiveCallId);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByIdStatement.release(_stmt);
        }
    }

    @Override
    public void deleteReceiveCallsByType(int scheduleCode) {
        database.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteByScheduleStatement.acquire();
        int _argIndex = 1;
        // The int schedule code widens to long for binding.
        _stmt.bindLong(_argIndex, scheduleCode);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByScheduleStatement.release(_stmt);
        }
    }

    @Override
    public LiveData<Integer> getPendingReceiveCallCount() {
        // MAX returns exactly one row: the largest id, or NULL when the table is empty. With ids
        // 3, 7 and 12 the LiveData emits 12.
        final String _sql = "SELECT MAX(receiveCallId) FROM receive_call";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        return database.getInvalidationTracker().createLiveData(new String[] {"receive_call"}, false, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    final Integer _result;
                    // The aggregate always produces a row. The else branch is only a guard for a
                    // cursor with no rows.
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        // Maps the NULL produced by an empty table to a null emission.
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            // Reads the id as a 32-bit int.
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
                    } else {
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
}
