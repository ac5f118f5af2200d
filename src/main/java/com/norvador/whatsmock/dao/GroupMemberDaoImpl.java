/*
 * Keeps group membership rows in the group_member table through Room. Each row carries two contact
 * ids. getGroupMembers filters on refContactId to list a group. deleteMembersFromContact and
 * updateGroupMemberProfile use memberFromContactId to reach all rows of one contact across groups.
 * Entity writes go through insertion and delete-or-update adapters and keyed writes through pooled
 * shared statements. Each write runs in its own transaction, which rolls back if an exception
 * escapes. getGroupMembers returns LiveData that requeries whenever group_member changes.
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

import com.norvador.whatsmock.room.entities.GroupMemberEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class GroupMemberDaoImpl implements GroupMemberDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GroupMemberEntity> __insertionAdapterOfGroupMemberEntity;

  private final EntityDeletionOrUpdateAdapter<GroupMemberEntity> __deletionAdapterOfGroupMemberEntity;

  private final EntityDeletionOrUpdateAdapter<GroupMemberEntity> __updateAdapterOfGroupMemberEntity;

  /**
   * Pooled compiled statements. Each use acquires one, binds its arguments, runs it in a
   * transaction and releases it in finally.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMembersFromContact;

  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupMemberProfile;

  public GroupMemberDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupMemberEntity = new EntityInsertionAdapter<GroupMemberEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE drops a member that clashes on a key without error, so inserting an existing
        // groupMemberId leaves the stored row unchanged. nullif turns id 0 into NULL so the
        // database assigns the key.
        return "INSERT OR IGNORE INTO `group_member` (`groupMemberId`,`refContactId`,`name`,`color`,`profilePic`,`adminUser`,`memberFromContactId`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupMemberEntity value) {
        stmt.bindLong(1, value.getGroupMemberId());
        // getContactId fills refContactId, the column that getGroupMembers filters on.
        stmt.bindLong(2, value.getContactId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getColor());
        if (value.getProfilePic() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProfilePic());
        }
        // adminUser is stored as 1 or 0 and read back as true for any nonzero value.
        final int _tmp = value.isAdmin() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.getMemberFromContactId());
      }
    };
    this.__deletionAdapterOfGroupMemberEntity = new EntityDeletionOrUpdateAdapter<GroupMemberEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `group_member` WHERE `groupMemberId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupMemberEntity value) {
        stmt.bindLong(1, value.getGroupMemberId());
      }
    };
    this.__updateAdapterOfGroupMemberEntity = new EntityDeletionOrUpdateAdapter<GroupMemberEntity>(__db) {
      @Override
      public String createQuery() {
        // groupMemberId is bound at 1 and again at 8 for the WHERE, so the key keeps its value. OR
        // ABORT turns a constraint failure into an exception that rolls back the surrounding
        // transaction.
        return "UPDATE OR ABORT `group_member` SET `groupMemberId` = ?,`refContactId` = ?,`name` = ?,`color` = ?,`profilePic` = ?,`adminUser` = ?,`memberFromContactId` = ? WHERE `groupMemberId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupMemberEntity value) {
        stmt.bindLong(1, value.getGroupMemberId());
        stmt.bindLong(2, value.getContactId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getColor());
        if (value.getProfilePic() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProfilePic());
        }
        final int _tmp = value.isAdmin() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.getMemberFromContactId());
        stmt.bindLong(8, value.getGroupMemberId());
      }
    };
    this.__preparedStmtOfDeleteMembersFromContact = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches memberFromContactId, not refContactId, so it removes the contact's member rows
        // in every group. For example, contact 5 in groups 10 and 11 loses both rows.
        final String _query = "DELETE FROM group_member where memberFromContactId = ?";
        return _query;
      }
    };
    // Created but not kept by this DAO.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM group_member where refContactId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateGroupMemberProfile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Updates every row whose memberFromContactId matches, so a contact's name and picture
        // change in all groups at once. Either string may be null, which writes NULL.
        final String _query = "UPDATE group_member SET name = ?, profilePic = ? WHERE memberFromContactId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertGroupMembers(final List<GroupMemberEntity> groupMemberEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert runs the statement once per list element, so a row skipped by OR IGNORE does not
      // stop the rest. No ids are returned.
      __insertionAdapterOfGroupMemberEntity.insert(groupMemberEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertGroupMember(final GroupMemberEntity groupMemberEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupMemberEntity.insert(groupMemberEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteGroupMember(final GroupMemberEntity groupMemberEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Only groupMemberId locates the row. A member not in the table deletes nothing.
      __deletionAdapterOfGroupMemberEntity.handle(groupMemberEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateGroupMember(final GroupMemberEntity groupMemberEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle updates the row matched by the entity's groupMemberId. An entity with no stored row
      // changes nothing.
      __updateAdapterOfGroupMemberEntity.handle(groupMemberEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateGroupMembers(final List<GroupMemberEntity> groupMemberEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An exception on any element leaves the transaction unmarked, so endTransaction undoes the
      // updates already applied from this list.
      __updateAdapterOfGroupMemberEntity.handleMultiple(groupMemberEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMembersFromContact(final long contactId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMembersFromContact.acquire();
    int _argIndex = 1;
    // Arguments are bound before beginTransaction. The statement is released only after
    // endTransaction, inside finally.
    _stmt.bindLong(_argIndex, contactId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMembersFromContact.release(_stmt);
    }
  }

  @Override
  public void updateGroupMemberProfile(final String name, final String profilePic,
      final long memberContactId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupMemberProfile.acquire();
    int _argIndex = 1;
    // Null strings need bindNull, because bindString on Android's SQLite throws on null.
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (profilePic == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, profilePic);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, memberContactId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateGroupMemberProfile.release(_stmt);
    }
  }

  @Override
  public LiveData<List<GroupMemberEntity>> getGroupMembers(final long groupId) {
    // groupId is matched against refContactId, and members come back ordered by groupMemberId
    // ascending.
    final String _sql = "SELECT * FROM group_member where refContactId = ? ORDER BY groupMemberId ASC";
    // The 1 reserves the single bind slot that groupId fills.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    // Only group_member is observed, so writes to that table rerun the query. The query object is
    // kept for all reruns and released in finalize.
    return __db.getInvalidationTracker().createLiveData(new String[]{"group_member"}, false, new Callable<List<GroupMemberEntity>>() {
      @Override
      public List<GroupMemberEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGroupMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
          final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfAdminUser = CursorUtil.getColumnIndexOrThrow(_cursor, "adminUser");
          final int _cursorIndexOfMemberFromContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "memberFromContactId");
          // The list is sized from the cursor's row count. A group with no rows yields an empty
          // list, not null.
          final List<GroupMemberEntity> _result = new ArrayList<GroupMemberEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GroupMemberEntity _item;
            _item = new GroupMemberEntity();
            final long _tmpGroupMemberId;
            _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
            _item.setGroupMemberId(_tmpGroupMemberId);
            final long _tmpRefContactId;
            _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            _item.setContactId(_tmpRefContactId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final int _tmpColor;
            _tmpColor = _cursor.getInt(_cursorIndexOfColor);
            _item.setColor(_tmpColor);
            final String _tmpProfilePic;
            _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
            _item.setProfilePic(_tmpProfilePic);
            final boolean _tmpAdminUser;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAdminUser);
            _tmpAdminUser = _tmp != 0;
            _item.setAdmin(_tmpAdminUser);
            final long _tmpMemberFromContactId;
            _tmpMemberFromContactId = _cursor.getLong(_cursorIndexOfMemberFromContactId);
            _item.setMemberFromContactId(_tmpMemberFromContactId);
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
