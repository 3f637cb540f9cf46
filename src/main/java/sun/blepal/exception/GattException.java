/*
 * A BlePalException whose message embeds the given GATT status number.
 */
package sun.blepal.exception;

public class GattException extends BlePalException {

    public GattException(int gattStatus) {
        super("state:" + gattStatus +"\n GATT exception");
    }
}
