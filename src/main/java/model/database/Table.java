/*
 * Abstract base for table classes: it declares the read operations and offers two helpers. execSql
 * sends a write statement through the shared DatabaseConnect connection, and getCopyOfRecord
 * clones a record map.
 */
package model.database;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * The Abstract Class Table.
 */
public abstract class Table {

    public abstract List<HashMap<String,String>> getRecords() throws SQLException;
    public abstract HashMap<String,String> getRecord(int id) throws SQLException;
    public abstract byte[] getBlobRecord(int id) throws SQLException;
    public abstract String getCellValue(int id, String column) throws SQLException;
    public abstract List<Integer> getIds(String column, String value) throws SQLException;
    public abstract int getMaxID() throws SQLException;
    public abstract int getCountOfRecords() throws SQLException;


    /**
     * Execute SQL command.
     *
     * @param SQLcommand: The SQL command
     * @throws SQLException: if something went wrong
     */
    protected void execSql(String SQLcommand) throws SQLException {
        // Uses the shared connection, so openDB must have succeeded before any subclass writes.
        DatabaseConnect.getInstance().executeUpdateDB(SQLcommand);
    }

    /**
     * Get a copy of record (not a reference of).
     *
     * @param original
     * @return a Hashmap Copy
     */
    protected HashMap<String,String> getCopyOfRecord(HashMap<String,String> original){
        // HashMap.clone is shallow, but keys and values are immutable Strings, so changing the
        // copy's entries never alters the original.
        HashMap<String,String> result = (HashMap<String,String>)original.clone();
        return result;
    }

}
