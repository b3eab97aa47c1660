/*
 * Maps the table definitions of a DatabaseDefinition onto an Android SQLite database and moves
 * rows between it and PersistentEntity objects. The open helper creates every defined table and
 * its indexes on first open and, on a version change, drops and recreates them, so stored rows are
 * not carried over. Writes ask an entity for its RowContent and convert each column value to the
 * type named in its column definition; reads build a RowContent from the cursor and hand it to a
 * new entity's fromContent. The public data methods are synchronized on the one instance kept per
 * database name.
 */
package com.belnovio.partnersdk.utilities.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PersistenceHandler extends SQLiteOpenHelper {
    private static final String TAG = "PersistenceHandler";

    private DatabaseDefinition databaseDefinition;
    /**
     * Registry of handlers keyed by database name, guarded by the class-level lock of getInstance.
     */
    private static Hashtable<String, PersistenceHandler> mInstances = new Hashtable<>();

    /**
     * One instance per database name: only the first call's context and definition for that name
     * are used. Later calls for the same name get the same instance.
     */
    public static synchronized PersistenceHandler getInstance(Context context, DatabaseDefinition databaseDefinition) {

        PersistenceHandler instance = mInstances.get(databaseDefinition.getName());
        if (instance == null) {
            instance = new PersistenceHandler(context, databaseDefinition);
            mInstances.put(databaseDefinition.getName(), instance);
        }
        return instance;
    }

    private PersistenceHandler(Context context, DatabaseDefinition databaseDefinition) {
        // The null argument selects the default cursor factory; the version decides whether
        // onCreate or onUpgrade runs when the database is opened.
        super(context, databaseDefinition.getName(), null, databaseDefinition.getVersion());
        this.databaseDefinition = databaseDefinition;
    }

    /****************** Database Management *****************************/
    private void createIndexes(SQLiteDatabase db, TableDefinition table) {
        String indexName;
        List<ColumnDefinition> columns = table.getAllColumns();

        // Each indexed column gets its own index named from table and column, e.g.
        // idx_orders_status for column status of table orders; a unique flag makes it a unique
        // index.
        for (ColumnDefinition column : columns) {
            if (column.isIndexed()) {
                indexName = String.format("idx_%s_%s", table.getName(), column.getName());
                String indexCmd;

                if (column.isUnique()) {
                    indexCmd = String.format("CREATE UNIQUE INDEX %s ON %s (%s);", indexName, table.getName(), column.getName());
                } else {
                    indexCmd = String.format("CREATE INDEX %s ON %s (%s);", indexName, table.getName(), column.getName());
                }
                db.execSQL(indexCmd);
            }
        }
    }

    /**
     * Builds and runs the create table statement first, then the column indexes, which need the
     * table to exist.
     */
    private void createTable(SQLiteDatabase db, TableDefinition table) {
        // Columns come from a Hashtable, so their order in the table follows the map's iteration
        // order, not the order they were added.
        List<ColumnDefinition> columns = table.getAllColumns();

        StringBuilder createTableCmd = new StringBuilder("create table ").append(table.getName());

        createTableCmd.append("(");
        boolean first = true;
        for (ColumnDefinition column : columns) {
            if (!first) {
                createTableCmd.append(",");
            } else {
                first = false;
            }
            createTableCmd.append(column.getName());
            createTableCmd.append(" ");
            createTableCmd.append(column.getSqliteType());
            if (column.isPrimaryKey()) {
                createTableCmd.append("primary key");
            }
        }
        createTableCmd.append(")");

        //Execute the create table command
        db.execSQL(createTableCmd.toString());

        //Create index if any is specified
        createIndexes(db, table);
    }

    private void dropTable(SQLiteDatabase db, TableDefinition table) {
        List<ColumnDefinition> columns = table.getAllColumns();
        // The if exists clause keeps the drop from failing for a defined table that was never
        // created in the database.
        db.execSQL("drop table if exists " + table.getName());
    }

    /**
     * Called by SQLiteOpenHelper only when the database does not yet exist; creates each defined
     * table with its indexes.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        List<TableDefinition> tables = databaseDefinition.getAllTables();

        for (TableDefinition table : tables) {
            createTable(db, table);
        }
    }

    /**
     * Ignores both version numbers: each table in the current definition is dropped and created
     * empty, so its rows are lost; tables not in the current definition are left in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drop all tables
        List<TableDefinition> tables = databaseDefinition.getAllTables();

        for (TableDefinition table : tables) {
            dropTable(db, table);
        }

        // Now create all tables again.
        onCreate(db);
    }
    /*********************** Database Management Ends **********************/

    /*************************Insert Record***********************************/
    public synchronized void insertRecord(PersistentEntity row) {
        // Each call opens the database and closes it in finally, so every insert stands alone.
        // The handler's calls are synchronized, so that close never lands inside another call.
        SQLiteDatabase db = this.getWritableDatabase();

        try {

            RowContent content = row.getContent();
            Log.i(TAG, "Saving a record in " + content.getTableName() + " table.");
            // The table name from the content must match a defined table and each column name a
            // defined column; a missing one gives null here and the calls on it below fail.
            TableDefinition tableDef = databaseDefinition.lookupTable(content.getTableName());
            ContentValues values = new ContentValues();

            List<ColumnContent> columnContents = content.getContents();

            // Each value is converted by its column's declared type, e.g. BOOLEAN content "TRUE"
            // or 1 becomes true; columns whose type is none of the four names are left out.
            for (ColumnContent columnContent : columnContents) {
                ColumnDefinition columnDef = tableDef.lookupColumn(columnContent.getName());
                if (columnDef.getDataType().equals("TEXT")) {
                    // String.valueOf turns a null value into the text null.
                    values.put(columnContent.getName(), columnContent.getDataAsString());
                } else if (columnDef.getDataType().equals("INTEGER")) {
                    // The getter casts, so the value must already be an Integer or null.
                    values.put(columnContent.getName(), columnContent.getDataAsInteger());
                } else if (columnDef.getDataType().equals("LONG")) {
                    values.put(columnContent.getName(), columnContent.getDataAsLong());
                } else if (columnDef.getDataType().equals("BOOLEAN")) {
                    values.put(columnContent.getName(), columnContent.getDataAsBoolean());
                }
            }
            // With no nullColumnHack, content that yields no values cannot be inserted.
            db.insert(tableDef.getName(), null, values);
        } finally {
            db.close();
        }
    }
    /****************************Insert a Record Ends *******************************/

    /************************Update record************************************/
    public synchronized void updateRecord(Object primaryKey, PersistentEntity row) {
        // Converts the entity's columns the same way insertRecord does and writes them to the row
        // whose primary key equals primaryKey, compared as its text form, e.g. 42 is bound as
        // "42".
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            RowContent content = row.getContent();
            TableDefinition tableDef = databaseDefinition.lookupTable(content.getTableName());
            ContentValues values = new ContentValues();

            List<ColumnContent> columnContents = content.getContents();

            for (ColumnContent columnContent : columnContents) {
                ColumnDefinition columnDef = tableDef.lookupColumn(columnContent.getName());
                if (columnDef.getDataType().equals("TEXT")) {
                    values.put(columnContent.getName(), columnContent.getDataAsString());
                } else if (columnDef.getDataType().equals("INTEGER")) {
                    values.put(columnContent.getName(), columnContent.getDataAsInteger());
                } else if (columnDef.getDataType().equals("LONG")) {
                    values.put(columnContent.getName(), columnContent.getDataAsLong());
                } else if (columnDef.getDataType().equals("BOOLEAN")) {
                    values.put(columnContent.getName(), columnContent.getDataAsBoolean());
                }
            }

            // The table's first primary-key column found; the update needs the table to define
            // one.
            ColumnDefinition primaryKeyDef = tableDef.getPrimaryKeyDef();

            db.update(tableDef.getName(), values, primaryKeyDef.getName() + " = ?", new String[]{String.valueOf(primaryKey)});
        } finally {
            db.close();
        }
    }
    /***************************Update record Ends *****************************************/


    /***********************Delete records*********************************************/
    public synchronized void deleteRecord(String tableName, String primaryKey) {
        // Removes the row whose primary key column equals primaryKey; a key that is not present
        // changes nothing.
        SQLiteDatabase db = this.getWritableDatabase();
        Log.i(TAG, "Deleting primary key = " + primaryKey);

        try {
            TableDefinition tableDefinition = databaseDefinition.lookupTable(tableName);
            ColumnDefinition primaryKeyDef = tableDefinition.getPrimaryKeyDef();
            db.delete(tableDefinition.getName(), primaryKeyDef.getName() + " = ?", new String[]{primaryKey});
        } finally {
            db.close();
        }
    }

    /**
     * The table name goes into the statement as given, without being looked up in the definition;
     * the table itself is kept, only its rows go.
     */
    public synchronized void deleteAllRows(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.i(TAG, "Deleting all rows from " + tableName);

        try {
            db.execSQL("delete from " + tableName);
        } finally {
            db.close();
        }
    }
    /***************************Delete records ends**************************************************/

    /*********************** Retrieve Records ************************************************************/
    private RowContent createRowContent(TableDefinition tableDef, Cursor cursor) {
        // Reads the cursor's current row into a RowContent, one ColumnContent per defined column,
        // each found by name. BOOLEAN columns are read as int, so the content holds e.g. 1, which
        // getDataAsBoolean later turns into true; columns of other type names are added with no
        // data.
        RowContent row = new RowContent(tableDef.getName());
        row.setTableName(tableDef.getName());

        for (ColumnDefinition colDef : tableDef.getAllColumns()) {
            ColumnContent columnContent = new ColumnContent(colDef.getName());
            columnContent.setName(colDef.getName());
            if (colDef.getDataType().equals("TEXT")) {
                columnContent.setData(cursor.getString(cursor.getColumnIndex(colDef.getName())));
            } else if (colDef.getDataType().equals("INTEGER")) {
                columnContent.setData(cursor.getInt(cursor.getColumnIndex(colDef.getName())));
            } else if (colDef.getDataType().equals("LONG")) {
                columnContent.setData(cursor.getLong(cursor.getColumnIndex(colDef.getName())));
            } else if (colDef.getDataType().equals("BOOLEAN")) {
                columnContent.setData(cursor.getInt(cursor.getColumnIndex(colDef.getName())));
            }

            row.addColumnContent(columnContent);
        }

        return row;
    }

    /**
     * Returns an entity built from the first row whose primary key matches, or null when none
     * does. clazz needs an accessible no-argument constructor; a class that is not a
     * PersistentEntity comes back as a new, unfilled instance. Exceptions are printed and
     * rethrown, and the cursor is closed on every path.
     */
    public synchronized <T> T retrieveByPrimaryKey(String tableName, Class<T> clazz, String primaryKey) throws Exception {
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Log.i(TAG, "Retrieving data for table " + tableName + " with key " + primaryKey);

        try {

            TableDefinition tableDefinition = databaseDefinition.lookupTable(tableName);
            ColumnDefinition primaryKeyDef = tableDefinition.getPrimaryKeyDef();
            List<ColumnDefinition> columns = tableDefinition.getAllColumns();

            // Selects only the defined columns, with the key bound as a parameter.
            cursor = db.query(tableDefinition.getName(), tableDefinition.getAllColumnNames(), primaryKeyDef.getName() + "=?", new String[]{primaryKey}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    T entity = clazz.newInstance();
                    if (entity instanceof PersistentEntity) {
                        PersistentEntity pEntity = (PersistentEntity) entity;
                        pEntity.fromContent(createRowContent(tableDefinition, cursor));
                    }
                    return entity;
                }
            }

            Log.d(TAG, "Data for primary key " + primaryKey + " could not be found in table " + tableName);
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds a select from the criteria and optional sort, runs it and turns each row into a new
     * entity; returns null, not an empty list, when nothing matches.
     */
    public synchronized <T> List<T> retrieveByCriteria(String tableName, Class<T> clazz, QueryCriterion criteria, List<OrderBy> orderBy) throws Exception {
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            TableDefinition tableDefinition = databaseDefinition.lookupTable(tableName);
            ColumnDefinition primaryKeyDef = tableDefinition.getPrimaryKeyDef();
            List<ColumnDefinition> columns = tableDefinition.getAllColumns();
            StringBuilder query = new StringBuilder("select * from ").append(tableDefinition.getName());
            boolean first = true;
            List<QueryCriteriaPart> criteriaParts = criteria.getCriteria();
            List<String> parms = new ArrayList<>();

            // The first part opens the where clause and its operator is unused; each later part is
            // joined by its own operator. E.g. status=open, then type=7 with OP_OR, gives select *
            // from orders where status=? or type=? with parameters open and 7.
            for (QueryCriteriaPart criteriaPart : criteriaParts) {
                if (!first) {
                    if (criteriaPart.getOperator() == QueryCriteriaPart.OP_AND) {
                        query.append(" and ");
                    } else if (criteriaPart.getOperator() == QueryCriteriaPart.OP_OR) {
                        query.append(" or ");
                    }
                } else {
                    first = false;
                    query.append(" where ");
                }

                NameValuePair nvPair = criteriaPart.getNameValue();
                query.append(nvPair.getName());

                ColumnDefinition colDef = tableDefinition.lookupColumn(nvPair.getName());
                // Only the EQUALS predicate adds a comparison and a bound value; values are bound
                // as their text form.
                if (criteriaPart.getPredicate() == QueryCriteriaPart.EQUALS) {
                    query.append("=?");
                    parms.add(String.valueOf(nvPair.getValue()));
                }
            }

            // Sort columns and directions are written into the SQL as given, not bound, and joined
            // by commas, e.g. order by created desc,id asc.
            if (orderBy != null) {
                query.append(" order by ");
                boolean firstOrderBy = true;

                for (OrderBy o : orderBy) {
                    if (firstOrderBy) {
                        firstOrderBy = false;
                    } else {
                        query.append(",");
                    }
                    query.append(o.getColumn());
                    query.append(" " + o.getDirection());
                }
            }

            String[] parmsArr = new String[parms.size()];
            // The parameters line up with the question marks in the order the parts were added.
            cursor = db.rawQuery(query.toString(), parms.toArray(parmsArr));

            List<T> result = new ArrayList<>();
            // Rows are taken in cursor order; the list is returned only when at least one row came
            // back.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        T entity = clazz.newInstance();
                        if (entity instanceof PersistentEntity) {
                            PersistentEntity pEntity = (PersistentEntity) entity;
                            pEntity.fromContent(createRowContent(tableDefinition, cursor));
                        }
                        result.add(entity);
                    } while (cursor.moveToNext());

                    return result;
                }
            }

            Log.d(TAG, "No records found.");
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same row-to-entity path as retrieveByCriteria without a where clause; a null orderByList
     * leaves the order to SQLite, and an empty table gives null.
     */
    public synchronized <T> List<T> retrieveAllRows(String tableName, Class<T> clazz, List<OrderBy> orderByList) throws Exception {
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Log.i(TAG, "Retrieving all data for table " + tableName);

        try {

            TableDefinition tableDefinition = databaseDefinition.lookupTable(tableName);
            ColumnDefinition primaryKeyDef = tableDefinition.getPrimaryKeyDef();
            List<ColumnDefinition> columns = tableDefinition.getAllColumns();
            String rawQuery = "select * from " + tableDefinition.getName();
            if (orderByList != null) {
                StringBuilder sort = new StringBuilder();
                boolean firstOrderBy = true;

                for (OrderBy orderBy : orderByList) {
                    if (firstOrderBy) {
                        firstOrderBy = false;
                    } else {
                        sort.append(",");
                    }
                    sort.append(orderBy.getColumn()).append(" ").append(orderBy.getDirection());
                }

                // E.g. select * from orders with one descending sort on created becomes select *
                // from orders order by created desc.
                rawQuery = String.format("%s order by %s", rawQuery, sort.toString());
            }

            cursor = db.rawQuery(rawQuery, null);

            List<T> result = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        T entity = clazz.newInstance();
                        if (entity instanceof PersistentEntity) {
                            PersistentEntity pEntity = (PersistentEntity) entity;
                            pEntity.fromContent(createRowContent(tableDefinition, cursor));
                        }
                        result.add(entity);
                    } while (cursor.moveToNext());

                    return result;
                }
            }

            Log.d(TAG, "No records found.");
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /***************************Retrieve Records Ends****************************************************************/
}
