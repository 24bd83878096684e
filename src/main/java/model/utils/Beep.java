package model.utils;

import java.awt.Toolkit;

/**
 * gibt einen akustischen Hinweis in vorbestimmten Abständen aus
 *
 */
public class Beep extends Thread {

    // intervall in milliseconds
    private int period = 0;

    // status of thread
    private boolean stop = false;

    /**
     * constructor
     *
     * @param period period of beep in milliseconds
     */
    public Beep(int period) {
        this.period = period;
    } // Beep

    /**
     * Default period is 60 * 1000 = 60000 ms, one beep per minute.
     */
    public Beep() {
        this.period = 60 * 1000;
    } //Beep

    /* * * thread method run * * */
    @Override
    public void run() {
        while (!stop) {
            // The beep comes before the sleep, so the first one sounds as soon as the thread
            // starts.
            Toolkit.getDefaultToolkit().beep();

            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    } // run

    /**
     * @return true if Thread started
     */
    public boolean isActive() {
        // Also true before start() is called, since only quit() changes the flag.
        return !stop;
    }

    /**
     * interrupt the thread
     */
    public void quit() {
        // The loop sees the flag only after the current sleep, so beeping stops up to one period
        // later.
        stop = true;
    }

    /* * * main method to test the beep * * */
    public static void main(String[] args) {
        Toolkit.getDefaultToolkit().beep();

        System.exit(0);
    } // main

} // Beep
