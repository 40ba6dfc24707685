// Stand-in for the PINPoint library (see README): converts the logger's raw samples with the
// conversions stored in Java Preferences (one key a sensor id: "name,unit,factor,offset").
package com.pinpoint.api;

import com.pinpoint.exceptions.IncompatibleConversionException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PinpointConverter {

    /** The column headers of the converted data: "Time", then "name (unit)" for each sensor. */
    public static String[] tableHeaders = {"Time"};

    static Preferences storedConversions() {
        return Preferences.userNodeForPackage(PinpointConverter.class);
    }

    /**
     * @return the stored conversions by sensor id: {name, unit, factor, offset}
     */
    public static Map<String, String[]> getConversions() throws BackingStoreException {
        Map<String, String[]> conversions = new TreeMap<String, String[]>();
        Preferences prefs = storedConversions();
        for (String id : prefs.keys()) {
            conversions.put(id, prefs.get(id, "").split(",", -1));
        }
        return conversions;
    }

    public static String header(String[] conversion) {
        return conversion[0] + " (" + conversion[1] + ")";
    }

    /**
     * Converts samples ("time,raw,raw,...", one raw value a sensor) into table rows and sets
     * the table headers for the sensors.
     */
    static ArrayList<String[]> convert(String[] sensors, List<String> samples)
            throws IncompatibleConversionException, BackingStoreException {
        Map<String, String[]> conversions = getConversions();
        String[] headers = new String[sensors.length + 1];
        headers[0] = "Time";
        ArrayList<String[]> rows = new ArrayList<String[]>();
        try {
            for (int i = 0; i < sensors.length; i++) {
                if (!conversions.containsKey(sensors[i])) {
                    throw new IncompatibleConversionException();
                }
                headers[i + 1] = header(conversions.get(sensors[i]));
            }
            for (String sample : samples) {
                String[] row = sample.split(",", -1);
                if (row.length != headers.length) {
                    throw new IncompatibleConversionException();
                }
                for (int i = 1; i < row.length; i++) {
                    String[] conversion = conversions.get(sensors[i - 1]);
                    row[i] = BigDecimal.valueOf(Long.parseLong(row[i].trim())).multiply(new BigDecimal(conversion[2].trim()))
                            .add(new BigDecimal(conversion[3].trim())).stripTrailingZeros().toPlainString();
                }
                rows.add(row);
            }
        } catch (NumberFormatException | IndexOutOfBoundsException ex) {
            throw new IncompatibleConversionException();
        }
        tableHeaders = headers;
        return rows;
    }
}
