// Stand-in for the PINPoint library (see README): thrown when no PINPoint answers.
package com.pinpoint.exceptions;

public class NoConnectionException extends Exception {
}
