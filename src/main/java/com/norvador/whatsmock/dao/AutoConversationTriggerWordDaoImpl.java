/*
 * Writes trigger-word rows of the auto_trigger_words table through Room in batches. The
 * constructor builds one insertion adapter and two delete-or-update adapters over the given
 * RoomDatabase. Each adapter pairs a SQL string with a bind method that maps entity getters to
 * positional parameters. insertAll, deleteAll and updateAll each hand a whole list to one adapter
 * inside its own transaction, so a batch commits whole or rolls back whole. The class offers no
 * reads.
 */
package com.norvador.whatsmock.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norvador.whatsmock.db.converters.EnumConverter;
import com.norvador.whatsmock.room.entities.AutoConversationTriggerWordEntity;

import java.util.List;

public final class AutoConversationTriggerWordDaoImpl implements AutoConversationTriggerWordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AutoConversationTriggerWordEntity> __insertionAdapterOfAutoConversationTriggerWordEntity;

  private final EntityDeletionOrUpdateAdapter<AutoConversationTriggerWordEntity> __deletionAdapterOfAutoConversationTriggerWordEntity;

  private final EntityDeletionOrUpdateAdapter<AutoConversationTriggerWordEntity> __updateAdapterOfAutoConversationTriggerWordEntity;

  public AutoConversationTriggerWordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAutoConversationTriggerWordEntity = new EntityInsertionAdapter<AutoConversationTriggerWordEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes a row that clashes on a key and writes the new one in its place.
        // nullif binds an id of 0 as NULL, leaving the key for the database to assign. For
        // example, triggerWordId 0 gets a fresh id, while 7 overwrites row 7.
        return "INSERT OR REPLACE INTO `auto_trigger_words` (`triggerWordId`,`refAutoConversationId`,`word`,`wordType`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoConversationTriggerWordEntity value) {
        stmt.bindLong(1, value.getTriggerWordId());
        stmt.bindLong(2, value.getRefAutoConversationId());
        if (value.getWord() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWord());
        }
        // The converter's Integer is stored as it is. A null result is written as SQL NULL,
        // because passing it to bindLong would fail when unboxed.
        final Integer _tmp = EnumConverter.entityTypeToInteger(value.getWordType());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
      }
    };
    this.__deletionAdapterOfAutoConversationTriggerWordEntity = new EntityDeletionOrUpdateAdapter<AutoConversationTriggerWordEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `auto_trigger_words` WHERE `triggerWordId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoConversationTriggerWordEntity value) {
        // Only the id is bound, so the entity's other fields play no part in choosing the row to
        // remove.
        stmt.bindLong(1, value.getTriggerWordId());
      }
    };
    this.__updateAdapterOfAutoConversationTriggerWordEntity = new EntityDeletionOrUpdateAdapter<AutoConversationTriggerWordEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice: position 1 rewrites the key with its own value and position 5
        // picks the row. OR ABORT makes a constraint failure throw.
        return "UPDATE OR ABORT `auto_trigger_words` SET `triggerWordId` = ?,`refAutoConversationId` = ?,`word` = ?,`wordType` = ? WHERE `triggerWordId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoConversationTriggerWordEntity value) {
        stmt.bindLong(1, value.getTriggerWordId());
        stmt.bindLong(2, value.getRefAutoConversationId());
        if (value.getWord() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWord());
        }
        final Integer _tmp = EnumConverter.entityTypeToInteger(value.getWordType());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        stmt.bindLong(5, value.getTriggerWordId());
      }
    };
    // Created but not kept by this DAO.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM auto_trigger_words where triggerWordId = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM auto_trigger_words where refAutoConversationId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<AutoConversationTriggerWordEntity> wordEntities) {
    // Each method asserts, begins, runs the adapter over the list, marks success and ends in
    // finally. An exception on any element leaves the transaction unmarked, so endTransaction
    // undoes the earlier rows.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAutoConversationTriggerWordEntity.insert(wordEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<AutoConversationTriggerWordEntity> wordEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per entity. An id with no row removes nothing and
      // raises no error.
      __deletionAdapterOfAutoConversationTriggerWordEntity.handleMultiple(wordEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<AutoConversationTriggerWordEntity> wordEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAutoConversationTriggerWordEntity.handleMultiple(wordEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
