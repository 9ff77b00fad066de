package com.cysanix.pai.saitu.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table USER_INFOS (entity UserInfo2): attr1..attr17 hold mobile, avatar thumbnail, avatar,
 * avatar id, stnum, hobbies, real name, nickname, gender, age field, star class, description,
 * score, user name, user id, owner user id and relation type, in that order.
 */
public class UserInfosDao extends AbstractDao<UserInfo2, Long> {

    public static final String TABLENAME = "USER_INFOS";

    private static final Class<?>[] TYPES = { String.class, String.class, String.class, Integer.class, String.class,
            String.class, String.class, String.class, Integer.class, String.class, String.class, String.class,
            String.class, String.class, String.class, String.class, Integer.class };

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Attr1 = new Property(1, String.class, "attr1", false, "ATTR1");
        public final static Property Attr2 = new Property(2, String.class, "attr2", false, "ATTR2");
        public final static Property Attr3 = new Property(3, String.class, "attr3", false, "ATTR3");
        public final static Property Attr4 = new Property(4, Integer.class, "attr4", false, "ATTR4");
        public final static Property Attr5 = new Property(5, String.class, "attr5", false, "ATTR5");
        public final static Property Attr6 = new Property(6, String.class, "attr6", false, "ATTR6");
        public final static Property Attr7 = new Property(7, String.class, "attr7", false, "ATTR7");
        public final static Property Attr8 = new Property(8, String.class, "attr8", false, "ATTR8");
        public final static Property Attr9 = new Property(9, Integer.class, "attr9", false, "ATTR9");
        public final static Property Attr10 = new Property(10, String.class, "attr10", false, "ATTR10");
        public final static Property Attr11 = new Property(11, String.class, "attr11", false, "ATTR11");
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

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'" + TABLENAME
                + "' ('_id' INTEGER PRIMARY KEY");
        for (int i = 0; i < TYPES.length; i++) {
            sql.append(", 'ATTR").append(i + 1).append(TYPES[i] == Integer.class ? "' INTEGER" : "' TEXT");
        }
        db.execSQL(sql.append(");").toString());
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    private static Object[] values(UserInfo2 e) {
        return new Object[] { e.getAttr1(), e.getAttr2(), e.getAttr3(), e.getAttr4(), e.getAttr5(), e.getAttr6(),
                e.getAttr7(), e.getAttr8(), e.getAttr9(), e.getAttr10(), e.getAttr11(), e.getAttr12(), e.getAttr13(),
                e.getAttr14(), e.getAttr15(), e.getAttr16(), e.getAttr17() };
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserInfo2 entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        Object[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Integer) {
                stmt.bindLong(i + 2, (Integer) values[i]);
            } else if (values[i] != null) {
                stmt.bindString(i + 2, (String) values[i]);
            }
        }
    }

    private static String s(Cursor c, int i) {
        return c.isNull(i) ? null : c.getString(i);
    }

    private static Integer n(Cursor c, int i) {
        return c.isNull(i) ? null : c.getInt(i);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected UserInfo2 readEntity(Cursor c, int o) {
        return new UserInfo2(readKey(c, o), s(c, o + 1), s(c, o + 2), s(c, o + 3), n(c, o + 4), s(c, o + 5),
                s(c, o + 6), s(c, o + 7), s(c, o + 8), n(c, o + 9), s(c, o + 10), s(c, o + 11), s(c, o + 12),
                s(c, o + 13), s(c, o + 14), s(c, o + 15), s(c, o + 16), n(c, o + 17));
    }

    @Override
    protected void readEntity(Cursor c, UserInfo2 e, int o) {
        UserInfo2 r = readEntity(c, o);
        e.setId(r.getId());
        e.setAttr1(r.getAttr1()); e.setAttr2(r.getAttr2()); e.setAttr3(r.getAttr3()); e.setAttr4(r.getAttr4());
        e.setAttr5(r.getAttr5()); e.setAttr6(r.getAttr6()); e.setAttr7(r.getAttr7()); e.setAttr8(r.getAttr8());
        e.setAttr9(r.getAttr9()); e.setAttr10(r.getAttr10()); e.setAttr11(r.getAttr11()); e.setAttr12(r.getAttr12());
        e.setAttr13(r.getAttr13()); e.setAttr14(r.getAttr14()); e.setAttr15(r.getAttr15()); e.setAttr16(r.getAttr16());
        e.setAttr17(r.getAttr17());
    }

    @Override
    protected Long updateKeyAfterInsert(UserInfo2 entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(UserInfo2 entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
