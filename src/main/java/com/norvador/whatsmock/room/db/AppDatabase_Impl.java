/*
 * Implements AppDatabase on top of Room: it hands out one lazily built DAO per DAO type, empties
 * every table on request, tells Room which eleven tables to watch for changes, and supplies the
 * open helper that creates, drops, opens and checks the SQLite schema. Each DAO getter caches its
 * instance in a volatile field and builds it while holding the lock on this object, passing the
 * database itself to the DAO's constructor. createOpenHelper wraps an anonymous delegate whose
 * createAllTables and onValidateSchema describe the same eleven tables, so the two must be changed
 * together or validation fails. onOpen turns on foreign keys and starts the invalidation tracker
 * before any registered callback's onOpen runs, and clearAllTables, createInvalidationTracker and
 * dropAllTables each name the same eleven tables.
 */
package com.norvador.whatsmock.room.db;

import com.norvador.whatsmock.dao.AdvancedAutoConversationDao;
import com.norvador.whatsmock.dao.AdvancedAutoConversationDaoImpl;
import com.norvador.whatsmock.dao.AutoConversationDao;
import com.norvador.whatsmock.dao.AutoConversationDaoImpl;
import com.norvador.whatsmock.dao.AutoConversationTriggerWordDao;
import com.norvador.whatsmock.dao.AutoConversationTriggerWordDaoImpl;
import com.norvador.whatsmock.dao.CallLogDao;
import com.norvador.whatsmock.dao.CallLogDaoImpl;
import com.norvador.whatsmock.dao.ContactDao;
import com.norvador.whatsmock.dao.ContactDaoImpl;
import com.norvador.whatsmock.dao.ConversationDao;
import com.norvador.whatsmock.dao.ConversationDaoImpl;
import com.norvador.whatsmock.dao.GroupMemberDao;
import com.norvador.whatsmock.dao.GroupMemberDaoImpl;
import com.norvador.whatsmock.dao.ReceiveCallDao;
import com.norvador.whatsmock.dao.ReceiveCallDaoImpl;
import com.norvador.whatsmock.dao.StatusDao;
import com.norvador.whatsmock.dao.StatusDaoImpl;
import com.norvador.whatsmock.dao.VideoCallLibraryDao;
import com.norvador.whatsmock.dao.VideoCallLibraryDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Final concrete database class; assertNotMainThread, getOpenHelper, the transaction methods,
 * mCallbacks, mDatabase and internalInitInvalidationTracker used below are not declared here and
 * come from its superclass chain.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Null until contactDao() first runs; volatile so that a thread seeing a non-null value on the
   * unlocked first check also sees a fully constructed ContactDaoImpl rather than a
   * half-initialised one.
   */
  private volatile ContactDao contactDao;

  /**
   * Cache for conversationDao(), null until that getter's first call, with the same volatile
   * visibility rule as contactDao.
   */
  private volatile ConversationDao conversationDao;

  /**
   * Cache for groupMemberDao(), written once under the lock and read without it afterwards.
   */
  private volatile GroupMemberDao groupMemberDao;

  /**
   * Holds the CallLogDao built by callLogDao(); that getter is the only code that reads or writes
   * it.
   */
  private volatile CallLogDao callDao;

  /**
   * Volatile cache that statusDao() reads on its unlocked fast path; renaming it means changing
   * all four references inside that getter together.
   */
  private volatile StatusDao statusEntryDao;

  /**
   * Volatile cache read on receiveCallDao()'s fast path; it is written only inside that getter's
   * synchronized block.
   */
  private volatile ReceiveCallDao statusDao;

  /**
   * Despite its name, holds the AutoConversationDao built by autoConversationDao();
   * receiveCallDao() never touches it, since that getter uses the field statusDao.
   */
  private volatile AutoConversationDao receiveCallDao;

  /**
   * Despite its name, holds the AdvancedAutoConversationDao built by
   * advancedAutoConversationDao(), which is the only method that reads or writes it.
   */
  private volatile AdvancedAutoConversationDao autoConversationDao;

  /**
   * Despite its name, holds the AutoConversationTriggerWordDao built by
   * autoConversationTriggerWordDao(); no other method reads or writes it.
   */
  private volatile AutoConversationTriggerWordDao advancedAutoConversationDao;

  /**
   * Holds the VideoCallLibraryDao built by videoCallLibraryDao(), the only method that uses it; it
   * has nothing to do with the auto_trigger_words table.
   */
  private volatile VideoCallLibraryDao autoTriggerWordsDao;

  /**
   * Returns the one AdvancedAutoConversationDao for this database, building it on first use with
   * double-checked locking, so every caller after the first gets the same instance and the lock is
   * taken only while the field is still null.
   */
  @Override
  public AdvancedAutoConversationDao advancedAutoConversationDao() {
    // Fast path with no lock: once the field is set, every later call returns here.
    if (autoConversationDao != null) {
      return autoConversationDao;
    } else {
      // Threads that both saw null queue up on this object's monitor, which every DAO getter in
      // this class shares, so building one DAO briefly blocks the first calls to all the others.
      synchronized(this) {
        // Checked again under the lock because another thread may have set the field after this
        // thread's first check; without it two instances could be built and one would be lost.
        if(autoConversationDao == null) {
          // The new DAO gets this database, so every DAO shares its connection and transactions.
          autoConversationDao = new AdvancedAutoConversationDaoImpl(this);
        }
        // Returning from inside the block reads the field this thread either just wrote or saw set
        // by the thread that held the lock before it.
        return autoConversationDao;
      }
    }
  }

  /**
   * Lazily builds and caches the AutoConversationDao in the field receiveCallDao, using the same
   * check, lock and recheck steps as advancedAutoConversationDao().
   */
  @Override
  public AutoConversationDao autoConversationDao() {
    // A non-null value here was fully built by some earlier caller, because the field is volatile.
    if (receiveCallDao != null) {
      return receiveCallDao;
    } else {
      synchronized(this) {
        // Second check under the lock; it is what keeps the instance count at one when two threads
        // arrive together.
        if(receiveCallDao == null) {
          receiveCallDao = new AutoConversationDaoImpl(this);
        }
        return receiveCallDao;
      }
    }
  }

  /**
   * Lazily builds and caches the AutoConversationTriggerWordDao in the field
   * advancedAutoConversationDao, again checking, locking on this and checking again.
   */
  @Override
  public AutoConversationTriggerWordDao autoConversationTriggerWordDao() {
    if (advancedAutoConversationDao != null) {
      return advancedAutoConversationDao;
    } else {
      synchronized(this) {
        // Only the first thread to get the lock while the field is null creates the DAO; later
        // threads fall through to the return.
        if(advancedAutoConversationDao == null) {
          advancedAutoConversationDao = new AutoConversationTriggerWordDaoImpl(this);
        }
        return advancedAutoConversationDao;
      }
    }
  }

  /**
   * Lazily builds the CallLogDao once and caches it in callDao, so repeated calls return the same
   * object.
   */
  @Override
  public CallLogDao callLogDao() {
    if (callDao != null) {
      return callDao;
    } else {
      synchronized(this) {
        // Under the lock, the field is null only on the very first successful entry.
        if(callDao == null) {
          callDao = new CallLogDaoImpl(this);
        }
        return callDao;
      }
    }
  }

  /**
   * Lazily builds the ContactDao once and caches it in contactDao; the field and the method share
   * a name, so inside the method the bare name means the field.
   */
  @Override
  public ContactDao contactDao() {
    if (contactDao != null) {
      return contactDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so two racing first calls still yield one ContactDaoImpl.
        if(contactDao == null) {
          contactDao = new ContactDaoImpl(this);
        }
        return contactDao;
      }
    }
  }

  /**
   * Lazily builds the ConversationDao once and caches it in conversationDao, with the same
   * shadowing of the method name by the field as in contactDao().
   */
  @Override
  public ConversationDao conversationDao() {
    if (conversationDao != null) {
      return conversationDao;
    } else {
      synchronized(this) {
        // Only created when no earlier thread finished this block first.
        if(conversationDao == null) {
          conversationDao = new ConversationDaoImpl(this);
        }
        return conversationDao;
      }
    }
  }

  /**
   * Lazily builds the GroupMemberDao once and caches it in groupMemberDao with the same
   * double-checked locking.
   */
  @Override
  public GroupMemberDao groupMemberDao() {
    if (groupMemberDao != null) {
      return groupMemberDao;
    } else {
      synchronized(this) {
        // Second null check under the shared lock, needed for the same reason as in the other
        // getters.
        if(groupMemberDao == null) {
          groupMemberDao = new GroupMemberDaoImpl(this);
        }
        return groupMemberDao;
      }
    }
  }

  /**
   * Same pattern. receiveCallDao returns the ReceiveCallDao, stored in the field statusDao.
   */
  @Override
  public ReceiveCallDao receiveCallDao() {
    // Unlocked read; a non-null value ends the call without taking the monitor.
    if (statusDao != null) {
      return statusDao;
    } else {
      synchronized(this) {
        // Creation happens at most once, under the same monitor the other getters use.
        if(statusDao == null) {
          statusDao = new ReceiveCallDaoImpl(this);
        }
        return statusDao;
      }
    }
  }

  /**
   * Same pattern. The StatusDao is returned by statusDao and stored in statusEntryDao.
   */
  @Override
  public StatusDao statusDao() {
    // Unlocked read of the cached StatusDao.
    if (statusEntryDao != null) {
      return statusEntryDao;
    } else {
      synchronized(this) {
        // The second check inside the lock guards against a thread that built the DAO between this
        // thread's first check and its entry here.
        if(statusEntryDao == null) {
          statusEntryDao = new StatusDaoImpl(this);
        }
        return statusEntryDao;
      }
    }
  }

  /**
   * Same pattern. videoCallLibraryDao returns the VideoCallLibraryDao held in
   * autoTriggerWordsDao.
   */
  @Override
  public VideoCallLibraryDao videoCallLibraryDao() {
    // Unlocked read of the cached VideoCallLibraryDao.
    if (autoTriggerWordsDao != null) {
      return autoTriggerWordsDao;
    } else {
      synchronized(this) {
        // Created at most once; later callers return the cached instance.
        if(autoTriggerWordsDao == null) {
          autoTriggerWordsDao = new VideoCallLibraryDaoImpl(this);
        }
        return autoTriggerWordsDao;
      }
    }
  }

  /**
   * Deletes every row of all eleven entity tables in one transaction, then checkpoints the
   * write-ahead log and, when no transaction is still open, compacts the file; the schema itself
   * and room_master_table are left in place.
   */
  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since the deletes, checkpoint and VACUUM below are all
    // blocking disk work.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // On API level 21 and up foreign-key checks are deferred inside the transaction; below that
    // they are switched off around it instead.
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      // The deletes share one transaction, so a failure part way leaves every table as it was.
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Set after the transaction starts because SQLite resets defer_foreign_keys when the
        // transaction ends; with it, constraint checks wait until commit, when every table is
        // already empty.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Contact goes first even though the other tables reference it; deferred or disabled checks
      // mean the delete order need not follow parent before child.
      _db.execSQL("DELETE FROM `contact`");
      _db.execSQL("DELETE FROM `conversation`");
      _db.execSQL("DELETE FROM `group_member`");
      _db.execSQL("DELETE FROM `call`");
      _db.execSQL("DELETE FROM `status_entry`");
      _db.execSQL("DELETE FROM `status`");
      _db.execSQL("DELETE FROM `receive_call`");
      _db.execSQL("DELETE FROM `auto_conversation`");
      _db.execSQL("DELETE FROM `advanced_auto_conversation`");
      _db.execSQL("DELETE FROM `auto_trigger_words`");
      _db.execSQL("DELETE FROM `video_call_library`");
      // Only marks success; if any delete throws, this line is skipped and endTransaction in the
      // finally block rolls all deletes back.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back depending on whether setTransactionSuccessful was reached, and runs
      // even when a delete fails.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this call was made while a
      // caller's own transaction is still open on the connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Builds the tracker that tells observers when any of the eleven listed tables changes; both
   * maps are empty because the schema has no FTS shadow tables and no views.
   */
  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Each table name here must match a table created in createAllTables; a table left out would
    // never notify observers of its changes.
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "contact","conversation","group_member","call","status_entry","status","receive_call","auto_conversation","advanced_auto_conversation","auto_trigger_words","video_call_library");
  }

  /**
   * Wraps the callback below, together with its integer argument and the two strings, into a
   * config built from configuration.context and configuration.name. configuration.sqliteOpenHelperFactory then turns that config
   * into the helper that is returned.
   */
  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // The delegate is built with version 7, and its callbacks are run by RoomOpenHelper as the
    // database is created, opened, checked or migrated.
    final androidx.room.RoomOpenHelper openHelper = new androidx.room.RoomOpenHelper(configuration, new androidx.room.RoomOpenHelper.Delegate(7) {
      // Creates the whole schema on a fresh database; IF NOT EXISTS on every statement keeps a
      // repeat run from failing on tables that already exist.
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Each CREATE TABLE below has a matching expected description in onValidateSchema further down. Changing
        // a column, its NOT NULL, a foreign key or an index in only one of the two places makes
        // that check return false for the table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contact` (`contactId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `number` TEXT, `about` TEXT, `aboutDate` TEXT, `lastUpdated` INTEGER NOT NULL, `onlineStatus` INTEGER, `profilePic` TEXT, `wallpaper` TEXT, `customStatus` TEXT, `unreadCount` INTEGER NOT NULL, `isGroup` INTEGER NOT NULL, `videoCallVideoId` INTEGER NOT NULL)");
        // Adds a plain, non-unique index on the contact primary key; onValidateSchema expects
        // exactly this index name, so renaming it here alone fails validation.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_contact_contactId` ON `contact` (`contactId`)");
        // Deleting a contact removes its conversation rows through ON DELETE CASCADE, but only on
        // connections where foreign keys are on, which onOpen arranges.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `conversation` (`conversationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT, `imageUrl` TEXT, `videoUri` TEXT, `type` INTEGER, `messageDirection` INTEGER, `deliveryStatus` INTEGER, `time` INTEGER, `mediaLength` TEXT, `isExtended` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `groupMemberId` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `isStarred` INTEGER NOT NULL, `isRemoved` INTEGER NOT NULL, `canBeReplyMessage` INTEGER NOT NULL, `isReplyMessage` INTEGER NOT NULL, `fromId` INTEGER NOT NULL, `replyData` TEXT, `replyMediaLength` TEXT, `replyImageUrl` TEXT, `replyVideoUri` TEXT, `replyType` INTEGER, `replyMessageDirection` INTEGER, `isStatusReply` INTEGER NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // refContactId gets its own index so lookups and cascades by contact do not scan the whole
        // table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_conversation_conversationId` ON `conversation` (`conversationId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_conversation_refContactId` ON `conversation` (`refContactId`)");
        // group_member rows cascade away with their contact through refContactId;
        // memberFromContactId has no foreign key, so nothing removes a member when that other
        // contact is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `group_member` (`groupMemberId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refContactId` INTEGER NOT NULL, `name` TEXT, `color` INTEGER NOT NULL, `profilePic` TEXT, `adminUser` INTEGER NOT NULL, `memberFromContactId` INTEGER NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_member_groupMemberId` ON `group_member` (`groupMemberId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_member_refContactId` ON `group_member` (`refContactId`)");
        // callDate and callType may be NULL here, while refContactId and callStatus may not.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `call` (`callId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `callDate` INTEGER, `refContactId` INTEGER NOT NULL, `callStatus` INTEGER NOT NULL, `callType` INTEGER, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_call_callId` ON `call` (`callId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_call_refContactId` ON `call` (`refContactId`)");
        // Created before status even though it references it; SQLite only checks the referenced
        // table when rows change, so the order of these statements does not matter. statusEntryId
        // lacks NOT NULL and refStatusId is nullable, and the validation entries for both record
        // the same.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `status_entry` (`statusEntryId` INTEGER PRIMARY KEY AUTOINCREMENT, `refStatusId` INTEGER, `data` TEXT, `imageUrl` TEXT, `videoUri` TEXT, `fontPath` TEXT, `type` INTEGER, `viewCount` INTEGER NOT NULL, `videoDuration` INTEGER NOT NULL, `bgColor` INTEGER NOT NULL, `seen` INTEGER NOT NULL, `time` INTEGER, FOREIGN KEY(`refStatusId`) REFERENCES `status`(`statusId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_status_entry_statusEntryId` ON `status_entry` (`statusEntryId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_status_entry_refStatusId` ON `status_entry` (`refStatusId`)");
        // Removing a status also removes its status_entry rows, and removing a contact removes its
        // status rows, so one contact delete can cascade two levels.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `status` (`statusId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER, `refContactId` INTEGER, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_status_statusId` ON `status` (`statusId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_status_refContactId` ON `status` (`refContactId`)");
        // Unlike call, callDate here is NOT NULL, and scheduleCode is a required integer.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `receive_call` (`receiveCallId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `callDate` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `scheduleCode` INTEGER NOT NULL, `callType` INTEGER, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_receive_call_receiveCallId` ON `receive_call` (`receiveCallId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_receive_call_refContactId` ON `receive_call` (`refContactId`)");
        // Repeats the conversation columns, with autoConversationId as the primary key placed
        // among them plus a separate conversationId that carries no foreign key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `auto_conversation` (`data` TEXT, `imageUrl` TEXT, `videoUri` TEXT, `type` INTEGER, `messageDirection` INTEGER, `deliveryStatus` INTEGER, `time` INTEGER, `mediaLength` TEXT, `isExtended` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `groupMemberId` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `isStarred` INTEGER NOT NULL, `isRemoved` INTEGER NOT NULL, `autoConversationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `conversationId` INTEGER NOT NULL, `canBeReplyMessage` INTEGER NOT NULL, `isReplyMessage` INTEGER NOT NULL, `fromId` INTEGER NOT NULL, `replyData` TEXT, `replyMediaLength` TEXT, `replyImageUrl` TEXT, `replyVideoUri` TEXT, `replyType` INTEGER, `replyMessageDirection` INTEGER, `isStatusReply` INTEGER NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_auto_conversation_autoConversationId` ON `auto_conversation` (`autoConversationId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_auto_conversation_refContactId` ON `auto_conversation` (`refContactId`)");
        // Adds timing and trigger columns to the auto_conversation layout; triggerWords is a
        // nullable text column alongside the separate auto_trigger_words table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `advanced_auto_conversation` (`data` TEXT, `imageUrl` TEXT, `videoUri` TEXT, `type` INTEGER, `messageDirection` INTEGER, `deliveryStatus` INTEGER, `time` INTEGER, `mediaLength` TEXT, `isExtended` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `groupMemberId` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `isStarred` INTEGER NOT NULL, `isRemoved` INTEGER NOT NULL, `autoConversationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `typingDuration` INTEGER NOT NULL, `messageDelay` INTEGER NOT NULL, `triggerWords` TEXT, `triggerDate` INTEGER NOT NULL, `triggerTime` INTEGER NOT NULL, `canNotify` INTEGER NOT NULL, `triggerType` INTEGER, `conversationId` INTEGER NOT NULL, `canBeReplyMessage` INTEGER NOT NULL, `isReplyMessage` INTEGER NOT NULL, `fromId` INTEGER NOT NULL, `replyData` TEXT, `replyMediaLength` TEXT, `replyImageUrl` TEXT, `replyVideoUri` TEXT, `replyType` INTEGER, `replyMessageDirection` INTEGER, `isStatusReply` INTEGER NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_advanced_auto_conversation_autoConversationId` ON `advanced_auto_conversation` (`autoConversationId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_advanced_auto_conversation_refContactId` ON `advanced_auto_conversation` (`refContactId`)");
        // Words are tied to advanced_auto_conversation rather than to contact, so deleting a
        // contact cascades to its advanced rows and from them to their words.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `auto_trigger_words` (`triggerWordId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refAutoConversationId` INTEGER NOT NULL, `word` TEXT, `wordType` INTEGER NOT NULL, FOREIGN KEY(`refAutoConversationId`) REFERENCES `advanced_auto_conversation`(`autoConversationId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_auto_trigger_words_triggerWordId` ON `auto_trigger_words` (`triggerWordId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_auto_trigger_words_refAutoConversationId` ON `auto_trigger_words` (`refAutoConversationId`)");
        // No foreign keys: contact.videoCallVideoId is an ordinary integer column, so deleting a
        // library row leaves contacts pointing at it unchanged.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_call_library` (`videoLibraryId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `videoUri` TEXT, `thumbUrl` TEXT, `videoName` TEXT)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_call_library_videoLibraryId` ON `video_call_library` (`videoLibraryId`)");
        // Room's bookkeeping table for the schema's identity hash; it is not one of the eleven
        // tables cleared or tracked above.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row; the stored text is the same
        // string passed as the first hash argument to RoomOpenHelper below, which is what ties
        // this file's schema to the database on disk.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '55a45f02d5561d051e0699e6f7affddf')");
      }

      // Drops the eleven entity tables so the schema can be rebuilt from scratch, then tells each
      // registered callback about the destructive migration.
      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // IF EXISTS lets this run on a database where some tables were never created;
        // room_master_table is not dropped here.
        _db.execSQL("DROP TABLE IF EXISTS `contact`");
        _db.execSQL("DROP TABLE IF EXISTS `conversation`");
        _db.execSQL("DROP TABLE IF EXISTS `group_member`");
        _db.execSQL("DROP TABLE IF EXISTS `call`");
        _db.execSQL("DROP TABLE IF EXISTS `status_entry`");
        _db.execSQL("DROP TABLE IF EXISTS `status`");
        _db.execSQL("DROP TABLE IF EXISTS `receive_call`");
        _db.execSQL("DROP TABLE IF EXISTS `auto_conversation`");
        _db.execSQL("DROP TABLE IF EXISTS `advanced_auto_conversation`");
        _db.execSQL("DROP TABLE IF EXISTS `auto_trigger_words`");
        _db.execSQL("DROP TABLE IF EXISTS `video_call_library`");
        // mCallbacks may be null, and then the loop is skipped. Its size is read once before looping, so
        // entries added during the loop are not visited.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((androidx.room.RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new database and only forwards the event to the registered
      // callbacks.
      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The same null check and single size read as in dropAllTables.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((androidx.room.RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      // Runs each time a connection is opened, before any callback's onOpen, so callbacks see a
      // connection that is already configured.
      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Stored before the other steps so the database object holds this connection for anything
        // that runs afterwards.
        AppDatabase_Impl.this.mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Starts the invalidation tracker on this connection so changes to the tracked tables
        // reach observers from now on.
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        // The same null check and single size read as in dropAllTables.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((androidx.room.RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      // Runs before migrations and drops FTS sync triggers so migration steps do not fire them; no
      // FTS table is declared in this schema.
      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the live schema with the expected one table by table: for each table it builds
      // the expected columns, foreign keys and indices, reads the real ones with TableInfo.read,
      // and returns false with an Expected and Found message at the first difference; reaching the
      // end means all eleven match.
      @Override
      protected androidx.room.RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Sized for the 13 contact columns; the map is keyed by column name, so the order of the
        // put calls does not matter.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsContact = new HashMap<String, androidx.room.util.TableInfo.Column>(13);
        // The boolean is the NOT NULL flag and the next integer is the column's position in the
        // primary key, 1 for the only key column and 0 for the others.
        _columnsContact.put("contactId", new androidx.room.util.TableInfo.Column("contactId", "INTEGER", true, 1, null, 1));
        // A false flag mirrors a column declared without NOT NULL in createAllTables; adding NOT
        // NULL in only one place makes this table fail.
        _columnsContact.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsContact.put("number", new androidx.room.util.TableInfo.Column("number", "TEXT", false, 0, null, 1));
        _columnsContact.put("about", new androidx.room.util.TableInfo.Column("about", "TEXT", false, 0, null, 1));
        _columnsContact.put("aboutDate", new androidx.room.util.TableInfo.Column("aboutDate", "TEXT", false, 0, null, 1));
        _columnsContact.put("lastUpdated", new androidx.room.util.TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, 1));
        _columnsContact.put("onlineStatus", new androidx.room.util.TableInfo.Column("onlineStatus", "INTEGER", false, 0, null, 1));
        _columnsContact.put("profilePic", new androidx.room.util.TableInfo.Column("profilePic", "TEXT", false, 0, null, 1));
        _columnsContact.put("wallpaper", new androidx.room.util.TableInfo.Column("wallpaper", "TEXT", false, 0, null, 1));
        _columnsContact.put("customStatus", new androidx.room.util.TableInfo.Column("customStatus", "TEXT", false, 0, null, 1));
        _columnsContact.put("unreadCount", new androidx.room.util.TableInfo.Column("unreadCount", "INTEGER", true, 0, null, 1));
        _columnsContact.put("isGroup", new androidx.room.util.TableInfo.Column("isGroup", "INTEGER", true, 0, null, 1));
        _columnsContact.put("videoCallVideoId", new androidx.room.util.TableInfo.Column("videoCallVideoId", "INTEGER", true, 0, null, 1));
        // contact declares no foreign keys, so an empty set is expected; a key added to its CREATE
        // TABLE would need an entry here too.
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysContact = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesContact = new HashSet<androidx.room.util.TableInfo.Index>(1);
        // The false marks a non-unique index, matching the plain CREATE INDEX; the list gives the
        // indexed columns in order.
        _indicesContact.add(new androidx.room.util.TableInfo.Index("index_contact_contactId", false, Arrays.asList("contactId")));
        final androidx.room.util.TableInfo _infoContact = new androidx.room.util.TableInfo("contact", _columnsContact, _foreignKeysContact, _indicesContact);
        // Reads columns, foreign keys and indices from the open database for comparison.
        final androidx.room.util.TableInfo _existingContact = androidx.room.util.TableInfo.read(_db, "contact");
        // equals compares the whole description, so a differing type, nullability, key, foreign
        // key or index on contact fails here.
        if (! _infoContact.equals(_existingContact)) {
          // The message names the table, the entity class expected for it, and both descriptions,
          // so a failure shows exactly which part differs.
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "contact(com.norvador.whatsmock.room.entities.ContactEntity).\n"
                  + " Expected:\n" + _infoContact + "\n"
                  + " Found:\n" + _existingContact);
        }
        // Sized for the 25 conversation columns, counted in the CREATE TABLE above.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsConversation = new HashMap<String, androidx.room.util.TableInfo.Column>(25);
        _columnsConversation.put("conversationId", new androidx.room.util.TableInfo.Column("conversationId", "INTEGER", true, 1, null, 1));
        _columnsConversation.put("data", new androidx.room.util.TableInfo.Column("data", "TEXT", false, 0, null, 1));
        _columnsConversation.put("imageUrl", new androidx.room.util.TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
        _columnsConversation.put("videoUri", new androidx.room.util.TableInfo.Column("videoUri", "TEXT", false, 0, null, 1));
        _columnsConversation.put("type", new androidx.room.util.TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        _columnsConversation.put("messageDirection", new androidx.room.util.TableInfo.Column("messageDirection", "INTEGER", false, 0, null, 1));
        _columnsConversation.put("deliveryStatus", new androidx.room.util.TableInfo.Column("deliveryStatus", "INTEGER", false, 0, null, 1));
        _columnsConversation.put("time", new androidx.room.util.TableInfo.Column("time", "INTEGER", false, 0, null, 1));
        _columnsConversation.put("mediaLength", new androidx.room.util.TableInfo.Column("mediaLength", "TEXT", false, 0, null, 1));
        _columnsConversation.put("isExtended", new androidx.room.util.TableInfo.Column("isExtended", "INTEGER", true, 0, null, 1));
        // refContactId is both NOT NULL and the foreign-key column, so every conversation row must
        // point at some contact.
        _columnsConversation.put("refContactId", new androidx.room.util.TableInfo.Column("refContactId", "INTEGER", true, 0, null, 1));
        _columnsConversation.put("groupMemberId", new androidx.room.util.TableInfo.Column("groupMemberId", "INTEGER", true, 0, null, 1));
        _columnsConversation.put("isDownloaded", new androidx.room.util.TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, 1));
        _columnsConversation.put("isStarred", new androidx.room.util.TableInfo.Column("isStarred", "INTEGER", true, 0, null, 1));
        _columnsConversation.put("isRemoved", new androidx.room.util.TableInfo.Column("isRemoved", "INTEGER", true, 0, null, 1));
        _columnsConversation.put("canBeReplyMessage", new androidx.room.util.TableInfo.Column("canBeReplyMessage", "INTEGER", true, 0, null, 1));
        _columnsConversation.put("isReplyMessage", new androidx.room.util.TableInfo.Column("isReplyMessage", "INTEGER", true, 0, null, 1));
        _columnsConversation.put("fromId", new androidx.room.util.TableInfo.Column("fromId", "INTEGER", true, 0, null, 1));
        _columnsConversation.put("replyData", new androidx.room.util.TableInfo.Column("replyData", "TEXT", false, 0, null, 1));
        _columnsConversation.put("replyMediaLength", new androidx.room.util.TableInfo.Column("replyMediaLength", "TEXT", false, 0, null, 1));
        _columnsConversation.put("replyImageUrl", new androidx.room.util.TableInfo.Column("replyImageUrl", "TEXT", false, 0, null, 1));
        _columnsConversation.put("replyVideoUri", new androidx.room.util.TableInfo.Column("replyVideoUri", "TEXT", false, 0, null, 1));
        _columnsConversation.put("replyType", new androidx.room.util.TableInfo.Column("replyType", "INTEGER", false, 0, null, 1));
        _columnsConversation.put("replyMessageDirection", new androidx.room.util.TableInfo.Column("replyMessageDirection", "INTEGER", false, 0, null, 1));
        _columnsConversation.put("isStatusReply", new androidx.room.util.TableInfo.Column("isStatusReply", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysConversation = new HashSet<androidx.room.util.TableInfo.ForeignKey>(1);
        // Arguments are the referenced table, the ON DELETE action, the ON UPDATE action, the
        // local columns and the referenced columns, matching ON DELETE CASCADE and ON UPDATE NO
        // ACTION in the SQL.
        _foreignKeysConversation.add(new androidx.room.util.TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<androidx.room.util.TableInfo.Index> _indicesConversation = new HashSet<androidx.room.util.TableInfo.Index>(2);
        // Both indexes in the SQL must be listed; a missing entry makes the sets unequal.
        _indicesConversation.add(new androidx.room.util.TableInfo.Index("index_conversation_conversationId", false, Arrays.asList("conversationId")));
        _indicesConversation.add(new androidx.room.util.TableInfo.Index("index_conversation_refContactId", false, Arrays.asList("refContactId")));
        final androidx.room.util.TableInfo _infoConversation = new androidx.room.util.TableInfo("conversation", _columnsConversation, _foreignKeysConversation, _indicesConversation);
        final androidx.room.util.TableInfo _existingConversation = androidx.room.util.TableInfo.read(_db, "conversation");
        // A mismatch stops the whole check here, so later tables are not examined.
        if (! _infoConversation.equals(_existingConversation)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "conversation(com.norvador.whatsmock.room.entities.ConversationEntity).\n"
                  + " Expected:\n" + _infoConversation + "\n"
                  + " Found:\n" + _existingConversation);
        }
        // Seven group_member columns, matching the CREATE TABLE.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsGroupMember = new HashMap<String, androidx.room.util.TableInfo.Column>(7);
        _columnsGroupMember.put("groupMemberId", new androidx.room.util.TableInfo.Column("groupMemberId", "INTEGER", true, 1, null, 1));
        _columnsGroupMember.put("refContactId", new androidx.room.util.TableInfo.Column("refContactId", "INTEGER", true, 0, null, 1));
        _columnsGroupMember.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsGroupMember.put("color", new androidx.room.util.TableInfo.Column("color", "INTEGER", true, 0, null, 1));
        _columnsGroupMember.put("profilePic", new androidx.room.util.TableInfo.Column("profilePic", "TEXT", false, 0, null, 1));
        _columnsGroupMember.put("adminUser", new androidx.room.util.TableInfo.Column("adminUser", "INTEGER", true, 0, null, 1));
        // memberFromContactId is required but carries no foreign key, so only refContactId appears
        // in the foreign-key set below.
        _columnsGroupMember.put("memberFromContactId", new androidx.room.util.TableInfo.Column("memberFromContactId", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysGroupMember = new HashSet<androidx.room.util.TableInfo.ForeignKey>(1);
        _foreignKeysGroupMember.add(new androidx.room.util.TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<androidx.room.util.TableInfo.Index> _indicesGroupMember = new HashSet<androidx.room.util.TableInfo.Index>(2);
        _indicesGroupMember.add(new androidx.room.util.TableInfo.Index("index_group_member_groupMemberId", false, Arrays.asList("groupMemberId")));
        _indicesGroupMember.add(new androidx.room.util.TableInfo.Index("index_group_member_refContactId", false, Arrays.asList("refContactId")));
        final androidx.room.util.TableInfo _infoGroupMember = new androidx.room.util.TableInfo("group_member", _columnsGroupMember, _foreignKeysGroupMember, _indicesGroupMember);
        final androidx.room.util.TableInfo _existingGroupMember = androidx.room.util.TableInfo.read(_db, "group_member");
        if (! _infoGroupMember.equals(_existingGroupMember)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "group_member(com.norvador.whatsmock.room.entities.GroupMemberEntity).\n"
                  + " Expected:\n" + _infoGroupMember + "\n"
                  + " Found:\n" + _existingGroupMember);
        }
        // Five call columns; callDate and callType are the nullable ones.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsCall = new HashMap<String, androidx.room.util.TableInfo.Column>(5);
        _columnsCall.put("callId", new androidx.room.util.TableInfo.Column("callId", "INTEGER", true, 1, null, 1));
        _columnsCall.put("callDate", new androidx.room.util.TableInfo.Column("callDate", "INTEGER", false, 0, null, 1));
        _columnsCall.put("refContactId", new androidx.room.util.TableInfo.Column("refContactId", "INTEGER", true, 0, null, 1));
        _columnsCall.put("callStatus", new androidx.room.util.TableInfo.Column("callStatus", "INTEGER", true, 0, null, 1));
        _columnsCall.put("callType", new androidx.room.util.TableInfo.Column("callType", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysCall = new HashSet<androidx.room.util.TableInfo.ForeignKey>(1);
        _foreignKeysCall.add(new androidx.room.util.TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<androidx.room.util.TableInfo.Index> _indicesCall = new HashSet<androidx.room.util.TableInfo.Index>(2);
        _indicesCall.add(new androidx.room.util.TableInfo.Index("index_call_callId", false, Arrays.asList("callId")));
        _indicesCall.add(new androidx.room.util.TableInfo.Index("index_call_refContactId", false, Arrays.asList("refContactId")));
        final androidx.room.util.TableInfo _infoCall = new androidx.room.util.TableInfo("call", _columnsCall, _foreignKeysCall, _indicesCall);
        final androidx.room.util.TableInfo _existingCall = androidx.room.util.TableInfo.read(_db, "call");
        // Returns a failed result describing the call table and leaves the remaining tables
        // unchecked.
        if (! _infoCall.equals(_existingCall)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "call(com.norvador.whatsmock.room.entities.CallEntity).\n"
                  + " Expected:\n" + _infoCall + "\n"
                  + " Found:\n" + _existingCall);
        }
        // Twelve status_entry columns.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsStatusEntry = new HashMap<String, androidx.room.util.TableInfo.Column>(12);
        // Unlike every other primary key here, this one is expected with a false NOT NULL flag,
        // matching the CREATE TABLE that omits NOT NULL for statusEntryId; making either side NOT
        // NULL alone fails validation.
        _columnsStatusEntry.put("statusEntryId", new androidx.room.util.TableInfo.Column("statusEntryId", "INTEGER", false, 1, null, 1));
        _columnsStatusEntry.put("refStatusId", new androidx.room.util.TableInfo.Column("refStatusId", "INTEGER", false, 0, null, 1));
        _columnsStatusEntry.put("data", new androidx.room.util.TableInfo.Column("data", "TEXT", false, 0, null, 1));
        _columnsStatusEntry.put("imageUrl", new androidx.room.util.TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
        _columnsStatusEntry.put("videoUri", new androidx.room.util.TableInfo.Column("videoUri", "TEXT", false, 0, null, 1));
        _columnsStatusEntry.put("fontPath", new androidx.room.util.TableInfo.Column("fontPath", "TEXT", false, 0, null, 1));
        _columnsStatusEntry.put("type", new androidx.room.util.TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        _columnsStatusEntry.put("viewCount", new androidx.room.util.TableInfo.Column("viewCount", "INTEGER", true, 0, null, 1));
        _columnsStatusEntry.put("videoDuration", new androidx.room.util.TableInfo.Column("videoDuration", "INTEGER", true, 0, null, 1));
        _columnsStatusEntry.put("bgColor", new androidx.room.util.TableInfo.Column("bgColor", "INTEGER", true, 0, null, 1));
        _columnsStatusEntry.put("seen", new androidx.room.util.TableInfo.Column("seen", "INTEGER", true, 0, null, 1));
        _columnsStatusEntry.put("time", new androidx.room.util.TableInfo.Column("time", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysStatusEntry = new HashSet<androidx.room.util.TableInfo.ForeignKey>(1);
        // status_entry references status, not contact, so status deletes cascade to its entries.
        _foreignKeysStatusEntry.add(new androidx.room.util.TableInfo.ForeignKey("status", "CASCADE", "NO ACTION",Arrays.asList("refStatusId"),Arrays.asList("statusId")));
        final HashSet<androidx.room.util.TableInfo.Index> _indicesStatusEntry = new HashSet<androidx.room.util.TableInfo.Index>(2);
        _indicesStatusEntry.add(new androidx.room.util.TableInfo.Index("index_status_entry_statusEntryId", false, Arrays.asList("statusEntryId")));
        _indicesStatusEntry.add(new androidx.room.util.TableInfo.Index("index_status_entry_refStatusId", false, Arrays.asList("refStatusId")));
        final androidx.room.util.TableInfo _infoStatusEntry = new androidx.room.util.TableInfo("status_entry", _columnsStatusEntry, _foreignKeysStatusEntry, _indicesStatusEntry);
        final androidx.room.util.TableInfo _existingStatusEntry = androidx.room.util.TableInfo.read(_db, "status_entry");
        if (! _infoStatusEntry.equals(_existingStatusEntry)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "status_entry(com.norvador.whatsmock.room.entities.StatusEntryEntity).\n"
                  + " Expected:\n" + _infoStatusEntry + "\n"
                  + " Found:\n" + _existingStatusEntry);
        }
        // Three status columns, with time and refContactId both nullable.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsStatus = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsStatus.put("statusId", new androidx.room.util.TableInfo.Column("statusId", "INTEGER", true, 1, null, 1));
        _columnsStatus.put("time", new androidx.room.util.TableInfo.Column("time", "INTEGER", false, 0, null, 1));
        // A nullable foreign-key column: a status row with a NULL refContactId belongs to no
        // contact and is not removed by any contact delete.
        _columnsStatus.put("refContactId", new androidx.room.util.TableInfo.Column("refContactId", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysStatus = new HashSet<androidx.room.util.TableInfo.ForeignKey>(1);
        _foreignKeysStatus.add(new androidx.room.util.TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<androidx.room.util.TableInfo.Index> _indicesStatus = new HashSet<androidx.room.util.TableInfo.Index>(2);
        _indicesStatus.add(new androidx.room.util.TableInfo.Index("index_status_statusId", false, Arrays.asList("statusId")));
        _indicesStatus.add(new androidx.room.util.TableInfo.Index("index_status_refContactId", false, Arrays.asList("refContactId")));
        final androidx.room.util.TableInfo _infoStatus = new androidx.room.util.TableInfo("status", _columnsStatus, _foreignKeysStatus, _indicesStatus);
        final androidx.room.util.TableInfo _existingStatus = androidx.room.util.TableInfo.read(_db, "status");
        if (! _infoStatus.equals(_existingStatus)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "status(com.norvador.whatsmock.room.entities.StatusEntity).\n"
                  + " Expected:\n" + _infoStatus + "\n"
                  + " Found:\n" + _existingStatus);
        }
        // Five receive_call columns.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsReceiveCall = new HashMap<String, androidx.room.util.TableInfo.Column>(5);
        _columnsReceiveCall.put("receiveCallId", new androidx.room.util.TableInfo.Column("receiveCallId", "INTEGER", true, 1, null, 1));
        // callDate is expected NOT NULL here, unlike the call table's nullable callDate.
        _columnsReceiveCall.put("callDate", new androidx.room.util.TableInfo.Column("callDate", "INTEGER", true, 0, null, 1));
        _columnsReceiveCall.put("refContactId", new androidx.room.util.TableInfo.Column("refContactId", "INTEGER", true, 0, null, 1));
        _columnsReceiveCall.put("scheduleCode", new androidx.room.util.TableInfo.Column("scheduleCode", "INTEGER", true, 0, null, 1));
        _columnsReceiveCall.put("callType", new androidx.room.util.TableInfo.Column("callType", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysReceiveCall = new HashSet<androidx.room.util.TableInfo.ForeignKey>(1);
        _foreignKeysReceiveCall.add(new androidx.room.util.TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<androidx.room.util.TableInfo.Index> _indicesReceiveCall = new HashSet<androidx.room.util.TableInfo.Index>(2);
        _indicesReceiveCall.add(new androidx.room.util.TableInfo.Index("index_receive_call_receiveCallId", false, Arrays.asList("receiveCallId")));
        _indicesReceiveCall.add(new androidx.room.util.TableInfo.Index("index_receive_call_refContactId", false, Arrays.asList("refContactId")));
        final androidx.room.util.TableInfo _infoReceiveCall = new androidx.room.util.TableInfo("receive_call", _columnsReceiveCall, _foreignKeysReceiveCall, _indicesReceiveCall);
        final androidx.room.util.TableInfo _existingReceiveCall = androidx.room.util.TableInfo.read(_db, "receive_call");
        if (! _infoReceiveCall.equals(_existingReceiveCall)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "receive_call(com.norvador.whatsmock.room.entities.ReceiveCallEntity).\n"
                  + " Expected:\n" + _infoReceiveCall + "\n"
                  + " Found:\n" + _existingReceiveCall);
        }
        // Sized for the 26 auto_conversation columns: the 25 conversation-style columns with
        // conversationId as a plain column, plus autoConversationId as the key.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsAutoConversation = new HashMap<String, androidx.room.util.TableInfo.Column>(26);
        _columnsAutoConversation.put("data", new androidx.room.util.TableInfo.Column("data", "TEXT", false, 0, null, 1));
        _columnsAutoConversation.put("imageUrl", new androidx.room.util.TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
        _columnsAutoConversation.put("videoUri", new androidx.room.util.TableInfo.Column("videoUri", "TEXT", false, 0, null, 1));
        _columnsAutoConversation.put("type", new androidx.room.util.TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        _columnsAutoConversation.put("messageDirection", new androidx.room.util.TableInfo.Column("messageDirection", "INTEGER", false, 0, null, 1));
        _columnsAutoConversation.put("deliveryStatus", new androidx.room.util.TableInfo.Column("deliveryStatus", "INTEGER", false, 0, null, 1));
        _columnsAutoConversation.put("time", new androidx.room.util.TableInfo.Column("time", "INTEGER", false, 0, null, 1));
        _columnsAutoConversation.put("mediaLength", new androidx.room.util.TableInfo.Column("mediaLength", "TEXT", false, 0, null, 1));
        _columnsAutoConversation.put("isExtended", new androidx.room.util.TableInfo.Column("isExtended", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("refContactId", new androidx.room.util.TableInfo.Column("refContactId", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("groupMemberId", new androidx.room.util.TableInfo.Column("groupMemberId", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("isDownloaded", new androidx.room.util.TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("isStarred", new androidx.room.util.TableInfo.Column("isStarred", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("isRemoved", new androidx.room.util.TableInfo.Column("isRemoved", "INTEGER", true, 0, null, 1));
        // Primary key position 1 even though the column sits in the middle of the CREATE TABLE;
        // the map is keyed by name, not by column order.
        _columnsAutoConversation.put("autoConversationId", new androidx.room.util.TableInfo.Column("autoConversationId", "INTEGER", true, 1, null, 1));
        // conversationId is required but has no foreign key, so nothing in the schema ties it to a
        // conversation row.
        _columnsAutoConversation.put("conversationId", new androidx.room.util.TableInfo.Column("conversationId", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("canBeReplyMessage", new androidx.room.util.TableInfo.Column("canBeReplyMessage", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("isReplyMessage", new androidx.room.util.TableInfo.Column("isReplyMessage", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("fromId", new androidx.room.util.TableInfo.Column("fromId", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("replyData", new androidx.room.util.TableInfo.Column("replyData", "TEXT", false, 0, null, 1));
        _columnsAutoConversation.put("replyMediaLength", new androidx.room.util.TableInfo.Column("replyMediaLength", "TEXT", false, 0, null, 1));
        _columnsAutoConversation.put("replyImageUrl", new androidx.room.util.TableInfo.Column("replyImageUrl", "TEXT", false, 0, null, 1));
        _columnsAutoConversation.put("replyVideoUri", new androidx.room.util.TableInfo.Column("replyVideoUri", "TEXT", false, 0, null, 1));
        _columnsAutoConversation.put("replyType", new androidx.room.util.TableInfo.Column("replyType", "INTEGER", false, 0, null, 1));
        _columnsAutoConversation.put("replyMessageDirection", new androidx.room.util.TableInfo.Column("replyMessageDirection", "INTEGER", false, 0, null, 1));
        _columnsAutoConversation.put("isStatusReply", new androidx.room.util.TableInfo.Column("isStatusReply", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysAutoConversation = new HashSet<androidx.room.util.TableInfo.ForeignKey>(1);
        _foreignKeysAutoConversation.add(new androidx.room.util.TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<androidx.room.util.TableInfo.Index> _indicesAutoConversation = new HashSet<androidx.room.util.TableInfo.Index>(2);
        _indicesAutoConversation.add(new androidx.room.util.TableInfo.Index("index_auto_conversation_autoConversationId", false, Arrays.asList("autoConversationId")));
        _indicesAutoConversation.add(new androidx.room.util.TableInfo.Index("index_auto_conversation_refContactId", false, Arrays.asList("refContactId")));
        final androidx.room.util.TableInfo _infoAutoConversation = new androidx.room.util.TableInfo("auto_conversation", _columnsAutoConversation, _foreignKeysAutoConversation, _indicesAutoConversation);
        final androidx.room.util.TableInfo _existingAutoConversation = androidx.room.util.TableInfo.read(_db, "auto_conversation");
        // A failing check names AutoConversationEntity in the message.
        if (! _infoAutoConversation.equals(_existingAutoConversation)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "auto_conversation(com.norvador.whatsmock.room.entities.AutoConversationEntity).\n"
                  + " Expected:\n" + _infoAutoConversation + "\n"
                  + " Found:\n" + _existingAutoConversation);
        }
        // Sized for the 33 advanced_auto_conversation columns: the 26 from auto_conversation plus
        // seven trigger and timing columns.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsAdvancedAutoConversation = new HashMap<String, androidx.room.util.TableInfo.Column>(33);
        _columnsAdvancedAutoConversation.put("data", new androidx.room.util.TableInfo.Column("data", "TEXT", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("imageUrl", new androidx.room.util.TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("videoUri", new androidx.room.util.TableInfo.Column("videoUri", "TEXT", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("type", new androidx.room.util.TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("messageDirection", new androidx.room.util.TableInfo.Column("messageDirection", "INTEGER", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("deliveryStatus", new androidx.room.util.TableInfo.Column("deliveryStatus", "INTEGER", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("time", new androidx.room.util.TableInfo.Column("time", "INTEGER", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("mediaLength", new androidx.room.util.TableInfo.Column("mediaLength", "TEXT", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("isExtended", new androidx.room.util.TableInfo.Column("isExtended", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("refContactId", new androidx.room.util.TableInfo.Column("refContactId", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("groupMemberId", new androidx.room.util.TableInfo.Column("groupMemberId", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("isDownloaded", new androidx.room.util.TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("isStarred", new androidx.room.util.TableInfo.Column("isStarred", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("isRemoved", new androidx.room.util.TableInfo.Column("isRemoved", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("autoConversationId", new androidx.room.util.TableInfo.Column("autoConversationId", "INTEGER", true, 1, null, 1));
        _columnsAdvancedAutoConversation.put("typingDuration", new androidx.room.util.TableInfo.Column("typingDuration", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("messageDelay", new androidx.room.util.TableInfo.Column("messageDelay", "INTEGER", true, 0, null, 1));
        // triggerWords is nullable text, while the trigger date, time, delay, typing duration and
        // notify flag are all required.
        _columnsAdvancedAutoConversation.put("triggerWords", new androidx.room.util.TableInfo.Column("triggerWords", "TEXT", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("triggerDate", new androidx.room.util.TableInfo.Column("triggerDate", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("triggerTime", new androidx.room.util.TableInfo.Column("triggerTime", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("canNotify", new androidx.room.util.TableInfo.Column("canNotify", "INTEGER", true, 0, null, 1));
        // triggerType is the only nullable integer among the trigger columns.
        _columnsAdvancedAutoConversation.put("triggerType", new androidx.room.util.TableInfo.Column("triggerType", "INTEGER", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("conversationId", new androidx.room.util.TableInfo.Column("conversationId", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("canBeReplyMessage", new androidx.room.util.TableInfo.Column("canBeReplyMessage", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("isReplyMessage", new androidx.room.util.TableInfo.Column("isReplyMessage", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("fromId", new androidx.room.util.TableInfo.Column("fromId", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("replyData", new androidx.room.util.TableInfo.Column("replyData", "TEXT", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("replyMediaLength", new androidx.room.util.TableInfo.Column("replyMediaLength", "TEXT", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("replyImageUrl", new androidx.room.util.TableInfo.Column("replyImageUrl", "TEXT", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("replyVideoUri", new androidx.room.util.TableInfo.Column("replyVideoUri", "TEXT", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("replyType", new androidx.room.util.TableInfo.Column("replyType", "INTEGER", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("replyMessageDirection", new androidx.room.util.TableInfo.Column("replyMessageDirection", "INTEGER", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("isStatusReply", new androidx.room.util.TableInfo.Column("isStatusReply", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysAdvancedAutoConversation = new HashSet<androidx.room.util.TableInfo.ForeignKey>(1);
        // Cascades from contact, which in turn cascades to auto_trigger_words through the key
        // checked below.
        _foreignKeysAdvancedAutoConversation.add(new androidx.room.util.TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<androidx.room.util.TableInfo.Index> _indicesAdvancedAutoConversation = new HashSet<androidx.room.util.TableInfo.Index>(2);
        _indicesAdvancedAutoConversation.add(new androidx.room.util.TableInfo.Index("index_advanced_auto_conversation_autoConversationId", false, Arrays.asList("autoConversationId")));
        _indicesAdvancedAutoConversation.add(new androidx.room.util.TableInfo.Index("index_advanced_auto_conversation_refContactId", false, Arrays.asList("refContactId")));
        final androidx.room.util.TableInfo _infoAdvancedAutoConversation = new androidx.room.util.TableInfo("advanced_auto_conversation", _columnsAdvancedAutoConversation, _foreignKeysAdvancedAutoConversation, _indicesAdvancedAutoConversation);
        final androidx.room.util.TableInfo _existingAdvancedAutoConversation = androidx.room.util.TableInfo.read(_db, "advanced_auto_conversation");
        if (! _infoAdvancedAutoConversation.equals(_existingAdvancedAutoConversation)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "advanced_auto_conversation(com.norvador.whatsmock.room.entities.AdvancedAutoConversationEntity).\n"
                  + " Expected:\n" + _infoAdvancedAutoConversation + "\n"
                  + " Found:\n" + _existingAdvancedAutoConversation);
        }
        // Four auto_trigger_words columns.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsAutoTriggerWords = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        _columnsAutoTriggerWords.put("triggerWordId", new androidx.room.util.TableInfo.Column("triggerWordId", "INTEGER", true, 1, null, 1));
        _columnsAutoTriggerWords.put("refAutoConversationId", new androidx.room.util.TableInfo.Column("refAutoConversationId", "INTEGER", true, 0, null, 1));
        _columnsAutoTriggerWords.put("word", new androidx.room.util.TableInfo.Column("word", "TEXT", false, 0, null, 1));
        _columnsAutoTriggerWords.put("wordType", new androidx.room.util.TableInfo.Column("wordType", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysAutoTriggerWords = new HashSet<androidx.room.util.TableInfo.ForeignKey>(1);
        // The only foreign key here that targets a table other than contact or status; it points
        // at autoConversationId of advanced_auto_conversation.
        _foreignKeysAutoTriggerWords.add(new androidx.room.util.TableInfo.ForeignKey("advanced_auto_conversation", "CASCADE", "NO ACTION",Arrays.asList("refAutoConversationId"),Arrays.asList("autoConversationId")));
        final HashSet<androidx.room.util.TableInfo.Index> _indicesAutoTriggerWords = new HashSet<androidx.room.util.TableInfo.Index>(2);
        _indicesAutoTriggerWords.add(new androidx.room.util.TableInfo.Index("index_auto_trigger_words_triggerWordId", false, Arrays.asList("triggerWordId")));
        _indicesAutoTriggerWords.add(new androidx.room.util.TableInfo.Index("index_auto_trigger_words_refAutoConversationId", false, Arrays.asList("refAutoConversationId")));
        final androidx.room.util.TableInfo _infoAutoTriggerWords = new androidx.room.util.TableInfo("auto_trigger_words", _columnsAutoTriggerWords, _foreignKeysAutoTriggerWords, _indicesAutoTriggerWords);
        final androidx.room.util.TableInfo _existingAutoTriggerWords = androidx.room.util.TableInfo.read(_db, "auto_trigger_words");
        if (! _infoAutoTriggerWords.equals(_existingAutoTriggerWords)) {
          // The message names the entity expected for the auto_trigger_words table.
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "auto_trigger_words(com.norvador.whatsmock.room.entities.AutoConversationTriggerWordEntity).\n"
                  + " Expected:\n" + _infoAutoTriggerWords + "\n"
                  + " Found:\n" + _existingAutoTriggerWords);
        }
        // Four video_call_library columns.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsVideoCallLibrary = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        _columnsVideoCallLibrary.put("videoLibraryId", new androidx.room.util.TableInfo.Column("videoLibraryId", "INTEGER", true, 1, null, 1));
        _columnsVideoCallLibrary.put("videoUri", new androidx.room.util.TableInfo.Column("videoUri", "TEXT", false, 0, null, 1));
        _columnsVideoCallLibrary.put("thumbUrl", new androidx.room.util.TableInfo.Column("thumbUrl", "TEXT", false, 0, null, 1));
        _columnsVideoCallLibrary.put("videoName", new androidx.room.util.TableInfo.Column("videoName", "TEXT", false, 0, null, 1));
        // An empty foreign-key set is expected, matching the CREATE TABLE that declares none.
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysVideoCallLibrary = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesVideoCallLibrary = new HashSet<androidx.room.util.TableInfo.Index>(1);
        _indicesVideoCallLibrary.add(new androidx.room.util.TableInfo.Index("index_video_call_library_videoLibraryId", false, Arrays.asList("videoLibraryId")));
        final androidx.room.util.TableInfo _infoVideoCallLibrary = new androidx.room.util.TableInfo("video_call_library", _columnsVideoCallLibrary, _foreignKeysVideoCallLibrary, _indicesVideoCallLibrary);
        final androidx.room.util.TableInfo _existingVideoCallLibrary = androidx.room.util.TableInfo.read(_db, "video_call_library");
        if (! _infoVideoCallLibrary.equals(_existingVideoCallLibrary)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "video_call_library(com.norvador.whatsmock.room.entities.VideoCallLibraryEntity).\n"
                  + " Expected:\n" + _infoVideoCallLibrary + "\n"
                  + " Found:\n" + _existingVideoCallLibrary);
        }
        // Reached only when all eleven tables matched, so the open continues.
        return new androidx.room.RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing runs after migrations; FTS triggers dropped in onPreMigrate are not recreated
      // here, since there are no FTS tables.
      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }
    }, "55a45f02d5561d051e0699e6f7affddf", "f3b924b63c31f7f5642a34506231ae0d");
    // The config carries the context, the file name and the RoomOpenHelper as the callback, so the
    // created helper forwards its create, upgrade and open events to the delegate above.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(openHelper)
        .build();
    // The factory chosen in the Room configuration decides which SQLite helper implementation
    // backs this database.
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
