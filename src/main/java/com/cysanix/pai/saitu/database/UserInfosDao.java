package com.cysanix.pai.saitu.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table USER_INFOS (entity UserInfo2): ATTR1..ATTR17 hold mobile, avatar thumbnail, avatar,
 * avatar id, stnum, hobbies, real name, nickname, gender, age field, star class, description,
 * score, user name, user id, owner user id and relation type, in that order.
 */
public class UserInfosDao extends AbstractDao<UserInfo2, Long> {

    /**
     * The table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "USER_INFOS";

    /**
     * Each ordinal equals the column's position in createTable and its cursor offset in
     * readEntity. Its bind index is the ordinal plus one, because SQLite parameters start at 1.
     * For example, Type is ordinal 17, offset + 17 and bind index 18. Adding a column means
     * changing Properties, createTable, bindValues and both readEntity methods together.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Attr1 = new Property(1, String.class, "attr1", false, "ATTR1");
        public final static Property AvatarUrlThumbnail = new Property(2, String.class, "attr2", false, "ATTR2");
        public final static Property AvatarUrl = new Property(3, String.class, "attr3", false, "ATTR3");
        /**
         * Attr4, Gender and Type are INTEGER columns and Integer in Java; every other column is
         * TEXT.
         */
        public final static Property Attr4 = new Property(4, Integer.class, "attr4", false, "ATTR4");
        public final static Property Attr5 = new Property(5, String.class, "attr5", false, "ATTR5");
        public final static Property Attr6 = new Property(6, String.class, "attr6", false, "ATTR6");
        public final static Property Attr7 = new Property(7, String.class, "attr7", false, "ATTR7");
        public final static Property Nickname = new Property(8, String.class, "attr8", false, "ATTR8");
        public final static Property Gender = new Property(9, Integer.class, "attr9", false, "ATTR9");
        public final static Property Attr10 = new Property(10, String.class, "attr10", false, "ATTR10");
        public final static Property StarClass = new Property(11, String.class, "attr11", false, "ATTR11");
        public final static Property Attr12 = new Property(12, String.class, "attr12", false, "ATTR12");
        public final static Property Attr13 = new Property(13, String.class, "attr13", false, "ATTR13");
        public final static Property Attr14 = new Property(14, String.class, "attr14", false, "ATTR14");
        public final static Property UserId = new Property(15, String.class, "attr15", false, "ATTR15");
        public final static Property OwnerId = new Property(16, String.class, "attr16", false, "ATTR16");
        public final static Property Type = new Property(17, Integer.class, "attr17", false, "ATTR17");
    }

    public UserInfosDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Eighteen columns: _id plus ATTR1 to ATTR17.
        db.execSQL("CREATE TABLE " + constraint + "'USER_INFOS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ATTR1' TEXT," + // 1: attr1
                "'ATTR2' TEXT," + // 2: avatarUrlThumbnail
                "'ATTR3' TEXT," + // 3: avatarUrl
                "'ATTR4' INTEGER," + // 4: attr4
                "'ATTR5' TEXT," + // 5: attr5
                "'ATTR6' TEXT," + // 6: attr6
                "'ATTR7' TEXT," + // 7: attr7
                "'ATTR8' TEXT," + // 8: nickname
                "'ATTR9' INTEGER," + // 9: gender
                "'ATTR10' TEXT," + // 10: attr10
                "'ATTR11' TEXT," + // 11: starClass
                "'ATTR12' TEXT," + // 12: attr12
                "'ATTR13' TEXT," + // 13: attr13
                "'ATTR14' TEXT," + // 14: attr14
                "'ATTR15' TEXT," + // 15: userId
                "'ATTR16' TEXT," + // 16: ownerId
                "'ATTR17' INTEGER);"); // 17: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_INFOS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserInfo2 entity) {
        // Null fields are skipped below. Clearing first makes them bind as NULL instead of a value
        // left from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // With no id bound, _id is NULL and SQLite assigns a new rowid for the INTEGER PRIMARY
        // KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String attr1 = entity.getAttr1();
        if (attr1 != null) {
            stmt.bindString(2, attr1);
        }

        String avatarUrlThumbnail = entity.getAvatarUrlThumbnail();
        if (avatarUrlThumbnail != null) {
            stmt.bindString(3, avatarUrlThumbnail);
        }

        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(4, avatarUrl);
        }

        Integer attr4 = entity.getAttr4();
        if (attr4 != null) {
            // Integer values are bound with bindLong and read back with getInt, so they must fit
            // in an int.
            stmt.bindLong(5, attr4);
        }

        String attr5 = entity.getAttr5();
        if (attr5 != null) {
            stmt.bindString(6, attr5);
        }

        String attr6 = entity.getAttr6();
        if (attr6 != null) {
            stmt.bindString(7, attr6);
        }

        String attr7 = entity.getAttr7();
        if (attr7 != null) {
            stmt.bindString(8, attr7);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(9, nickname);
        }

        Integer gender = entity.getGender();
        if (gender != null) {
            stmt.bindLong(10, gender);
        }

        String attr10 = entity.getAttr10();
        if (attr10 != null) {
            stmt.bindString(11, attr10);
        }

        String starClass = entity.getStarClass();
        if (starClass != null) {
            stmt.bindString(12, starClass);
        }

        String attr12 = entity.getAttr12();
        if (attr12 != null) {
            stmt.bindString(13, attr12);
        }

        String attr13 = entity.getAttr13();
        if (attr13 != null) {
            stmt.bindString(14, attr13);
        }

        String attr14 = entity.getAttr14();
        if (attr14 != null) {
            stmt.bindString(15, attr14);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(16, userId);
        }

        String ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindString(17, ownerId);
        }

        Integer type = entity.getType();
        if (type != null) {
            // Type goes to bind index 18, the last parameter of the 18-column row.
            stmt.bindLong(18, type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserInfo2 readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. A NULL column gives a null
        // field, including the Integer ones, never 0.
        UserInfo2 entity = new UserInfo2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // attr1
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatarUrlThumbnail
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatarUrl
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // attr4
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // attr5
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // attr6
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // attr7
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // nickname
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // gender
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // attr10
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // starClass
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // attr12
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // attr13
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // attr14
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // userId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // ownerId
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserInfo2 entity, int offset) {
        // Same column mapping as above, written into an existing entity instead of a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAttr1(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatarUrlThumbnail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatarUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAttr4(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setAttr5(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAttr6(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAttr7(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setNickname(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGender(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setAttr10(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStarClass(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAttr12(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAttr13(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAttr14(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUserId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setOwnerId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setType(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
     }

    @Override
    protected Long updateKeyAfterInsert(UserInfo2 entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so it carries its key after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserInfo2 entity) {
        // A null entity has no key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
