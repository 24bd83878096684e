/*
 * Contract that every table class fulfils so Database can delegate to it: reads that return
 * records as column-to-value maps, lookups of ids by column values, counts, and inserts, updates
 * and deletes by id. All failures are reported as SQLException, which Database turns into sentinel
 * results.
 */
package model.database;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * The Interface DatabaseInterface
 */
public interface DatabaseInterface {
    String getName();
    List<HashMap<String,String>> getRecords() throws SQLException;
    HashMap<String,String> getRecord(int id) throws SQLException;
    byte[] getBlobRecord(int id) throws SQLException;
    String getCellValue(int id, String column) throws SQLException;
    List<Integer> getIds(String column, String value) throws SQLException;
    int getId(String column1, String col1Value, String column2, String col2Value) throws SQLException;
    int getMaxID() throws SQLException;
    int getCountOfRecords() throws SQLException;
    void setRecord(HashMap<?,?> values) throws SQLException;
    void updateRecord(int id, HashMap<?,?> values) throws SQLException;
    void deleteRecord(int id) throws SQLException;
    String showTable() throws SQLException;
}
