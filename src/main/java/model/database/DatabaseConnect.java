/*
 * Holds the one JDBC connection to an SQLite database and runs SQL text on it. The constructor
 * loads the org.sqlite.JDBC driver. openDB must succeed before any execute method, since they all
 * use conn. It tries a class-path resource URL first, then a file under Path.DATABASE, then a file
 * under a fixed fallback folder, rewriting the static Path.DATABASE in that last case. Each
 * execute call creates a fresh Statement or PreparedStatement and stores it in a field, and
 * closeDB closes the stored Statement and the connection.
 */
package model.database;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import model.Logging;
import model.Path;
import model.utils.Folder;

import org.sqlite.SQLiteJDBCLoader;

/**
 * Class to connect and send SQL commands via an SQL database connection.
 * This class is a SINGLETON
 */
public class DatabaseConnect {
    private static final DatabaseConnect instance = new DatabaseConnect();
    /**
     * Null until openDB succeeds; an execute call before that throws NullPointerException.
     */
    private Connection conn = null;
    /**
     * Holds only the statement of the most recent executeDB or executeUpdateDB call; the ResultSet
     * from executeDB stays usable until this statement is closed.
     */
    private Statement stat = null;
    private PreparedStatement pst = null;

    /**
     * Load the driver of "org.sqlite"
     */
    private DatabaseConnect() {
        super();
        try {
            // Loading the class registers the driver with DriverManager. If it is missing, the
            // error is only logged, and a later getConnection throws SQLException.
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException e) {
            Logging.getLogger().error("DBError: Driver missing ", e);
        }
    }

    /**
     * Get the only instance of this singleton.
     *
     * @return instance of this class
     */
    public static DatabaseConnect getInstance() {
        return instance;
    }

    /**
     * Check if existing database as resource in jar-file
     * 
     * @return true or false
     */
    public boolean checkDatabaseJarResource() {
        // Checks only the folder Path.DATABASE as a resource, not any particular database file.
        if (getClass().getClassLoader()
                .getResource(Path.DATABASE) == null) {
            Logging.getLogger().debug("* * * DB URL: NOT FOUND");
            return false;
        } else {
            Logging.getLogger().debug("* * * DB URL OK");
            return true;
        }
    }

    /**
     * Open the database connection, connection will be stored in "conn".
     *
     * @param filename
     *            
     * @return true if connection was successfull.
     * @throws SQLException
     *             Database error rises up to the main where it is handled.
     */
    public boolean openDB(String filename) throws SQLException {
        Connection c = null;

        Logging.getLogger().debug("* * * CHECK DB URL: jdbc:sqlite::resource:" + Path.DATABASE + filename);
        // The ":resource:" form makes sqlite-jdbc read the database from the class path, for
        // example from inside the jar.
        String url = "jdbc:sqlite::resource:" + Path.DATABASE + filename;

        // Example with "x.db" not on the class path: the method first tries Path.DATABASE + "x.db"
        // on disk. If that is missing it switches to the fallback folder and tries again there,
        // and only when that also fails does it return false without connecting.
        if (getClass().getClassLoader()
                .getResource(Path.DATABASE + filename) == null) {
            url = "jdbc:sqlite:" + Path.DATABASE + filename;
            Logging.getLogger().debug("# # # INVALID DATABASE URL FOR ACCESS AS RESOURCE (JAR-FILE) => FALL BACK TO LOCAL DIR: "
                    + url);
            Folder.checkDir(Path.DATABASE);
            File chkFile = new File(Path.DATABASE + filename);
            if (!chkFile.isFile()) {
                // Changes the static path for all later users, including checkDatabaseJarResource
                // and later openDB calls, which then look under the new folder first.
                Path.DATABASE = "data/database/";
                url = "jdbc:sqlite:" + Path.DATABASE + filename;
                chkFile = new File(Path.DATABASE+ filename);
                if (!chkFile.isFile()) {
                    Logging.getLogger().debug("### MISSING DATABASE: " + chkFile);
                    return false;
                }
            }
            
        }

        // getConnection either returns a connection or throws, so when this line is reached the
        // method returns true or propagates the SQLException.
        c = DriverManager.getConnection(url, "", "");
        Logging.getLogger().info("Connected with database: " + url);

        conn = c;

        return (c != null);
    }

    /**
     * Close the database connection. 
     *
     * @return true if connection is successfully closed
     * @throws SQLException
     *             Database error rises up to the main where it is handled.
     */
    public boolean closeDB() throws SQLException {

        if (stat != null) {
            stat.close();
        }
        if (conn != null) {
            conn.close();
        }

        Logging.getLogger().info("DBInfo: close SQLite-Database");

        // The fields are not reset after closing, so this is true only when neither a statement
        // nor a connection was ever created. After closing an open connection it returns false,
        // and later execute calls on the closed connection throw SQLException.
        return (stat == null && conn == null);
    }

    /**
     * Get the version.
     *
     * @return the version
     */
    public static String getVersion() {
        return SQLiteJDBCLoader.getVersion();
    }

    /**
     * Execute SQLite command with a return value.
     *
     * @param SQLcommand
     *            
     * @return
     * @throws SQLException
     *             Database error rises up to the main where it is handled.
     */
    public ResultSet executeDB(String SQLcommand) throws SQLException {
        stat = conn.createStatement();
        // executeQuery throws SQLException for statements that return no rows; writes go through
        // executeUpdateDB.
        return stat.executeQuery(SQLcommand);
    }

    /**
     * Execute SQLite command without return value.
     *
     * @param SQLcommand
     *            
     * @throws SQLException
     *             Database error rises up to the main where it is handled.
     */
    public void executeUpdateDB(String SQLcommand) throws SQLException {
        stat = conn.createStatement();
        stat.executeUpdate(SQLcommand);
    }

    /**
     * Execute prepared statements with a file. (e.g. read den byte-array of a
     * report in an blob-field of the database.
     *
     * @param SQLcommand
     *            
     * @throws SQLException
     *             Database error rises up to the main where it is handled.
     * @throws IOException
     *             Database error rises up to the main where it is handled.
     */
    public void executeFilePreparedStatement(String SQLcommand, String filename)
            throws IOException, SQLException {
        File file = new File(filename);
        FileInputStream fis = new FileInputStream(filename);
        // The array size comes from the file length at call time. The loop reads until the array
        // is full or the stream ends, and a file that became shorter leaves pos short and triggers
        // the IOException below.
        byte[] fileContent = new byte[(int) file.length()];
        // read to array
        int pos = 0, read = 0;
        while (pos < fileContent.length
                && (read = fis.read(fileContent, pos, fileContent.length - pos)) >= 0) {
            pos += read;
        }
        if (pos < fileContent.length) {
            throw new IOException("Could not completely read file "
                    + file.getName());
        }
        fis.close();
        pst = conn.prepareStatement(SQLcommand);
        // Binds the file bytes to the first "?" of the command; any further placeholder stays
        // unbound.
        pst.setBytes(1, fileContent);

        pst.executeUpdate();
    }

    /**
     * Execute a fixed sample insert as prepared statement; the parameters are not used.
     *
     * 
     * @throws SQLException
     *             Database error rises up to the main where it is handled.
     */
    public void executePrepareStatement(String SQLcommand, int[] r)
            throws SQLException {
        pst = conn.prepareStatement("INSERT INTO Employees (Name, Phone) VALUES (?, ?)");
        pst.clearParameters();
        pst.setString(1, "Sample Person");
        pst.setString(2, "000 555-0100");
        pst.executeUpdate();
    }

}
