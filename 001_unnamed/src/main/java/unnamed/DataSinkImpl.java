/*
 * Gathers device identifiers from system properties and the Bluetooth stack, and adds each one as
 * a typed HardwareKey to the given queue. An ESN is tried first, and an IMEI only if no ESN is
 * found; an IMSI is tried next, with a padded fallback, and the Bluetooth address comes last. Each
 * property value is trimmed and loses any leading non-digit characters. handle throws only when no
 * Bluetooth address is found and the queue is still empty.
 */
package unnamed;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

public final class DataSinkImpl extends BaseActionHandler {

        public DataSinkImpl(Overlay callback) {
                super(null);
        }

        public final void handle(PacketQueue visitor) throws HardwareKeyException {
                String[] esnKeys = new String[]{ "sprint.device.esn", "ESN"};
                // The IMEI keys are read only in the else branch, so a device that reports an ESN
                // gets no IMEI key.
                String esnValue = findFirstProperty(esnKeys);
                if (esnValue != null) {
                        esnValue = stripLeadingNonDigits(esnValue);
                        visitor.add(new HardwareKey(6, esnValue));
                } else {
                        String[] imeiKeys = new String[]{ "com.sonyericsson.imei", "phone.imei", "com.nokia.IMEI", "com.nokia.mid.imei", "IMEI", "com.motorola.IMEI", "com.samsung.imei", "com.siemens.imei", "com.sagem.mobile.IMEI", "com.lge.imei"};
                        String imeiValue = findFirstProperty(imeiKeys);
                        if (imeiValue != null) {
                                imeiValue = stripLeadingNonDigits(imeiValue);
                                visitor.add(new HardwareKey(0, imeiValue));
                        }
                }

                // IMSI
                String[] imsiKeys = new String[]{ "com.nokia.mid.imsi", "IMSI", "com.sagem.sim.IMSI", "com.lge.imsi"};
                String imsiValue = findFirstProperty(imsiKeys);
                if (imsiValue != null) {
                        imsiValue = stripLeadingNonDigits(imsiValue);
                        visitor.add(new HardwareKey(3, imsiValue));
                } else {
                        // The fallback reads the first IMEI property again, stores it under the
                        // same type as the IMSI and prefixes four zeros, so a stripped value 123
                        // is stored as 0000123.
                        String[] serialKeys = new String[]{ "com.sonyericsson.imei"};
                        String serialValue = findFirstProperty(serialKeys);
                        if (serialValue != null) {
                                serialValue = stripLeadingNonDigits(serialValue);
                                visitor.add(new HardwareKey(3, "0000" + serialValue));
                        }
                }

                // Bluetooth MAC address
                String btAddress = null;
                // A BluetoothStateException is swallowed, so btAddress stays null when the stack
                // cannot be reached.
                try {
                        btAddress = LocalDevice.getLocalDevice().getBluetoothAddress();
                } catch (BluetoothStateException bluetoothstateexception) {
                }
                if (btAddress != null) {
                        visitor.add(new HardwareKey(1, btAddress));
                } else if (visitor.isEmpty()) {
                        throw new HardwareKeyException(1);
                }
        }

        /**
         * Walks the keys in array order and returns the first value that is non-empty after
         * trimming. A property made only of spaces counts as absent, and the result is null when
         * no key matches.
         */
        private static String findFirstProperty(String[] keys) {
                for (int i = 0; i < keys.length; i++) {
                        String value = System.getProperty(keys[i]);
                        if (value != null) {
                                value = value.trim();
                                if (value.length() > 0) {
                                        return value;
                                }
                        }
                }
                return null;
        }

        /**
         * Finds the index of the first digit. For "ID123" it is 2, and the result is "123".
         */
        private static String stripLeadingNonDigits(String s) {
                int digitStart;
                for (digitStart = 0; digitStart < s.length() && !Character.isDigit(s.charAt(digitStart)); digitStart++) {
                }
                // If the string has no digit at all, digitStart equals the length and the string
                // is returned unchanged, so "abc" stays "abc".
                if (digitStart > 0 && digitStart < s.length()) {
                        s = s.substring(digitStart);
                }
                return s;
        }
}
