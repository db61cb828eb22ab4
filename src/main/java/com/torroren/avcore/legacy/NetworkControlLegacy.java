/*
 * Static native entry points that report a network request's outcome by its requestId. A request
 * either completes through done with the response bytes or ends through failed with a
 * NetworkErrorCode and an HTTP status.
 */
package com.torroren.avcore.legacy;

public class NetworkControlLegacy {
    public static native void done(long requestId, byte[] data);

    public enum NetworkErrorCode {
        NoError(0),
        Timeout(1),
        NoConnection(2),
        OtherError(3);

        private int intVal;

        NetworkErrorCode(int i) {
            this.intVal = i;
        }

        public int getIntegerValue() {
            return this.intVal;
        }

        /**
         * Codes outside 0 to 3, such as 4 or -1, return null.
         */
        public static NetworkErrorCode fromInteger(int value) {
            for (NetworkErrorCode type : NetworkErrorCode.values()) {
                if (type.getIntegerValue() == value) {
                    return type;
                }
            }
            return null;
        }


    }

    /**
     * Passes the enum constant itself, not its integer value, to native code.
     */
    public static native void failed(long requestId, NetworkErrorCode errorCode, int httpStatus);
}
