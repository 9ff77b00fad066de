package com.cysanix.pai.saitu.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table IMGROUP (entity IMGroup): info1 is the group id, info8 the owner's user id.
 */
public class IMGroupDao extends AbstractDao<IMGroup, Long> {

    public static final String TABLENAME = "IMGROUP";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Info1 = new Property(1, String.class, "info1", false, "INFO1");
        public final static Property Info2 = new Property(2, String.class, "info2", false, "INFO2");
        public final static Property Info3 = new Property(3, String.class, "info3", false, "INFO3");
        public final static Property Info4 = new Property(4, String.class, "info4", false, "INFO4");
        public final static Property Info5 = new Property(5, String.class, "info5", false, "INFO5");
        public final static Property Info6 = new Property(6, String.class, "info6", false, "INFO6");
        public final static Property Info7 = new Property(7, String.class, "info7", false, "INFO7");
        public final static Property Info8 = new Property(8, String.class, "info8", false, "INFO8");
    }

    public IMGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'IMGROUP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'INFO1' TEXT," + // 1: info1
                "'INFO2' TEXT," + // 2: info2
                "'INFO3' TEXT," + // 3: info3
                "'INFO4' TEXT," + // 4: info4
                "'INFO5' TEXT," + // 5: info5
                "'INFO6' TEXT," + // 6: info6
                "'INFO7' TEXT," + // 7: info7
                "'INFO8' TEXT);"); // 8: info8
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'IMGROUP'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, IMGroup entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String info1 = entity.getInfo1();
        if (info1 != null) {
            stmt.bindString(2, info1);
        }

        String info2 = entity.getInfo2();
        if (info2 != null) {
            stmt.bindString(3, info2);
        }

        String info3 = entity.getInfo3();
        if (info3 != null) {
            stmt.bindString(4, info3);
        }

        String info4 = entity.getInfo4();
        if (info4 != null) {
            stmt.bindString(5, info4);
        }

        String info5 = entity.getInfo5();
        if (info5 != null) {
            stmt.bindString(6, info5);
        }

        String info6 = entity.getInfo6();
        if (info6 != null) {
            stmt.bindString(7, info6);
        }

        String info7 = entity.getInfo7();
        if (info7 != null) {
            stmt.bindString(8, info7);
        }

        String info8 = entity.getInfo8();
        if (info8 != null) {
            stmt.bindString(9, info8);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IMGroup readEntity(Cursor cursor, int offset) {
        IMGroup entity = new IMGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // info1
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // info2
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // info3
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // info4
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // info5
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // info6
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // info7
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // info8
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IMGroup entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInfo1(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setInfo2(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setInfo3(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setInfo4(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setInfo5(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setInfo6(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setInfo7(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setInfo8(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }

    @Override
    protected Long updateKeyAfterInsert(IMGroup entity, long rowId) {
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
