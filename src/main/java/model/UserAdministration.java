/*
 * Keeps the current user session and checks user names and passwords against the encrypted user
 * table. login and loginDefaultUser both scan every user record and decode each name. On success
 * they call setSession, which fires a "session" property change; the constructor registers the
 * instance as its own listener, so each change is logged. The default user comes from Preferences
 * and is refused when it is the admin group. Domain login succeeds only when a test file under the
 * acceptance protocol path can be written.
 */
package model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import model.database.DataEncrypten;
import model.database.Database;
import model.database.TableUser;

import view.control.JxPanelMenu;

/**
 * UserAdministration-class: Communication with USER-Database and working with user informations
 */
public class UserAdministration implements PropertyChangeListener {
    //Groups
    public static final String USER_ADMIN = "Admin";
    public static final String USER_SERVICE = "Service";
    public static final String USER_FACTORY = "Factory";
    public static final String USER_GUEST = "Guest";

    /**
     * Listeners registered here receive every session change; the instance itself is added first,
     * in the constructor.
     */
    private PropertyChangeSupport support = new PropertyChangeSupport(this);
    /**
     * Null until the first successful login; afterwards it holds the logged-in user name, compared
     * against the group constants.
     */
    private String session;
    private static final UserAdministration instance = new UserAdministration();

    /**
     * Construct the user administration
     */
    private UserAdministration() {
        this.addPropertyChangeListener(this);
    }

    /**
     * getInstance
     */
    public static UserAdministration getInstance() {
        return instance;
    }

    public String getSession() {
        return session;
    }

    private void setSession(String session) {
        String oldValue = this.session;
        this.session = session;
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
        // so logging in again as the same user produces no log line.
        this.support.firePropertyChange("session", oldValue, session);
    }

    /**
     * Login as user which is defined in the configuration
     */
    public boolean loginDefaultUser(){
        //find user in database and log in
        String defaultUser = Preferences.getInstance().getXmlOption(Preferences.Option.Session);
        // existsUser answers false on any database error too. With a null option every decoded
        // name.equals(null) is false, so the method returns false.
        if (existsUser(defaultUser)){
            if (!defaultUser.equals(USER_ADMIN)){      //the admin is never logged in as default user
                setSession(defaultUser);
                // Only the default-user path refreshes the menu info; login does not.
                JxPanelMenu.getInstance().setInfoTask();
                return true;               //Attention exit method
            }else{
                return false;
            }
        }else{
            //todo log that default user not exists in database!!!!!
            return false;
        }
    }

    /**
     * Set default user
     * This only changes the configuration, not the current session.
     * @param defaultUser
     */
    public void setDefaultUser(String defaultUser){
        try{
            // An IOException is only logged, so the caller cannot tell whether the option was
            // saved.
            Preferences.getInstance().setXmlOption(Preferences.Option.Session,defaultUser);
        }catch (IOException e){
            Logging.getLogger().error(e.getMessage(),e);
        }

    }

    /**
     * login
     * @param name
     * @param pwd
     */
    public boolean login(String name, String pwd) {
        //find user in database and log in
        if (existsUser(name)){
            //chk password
            if (pwdOkay(name,pwd)){
                // The session changes only after both the name and the password check pass.
                setSession(name);
                return true;
            }else{
                //todo log that user exists but the password is wrong!!!!!
                return false;
            }
        }else{
            //todo log that user not exists in database!!!!!
            return false;
        }
    }

    public boolean domainLogin(String name, String pwd) {
        //todo log in via domain
        return testDomainAccess();
    }
    /**
     * Creates the test file if it is absent, then returns true only when that file is writable,
     * deleting it on that path.
     */
    public boolean testDomainAccess(){
        File testFile = null;
        try {
            //only test for domainaccess, runable, writeable, ...
            testFile = new File(Path.ACCEPTANCE_PROTOCOL + "test.txt");
            if (!testFile.exists()){
                testFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // canWrite is false for a file that does not exist, so a failed createNewFile yields
        // false. A writable test file that already existed is deleted as well.
        if (testFile.canWrite()){
            //delete testfile and return true
            testFile.delete();
            return true;
        }else {
            return false;
        }
    }

    /**
     * existsUser
     * @param name
     * @return
     */
    private boolean existsUser(String name) {
        try {
            Database database = new Database(new TableUser());
            DataEncrypten encrypten = new DataEncrypten();
            //find user in database

            Iterator<HashMap<String, String>> iter = database.getRecords().iterator();
            while (iter.hasNext()) {
                HashMap<String, String> user = iter.next();
                String userName = encrypten.decode(user.get("name"));
                // The first matching name returns true. A decode failure on any earlier record
                // jumps to the catch and returns false, even if a later record would match.
                if (userName.equals(name)){
                    return true;
                }

            }

        }catch(SQLException e) {
            Logging.getLogger().error("SQLite: DBError", e);
            return false;
        }catch (Exception e) {
            Logging.getLogger().error("SQLite: DBError", e);
            return false;
        }
        return false;
    }

    /**
     * pwdOkay
     * @param name
     * @param pwd
     * @return
     */
    private boolean pwdOkay(String name, String pwd) {

        try {
            // -1 marks that no record with this name was found.
            int userID = -1;
            Database database = new Database(new TableUser());
            DataEncrypten encrypten = new DataEncrypten();

            //find the id of the user in database
            Iterator<HashMap<String, String>> iter = database.getRecords().iterator();
            while (iter.hasNext()) {
                HashMap<String, String> user = iter.next();
                String userName = encrypten.decode(user.get("name"));
                // Unlike existsUser, the loop keeps going, so with duplicate names the id of the
                // last matching record is used. A missing or non-numeric "id" throws
                // NumberFormatException, which the generic catch turns into false.
                if (userName.equals(name)){
                    userID = Integer.valueOf(user.get("id"));
                }

            }
            if (userID != -1){
                // The password cell is read separately by id and decoded. A null pwd would throw
                // on equals and end in the catch, returning false.
                String dbPwd = encrypten.decode(database.getCellValue(userID, "password"));
                if (pwd.equals(dbPwd)) return true;
            }
        }catch(SQLException e) {
            Logging.getLogger().error("SQLite: DBError", e);
            return false;
        }catch (Exception e) {
            Logging.getLogger().error("SQLite: DBError", e);
            return false;
        }

    return false;
    }
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Filters on source and property name so that only this instance's session changes are
        // logged.
        if (e.getSource().equals(UserAdministration.getInstance()) && e.getPropertyName().equals("session")){
            Logging.getLogger().info("Set session to "+UserAdministration.getInstance().getSession());
        }
    }
}
