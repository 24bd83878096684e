/*
 * Wraps one DatabaseInterface table and turns its checked SQLExceptions into sentinel results,
 * printing the stack trace each time: null for lists, records, blobs, cells and text, -1 for ids
 * and counts, and false for writes. Every call goes to the table object given to the constructor,
 * so one instance serves exactly one table, while the connection itself is shared through
 * DatabaseConnect. Callers must check these sentinels, because no SQLException reaches them; other
 * runtime exceptions still pass through.
 */
package model.database;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import model.Logging;

/**
 * The Class Database
 */
public class Database {

    /**
     * The one table all calls go to; fixed at construction.
     */
    private DatabaseInterface table;

    /**
     * Instantiates a new database.
     *
     * @param table the table
     */
    public Database (DatabaseInterface table){
        super();
        this.table = table;
    }

    /**
     * Initialize the database access
     */
    public static void init() {
        
        boolean resource = DatabaseConnect.getInstance().checkDatabaseJarResource();
        
        // Only when no database is bundled as a class-path resource are the three TableDatas
        // setters called; with a bundled database init does nothing and logs nothing.
        if(!resource){
            new TableDatas().setTableErrors(false);
            new TableDatas().setTableUsers(false);
            new TableDatas().setTableWorkers(false);
            Logging.getLogger().debug("Init Database done.");
        }
    }

    public String getTableName(){
        return this.table.getName();
    }

    /**
     * Close the database connection
     */
    public boolean close(){
        try {
            // Closes the shared connection, so it ends access for every Database instance, not
            // just this table.
            DatabaseConnect.getInstance().closeDB();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Get the records from the database.
     *
     * @return records from the database
     */
    public List<HashMap<String,String>> getRecords(){
        try {
            // Null on failure, which callers must tell apart from an empty list.
            return this.table.getRecords();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get a record with the matching id.
     *
     * @param id 
     * @return the matching record
     */
    public HashMap<String,String> getRecord(int id){
        try {
            // The log line is written before the query, so it also appears when the lookup then
            // fails.
            Logging.getLogger().info("table:" + this.table.getName() + " ,id:" + id);
            return this.table.getRecord(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get a record with the matching id.
     *
     * @param id the unique id of the record
     * @return the matching record
     */
    public byte[] getBlobRecord(int id){
        try {
            return this.table.getBlobRecord(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Get a cell with the matching column of the record with the matching id.
     *
     * @param id 
     * @param column 
     * @return the matching cell value
     */
    public String getCellValue(int id, String column){
        try {
            return this.table.getCellValue(id, column);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get all matching ids of the column.
     *
     * @param column 
     * @param value 
     * @return all matching ids
     */
    public List<Integer> getIds(String column, String value){
        try {
            // Callers such as Tester call size() on the result directly, so a null here surfaces
            // there as a NullPointerException.
            return this.table.getIds(column, value);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get single id for a combination of two columnns and their values.
     *
     * @param column1 
     * @param col1Value 
     * @param column2 
     * @param col2Value 
     * @return the matching id of the combination
     */
    public int getId(String column1, String col1Value, String column2, String col2Value){
        try {
            return this.table.getId(column1, col1Value, column2, col2Value);
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Get the maximum id in this table.
     *
     * @return the maximum id in this table
     */
    public int getMaxID(){
        try {
            return this.table.getMaxID();
        } catch (SQLException e) {
            e.printStackTrace();
            // For getMaxID and getCountOfRecords, -1 signals that the query failed.
            return -1;
        }
    }

    /**
     * Get the count of records in this table.
     *
     * @return the count of records in this table
     */
    public int getCountOfRecords(){
        try {
            return this.table.getCountOfRecords();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Insert a record with these values
     * @param values 
     */
    public boolean setRecord(HashMap<?,?> values){
        try {
            this.table.setRecord(values);
            // True means only that no SQLException was thrown.
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Update a record with the matching id for these values
     *
     * @param id 
     * @param values 
     */
    public boolean updateRecord(int id, HashMap<?,?> values){
        try {
            this.table.updateRecord(id, values);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Delete a record with the matching id.
     *
     * @param id 
     */
    public boolean deleteRecord(int id){
        try {
            this.table.deleteRecord(id);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String showTable(){
        try {
            return this.table.showTable();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

}
