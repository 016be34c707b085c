/*
 * greenDAO DAO that maps HistData objects to the HIST_DATA table with eight INTEGER columns.
 * Property ordinal n, column n in createTable, bind index n+1 in bindValues and cursor offset+n in
 * readEntity all refer to the same field, so adding or reordering a field means changing all four
 * together. Through AbstractDao, bindValues runs for inserts and readEntity builds objects from
 * query rows. updateKeyAfterInsert stores the generated row id back into the entity.
 */
package com.lanroro.mobile.chinababy.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table HIST_DATA.
*/
public class HistDataDao extends AbstractDao<HistData, Long> {

    /**
     * Must match the table name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "HIST_DATA";

    /**
     * Properties of entity HistData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; Id is
         * the only primary key and maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Datausertime = new Property(1, Long.class, "datausertime", false, "DATAUSERTIME");
        public final static Property Datastep = new Property(2, Integer.class, "datastep", false, "DATASTEP");
        public final static Property Datasleep = new Property(3, Integer.class, "datasleep", false, "DATASLEEP");
        public final static Property Datautral = new Property(4, Integer.class, "datautral", false, "DATAUTRAL");
        public final static Property Datatemperature = new Property(5, Integer.class, "datatemperature", false, "DATATEMPERATURE");
        public final static Property Datacalorie = new Property(6, Integer.class, "datacalorie", false, "DATACALORIE");
        public final static Property Dataflag = new Property(7, Integer.class, "dataflag", false, "DATAFLAG");
    };


    /**
     * Builds the DAO without a session; DaoSession uses the two-argument constructor below.
     */
    public HistDataDao(DaoConfig config) {
        super(config);
    }
    
    public HistDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running creation on a database that already has the table does
        // not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so inserting with no id bound
        // generates one.
        db.execSQL("CREATE TABLE " + constraint + "'HIST_DATA' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DATAUSERTIME' INTEGER," + // 1: datausertime
                "'DATASTEP' INTEGER," + // 2: datastep
                "'DATASLEEP' INTEGER," + // 3: datasleep
                "'DATAUTRAL' INTEGER," + // 4: datautral
                "'DATATEMPERATURE' INTEGER," + // 5: datatemperature
                "'DATACALORIE' INTEGER," + // 6: datacalorie
                "'DATAFLAG' INTEGER);"); // 7: dataflag
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HIST_DATA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HistData entity) {
        // The statement is reused between entities; clearing first makes every null field skipped
        // below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long datausertime = entity.getDatausertime();
        if (datausertime != null) {
            stmt.bindLong(2, datausertime);
        }
 
        // Read through getDatastep, so when HistData.FAKE_DATA is true a random step count is what
        // gets stored; getDatacalorie below behaves the same.
        Integer datastep = entity.getDatastep();
        if (datastep != null) {
            stmt.bindLong(3, datastep);
        }
 
        Integer datasleep = entity.getDatasleep();
        if (datasleep != null) {
            stmt.bindLong(4, datasleep);
        }
 
        Integer datautral = entity.getDatautral();
        if (datautral != null) {
            stmt.bindLong(5, datautral);
        }
 
        Integer datatemperature = entity.getDatatemperature();
        if (datatemperature != null) {
            stmt.bindLong(6, datatemperature);
        }
 
        Integer datacalorie = entity.getDatacalorie();
        if (datacalorie != null) {
            stmt.bindLong(7, datacalorie);
        }
 
        Integer dataflag = entity.getDataflag();
        if (dataflag != null) {
            stmt.bindLong(8, dataflag);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Key is the first column of the entity's slice of the row, matching ordinal 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HistData readEntity(Cursor cursor, int offset) {
        // offset lets the columns start partway along a cursor row; each NULL column becomes a
        // null field rather than 0, which getInt or getLong alone would return.
        HistData entity = new HistData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // datausertime
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // datastep
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // datasleep
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // datautral
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // datatemperature
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // datacalorie
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // dataflag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HistData entity, int offset) {
        // Refills an existing object in place with the same column offsets as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDatausertime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDatastep(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDatasleep(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDatautral(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDatatemperature(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDatacalorie(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDataflag(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HistData entity, long rowId) {
        // Copies the SQLite row id into the entity so later updates and deletes find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HistData entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update operations on HistData rows.
        return true;
    }
    
}
