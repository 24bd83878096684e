package model.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.Logging;

/**
 * 	DBTable errors
 *  6 Spalten -> ID, Errornumber, Testcasenumber, Errorlevel, Descrption, Link
 */
public class TableErrors extends Table implements DatabaseInterface{

	/**
	 * Also the base of the database file name, see getName.
	 */
	private final String table = "errors";
	
	/**
	 *  Constructor
	 */
	public TableErrors() throws SQLException {
		// All queries of this class go through the DatabaseConnect singleton opened here with
		// errors.sqlite.
		if ( DatabaseConnect.getInstance().openDB(getName() ) ){ // If connection can open with path ok

			// setRecord inserts by position, so this column order must stay: id, errorID,
			// testcase, level, description, link.
			String SQLCommand = "CREATE TABLE IF NOT EXISTS " + table + " ( "
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "errorID TEXT, "
					+ "testcase TEXT, "
					+ "level TEXT, "
					+ "description TEXT, "
					+ " link TEXT"
					+ " )";

			execSql(SQLCommand);

		} else {
			// The assert only fires with assertions enabled. Otherwise the constructor returns
			// without creating the table.
			assert false : "Can't open database with table:errors";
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
				row.put("errorID", rs.getString("errorID"));
				row.put("testcase", rs.getString("testcase"));
				row.put("level", rs.getString("level"));
				row.put("description", rs.getString("description"));
				row.put("link", rs.getString("link"));

				records.add(getCopyOfRecord(row));
				row.clear();
			}
 		} 	
		return records;
	}
	
	/**
	 * @param int id
	 * @return HashMap with recorddata
	 * @throws SQLException 
	 */
	public  HashMap<String, String> getRecord(int id) throws SQLException {
		ResultSet rs = null;
		HashMap<String, String> row = new HashMap<String, String>();
		
		// SQLite converts the quoted id to a number when comparing it with the INTEGER column.
		String SQLCommand = "SELECT * FROM "+ table + " WHERE id='" + id + "'";
		
		// -1 is what getId and getMaxID return when nothing is found.
		if (id != -1) {
			rs = DatabaseConnect.getInstance().executeDB(SQLCommand);
			if (rs != null) { //If id is at DB -> rs != null

				row.put("id", Integer.toString(rs.getInt("id")));
				row.put("errorID", rs.getString("errorID"));
				row.put("testcase", rs.getString("testcase"));
				row.put("level", rs.getString("level"));
				row.put("description", rs.getString("description"));
				row.put("link", rs.getString("link"));
			} else {
				return null;
			}
		} else {
			Logging.getLogger().error("### ERROR GETTING SQL RESULTSET (id=-1)" + SQLCommand);
			return null;
		}
		return row;
	}
	
	/**
	 * Not used for errors, always null
	 */	
	public byte[] getBlobRecord(int id) throws SQLException {
		return null;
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
		// Also stays -1 when executeDB returns null.
		int maxID = -1;
		
		if (rs != null) {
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
	
	public int getCountOfRecords() throws SQLException {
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
		
		// NULL in the first position lets AUTOINCREMENT pick the id. A missing key gives null from
		// escape, and the concatenation stores the text null in quotes.
		String SQLCommand = "INSERT INTO " + table + " VALUES ( "
				+ "NULL, '" + escape((String) row.get("errorID")) + "'," 
				+ " '" + escape((String) row.get("testcase")) + "',"
				+ " '" + escape((String) row.get("level"))    + "',"
				+ " '" + escape((String) row.get("description")) + "'," 
				+ " '" + escape((String) row.get("link")) + "'" +" )";
		
		execSql(SQLCommand);
	}
	
	/**
	 * @param int id
	 * @param HashMap<??,?> row
	 * @throws SQLException
	 */
	public void updateRecord(int id, HashMap<?,?> row) throws SQLException {
		
		// All five columns are overwritten, so a key missing from row replaces the stored value
		// with the text null.
		String SQLCommand = "UPDATE " + table + " SET "
				+ "errorID='" + escape((String) row.get("errorID")) + "'," 
				+ " testcase='" + escape((String) row.get("testcase")) + "',"
				+ " level='" + escape((String) row.get("level"))    + "',"
				+ " description='" + escape((String) row.get("description")) + "'," 
				+ " link='" + escape((String) row.get("link")) + "'" 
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
		
		TableBuffer.append("\n | id \t| errorID | testcase | level | description | link | \n");
		
		ResultSet rs = null;
		
		String SQLCommand = "SELECT * FROM " + table;
		rs = DatabaseConnect.getInstance().executeDB(SQLCommand);
		
		// Expects executeDB to return a result set; a null one throws NullPointerException here.
		while(rs.next()) {

			TableBuffer.append(" | " + rs.getInt("id") + "\t| " + rs.getString("errorID") + " | " + rs.getString("testcase") + " | " + rs.getString("level") + " | " +
					rs.getString("description")  + " | " + rs.getString("link") + " | " + "\n");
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
