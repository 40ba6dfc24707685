// Stand-in for the PINPoint library (see README): thrown when a conversion is missing for a sensor, or a sample does not fit the conversions.
package com.pinpoint.exceptions;

public class IncompatibleConversionException extends Exception {
}
