package model.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Worker records live in their own SQLite file, worker.sqlite, with the columns id, forename,
 * lastname and personalnr.
 */
public class TableWorker extends Table implements DatabaseInterface
{
	private final String table = "worker";

	public TableWorker() throws SQLException
	{
		if ( DatabaseConnect.getInstance().openDB( table.concat( ".sqlite" ) ) )
		{
			// IF NOT EXISTS keeps the existing rows when the class is constructed again. The
			// UNIQUE constraint makes SQLite reject a second record with the same personalnr.
			execSql( "CREATE TABLE IF NOT EXISTS "
					+ table
					+ " ( id INTEGER PRIMARY KEY AUTOINCREMENT, forename TEXT, lastname TEXT, personalnr TEXT UNIQUE )" );
		}
		else
		{
			// This only reports when assertions are enabled. Otherwise construction finishes
			// without creating the table.
			assert !true : "Can't open database with table:" + table;
		}
	}

	@Override
	public String getName()
	{
		// This must stay equal to the file name opened in the constructor.
		return table.concat( ".sqlite" );
	}

	/**
	 * Doubles single quotes so a value can be used inside a SQL string literal
	 */
	private static String escape( String value )
	{
		// Example: O'Neil becomes O''Neil. A null value stays null.
		return value == null ? null : value.replace( "'", "''" );
	}

	/**
	 * Returns the given name if it is one of the columns of the worker table
	 */
	private static String column( String name ) throws SQLException
	{
		// Column names cannot be quoted like values, so only these four names may be put into a
		// query. The match ignores case but returns the stored spelling, so "LastName" gives
		// "lastname".
		for ( String known : new String[] { "id", "forename", "lastname", "personalnr" } )
		{
			if ( known.equalsIgnoreCase( name ) )
			{
				return known;
			}
		}
		// An unknown name stops the call before any query runs.
		throw new SQLException( "Unknown column: " + name );
	}

	/**
	 * @return the worker records of the database tables
	 */
	@Override
	public List<HashMap<String, String>> getRecords() throws SQLException
	{
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// One map is reused for every row and cleared after each one. The list must therefore hold
		// what getCopyOfRecord returns, not the map itself.
		HashMap<String, String> map = new HashMap<String, String>();

		ResultSet result = DatabaseConnect.getInstance()
				.executeDB( "SELECT * FROM " + table );

		// A null result gives an empty list.
		if ( result != null )
		{
			while ( result.next() )
			{
				map.put( "id",Integer.toString( result.getInt( "id" ) ) );
				map.put( "forename", result.getString( "forename" ) );
				map.put( "lastname", result.getString( "lastname" ) );
				map.put( "personalnr", result.getString( "personalnr" ) );

				list.add( getCopyOfRecord( map ) );
				map.clear();
			}
		}

		return list;
	}

	@Override
	public byte[] getBlobRecord( int id ) throws SQLException
	{
		return null;
	}

	/**
	 * @param id
	 * @return the worker record with the given id
	 */
	@Override
	public HashMap<String, String> getRecord( int id ) throws SQLException
	{
		HashMap<String, String> result = new HashMap<String, String>();
		String query = "SELECT * FROM " + table + " WHERE id='" + id + "'";

		ResultSet rs = DatabaseConnect.getInstance().executeDB( query );

		// Null is returned only when executeDB returns null.
		if ( rs != null )
		{
			result.put( "id", Integer.toString( rs.getInt( "id" ) ) );
			result.put( "forename", rs.getString( "forename" ) );
			result.put( "lastname", rs.getString( "lastname" ) );
			result.put( "personalnr", rs.getString( "personalnr" ) );

			return result;
		}

		return null;
	}

	@Override
	public String getCellValue( int id, String column ) throws SQLException
	{
		String result = null;
		String query = "SELECT * FROM " + table + " WHERE id='" + id + "'";
		ResultSet rs = DatabaseConnect.getInstance().executeDB( query );

		if ( rs != null )
		{
			// The column is not checked against the known names here. JDBC throws SQLException for
			// a label that is not in the result.
			result = rs.getString( column );

			return result;
		}

		return result;
	}

	/**
	 * @param column the column to compare (forename, lastname...)
	 * @param item the value the column must have
	 * @return the ids of the matching worker records
	 */
	@Override
	public List<Integer> getIds( String column, String item )
			throws SQLException
	{
		List<Integer> result = new ArrayList<Integer>();
		// The column passes through column() and the value through escape(), so the item a'b is
		// sent as 'a''b'.
		String query = "SELECT * FROM " + table + " WHERE " + column( column ) + "='" + escape( item ) + "'";

		ResultSet rs = DatabaseConnect.getInstance().executeDB( query );

		if ( rs != null )
		{
			while ( rs.next() )
			{
				result.add( Integer.valueOf( rs.getInt( "id" ) ) );
			}
		}

		return result;
	}

	@Override
	public int getId( String column1, String item1, String column2, String item2 )
			throws SQLException
	{
		// Returns the first id from the first list that also appears in the second, or -1 if there
		// is none. Example: [3, 7] and [7, 9] give 7.
		List<Integer> first = getIds( column1, item1 );
		List<Integer> second = getIds( column2, item2 );

		for ( Integer a : first )
		{
			for ( Integer b : second )
			{
				if ( a.intValue() == b.intValue() )
				{
					return a.intValue();
				}
			}
		}
		return -1;
	}

	/**
	 * @return the max. id in the database
	 */
	@Override
	public int getMaxID() throws SQLException
	{
		List<Integer> result = new ArrayList<Integer>();
		// Stays -1 for an empty table or a null result. The maximum is taken from the rows that
		// exist now: ids 4, 9, 2 give 9, and after deleting 9 the result is 4.
		int maxID = -1;

		ResultSet rs = DatabaseConnect.getInstance()
				.executeDB( "SELECT * FROM " + table );

		if ( rs != null )
		{
			while ( rs.next() )
			{
				result.add( Integer.valueOf( rs.getInt( "id" ) ) );
			}

			if ( !result.isEmpty() )
			{
				maxID = result.get( 0 );
				for ( int i = 0; i < result.size(); i++ )
				{
					if ( result.get( i ) > maxID )
					{
						maxID = result.get( i );
					}
				}
			}
		}

		return maxID;
	}

	@Override
	public int getCountOfRecords() throws SQLException
	{
		int countOfRecords = 0;

		ResultSet data = DatabaseConnect.getInstance().executeDB( "SELECT * FROM " + table );
		while ( data.next() )
		{
			countOfRecords++;
		}

		return countOfRecords;
	}
	
	/**
	 * (INSERT) A record with the specified data is added
	 *
	 * @param data
	 *            contains the data for a record
	 */
	@Override
	public void setRecord( HashMap<?, ?> data ) throws SQLException
	{
		// NULL in the first position lets AUTOINCREMENT assign the id. The values are positional,
		// so their order must match the CREATE TABLE order. A missing key is stored as the text
		// 'null'.
		String query = "INSERT INTO " + table + " VALUES ("
				+ " NULL, "
				+ "'" + escape( (String) data.get( "forename" ) ) + "'," + " "
				+ "'" + escape( (String) data.get( "lastname" ) ) + "'," + " "
				+ "'" + escape( (String) data.get( "personalnr" ) ) + "'" + " )";

		execSql( query );
	}

	/**
	 * (UPDATE) A record with the specified data is updated
	 *
	 * @param data
	 *            contains the data for a record
	 * @param i
	 *            the ID of the record to be changed
	 */
	@Override
	public void updateRecord( int i, HashMap<?, ?> data ) throws SQLException
	{
		// All three columns are overwritten. Missing keys become the text 'null', and an unknown
		// id changes no row.
		String query = "UPDATE " + table + " SET "
				+ "forename='" + escape( (String) data.get( "forename" ) ) + "'," + " "
				+ "lastname='" + escape( (String) data.get( "lastname" ) ) + "'," + " "
				+ "personalnr='" + escape( (String) data.get( "personalnr" ) ) + "'" + " "
				+ "WHERE id='" + i + "'";

		execSql( query );
	}

	/**
	 * (DELETE) A record containing id is deleted
	 *
	 * @param i
	 *            is the ID from the record to be deleted
	 */
	@Override
	public void deleteRecord( int i ) throws SQLException
	{
		// An unknown id deletes nothing. AUTOINCREMENT does not hand out the deleted id again.
		String query = "DELETE FROM " + table + " WHERE id='" + i + "'";

		execSql( query );
	}

	/**
	 * The worker table is returned in a table format
	 */
	@Override
	public String showTable() throws SQLException
	{
		StringBuffer result = new StringBuffer();

		result.append( "\n" + " | " + "id" 
					+ " \t| " + "forename"
					+ " | " + "lastname"
					+ " | " + "personalnr" + " \n" );
		ResultSet data = DatabaseConnect.getInstance().executeDB( "SELECT * FROM " + table );
			
		while ( data.next() )
		{
			result.append( " | " + data.getInt( "id" ) 
						 + "\t| "+ data.getString( "forename" ) 
						 + " | "+ data.getString( "lastname" )
						 + " | "+ data.getString( "personalnr" ) + " | " + "\n" );
		}

		return result.toString();
	}
}
