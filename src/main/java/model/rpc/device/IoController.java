/*
 * Keeps one eagerly created instance, reachable through getInstance.
 */
package model.rpc.device;

public class IoController {
    private static final IoController instance = new IoController();

    private IoController() {

    }

    public static IoController getInstance() {
        return instance;
    }

}
