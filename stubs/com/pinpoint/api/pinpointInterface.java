// Stand-in for the PINPoint library (see README). The logger is a folder (setting pinpoint.device)
// that holds its memory as text files: config (sensor ids), data (samples), recording, clock,
// bootloader and firmware. The conversions sheet is read from the setting pinpoint.conversions.
package com.pinpoint.api;

import com.pinpoint.exceptions.IncompatibleConversionException;
import com.pinpoint.exceptions.NoConnectionException;
import com.pinpoint.exceptions.NoDataException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class pinpointInterface {

    private final File device;

    /**
     * @param connect whether a PINPoint must be plugged in
     */
    public pinpointInterface(boolean connect) throws NoConnectionException {
        device = connectedDevice();
        if (connect && device == null) {
            throw new NoConnectionException();
        }
    }

    static File connectedDevice() {
        String path = System.getProperty("pinpoint.device");
        return path != null && new File(path).isDirectory() ? new File(path) : null;
    }

    static List<String> read(File file) throws IOException {
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    private boolean write(String name, String text) {
        try {
            Files.write(new File(device, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * @return the recorded samples, converted with the stored conversions
     */
    public ArrayList<String[]> getData() throws NoDataException, IncompatibleConversionException, BackingStoreException {
        List<String> samples;
        String[] sensors;
        try {
            sensors = getSensors();
            samples = read(new File(device, "data"));
        } catch (IOException ex) {
            throw new NoDataException();
        }
        if (samples.isEmpty()) {
            throw new NoDataException();
        }
        return PinpointConverter.convert(sensors, samples);
    }

    /**
     * @return the ids of the sensors the PINPoint records, in order
     */
    public String[] getSensors() throws IOException {
        List<String> config = read(new File(device, "config"));
        return config.isEmpty() ? new String[0] : config.get(0).split("\\s*,\\s*");
    }

    public void setSensors(List<String> sensors) throws IOException {
        if (!write("config", String.join(",", sensors) + "\n")) {
            throw new IOException("The PINPoint did not take its configuration");
        }
    }

    /**
     * Reads the conversions sheet (CSV: id,name,unit,factor,offset) and stores it.
     */
    public void DownloadLatestConversions() throws IOException, BackingStoreException {
        String address = System.getProperty("pinpoint.conversions");
        if (address == null) {
            throw new IOException("pinpoint.conversions is not set");
        }
        List<String> sheet = new ArrayList<String>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(address).openStream(), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.contains(",")) {
                    sheet.add(line.trim());
                }
            }
        }
        Preferences prefs = PinpointConverter.storedConversions();
        prefs.clear();
        for (String line : sheet) {
            prefs.put(line.substring(0, line.indexOf(',')).trim(), line.substring(line.indexOf(',') + 1));
        }
        prefs.flush();
    }

    public boolean startRecordingData() {
        return write("recording", "started " + LocalDateTime.now() + "\n");
    }

    public boolean setRealTimeClock() {
        return write("clock", LocalDateTime.now() + "\n");
    }

    /** Asks the PINPoint to start its bootloader at the next reset. */
    public void initiateBootloader() {
        write("bootloader", "requested\n");
    }

    /** Restarts the PINPoint: into its bootloader when that was asked for. */
    public void resetPinpoint() {
        if (new File(device, "bootloader").exists()) {
            write("bootloader", "running\n");
        }
    }

    public void disconnect() {
    }
}
