package model.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 	DBTable user
 *  3 Spalten -> ID, Name, Password
 */
public class TableUser extends Table implements DatabaseInterface{

	/**
	 * Also the base of the file name user.sqlite that TableDatas looks for.
	 */
	private final String table = "user";
	
	/**
	 *  Constructor
	 */
	public TableUser() throws SQLException {
		// All queries of this class go through the DatabaseConnect singleton opened here with
		// user.sqlite.
		if ( DatabaseConnect.getInstance().openDB(getName() ) ){ // If connection can open with path ok

			// name is UNIQUE, so inserting a name already present, or updating to one, violates
			// the constraint. setRecord relies on this column order: id, name, password.
			String SQLCommand = "CREATE TABLE IF NOT EXISTS " + table + " ( "
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "name TEXT UNIQUE, "
					+ "password TEXT"
					+ " )";

			execSql(SQLCommand);

		} else {
			// The assert only fires with assertions enabled. Otherwise the constructor returns
			// without creating the table.
			assert false : "Can't open database with table:user";
		}
	}
	
	/**
	 * 
	 * @return databasename ( table + ".sqlite")
	 */
	public String getName() {
		return table + ".sqlite";
	}
	
	/**
	 * @return List of HashMap records
	 * @throws SQLException
	 */
	public List<HashMap<String, String>> getRecords() throws SQLException {
		ResultSet rs = null;
		
		List<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
		
		// One map is refilled and cleared per row, so each list entry relies on getCopyOfRecord
		// returning a separate map.
		HashMap<String, String> row = new HashMap<String, String>();
		
		rs = DatabaseConnect.getInstance().executeDB("SELECT * FROM " + table);
		
		if(rs!=null ) {
			while (rs.next()) {
				row.put("id", Integer.toString(rs.getInt("id")));
				row.put("name", rs.getString("name"));
				row.put("password", rs.getString("password"));

				records.add(getCopyOfRecord(row));
				row.clear();
			}
 		} 	
		return records;
	}

	/**
	 * @param int id
	 * @return byte[] (independent from TypeDB, always null)
	 * @throws SQLException
	 */
	public byte[] getBlobRecord(int id) throws SQLException {
		return null;
	}
	
	/**
	 * @param int id
	 * @return HashMap with recorddata
	 * @throws SQLException 
	 */
	public  HashMap<String, String> getRecord(int id) throws SQLException {
		ResultSet rs = null;
		HashMap<String, String> row = new HashMap<String, String>();
		
		// There is no separate check for the -1 not-found value here. SQLite converts the quoted
		// id to a number for the INTEGER column.
		String SQLCommand = "SELECT * FROM "+ table + " WHERE id='" + id + "'";
		
		rs = DatabaseConnect.getInstance().executeDB(SQLCommand);
		if (rs != null) { //If id is at DB -> rs != null

			row.put("id", Integer.toString(rs.getInt("id")));
			row.put("name", rs.getString("name"));
			row.put("password", rs.getString("password"));
		} else {
			return null;
		}
		return row;
	}
	
	/**
	 * @param int id
	 * @param String key
	 * @return String (Value of Cell)
	 * @throws SQLException
	 */
	public String getCellValue(int id, String key) throws SQLException {
		ResultSet rs = null;
		String value = null;
		
		String SQLCommand = "SELECT * FROM " + table + " WHERE id='" + id + "'";
		
		rs = DatabaseConnect.getInstance().executeDB(SQLCommand);
		if (rs != null) {
			value = rs.getString(key);
		}
		
		return value;
	}
	
	/**
	 * @param String key
	 * @param String value
	 * @return List<Integer> ids where key == value
	 * @throws SQLException
	 */
	public List<Integer> getIds(String key, String value) throws SQLException {
		ResultSet rs = null;
		List<Integer> ids = new ArrayList<Integer>();
		
		// Only the value is escaped. key goes in as a column name and must be one of the table's
		// columns.
		String SQLCommand = "SELECT * FROM " + table + " WHERE " + key + "='" + escape(value) + "'";
		rs = DatabaseConnect.getInstance().executeDB(SQLCommand);
		
		if (rs != null) {
			while (rs.next()) {
				ids.add(rs.getInt("id"));
			}
		} 
		return ids;
	}

	/**
	 * Get ID of Table
	 * Used key1=value1 && key2=value2
	 * @return int ID where (key1=value1 && key2=value2)
	 * @throws SQLException
	 */
	public int getId(String key1, String value1, String key2, String value2) throws SQLException {
		// Returns the first id present in both lists, e.g. [2, 5] and [5, 7] give 5. No common id
		// gives -1.
		List<Integer> ids1 = getIds(key1, value1);
		List<Integer> ids2 = getIds(key2, value2);
		
		//If both Querys have identical id -> search True
		for (int id1 : ids1) {
			for (int id2 : ids2) {
				if (id1 == id2) {
					return id1;
				}
			}
		}
		
		return -1;
	}
	
	public int getMaxID() throws SQLException {
		ResultSet rs = null;
		List<Integer> ids = new ArrayList<Integer>();
		
		String SQLCommand = "SELECT * FROM " + table;
		rs = DatabaseConnect.getInstance().executeDB(SQLCommand);
		// Stays -1 for an empty table or when executeDB returns null.
		int maxID = -1;
		
		if(rs!=null ) {
			while (rs.next()) {
				ids.add(rs.getInt("id"));
			}
			
			// An empty table keeps -1
			if (!ids.isEmpty()) {
				maxID = ids.get(0);
			}
			
			for (int i = 0; i < ids.size(); i++) {
				if (ids.get(i) > maxID) {
					maxID = ids.get(i);
				}
			}
		} 
		
		return maxID;
	}
	
	public int getCountOfRecords () throws SQLException {
		ResultSet rs = null;
		int counter = 0;
		
		String SQLCommand = "SELECT * FROM " + table;
		rs = DatabaseConnect.getInstance().executeDB(SQLCommand);
		
		// Expects executeDB to return a result set; a null one throws NullPointerException here.
		while (rs.next()) {
		   counter++;
		}
		
		return counter;
	}
	
	/**
	 * @param HashMap<?,?> row
	 * @throws SQLException 
	 */
	public void setRecord(HashMap<?,?> row) throws SQLException {
		
		// NULL lets AUTOINCREMENT pick the id. A missing key is stored as the text null.
		String SQLCommand = "INSERT INTO " + table + " VALUES ( "
				+ "NULL, '" + escape((String) row.get("name")) + "'," 
				+ " '" + escape((String) row.get("password")) + "'" +" )";
		
		execSql(SQLCommand);
	}
	
	/**
	 * @param int id
	 * @param HashMap<??,?> row
	 * @throws SQLException
	 */
	public void updateRecord(int id, HashMap<?,?> row) throws SQLException {
		
		// Both columns are overwritten, so a missing key stores the text null. The new name must
		// not already belong to another row.
		String SQLCommand = "UPDATE " + table + " SET "
				+ "name='" + escape((String) row.get("name")) + "'," 
				+ " password='" + escape((String) row.get("password")) + "'" 
				+ " WHERE id='" + id + "'";
		
		execSql(SQLCommand);
	}
	
	/**
	 * @param int id
	 * @throws SQLException
	 */
	public void deleteRecord(int id) throws SQLException {
		String SQLCommand = "DELETE FROM " + table + " WHERE id='" + id + "'";
		execSql(SQLCommand);
	}
	
	/**
	 * @return String: Whole Table (as String)
	 * @throws SQLException
	 */
	public String showTable() throws SQLException {
		StringBuffer TableBuffer = new StringBuffer();
		
		TableBuffer.append("\n | id \t| name | password | \n");
		
		ResultSet rs = null;
		
		String SQLCommand = "SELECT * FROM " + table;
		rs = DatabaseConnect.getInstance().executeDB(SQLCommand);
		
		while(rs.next()) {

			TableBuffer.append(" | " + rs.getInt("id") + "\t| " + rs.getString("name") + " | " + rs.getString("password") + " | " + "\n");
 		} 	
		return TableBuffer.toString();
	}
	
	/**
	 * Doubles single quotes so the value can be used inside an SQL string literal.
	 */
	private static String escape(String value) {
		// For example, O'Neil becomes O''Neil. null comes back as null.
		return value == null ? null : value.replace("'", "''");
	}
}
