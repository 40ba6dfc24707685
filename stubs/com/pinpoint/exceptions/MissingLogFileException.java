// Stand-in for the PINPoint library (see README): thrown when no conversions are stored.
package com.pinpoint.exceptions;

public class MissingLogFileException extends Exception {
}
