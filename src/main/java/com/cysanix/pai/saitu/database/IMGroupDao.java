package com.cysanix.pai.saitu.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table IMGROUP (entity IMGroup): INFO1 holds the group id, INFO8 the owner's user id.
 */
public class IMGroupDao extends AbstractDao<IMGroup, Long> {

    public static final String TABLENAME = "IMGROUP";

    /**
     * Each ordinal equals the column's position in createTable and its cursor offset in
     * readEntity. Its bind index is the ordinal plus one, because SQLite parameters start at 1.
     * For example, OwnerId is ordinal 8, offset + 8 and bind index 9. All four places must change
     * together.
     */
    public static class Properties {
        /**
         * The true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, String.class, "info1", false, "INFO1");
        public final static Property CreateTime = new Property(2, String.class, "info2", false, "INFO2");
        public final static Property Name = new Property(3, String.class, "info3", false, "INFO3");
        public final static Property MemberCount = new Property(4, String.class, "info4", false, "INFO4");
        public final static Property PeopleLimit = new Property(5, String.class, "info5", false, "INFO5");
        public final static Property CoverUrlThumbnail = new Property(6, String.class, "info6", false, "INFO6");
        public final static Property IsRace = new Property(7, String.class, "info7", false, "INFO7");
        public final static Property OwnerId = new Property(8, String.class, "info8", false, "INFO8");
    }

    public IMGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id is TEXT, so memberCount, peopleLimit and isRace are stored and
        // read as strings.
        db.execSQL("CREATE TABLE " + constraint + "'IMGROUP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'INFO1' TEXT," + // 1: groupId
                "'INFO2' TEXT," + // 2: createTime
                "'INFO3' TEXT," + // 3: name
                "'INFO4' TEXT," + // 4: memberCount
                "'INFO5' TEXT," + // 5: peopleLimit
                "'INFO6' TEXT," + // 6: coverUrlThumbnail
                "'INFO7' TEXT," + // 7: isRace
                "'INFO8' TEXT);"); // 8: ownerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'IMGROUP'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, IMGroup entity) {
        // Null fields are skipped below. Clearing first makes them bind as NULL instead of a value
        // left from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // With no id bound, _id is NULL and SQLite assigns a new rowid for the INTEGER PRIMARY
        // KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(3, createTime);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String memberCount = entity.getMemberCount();
        if (memberCount != null) {
            stmt.bindString(5, memberCount);
        }

        String peopleLimit = entity.getPeopleLimit();
        if (peopleLimit != null) {
            stmt.bindString(6, peopleLimit);
        }

        String coverUrlThumbnail = entity.getCoverUrlThumbnail();
        if (coverUrlThumbnail != null) {
            stmt.bindString(7, coverUrlThumbnail);
        }

        String isRace = entity.getIsRace();
        if (isRace != null) {
            stmt.bindString(8, isRace);
        }

        String ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindString(9, ownerId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IMGroup readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so several entities can share
        // one row.
        IMGroup entity = new IMGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // createTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // memberCount
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // peopleLimit
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // coverUrlThumbnail
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // isRace
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // ownerId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IMGroup entity, int offset) {
        // Same column mapping as above, written into an existing entity instead of a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMemberCount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPeopleLimit(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCoverUrlThumbnail(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsRace(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOwnerId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }

    @Override
    protected Long updateKeyAfterInsert(IMGroup entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so it carries its key after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IMGroup entity) {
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
