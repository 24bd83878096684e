/*
 * Shows a window built from a JFormDesigner form while startup runs, and hides it again when
 * asked.
 */
package model;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import javax.swing.JWindow;

/**
 * Splash window that is shown while the diagnostic system starts up.
 */
public class SplashPopup {

    private JWindow popup;

    public void show_popup() {
        try {
            // Any failure to load or build the form is only printed, which leaves popup null so
            // close_popup then does nothing.
            FormCreator creator = new FormCreator(FormLoader.load("model/SplashPopup.jfd"));
            creator.setTarget(this);
            popup = (JWindow) creator.create();
            popup.setVisible(true);

            J_OwnXBusyLabel label2 = (J_OwnXBusyLabel) creator.getComponent("label2");
        }catch(Exception e){
            System.out.println("Error index 1 in SplashPopup.java: " + e);
        }
    }

    public void close_popup() {
        if (popup != null) {
            popup.setVisible(false);
        }
    }

    /**
     * Standalone entry point that only shows the window and never closes it.
     */
    public static void main(String[] args) {
        System.out.println("SpashPopup");
        SplashPopup popup = new SplashPopup();
        popup.show_popup();
    }
}
