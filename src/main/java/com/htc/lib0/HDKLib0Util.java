package com.htc.lib0;

public class HDKLib0Util {

    /**
     * Raised when a platform member that a wrapper reaches by reflection is absent or unreadable.
     */
    public static class HDKException extends Exception {
        public HDKException(String message) {
            super(message);
        }
    }
}
