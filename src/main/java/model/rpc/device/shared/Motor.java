package model.rpc.device.shared;

public class Motor {
    public enum MotorMode {
        // Normal operation mode
        NORMAL, // control via ScannerMPC3000
        // Test operation mode
        TEST, // control via MotorController
        // Calibration mode
        DIAGNOSTIC; // control via MotorController

        /**
         * Gets the string value.
         */
        public String value() {
            // TEST and DIAGNOSTIC map to "testmode" and "diagmode", not to their lower-cased
            // names, so name() cannot replace this mapping.
            switch (this) {
            case NORMAL:
                return "normal";
            case TEST:
                return "testmode";
            case DIAGNOSTIC:
                return "diagmode";
            default:
                return null;
            }
        }
    }

}
