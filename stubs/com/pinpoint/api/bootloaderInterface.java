// Stand-in for the PINPoint library (see README): the bootloader of the stand-in logger folder,
// which flashes an Intel HEX file's program into the folder's file "firmware".
package com.pinpoint.api;

import com.pinpoint.exceptions.InvalidHexException;
import com.pinpoint.exceptions.NoConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public class bootloaderInterface {

    private final File device = pinpointInterface.connectedDevice();

    /**
     * Connects to a PINPoint that runs its bootloader.
     */
    public bootloaderInterface() throws NoConnectionException {
        if (!sendP()) {
            throw new NoConnectionException();
        }
    }

    /**
     * The bootloader's handshake.
     * @return whether the bootloader answered
     */
    public boolean sendP() {
        try {
            return device != null && pinpointInterface.read(new File(device, "bootloader")).contains("running");
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Checks every record of the Intel HEX file, then writes its program to the PINPoint and
     * leaves the bootloader; a bad file writes nothing.
     */
    public void FlashBootloader(String file) throws InvalidHexException {
        List<String> records;
        try {
            records = pinpointInterface.read(new File(file));
        } catch (IOException ex) {
            throw new InvalidHexException("Could not read " + file);
        }
        ByteArrayOutputStream program = new ByteArrayOutputStream();
        boolean ended = false;
        for (int n = 0; n < records.size() && !ended; n++) {
            String record = records.get(n);
            String line = "Line " + (n + 1) + ": ";
            if (!record.startsWith(":")) {
                throw new InvalidHexException(line + "the record does not start with ':'");
            }
            if (!record.matches(":([0-9A-Fa-f]{2})+")) {
                throw new InvalidHexException(line + "the record is not made of hex digits");
            }
            byte[] bytes = new byte[record.length() / 2];
            int sum = 0;
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(record.substring(2 * i + 1, 2 * i + 3), 16);
                sum += bytes[i];
            }
            if (bytes.length < 5 || bytes.length != (bytes[0] & 0xFF) + 5) {
                throw new InvalidHexException(line + "the byte count does not match the record");
            }
            if ((sum & 0xFF) != 0) {
                throw new InvalidHexException(line + "the checksum is wrong");
            }
            if (bytes[3] == 0) {
                program.write(bytes, 4, bytes[0] & 0xFF);
            }
            ended = bytes[3] == 1;
        }
        if (!ended) {
            throw new InvalidHexException("The file has no end-of-file record");
        }
        try {
            Files.write(new File(device, "firmware").toPath(), program.toByteArray());
            Files.delete(new File(device, "bootloader").toPath());
        } catch (IOException ex) {
            throw new InvalidHexException("Could not write the firmware to the PINPoint");
        }
    }

    public void disconnect() {
    }
}
