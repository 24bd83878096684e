/*
 * Looks up a single worker by personal number and keeps that worker's number and names in one
 * shared instance. setPersonalNumber encrypts the given number, asks the worker table through
 * Database for matching ids, and only when exactly one id matches decodes that record's fields
 * into the instance. Any other outcome leaves the earlier values in place and returns false.
 * getCustomer then joins the stored forename and lastname.
 */
package model;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import model.database.DataEncrypten;
import model.database.Database;
import model.database.TableWorker;

/**
 * Tester-class: holds the worker looked up by personal number in the worker database
 */
public class Tester {
    /**
     * Eager singleton; the fields start as empty strings, so getCustomer yields a single space
     * before any successful lookup.
     */
    private static final Tester instance = new Tester();
    private String personalNumber = "";
    private String forename = "";
    private String lastname = "";

    /**
     * Construct a tester
     */
    private Tester() {
    }

    public static Tester getInstance() {
        return instance;
    }

    public String getPersonalNumber() {
        return personalNumber;
    }

    /**
     * setPersonalNumber
     *
     * @param number
     */
    public boolean setPersonalNumber(String number) {
            try {
                Database database = new Database(new TableWorker());
                DataEncrypten encrypten = new DataEncrypten();
                //query the database for the number
                List <Integer> ids = database.getIds("personalnr", encrypten.encode(number));
                // The search compares encoded text, so a match relies on encode giving the same
                // text for the same number every time. Zero or several matches both take the error
                // branch. A null list from getIds (Database returns null on SQLException) throws
                // on size() and lands in the generic catch, so the method returns false.
                if (ids.size() == 1){
                    HashMap<String, String> record = database.getRecord(ids.get(0));

                    // Names are set before personalNumber, so a decode failure on the number can
                    // leave new names next to the old number.
                    setForename(encrypten.decode(record.get("forename")));
                    setLastname(encrypten.decode(record.get("lastname")));
                    personalNumber = encrypten.decode(record.get("personalnr"));
                    Logging.getLogger().info(personalNumber + ": " + forename + " " + lastname);
                    return true;
                }else{
                    Logging.getLogger().error("ERROR: Personalnummer ist nicht eindeutig: " + ids.size());
                }
            }catch(SQLException e) {
                Logging.getLogger().error("SQLException: " + e.getMessage(), e);
            }catch (Exception e) {
                    e.printStackTrace();
            }
        return false;
    }

    public String getCustomer(){
        return forename + " " + lastname;
    }
    public void setForename(String forename) {this.forename = forename; }
    public void setLastname(String lastname) {this.lastname = lastname; }

    public String getForename() {return forename; }
    public String getLastname() {return lastname; }

    public static void main(String[] args){

        // Works on a fresh instance rather than getInstance, so the shared singleton is untouched
        // by this run.
        new Tester().setPersonalNumber("16");
        System.out.println("FINISHED");
        System.exit(0);
    }


}
