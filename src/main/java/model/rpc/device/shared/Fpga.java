package model.rpc.device.shared;

/**
 * Hardware codes for FPGA EEPROM slots and for the register read and write fields.
 */
public class Fpga {
    public enum EepromSlot {
        SLOT0, // Configuration of updater
        SLOT1; // functional software

        /**
         * Gets the numeric value.
         */
        public int value() {
            // Every constant has a case, so the default branch is never taken. It is there only so
            // the switch returns on every path.
            switch (this) {
            case SLOT0:
                return 0x0;
            case SLOT1:
                return 0x1;
            default:
                return -1;
            }
        }

        /**
         * Gets the written string length.
         *
         * @return Length in bytes
         */
        public int getLength() {
            // SLOT0 gives 1023 * 8 = 8184 and SLOT1 gives 130031 * 8 = 1040248.
            switch (this) {
            case SLOT0:
                return 1023 * 8;
            case SLOT1:
                return 130031 * 8;
            default:
                return -1;
            }
        }
    }

    public enum RegisterReadField {
        /** Version of FPGA image. */
        VERSION,
        /** Release number of FPGA image. */
        RELEASE,
        /** Register of interrupt line status. */
        IRQ_STATE,
        /** LVDS status register. */
        LVDS_STATE,
        /** Status per memory device. */
        MEMORY_ACCESS,
        /** System control and status information. */
        SYSTEM,
        /** Read back one-wire data. */
        ONE_WIRE_READ,
        /** Result of updater-image. */
        LICENSE_RESULT,
        /** LVDS test values. */
        LVDS_TEST,
        /** Quality flag of correction FIFO empty. */
        CORR_FIFO_EMPTY,
        /** Quality flag of correction FIFO full. */
        CORR_FIFO_FULL,
        /** The service software license number. */
        LICENSE;

        /**
         * Gets the string value.
         */
        public String value() {
            // Each name is the constant name in lower case, e.g. IRQ_STATE gives "irq_state".
            switch (this) {
            case VERSION:
                return "version";
            case RELEASE:
                return "release";
            case IRQ_STATE:
                return "irq_state";
            case LVDS_STATE:
                return "lvds_state";
            case MEMORY_ACCESS:
                return "memory_access";
            case SYSTEM:
                return "system";
            case ONE_WIRE_READ:
                return "one_wire_read";
            case LICENSE_RESULT:
                return "license_result";
            case LVDS_TEST:
                return "lvds_test";
            case CORR_FIFO_EMPTY:
                return "corr_fifo_empty";
            case CORR_FIFO_FULL:
                return "corr_fifo_full";
            case LICENSE:
                return "license";
            default:
                return null;
            }
        }

        /**
         * Gets the adress.
         */
        public byte getAdress() {
            // LVDS_TEST, CORR_FIFO_EMPTY, CORR_FIFO_FULL and LICENSE have no address here and
            // return -1, which as a byte is 0xFF.
            switch (this) {
            case VERSION:
                return 0x00;
            case RELEASE:
                return 0x01;
            case IRQ_STATE:
                return 0x02;
            case LVDS_STATE:
                return 0x04;
            case MEMORY_ACCESS:
                return 0x05;
            case SYSTEM:
                return 0x06;
            case ONE_WIRE_READ:
                return 0x07;
            case LICENSE_RESULT:
                return 0x08;
            case LVDS_TEST:
                return -1;
            case CORR_FIFO_EMPTY:
                return -1;
            case CORR_FIFO_FULL:
                return -1;
            case LICENSE:
                return -1;
            default:
                return -1;
            }
        }
    }

    public enum RegisterWriteField {
        REGISTER_READ,
        SCAN_ENABLE,
        SCAN_INIT,
        SCAN_RESOLUTION,
        SCAN_MODE,
        DDR2_MEM_CONTROLLER,
        GENERAL_PURPOSE_OUTPUT_LOW,
        GENERAL_PURPOSE_OUTPUT_HIGH;

        /**
         * Gets the adress.
         */
        public byte getAdress() {
            // Write addresses are separate from read addresses: REGISTER_READ and the read field
            // VERSION both use 0x00.
            switch (this) {
            case REGISTER_READ:
                return 0x00;
            case SCAN_ENABLE:
                return 0x04;
            case SCAN_INIT:
                return 0x05;
            case SCAN_RESOLUTION:
                return 0x06;
            case SCAN_MODE:
                return 0x07;
            case DDR2_MEM_CONTROLLER:
                return 0x08;
            case GENERAL_PURPOSE_OUTPUT_LOW:
                // The cast is needed because 0xC9 (201) exceeds the byte range. The stored value
                // is -55, and 0xCA likewise becomes -54.
                return (byte) 0xC9;
            case GENERAL_PURPOSE_OUTPUT_HIGH:
                return (byte) 0xCA;
            default:
                return -1;
            }
        }
    }
}
