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

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'" + TABLENAME
                + "' ('_id' INTEGER PRIMARY KEY");
        for (int i = 1; i <= 8; i++) {
            sql.append(", 'INFO").append(i).append("' TEXT");
        }
        db.execSQL(sql.append(");").toString());
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, IMGroup entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        String[] values = { entity.getInfo1(), entity.getInfo2(), entity.getInfo3(), entity.getInfo4(),
                entity.getInfo5(), entity.getInfo6(), entity.getInfo7(), entity.getInfo8() };
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    private static String s(Cursor c, int i) {
        return c.isNull(i) ? null : c.getString(i);
    }

    @Override
    protected IMGroup readEntity(Cursor c, int o) {
        return new IMGroup(readKey(c, o), s(c, o + 1), s(c, o + 2), s(c, o + 3), s(c, o + 4), s(c, o + 5),
                s(c, o + 6), s(c, o + 7), s(c, o + 8));
    }

    @Override
    protected void readEntity(Cursor c, IMGroup e, int o) {
        e.setId(readKey(c, o));
        e.setInfo1(s(c, o + 1)); e.setInfo2(s(c, o + 2)); e.setInfo3(s(c, o + 3)); e.setInfo4(s(c, o + 4));
        e.setInfo5(s(c, o + 5)); e.setInfo6(s(c, o + 6)); e.setInfo7(s(c, o + 7)); e.setInfo8(s(c, o + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(IMGroup entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(IMGroup entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
