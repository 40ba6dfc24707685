// Stand-in for the PINPoint library (see README): thrown when the PINPoint holds no recorded samples.
package com.pinpoint.exceptions;

public class NoDataException extends Exception {
}
