/*
 * Lists the connection interfaces and maps each to a numeric code through value().
 */
package model.rpc.device.shared;

public enum Interface
{
    GBIT,
    USB,
    CHECK_CONN;

    /**
     * Gets the numeric value.
     */
    public int value()
    {
        switch (this)
            {
                case GBIT:
                    return 0x1;
                case USB:
                    return 0x2;
                // CHECK_CONN has no code of its own and returns -1, the same as the default
                // branch.
                case CHECK_CONN:
                    return -1;
                default:
                    return -1;
            }
    }

}
