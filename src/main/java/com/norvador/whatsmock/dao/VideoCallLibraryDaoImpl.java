/*
 * Persists video call library entries, each holding a video URI, a thumbnail URL and a name, in
 * the video_call_library table. The constructor prepares reusable insert and delete adapters, and
 * each write runs inside its own transaction off the main thread. The two reads return LiveData
 * that re-queries the table whenever it changes: one lists every entry with the highest id first,
 * the other tracks one entry by id and emits null while it is absent. All members share the
 * RoomDatabase given at construction.
 */
package com.norvador.whatsmock.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.norvador.whatsmock.room.entities.VideoCallLibraryEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements VideoCallLibraryDao; only the insertion and deletion adapters held in fields are used
 * by its methods.
 */
public final class VideoCallLibraryDaoImpl implements VideoCallLibraryDao {
    /**
     * Provides transactions, the main-thread check and the invalidation tracker for every method.
     */
    private final androidx.room.RoomDatabase database;

    /**
     * Reused insert statement; its bind calls follow the column order of its query.
     */
    private final androidx.room.EntityInsertionAdapter<VideoCallLibraryEntity> insertionAdapter;

    /**
     * Deletes by the entity's library id alone; none of the entity's other fields affect which row
     * is removed.
     */
    private final androidx.room.EntityDeletionOrUpdateAdapter<VideoCallLibraryEntity> deletionAdapter;

    public VideoCallLibraryDaoImpl(androidx.room.RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<VideoCallLibraryEntity>(database) {
            @Override
            public String createQuery() {
                // nullif stores an id of 0 as NULL, so an entity whose id is still 0 is written
                // without a caller-chosen id. OR IGNORE drops a conflicting row silently.
                return "INSERT OR IGNORE INTO `video_call_library` (`videoLibraryId`,`videoUri`,`thumbUrl`,`videoName`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement,
                    VideoCallLibraryEntity value) {
                statement.bindLong(1, value.getLibraryId());
                // Each nullable string is bound as SQL NULL when absent, because bindString does
                // not accept null.
                if (value.getVideoUri() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getVideoUri());
                }
                if (value.getThumbUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getThumbUrl());
                }
                if (value.getVideoName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getVideoName());
                }
            }
        };
        this.deletionAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<VideoCallLibraryEntity>(database) {
            @Override
            public String createQuery() {
                // Matches a single row by videoLibraryId; an id with no row deletes nothing and
                // raises no error.
                return "DELETE FROM `video_call_library` WHERE `videoLibraryId` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement,
                    VideoCallLibraryEntity value) {
                // Only the key is bound, taken from getLibraryId.
                statement.bindLong(1, value.getLibraryId());
            }
        };
        // The update adapter and the delete statements are built but not kept.
        new androidx.room.EntityDeletionOrUpdateAdapter<VideoCallLibraryEntity>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `video_call_library` SET `videoLibraryId` = ?,`videoUri` = ?,`thumbUrl` = ?,`videoName` = ? WHERE `videoLibraryId` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement,
                    VideoCallLibraryEntity value) {
                statement.bindLong(1, value.getLibraryId());
                if (value.getVideoUri() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getVideoUri());
                }
                if (value.getThumbUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getThumbUrl());
                }
                if (value.getVideoName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getVideoName());
                }
                statement.bindLong(5, value.getLibraryId());
            }
        };
        new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM video_call_library";
                return query;
            }
        };
        new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM video_call_library WHERE videoLibraryId = ?";
                return query;
            }
        };
    }

    @Override
    public void deleteVideoCallLibrary(VideoCallLibraryEntity videoCallEntity) {
        // Throws IllegalStateException on the main thread unless main-thread queries are allowed.
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // The count of deleted rows that handle returns is discarded, so the caller cannot
            // tell whether a row existed.
            deletionAdapter.handle(videoCallEntity);
            database.setTransactionSuccessful();
        } finally {
            // Runs even when the delete throws; without setTransactionSuccessful the transaction
            // rolls back.
            database.endTransaction();
        }
    }

    @Override
    public long insertVideoCallLibrary(VideoCallLibraryEntity videoCallEntity) {
        long _result;
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // Returns the new row id, or -1 when OR IGNORE skipped the insert.
            _result = insertionAdapter.insertAndReturnId(videoCallEntity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return _result;
    }

    @Override
    public LiveData<List<VideoCallLibraryEntity>> getAllVideoCallLibraries() {
        // Descending id puts the most recently inserted entry first, given that ids grow as rows
        // are added.
        final String _sql = "SELECT * FROM video_call_library ORDER BY videoLibraryId DESC";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        // Re-queries whenever video_call_library changes while the LiveData is observed.
        return database.getInvalidationTracker().createLiveData(new String[]{"video_call_library"}, false, new Callable<List<VideoCallLibraryEntity>>() {
            @Override
            public List<VideoCallLibraryEntity> call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    // SELECT * columns are found by name, so their order in the table does not
                    // matter; a missing column throws.
                    final int _cursorIndexOfVideoLibraryId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoLibraryId");
                    final int _cursorIndexOfVideoUri = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
                    final int _cursorIndexOfThumbUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUrl");
                    final int _cursorIndexOfVideoName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoName");
                    // Sized from the row count; an empty table emits an empty list.
                    final List<VideoCallLibraryEntity> _result = new ArrayList<VideoCallLibraryEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final VideoCallLibraryEntity _item;
                        _item = new VideoCallLibraryEntity();
                        _item.setLibraryId(_cursor.getLong(_cursorIndexOfVideoLibraryId));
                        _item.setVideoUri(_cursor.getString(_cursorIndexOfVideoUri));
                        _item.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
                        _item.setVideoName(_cursor.getString(_cursorIndexOfVideoName));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query to Room's cache once the callable is collected.
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<VideoCallLibraryEntity> getVideoCallLibraryById(long id) {
        final String _sql = "SELECT * FROM video_call_library WHERE videoLibraryId = ?";
        // Acquired with one argument slot for the id bound just below.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Bound once here; every re-run of the LiveData reuses this id, so tracking another entry
        // needs a new call.
        _statement.bindLong(_argIndex, id);
        return database.getInvalidationTracker().createLiveData(new String[]{"video_call_library"}, false, new Callable<VideoCallLibraryEntity>() {
            @Override
            public VideoCallLibraryEntity call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfVideoLibraryId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoLibraryId");
                    final int _cursorIndexOfVideoUri = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
                    final int _cursorIndexOfThumbUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUrl");
                    final int _cursorIndexOfVideoName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoName");
                    final VideoCallLibraryEntity _result;
                    // Only the first row is read; an id with no row emits null, for example after
                    // the entry is deleted.
                    if(_cursor.moveToFirst()) {
                        _result = new VideoCallLibraryEntity();
                        _result.setLibraryId(_cursor.getLong(_cursorIndexOfVideoLibraryId));
                        _result.setVideoUri(_cursor.getString(_cursorIndexOfVideoUri));
                        _result.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
                        _result.setVideoName(_cursor.getString(_cursorIndexOfVideoName));
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Closed in finally so a failed lookup still frees the cursor.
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
