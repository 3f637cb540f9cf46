package sun.blepal.parser;

import android.util.SparseArray;

import java.util.Arrays;

/**
 * Reads a BLE advertising record: AD structures of a length byte (type and data), a type byte and the data, until
 * a zero length or the record's end. Gives each type's data by its type (0x09 complete name, 0xFF maker data...).
 */
public class AdDataParser {
    public static final int TYPE_SHORT_NAME = 0x08;
    public static final int TYPE_COMPLETE_NAME = 0x09;

    public static SparseArray<byte[]> parse(byte[] scanRecord) {
        SparseArray<byte[]> data = new SparseArray<>();
        if (scanRecord == null) {
            return data;
        }
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            data.put(type, Arrays.copyOfRange(scanRecord, index + 2, index + 1 + length));
            index += 1 + length;
        }
        return data;
    }
}
