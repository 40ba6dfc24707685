// Stand-in for the PINPoint library (see README): thrown when a firmware file is no valid Intel HEX.
package com.pinpoint.exceptions;

public class InvalidHexException extends Exception {

    public InvalidHexException(String errorType) {
        super(errorType);
    }

    /**
     * @return the reason the file was refused, as the user is shown it
     */
    public String GetErrorType() {
        return getMessage();
    }
}
