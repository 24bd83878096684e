package model.rpc.device.shared;

public class IButton {

    /** Pagesize in bytes */
    private static int pagesize = 64;

    public enum Page {
        RM_NR;

        /**
         * Gets the page.
         *
         * @return the page
         */
        public int value() {
            switch (this) {
            case RM_NR:
                // With pagesize 64 this gives 16576 / 64 = 259, an exact page index.
                return 16576 / pagesize;
            default:
                return -1;
            }
        }
    }
}
