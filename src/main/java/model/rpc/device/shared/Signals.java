/*
 * Signal names, each mapped by value() to its lowercase string form.
 */
package model.rpc.device.shared;

public enum Signals {
    BUZZER, LED_STATE, SPEED_OK;

    /**
     * Gets the string value.
     */
    public String value() {
        switch (this) {
        case BUZZER:
            return "buzzer";
        case LED_STATE:
            return "led_state";
        case SPEED_OK:
            return "speed_ok";
        default:
            return null;
        }
    }
}
