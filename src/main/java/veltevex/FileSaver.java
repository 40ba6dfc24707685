package veltevex;

import com.pinpoint.api.PinpointConverter;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * Saves the uploaded data as a CSV file that the user chooses.
 */
public class FileSaver {

    private JFrame parent;

    public FileSaver(JFrame parent) {
        this.parent = parent;
    }

    /**
     * @return false only when the chosen file could not be written
     */
    public boolean saveFile(ArrayList<String[]> data) {
        // A cancelled chooser writes nothing and still counts as success.
        JFileChooser jfc = new JFileChooser();
        if (jfc.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return true;
        }
        // The writer is closed on failure too; an existing file is overwritten.
        try (Writer out = new FileWriter(jfc.getSelectedFile())) {
            // Header line first, then one line for each row, fields joined by commas as they are.
            out.write(String.join(",", PinpointConverter.tableHeaders) + "\n");
            for (String[] row : data) {
                out.write(String.join(",", row) + "\n");
            }
            return true;
        } catch (IOException ex) {
            return false;
        }
    }
}
