/*
 * Maps WifiDatabase objects to rows of the WIFI_DATABASE table for greenDAO's AbstractDao, which
 * calls these overrides. bindValues turns an entity into statement parameters, the readKey and
 * readEntity methods turn a cursor row back into one, and updateKeyAfterInsert writes the
 * generated id back. Column positions follow the Properties ordinals, and the bind and read paths
 * use those same positions. Adding or moving a column therefore means changing createTable, both
 * paths and Properties together.
 */
package com.by.smart.appkit.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "WIFI_DATABASE" (written in the form greenDAO's generator gives).
 */
public class WifiDatabaseDao extends AbstractDao<WifiDatabase, Long> {

    public static final String TABLENAME = "WIFI_DATABASE";

    /**
     * Properties of entity WifiDatabase. Can be used for QueryBuilder and for referencing column
     * names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key and maps to the _id column; each ordinal is also the cursor
         * column index readEntity uses.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Ssid = new Property(2, String.class, "ssid", false, "SSID");
        public final static Property PassWord = new Property(3, String.class, "passWord", false, "PASS_WORD");
        /**
         * The column holds the Date as epoch milliseconds.
         */
        public final static Property Date = new Property(4, java.util.Date.class, "date", false, "DATE");
        /**
         * Declared as String because the column holds the WifiDataType constant's name, not the
         * enum itself.
         */
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
    }

    public WifiDatabaseDao(DaoConfig config) {
        super(config);
    }

    public WifiDatabaseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a call against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WIFI_DATABASE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"SSID\" TEXT," + // 2: ssid
                "\"PASS_WORD\" TEXT," + // 3: passWord
                "\"DATE\" INTEGER," + // 4: date
                "\"TYPE\" TEXT);"); // 5: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WIFI_DATABASE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WifiDatabase entity) {
        // A reused statement would otherwise keep the last entity's value in any slot left unbound
        // below. Clearing makes each null field go in as SQL NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes are 1-based: property ordinal plus one.
            stmt.bindLong(1, id);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(3, ssid);
        }
        String passWord = entity.getPassWord();
        if (passWord != null) {
            stmt.bindString(4, passWord);
        }
        Date date = entity.getDate();
        if (date != null) {
            // E.g. a Date whose getTime() is 1000 stores 1000 in DATE.
            stmt.bindLong(5, date.getTime());
        }
        WifiDataType type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type.name());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WifiDatabase entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the same code works
        // when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WifiDatabase readEntity(Cursor cursor, int offset) {
        // Each column is null-checked first, so a NULL cell becomes a null field rather than 0 or
        // a zero Date.
        return new WifiDatabase(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ssid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // passWord
                cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // date
                cursor.isNull(offset + 5) ? null : toType(cursor.getString(offset + 5)) // type
        );
    }

    @Override
    public void readEntity(Cursor cursor, WifiDatabase entity, int offset) {
        // Same column mapping as the constructing readEntity, but it overwrites the fields of an
        // existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSsid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassWord(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDate(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setType(cursor.isNull(offset + 5) ? null : toType(cursor.getString(offset + 5)));
    }

    /**
     * A TYPE text that matches no WifiDataType constant gives null, instead of letting
     * IllegalArgumentException stop the read.
     */
    private static WifiDataType toType(String name) {
        try {
            return WifiDataType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(WifiDatabase entity, long rowId) {
        // Copying the SQLite row id into the entity lets later update or delete calls find the row
        // through getKey.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WifiDatabase entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WifiDatabase entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
