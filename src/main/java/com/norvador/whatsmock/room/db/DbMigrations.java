/*
 * Upgrades the app's Room SQLite database one schema version at a time, from version 1 to version
 * 7, through a chain of static Migration objects. Each migration runs raw SQL against the open
 * database to create tables, add columns and build indexes. The 1-to-2 step also rebuilds four
 * existing tables through copyTable, which copies rows by column position into a new table, drops
 * the old one and renames the copy. After migrating, Room checks the resulting schema against its
 * entity definitions, so the table names, column types, nullability, defaults and index names here
 * must match those entities exactly.
 */
package com.norvador.whatsmock.room.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Holds no state; every member is static, and each migration covers exactly one version step.
 */
public class DbMigrations {

    /**
     * Rebuilds the four version-1 tables with their final column definitions, then adds the status
     * tables and seeds one status row.
     */
    public static final Migration migration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {

            // The copy below uses SELECT *, which matches columns by position, so this table must
            // list the same eight columns in the same order as the existing contact table.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'contact_tmp' " +
                    "('contactId' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'name' TEXT, " +
                    "'onlineStatus' INTEGER, 'profilePic' TEXT, 'wallpaper' TEXT, " +
                    "'customStatus' TEXT, 'unreadCount' INTEGER NOT NULL, 'isGroup' INTEGER NOT NULL)");

            // Contact is rebuilt before the tables that point at it, so their new foreign keys
            // name a contact table that already has its final shape.
            copyTable(db, "contact", "contact_tmp");

            // The refContactId foreign key names 'contact', which at this point is the rebuilt
            // table, because copyTable has already renamed contact_tmp.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'conversation_tmp' " +
                    "('conversationId' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "'data' TEXT," +
                    " 'imageUrl' TEXT, 'type' INTEGER, 'messageDirection' INTEGER, " +
                    "'deliveryStatus' INTEGER, 'time' INTEGER, 'mediaLength' TEXT, " +
                    "'isExtended' INTEGER NOT NULL, 'refContactId' INTEGER NOT NULL, " +
                    "'groupMemberId' INTEGER NOT NULL, 'isDownloaded' INTEGER NOT NULL, " +
                    "FOREIGN KEY('refContactId') REFERENCES 'contact'('contactId') ON UPDATE NO ACTION ON DELETE CASCADE )");

            // The column order here must match the old conversation table position for position,
            // because copyTable copies with SELECT *.
            copyTable(db, "conversation", "conversation_tmp");

            // Same rebuild pattern: create a copy with the target definition, then copy the rows,
            // drop the old table and rename.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'group_member_tmp' " +
                    "('groupMemberId' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "'refContactId' INTEGER NOT NULL, " +
                    "'name' TEXT, " +
                    "'color' INTEGER NOT NULL, " +
                    "FOREIGN KEY('refContactId') REFERENCES 'contact'('contactId') ON UPDATE NO ACTION ON DELETE CASCADE )");

            copyTable(db, "group_member", "group_member_tmp");

            // A column count that differs from the old call table makes the INSERT in copyTable
            // fail, and columns in a different order are copied into the wrong fields.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'call_tmp' " +
                    "('callId' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "'callDate' INTEGER, " +
                    "'refContactId' INTEGER NOT NULL, " +
                    "'callStatus' INTEGER NOT NULL, " +
                    "FOREIGN KEY('refContactId') REFERENCES 'contact'('contactId') ON UPDATE NO ACTION ON DELETE CASCADE )");

            copyTable(db, "call", "call_tmp");

            // The indexes are created only after all four rebuilds, because dropping each old
            // table also drops its indexes; creating them now attaches them to the renamed tables.
            // The index_<table>_<column> names follow the names Room expects.
            db.execSQL("CREATE  INDEX 'index_contact_contactId' ON 'contact' ('contactId')");
            db.execSQL("CREATE  INDEX 'index_conversation_conversationId' ON 'conversation' ('conversationId')");
            db.execSQL("CREATE  INDEX 'index_conversation_refContactId' ON 'conversation' ('refContactId')");
            db.execSQL("CREATE  INDEX 'index_group_member_groupMemberId' ON 'group_member' ('groupMemberId')");
            db.execSQL("CREATE  INDEX 'index_group_member_refContactId' ON 'group_member' ('refContactId')");
            db.execSQL("CREATE  INDEX 'index_call_callId' ON 'call' ('callId')");
            db.execSQL("CREATE  INDEX 'index_call_refContactId' ON 'call' ('refContactId')");

            // Unlike the four rebuilt tables, status is new in this version, so it needs no copy
            // step; refContactId is nullable, so a status row need not belong to a contact.
            db.execSQL("CREATE TABLE IF NOT EXISTS `status` (`statusId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`time` INTEGER, " +
                    "`refContactId` INTEGER, " +
                    "FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");

            // Deleting a status row cascades to its status_entry rows through refStatusId.
            db.execSQL("CREATE TABLE IF NOT EXISTS `status_entry` " +
                    "(`statusEntryId` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`refStatusId` INTEGER, " +
                    "`data` TEXT, " +
                    "`imageUrl` TEXT, " +
                    "`fontPath` TEXT, " +
                    "`type` INTEGER, " +
                    "`viewCount` INTEGER NOT NULL, " +
                    "`bgColor` INTEGER NOT NULL, " +
                    "`seen` INTEGER NOT NULL, " +
                    "`time` INTEGER, " +
                    "FOREIGN KEY(`refStatusId`) REFERENCES `status`(`statusId`) ON UPDATE NO ACTION ON DELETE CASCADE )");


            // These indexes follow the naming pattern of the ones above so Room's schema check
            // finds them.
            db.execSQL("CREATE  INDEX `index_status_entry_statusEntryId` ON `status_entry` (`statusEntryId`)");
            db.execSQL("CREATE  INDEX `index_status_entry_refStatusId` ON `status_entry` (`refStatusId`)");
            db.execSQL("CREATE  INDEX `index_status_statusId` ON `status` (`statusId`)");
            db.execSQL("CREATE  INDEX `index_status_refContactId` ON `status` (`refContactId`)");

            // Seeds one status row with only a time: statusId comes from AUTOINCREMENT and
            // refContactId stays NULL. The current epoch milliseconds are concatenated into the
            // SQL as a numeric literal.
            db.execSQL("INSERT INTO status ('time') values (" + System.currentTimeMillis() + ")");
        }
    };

    /**
     * Extends contact and conversation, then adds the receive_call and auto_conversation tables.
     */
    public static final Migration migration2To3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // Added nullable columns leave existing rows with NULL in the new field.
            db.execSQL("ALTER TABLE contact ADD COLUMN number TEXT");
            db.execSQL("ALTER TABLE contact ADD COLUMN about TEXT");
            db.execSQL("ALTER TABLE contact ADD COLUMN aboutDate TEXT");
            // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is also given;
            // every existing contact row gets 0 here.
            db.execSQL("ALTER TABLE contact ADD COLUMN lastUpdated INTEGER NOT NULL DEFAULT 0");

            //Conversation
            db.execSQL("ALTER TABLE conversation ADD COLUMN  `isStarred` INTEGER NOT NULL DEFAULT 0");
            // Existing conversation rows start out neither starred nor removed, because both new
            // columns default to 0.
            db.execSQL("ALTER TABLE conversation ADD COLUMN  `isRemoved` INTEGER NOT NULL DEFAULT 0");

            //Receive Call
            db.execSQL("CREATE TABLE IF NOT EXISTS `receive_call` " +
                    "(`receiveCallId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`callDate` INTEGER NOT NULL, " +
                    "`refContactId` INTEGER NOT NULL, " +
                    "`scheduleCode` INTEGER NOT NULL, " +
                    "FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");

            // Both indexes use the index_<table>_<column> names Room expects.
            db.execSQL("CREATE  INDEX `index_receive_call_receiveCallId` ON `receive_call` (`receiveCallId`)");
            db.execSQL("CREATE  INDEX `index_receive_call_refContactId` ON `receive_call` (`refContactId`)");

            //Auto Conversation
            db.execSQL("CREATE TABLE IF NOT EXISTS `auto_conversation` " +
                    "(`data` TEXT, " +
                    "`imageUrl` TEXT, " +
                    "`type` INTEGER, " +
                    "`messageDirection` INTEGER, " +
                    "`deliveryStatus` INTEGER, " +
                    "`time` INTEGER, " +
                    "`mediaLength` TEXT, " +
                    "`isExtended` INTEGER NOT NULL, " +
                    "`refContactId` INTEGER NOT NULL, " +
                    "`groupMemberId` INTEGER NOT NULL, " +
                    "`isDownloaded` INTEGER NOT NULL, " +
                    "`isStarred` INTEGER NOT NULL, " +
                    "`isRemoved` INTEGER NOT NULL, " +
                    "`autoConversationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`conversationId` INTEGER NOT NULL, " +
                    "FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");

            // auto_conversation repeats the conversation columns but has its own
            // autoConversationId key; conversationId is kept as a plain NOT NULL column with no
            // foreign key.
            db.execSQL("CREATE  INDEX `index_auto_conversation_autoConversationId` ON `auto_conversation` (`autoConversationId`)");
            db.execSQL("CREATE  INDEX `index_auto_conversation_refContactId` ON `auto_conversation` (`refContactId`)");

        }
    };

    /**
     * Adds three group_member columns; the two NOT NULL columns need defaults so existing rows can
     * be filled.
     */
    public static final Migration migration3To4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE group_member ADD COLUMN profilePic TEXT");
            db.execSQL("ALTER TABLE group_member ADD COLUMN adminUser INTEGER NOT NULL DEFAULT 0");
            // Existing members get -1 rather than 0 in memberFromContactId.
            db.execSQL("ALTER TABLE group_member ADD COLUMN memberFromContactId INTEGER NOT NULL DEFAULT -1");
        }
    };

    //Video Call
    public static final Migration migration4To5 = new Migration(4, 5) {
        // Adds a video library table and video columns to five existing tables.
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // video_call_library has no foreign keys, so it can be created before anything that
            // refers to it.
            db.execSQL("CREATE TABLE IF NOT EXISTS `video_call_library` " +
                    "(`videoLibraryId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`videoUri` TEXT, " +
                    "`thumbUrl` TEXT, `videoName` TEXT)");

            db.execSQL("CREATE  INDEX `index_video_call_library_videoLibraryId` ON `video_call_library` (`videoLibraryId`)");

            //Contact
            db.execSQL("ALTER TABLE contact ADD COLUMN videoCallVideoId INTEGER NOT NULL DEFAULT 0");

            //Conversation
            db.execSQL("ALTER TABLE conversation ADD COLUMN videoUri TEXT");

            //Auto Conversation
            db.execSQL("ALTER TABLE auto_conversation ADD COLUMN videoUri TEXT");

            //Status Entry
            db.execSQL("ALTER TABLE status_entry ADD COLUMN videoUri TEXT");
            // Each existing status entry gets a videoDuration of 0, which satisfies NOT NULL.
            db.execSQL("ALTER TABLE status_entry ADD COLUMN videoDuration INTEGER NOT NULL DEFAULT 0");

            //Receive call
            db.execSQL("ALTER TABLE receive_call ADD COLUMN callType INTEGER DEFAULT 0");

            //Call
            db.execSQL("ALTER TABLE call ADD COLUMN callType INTEGER DEFAULT 0");

        }
    };

    //Advanced auto conversation and trigger words
    public static final Migration migration5To6 = new Migration(5, 6) {
        // Adds the advanced auto conversation table and its trigger words table.
        @Override
        public void migrate(SupportSQLiteDatabase db) {

            // This table already includes videoUri, because it is first created after the 4-to-5
            // step added that column elsewhere; its column order differs from auto_conversation,
            // but only the column set has to match the entity.
            db.execSQL("CREATE TABLE IF NOT EXISTS `advanced_auto_conversation` " +
                    "(`data` TEXT, `imageUrl` TEXT, " +
                    "`videoUri` TEXT, `type` INTEGER, " +
                    "`messageDirection` INTEGER, " +
                    "`deliveryStatus` INTEGER, " +
                    "`time` INTEGER, " +
                    "`mediaLength` TEXT, " +
                    "`isExtended` INTEGER NOT NULL, " +
                    "`refContactId` INTEGER NOT NULL, " +
                    "`groupMemberId` INTEGER NOT NULL, " +
                    "`isDownloaded` INTEGER NOT NULL, " +
                    "`isStarred` INTEGER NOT NULL, " +
                    "`isRemoved` INTEGER NOT NULL, " +
                    "`autoConversationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`typingDuration` INTEGER NOT NULL, " +
                    "`messageDelay` INTEGER NOT NULL, " +
                    "`triggerWords` TEXT, " +
                    "`triggerDate` INTEGER NOT NULL, " +
                    "`triggerTime` INTEGER NOT NULL, " +
                    "`canNotify` INTEGER NOT NULL, " +
                    "`triggerType` INTEGER, " +
                    "`conversationId` INTEGER NOT NULL, " +
                    "FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");

            db.execSQL("CREATE  INDEX `index_advanced_auto_conversation_autoConversationId` ON `advanced_auto_conversation` (`autoConversationId`)");
            db.execSQL("CREATE  INDEX `index_advanced_auto_conversation_refContactId` ON `advanced_auto_conversation` (`refContactId`)");

            // Each trigger word points at one advanced auto conversation row and is deleted with
            // it through ON DELETE CASCADE, so the parent table must exist before this statement
            // runs.
            db.execSQL("CREATE TABLE IF NOT EXISTS `auto_trigger_words` " +
                    "(`triggerWordId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`refAutoConversationId` INTEGER NOT NULL, " +
                    "`word` TEXT, " +
                    "`wordType` INTEGER NOT NULL, " +
                    "FOREIGN KEY(`refAutoConversationId`) REFERENCES `advanced_auto_conversation`(`autoConversationId`) ON UPDATE NO ACTION ON DELETE CASCADE )");

            db.execSQL("CREATE  INDEX `index_auto_trigger_words_triggerWordId` ON `auto_trigger_words` (`triggerWordId`)");
            db.execSQL("CREATE  INDEX `index_auto_trigger_words_refAutoConversationId` ON `auto_trigger_words` (`refAutoConversationId`)");
        }
    };


    //Reply columns
    public static final Migration migration6To7 = new Migration(6, 7) {
        // Adds the same ten reply columns to conversation, auto_conversation and
        // advanced_auto_conversation, so all three keep matching column sets.
        @Override
        public void migrate(SupportSQLiteDatabase db) {

            //Conversation
            db.execSQL("ALTER TABLE conversation ADD COLUMN fromId INTEGER NOT NULL DEFAULT 0");
            // The reply text, media length, image and video fields are nullable, so existing
            // messages start with no reply content.
            db.execSQL("ALTER TABLE conversation ADD COLUMN replyData TEXT");
            db.execSQL("ALTER TABLE conversation ADD COLUMN replyMediaLength TEXT");
            db.execSQL("ALTER TABLE conversation ADD COLUMN replyImageUrl TEXT");
            db.execSQL("ALTER TABLE conversation ADD COLUMN replyVideoUri TEXT");
            // replyType and replyMessageDirection get a default of 0 but stay nullable, unlike the
            // three flag columns below, which are NOT NULL.
            db.execSQL("ALTER TABLE conversation ADD COLUMN replyType INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE conversation ADD COLUMN replyMessageDirection INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE conversation ADD COLUMN canBeReplyMessage INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE conversation ADD COLUMN isReplyMessage INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE conversation ADD COLUMN isStatusReply INTEGER NOT NULL DEFAULT 0");

            //Auto Conversation
            db.execSQL("ALTER TABLE auto_conversation ADD COLUMN fromId INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE auto_conversation ADD COLUMN replyData TEXT");
            db.execSQL("ALTER TABLE auto_conversation ADD COLUMN replyMediaLength TEXT");
            db.execSQL("ALTER TABLE auto_conversation ADD COLUMN replyImageUrl TEXT");
            db.execSQL("ALTER TABLE auto_conversation ADD COLUMN replyVideoUri TEXT");
            db.execSQL("ALTER TABLE auto_conversation ADD COLUMN replyType INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE auto_conversation ADD COLUMN replyMessageDirection INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE auto_conversation ADD COLUMN canBeReplyMessage INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE auto_conversation ADD COLUMN isReplyMessage INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE auto_conversation ADD COLUMN isStatusReply INTEGER NOT NULL DEFAULT 0");

            //Advanced Auto Conversation
            db.execSQL("ALTER TABLE advanced_auto_conversation ADD COLUMN fromId INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE advanced_auto_conversation ADD COLUMN replyData TEXT");
            db.execSQL("ALTER TABLE advanced_auto_conversation ADD COLUMN replyMediaLength TEXT");
            db.execSQL("ALTER TABLE advanced_auto_conversation ADD COLUMN replyImageUrl TEXT");
            db.execSQL("ALTER TABLE advanced_auto_conversation ADD COLUMN replyVideoUri TEXT");
            db.execSQL("ALTER TABLE advanced_auto_conversation ADD COLUMN replyType INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE advanced_auto_conversation ADD COLUMN replyMessageDirection INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE advanced_auto_conversation ADD COLUMN canBeReplyMessage INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE advanced_auto_conversation ADD COLUMN isReplyMessage INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE advanced_auto_conversation ADD COLUMN isStatusReply INTEGER NOT NULL DEFAULT 0");
        }
    };


    /**
     * Swaps name for tmpTableName in three statements. For example, copyTable(db, "contact",
     * "contact_tmp") runs "INSERT INTO contact_tmp SELECT * FROM contact", then "DROP TABLE
     * contact", then "ALTER TABLE contact_tmp RENAME TO contact". Rows are copied before the drop
     * so no data is lost, and the rename comes last so the final table carries the original name.
     * Both names are joined into the SQL unquoted and are only passed as literals from this class.
     */
    private static void copyTable(SupportSQLiteDatabase database, String name, String tmpTableName) {
        //Copy table
        database.execSQL("INSERT INTO " + tmpTableName + " SELECT * FROM " + name);

        //Drop table
        database.execSQL("DROP TABLE " + name);

        //Rename table
        database.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO " + name);

    }

}
