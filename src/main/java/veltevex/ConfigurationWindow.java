/*
 * Lets the user choose which sensors the logger records. The constructor loads the stored
 * conversions and the logger's current sensor ids, and it throws before building any component if
 * no conversions are stored. There is one check box per conversion, and each box starts ticked
 * when its id is already recorded. Save sends the ticked ids to the logger and, only if that
 * works, replaces the shared PinpointConverter.tableHeaders, which FileSaver uses for its header
 * line. Cancel closes the dialog and changes nothing.
 */
package veltevex;

import com.pinpoint.api.PinpointConverter;
import com.pinpoint.api.pinpointInterface;
import com.pinpoint.exceptions.MissingLogFileException;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Chooses which sensors the PINPoint records: one check box for each sensor that has a conversion.
 */
public class ConfigurationWindow extends JDialog {

    private pinpointInterface pinpoint;
    private Map<String, String[]> conversions;
    /**
     * The boxes follow the order of the conversions map, a TreeMap, so ids are sorted as strings
     * ("10" before "2"). Save builds the headers in this same order.
     */
    private List<JCheckBox> sensorBoxes = new ArrayList<JCheckBox>();

    public ConfigurationWindow(JFrame parent, pinpointInterface pinpoint)
            throws BackingStoreException, IOException, MissingLogFileException {
        super(parent, true);
        this.pinpoint = pinpoint;
        conversions = PinpointConverter.getConversions();
        if (conversions.isEmpty()) {
            throw new MissingLogFileException();
        }
        // Arrays.asList supplies contains() for the ticking check; an IOException from getSensors
        // escapes the constructor.
        initComponents(Arrays.asList(pinpoint.getSensors()));
    }

    private void initComponents(List<String> recorded) {
        ResourceMap resourceMap = Application.getInstance(GoldenEye_v1App.class).getContext().getResourceMap(ConfigurationWindow.class);
        setTitle(resourceMap.getString("title")); // NOI18N
        setName("configurationWindow"); // NOI18N

        JPanel sensorPanel = new JPanel(new GridLayout(0, 1));
        sensorPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        for (Map.Entry<String, String[]> sensor : conversions.entrySet()) {
            // The key is the sensor id. The label is header(), "name (unit)", for example
            // "Temperature (C)", and the box starts ticked when its id is in recorded.
            JCheckBox sensorBox = new JCheckBox(PinpointConverter.header(sensor.getValue()), recorded.contains(sensor.getKey()));
            // The name carries the id that save sends to the logger, and it lets lookups such as
            // checkBox("1") find the box.
            sensorBox.setName(sensor.getKey());
            sensorBoxes.add(sensorBox);
            sensorPanel.add(sensorBox);
        }

        JButton saveButton = new JButton(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N
        saveButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        JButton cancelButton = new JButton(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);

        getContentPane().add(sensorPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
    }

    private void saveButtonActionPerformed(ActionEvent evt) {
        List<String> sensors = new ArrayList<String>();
        List<String> headers = new ArrayList<String>();
        // Time comes first, matching the column layout that convert produces.
        headers.add("Time");
        for (JCheckBox sensorBox : sensorBoxes) {
            if (sensorBox.isSelected()) {
                sensors.add(sensorBox.getName());
                headers.add(sensorBox.getText());
            }
        }
        try {
            pinpoint.setSensors(sensors);
        } catch (IOException ex) {
            // The dialog stays open and tableHeaders is left unchanged, so the user can retry or
            // cancel.
            JOptionPane.showMessageDialog(this, "PINPoint not found.", "PINPoint error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // This is static state shared with FileSaver, so it is replaced only after the logger
        // accepted the new config.
        PinpointConverter.tableHeaders = headers.toArray(new String[0]);
        dispose();
    }
}
