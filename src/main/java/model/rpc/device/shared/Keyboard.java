/*
 * Keyboard LED names, each mapped by value() to the lowercase string used for it.
 */
package model.rpc.device.shared;

public class Keyboard {
    public enum Led {
        ERROR, STATUS, PROFILE1, PROFILE2, PROFILE3, PROFILE4, PROFILE5, PROFILE6;

        /**
         * Gets the string value.
         */
        public String value() {
            // Each of the eight constants has its own case.
            switch (this) {
            case ERROR:
                return "error";
            case STATUS:
                return "status";
            case PROFILE1:
                return "profile1";
            case PROFILE2:
                return "profile2";
            case PROFILE3:
                return "profile3";
            case PROFILE4:
                return "profile4";
            case PROFILE5:
                return "profile5";
            case PROFILE6:
                return "profile6";
            default:
                // The default branch returns null and is only reached if a constant is added
                // without a matching case here.
                return null;
            }
        }
    }
}
