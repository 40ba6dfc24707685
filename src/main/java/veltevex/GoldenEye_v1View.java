/*
 * Builds the main window of a desktop tool that works with a data-logging device through
 * pinpointInterface: a column of buttons beside a table, plus File, Tools and Help menus. Each
 * device action first calls pptIsAvailable, which opens a new connection into the shared pinpoint
 * field; the handler then uses that connection and, in most handlers, disconnects it. Uploaded
 * rows go into the table model tmodel. Saving copies the table back into the data list through
 * viewToMemory before handing it to FileSaver, so whatever the table holds at that moment is what
 * gets written. Firmware flashing runs on a worker thread next to a progress-window thread while
 * the main frame is disabled.
 */
package veltevex;

import com.pinpoint.api.PinpointConverter;
import com.pinpoint.api.bootloaderInterface;
import com.pinpoint.api.pinpointInterface;
import com.pinpoint.exceptions.IncompatibleConversionException;
import com.pinpoint.exceptions.InvalidHexException;
import com.pinpoint.exceptions.MissingLogFileException;
import com.pinpoint.exceptions.NoConnectionException;
import com.pinpoint.exceptions.NoDataException;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.prefs.BackingStoreException;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The application's main frame.
 */
public class GoldenEye_v1View extends FrameView {

    /**
     * Backing model of dataTable, holding one String array per row with columns following
     * PinpointConverter.tableHeaders; initComponents creates it, so it is null until that has run.
     */
    private DefaultTableModel tmodel;
    private String[] headers;
    private AboutBox aboutBox;
    /**
     * Holds the most recent configuration dialog; each use of the Configure item replaces it with
     * a new one.
     */
    private ConfigurationWindow configure;
    /**
     * Connection shared by every device handler. Each successful pptIsAvailable call replaces it,
     * and it stays null until the first success. Nothing here sets it back to null after
     * disconnect, so a non-null value only shows that a connection was made at some point.
     */
    private pinpointInterface pinpoint = null;
    /**
     * Rows from the last upload, or from the table just before a save; may be null when getData
     * returned null.
     */
    ArrayList<String[]> data;
    private JMenuItem aboutMenuItem;
    private JPanel buttonPanel;
    private JButton clearPPTDataButton;
    private JMenuItem configureMenuItem;
    private JPanel dataPanel;
    private JScrollPane dataScrollPane;
    private JTable dataTable;
    private JCheckBox jCheckBox1;
    private JLabel jLabel1;
    private JMenu firmwareMenu;
    private JMenu toolsMenu;
    private JPanel mainPanel;
    private JMenuBar menuBar;
    private JButton saveDataButton;
    private JMenuItem saveMenuItem;
    private JButton startRecordingButton;
    private JMenuItem syncTimeMenuItem;
    private JMenuItem updateBootloaderMenuItem;
    private JMenuItem updateConversionsMenuItem;
    private JButton uploadDataButton;

    /**
     * Builds the components, takes the column headers from PinpointConverter.tableHeaders, and
     * disables both save controls, since there is nothing to save until an upload fills the table.
     */
    public GoldenEye_v1View(SingleFrameApplication app) {
        super(app);
        initComponents();
        tmodel.setColumnIdentifiers(PinpointConverter.tableHeaders);
        saveDataButton.setEnabled(false);
        saveMenuItem.setEnabled(false);
        
        getFrame().setTitle("PINCushion - Goldeneye (5.1)");
    }

    /**
     * Creates the about dialog on the first call, centered on the main frame, and reuses it on
     * later calls.
     */
    public void showAboutBox() {
        if (aboutBox == null) {
            JFrame mainFrame = GoldenEye_v1App.getApplication().getMainFrame();
            aboutBox = new AboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        GoldenEye_v1App.getApplication().show(aboutBox);
    }

    /**
     * Creates every component, wires each button and menu item to its private handler, and lays
     * them out with GroupLayout. The constructor calls it first because it is also what creates
     * tmodel.
     */
    private void initComponents() {

        mainPanel = new JPanel();
        buttonPanel = new JPanel();
        uploadDataButton = new JButton();
        clearPPTDataButton = new JButton();
        startRecordingButton = new JButton();
        saveDataButton = new JButton();
        dataPanel = new JPanel();
        dataScrollPane = new JScrollPane();
        tmodel = new DefaultTableModel();
        dataTable = new JTable();
        menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu();
        saveMenuItem = new JMenuItem();
        JMenuItem exitMenuItem = new JMenuItem();
        toolsMenu = new JMenu();
        configureMenuItem = new JMenuItem();
        updateConversionsMenuItem = new JMenuItem();
        syncTimeMenuItem = new JMenuItem();
        firmwareMenu = new JMenu();
        updateBootloaderMenuItem = new JMenuItem();
        JMenu helpMenu = new JMenu();
        aboutMenuItem = new JMenuItem();
        jCheckBox1 = new JCheckBox();
        jLabel1 = new JLabel();

        mainPanel.setName("mainPanel");

        // Texts and colors are looked up by literal keys such as "uploadDataButton.text" in this
        // class's resource map, so renaming a key here needs the same change in that resource
        // bundle.
        ResourceMap resourceMap = Application.getInstance(GoldenEye_v1App.class).getContext().getResourceMap(GoldenEye_v1View.class);
        buttonPanel.setBackground(resourceMap.getColor("buttonPanel.background")); // NOI18N
        buttonPanel.setName("buttonPanel"); // NOI18N

        uploadDataButton.setText(resourceMap.getString("uploadDataButton.text")); // NOI18N
        uploadDataButton.setName("uploadDataButton"); // NOI18N
        // Each listener only forwards the event to a private handler, so all behavior lives in the
        // handler methods further down.
        uploadDataButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                uploadDataButtonActionPerformed(evt);
            }
        });

        clearPPTDataButton.setText(resourceMap.getString("clearPPTDataButton.text")); // NOI18N
        clearPPTDataButton.setName("clearPPTDataButton"); // NOI18N
        clearPPTDataButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                clearPPTDataButtonActionPerformed(evt);
            }
        });

        startRecordingButton.setText(resourceMap.getString("startRecordingButton.text")); // NOI18N
        startRecordingButton.setName("startRecordingButton"); // NOI18N
        startRecordingButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                startRecordingButtonActionPerformed(evt);
            }
        });

        saveDataButton.setText(resourceMap.getString("saveDataButton.text")); // NOI18N
        saveDataButton.setName("saveDataButton"); // NOI18N
        saveDataButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                saveDataButtonActionPerformed(evt);
            }
        });

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // The four buttons share one column that is at least 82 wide and can stretch, with
        // container gaps on both sides.
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(saveDataButton, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE)
                    .addComponent(uploadDataButton, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE)
                    .addComponent(startRecordingButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE)
                    .addComponent(clearPPTDataButton, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Upload and save sit at the top, 18 apart, and clear and start-recording sit at the
        // bottom, 18 apart. The related gap between the pairs prefers 198 and can stretch, which
        // pushes the pairs to opposite ends when the panel grows.
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(uploadDataButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(saveDataButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 198, Short.MAX_VALUE)
                .addComponent(clearPPTDataButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(startRecordingButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        dataPanel.setBackground(resourceMap.getColor("dataPanel.background")); // NOI18N
        dataPanel.setName("dataPanel"); // NOI18N

        dataScrollPane.setName("dataScrollPane"); // NOI18N

        // The table shares tmodel, so every change a handler makes to the model shows up in the
        // table.
        dataTable.setModel(tmodel);
        dataTable.setName("dataTable"); // NOI18N
        dataScrollPane.setViewportView(dataTable);

        GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
        dataPanel.setLayout(dataPanelLayout);
        dataPanelLayout.setHorizontalGroup(
            dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(dataScrollPane, GroupLayout.DEFAULT_SIZE, 730, Short.MAX_VALUE)
        );
        // The scroll pane prefers 450 in height and 730 in width, both stretchable; these sizes
        // set the window's initial size.
        dataPanelLayout.setVerticalGroup(
            dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(dataScrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
        );

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        // The button panel keeps its preferred width on the left, and the data panel takes all
        // remaining width; both fill the full height.
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(dataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        // Ctrl+S runs the same save path as the Save button and is enabled and disabled together
        // with it.
        saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        saveMenuItem.setText(resourceMap.getString("saveMenuItem.text")); // NOI18N
        saveMenuItem.setName("saveMenuItem"); // NOI18N
        saveMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                saveMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(saveMenuItem);

        // The exit item takes the action named quit from the framework's action map for this view
        // instead of using a listener.
        ActionMap actionMap = Application.getInstance(GoldenEye_v1App.class).getContext().getActionMap(GoldenEye_v1View.class, this);
        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        toolsMenu.setText(resourceMap.getString("toolsMenu.text")); // NOI18N
        toolsMenu.setName("toolsMenu"); // NOI18N

        configureMenuItem.setText(resourceMap.getString("configureMenuItem.text")); // NOI18N
        configureMenuItem.setName("configureMenuItem"); // NOI18N
        configureMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                configureMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(configureMenuItem);

        updateConversionsMenuItem.setText(resourceMap.getString("updateConversionsMenuItem.text")); // NOI18N
        updateConversionsMenuItem.setName("updateConversionsMenuItem"); // NOI18N
        updateConversionsMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                updateConversionsMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(updateConversionsMenuItem);

        syncTimeMenuItem.setText(resourceMap.getString("syncTimeMenuItem.text")); // NOI18N
        syncTimeMenuItem.setName("syncTimeMenuItem"); // NOI18N
        syncTimeMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                syncTimeMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(syncTimeMenuItem);

        firmwareMenu.setText(resourceMap.getString("firmwareMenu.text")); // NOI18N
        firmwareMenu.setName("firmwareMenu"); // NOI18N

        updateBootloaderMenuItem.setText(resourceMap.getString("updateBootloaderMenuItem.text")); // NOI18N
        updateBootloaderMenuItem.setName("updateBootloaderMenuItem"); // NOI18N
        updateBootloaderMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                updateBootloaderMenuItemActionPerformed(evt);
            }
        });
        firmwareMenu.add(updateBootloaderMenuItem);

        toolsMenu.add(firmwareMenu);

        menuBar.add(toolsMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setText(resourceMap.getString("aboutMenuItem.text")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        aboutMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        jCheckBox1.setText(resourceMap.getString("jCheckBox1.text")); // NOI18N
        jCheckBox1.setName("jCheckBox1"); // NOI18N

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        // Hands the panel and menu bar to FrameView, which places them in the frame it manages.
        setComponent(mainPanel);
        setMenuBar(menuBar);
    }

    /**
     * Opens the configuration dialog on a new connection. Column headers are reset afterwards on
     * every path, including the error paths, so the table uses whatever
     * PinpointConverter.tableHeaders holds once the dialog has been created.
     */
    private void configureMenuItemActionPerformed(ActionEvent evt) {
        if (pptIsAvailable()) {
            JFrame mainFrame = GoldenEye_v1App.getApplication().getMainFrame();

            try {
                // The open connection is passed to the dialog, and this handler never calls
                // disconnect on it.
                configure = new ConfigurationWindow(mainFrame, pinpoint);
                configure.setLocationRelativeTo(mainFrame);
                GoldenEye_v1App.getApplication().show(configure);
            } catch (BackingStoreException ex) {

                JOptionPane.showMessageDialog(getFrame(), "Could not open Java Preferences.",
                        "Conversions error", JOptionPane.ERROR_MESSAGE);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(getFrame(), "PINPoint not found.",
                        "PINPoint error", JOptionPane.ERROR_MESSAGE);
            } catch (MissingLogFileException ex) {
                JOptionPane.showMessageDialog(getFrame(), "Conversions file could not be found.\nTry \"Tools/Update Conversions\"",
                        "Conversions error", JOptionPane.ERROR_MESSAGE);
            }
            tmodel.setColumnIdentifiers(PinpointConverter.tableHeaders);
        }
    }

    /**
     * Reads every row from the device, replaces the table contents and enables saving. The wait
     * cursor is set before getData, which blocks on the event thread. If getData throws, the line
     * that restores the cursor is skipped, so each catch restores the default cursor itself.
     */
    private void uploadDataButtonActionPerformed(ActionEvent evt) {
        try {
            if (pptIsAvailable()) {

                GoldenEye_v1App.getApplication().getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                data = pinpoint.getData();
                GoldenEye_v1App.getApplication().getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                // Clearing the rows first makes an upload replace the table instead of appending
                // to it. The headers are set again in case tableHeaders has changed since the
                // constructor ran.
                tmodel.setRowCount(0);
                tmodel.setColumnIdentifiers(PinpointConverter.tableHeaders);
                // A null result leaves the table empty and the save controls unchanged; for
                // example, after a clear they stay disabled.
                if (data != null) {
                    for (int i = 0; i < data.size(); i++) {
                        tmodel.addRow(data.get(i));
                    }

                    saveDataButton.setEnabled(true);
                    saveMenuItem.setEnabled(true);
                }
                pinpoint.disconnect();
            }
        } catch (BackingStoreException ex) {
            GoldenEye_v1App.getApplication().getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(getFrame(), "Could not open Java Preferences.",
                    "Conversions error", JOptionPane.ERROR_MESSAGE);
        } catch (NoDataException ex) {
            GoldenEye_v1App.getApplication().getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(getFrame(), "No data was found on the connected PINpoint.");
        } catch (IncompatibleConversionException ex) {
            GoldenEye_v1App.getApplication().getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(getFrame(), "Conversions file mismatch, please go to \"Tools -> Update Conversions\"");
        }
        // Runs after the try block and after each caught exception, so a connection opened for
        // this upload is closed even when getData throws one of the handled exceptions.
        if (pinpoint != null) {
            pinpoint.disconnect();
        }
    }

    /**
     * Clears only the table and the save controls. The data list keeps the last upload, but saving
     * rebuilds data from the table first, so the old rows would not be written.
     */
    private void clearPPTDataButtonActionPerformed(ActionEvent evt) {
        tmodel.setRowCount(0);
        saveDataButton.setEnabled(false);
        saveMenuItem.setEnabled(false);
    }

    /**
     * Tells the device to start recording and then closes the connection; success shows no
     * message.
     */
    private void startRecordingButtonActionPerformed(ActionEvent evt) {
        if (pptIsAvailable()) {
            pinpoint.startRecordingData();
            pinpoint.disconnect();
        }
    }

    /**
     * The button and the menu item share one save path.
     */
    private void saveDataButtonActionPerformed(ActionEvent evt) {
        saveMenuItemActionPerformed(evt);
    }

    /**
     * Builds a new about dialog on every click, replacing the one in aboutBox, unlike showAboutBox
     * which reuses it.
     */
    private void aboutMenuItemActionPerformed(ActionEvent evt) {
        JFrame mainFrame = GoldenEye_v1App.getApplication().getMainFrame();
        aboutBox = new AboutBox(mainFrame);
        aboutBox.setLocationRelativeTo(mainFrame);
        GoldenEye_v1App.getApplication().show(aboutBox);
    }

    /**
     * Downloads the latest conversions. The interface is built with false, unlike the true that
     * pptIsAvailable passes. A NoConnectionException is ignored without any message.
     */
    private void updateConversionsMenuItemActionPerformed(ActionEvent evt) {
        pinpointInterface ppI;
        try {
            ppI = new pinpointInterface(false);
            // The wait cursor is set only after construction succeeds, so a failed construction
            // never shows it.
            GoldenEye_v1App.getApplication().getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ppI.DownloadLatestConversions();
            GoldenEye_v1App.getApplication().getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(getFrame(), "Conversions Successfully Updated", "Success", JOptionPane.INFORMATION_MESSAGE);
        } catch (NoConnectionException ex) {
            // Ignore
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(getFrame(), "Could not reach Google Docs for conversions.",
                    "Internet Connection Error", JOptionPane.ERROR_MESSAGE);
        } catch (BackingStoreException ex) {
            JOptionPane.showMessageDialog(getFrame(), "Could not store the conversions.",
                    "Preferences Error", JOptionPane.ERROR_MESSAGE);
        }
        // The catch blocks do not restore the cursor, so this final reset covers them as well as
        // the normal path.
        GoldenEye_v1App.getApplication().getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Asks the device to set its real-time clock. It disconnects before showing the result, so the
     * connection is not held while the message is open, and the returned boolean chooses between
     * the success and error messages.
     */
    private void syncTimeMenuItemActionPerformed(ActionEvent evt) {
        if (pptIsAvailable()) {
            boolean worked = pinpoint.setRealTimeClock();
            pinpoint.disconnect();
            if (worked) {
                JOptionPane.showMessageDialog(getFrame(), "The PINPoints time has been successfully synced");
            } else {
                JOptionPane.showMessageDialog(getFrame(), "The PINPoints time could not be synced.",
                        "Sync Error!", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Copies the table into data first, so the file matches the table at save time rather than the
     * last upload. A false result from FileSaver.saveFile is shown as a permissions error.
     */
    private void saveMenuItemActionPerformed(ActionEvent evt) {
        viewToMemory();
        FileSaver fs = new FileSaver(getFrame());
        if (!fs.saveFile(data)) {
            JOptionPane.showMessageDialog(getFrame(), "Could not save the file! Please check permissions.",
                    "Error Saving File", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Lets the user pick a firmware file and counts its lines to size the progress window. It then
     * starts the progress thread and the flashing thread and disables the main frame, which
     * BootloaderUpdater enables again when it finishes. Nothing happens unless the chooser returns
     * APPROVE_OPTION.
     */
    private void updateBootloaderMenuItemActionPerformed(ActionEvent evt) {
        try {
            //Popup the file-chooser to allow the user to select a firmware file
            JFileChooser jfc = new JFileChooser();
            int yesNo = jfc.showOpenDialog(getFrame());

            if (yesNo == JFileChooser.APPROVE_OPTION) {
                String file = jfc.getSelectedFile().toString();

                // Count the lines of the file
                BufferedReader b = new BufferedReader(new FileReader(file));
                // This pass over the file only counts lines; for example, a 1200-line file gives
                // count 1200 for the progress window.
                int count = 0;
                while (b.readLine() != null) {
                    count++;
                }
                b.close();

                // The frame is disabled before either thread starts, so no other handler can open
                // a connection while flashing is under way.
                getFrame().setEnabled(false);
                // count and 32 go unchanged to ProgressBar as its count and time.
                startProgressBar spb = new startProgressBar(count, 32, "Updating firmware");
                spb.start();
                new BootloaderUpdater(getFrame(), file).start();

                getFrame().setEnabled(false);
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(getFrame(), "Could not read the firmware file.",
                    "Firmware Error", JOptionPane.ERROR_MESSAGE);
        } catch (IOException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(getFrame(), "Could not read the firmware file.",
                    "Firmware Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Thread that builds a ProgressBar centered on the main frame, shows it and calls its Start
     * method. It shares no state with BootloaderUpdater and gets only the line count, the time and
     * the job title.
     */
    public class startProgressBar extends Thread {

        /**
         * Line count of the firmware file, passed unchanged to ProgressBar.
         */
        private int count;
        /**
         * Passed unchanged to ProgressBar as its time argument.
         */
        private int time;
        /**
         * Title text for the progress window.
         */
        private String job;

        public startProgressBar(int Count, int Time, String Job) {
            job = Job;
            count = Count;
            time = Time;
        }

        @Override
        public void run() {
            JFrame mainFrame = GoldenEye_v1App.getApplication().getMainFrame();
            ProgressBar pb = new ProgressBar(count, time, job);
            pb.setLocationRelativeTo(mainFrame);

            GoldenEye_v1App.getApplication().show(pb);
            pb.Start();
        }
    }
// Flash Bootloader Thread class

    private class BootloaderUpdater extends Thread {

        /**
         * Owner of the error dialogs this thread shows.
         */
        JFrame parent;
        /**
         * Path of the firmware file chosen by the user.
         */
        String file;

        public BootloaderUpdater(JFrame parent, String fileName) {
            this.parent = parent;
            file = fileName;
        }

        /**
         * Runs off the event thread. It switches the device into its bootloader through the normal
         * connection, resets it and disconnects it, then opens a separate bootloaderInterface.
         * Because of this order, the two connections are never open together in this method.
         */
        @Override
        public void run() {
            bootloaderInterface BootPoint = null;

            GoldenEye_v1App.getApplication().getMainFrame().setCursor(
                    Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                if (pptIsAvailable()) {
                    pinpoint.initiateBootloader();
                    pinpoint.resetPinpoint();
                    pinpoint.disconnect();
                    BootPoint = new bootloaderInterface();
                    // Flashing happens only when sendP returns true; a false result skips it
                    // without any message.
                    if (BootPoint.sendP()) {
                        BootPoint.FlashBootloader(file);
                    }
                }
            } catch (InvalidHexException ex) {
                GoldenEye_v1App.getApplication().getMainFrame().setCursor(
                        Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                JOptionPane.showMessageDialog(parent, ex.GetErrorType(), "Bootloader Error",
                        JOptionPane.ERROR_MESSAGE);
            } catch (NoConnectionException ex) {
                GoldenEye_v1App.getApplication().getMainFrame().setCursor(
                        Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                JOptionPane.showMessageDialog(parent, "Could not connect to PINPoint",
                        "No Connection Error", JOptionPane.ERROR_MESSAGE);
            }

            // The cursor is reset again here because the successful path does not reset it
            // elsewhere. BootPoint stays null when pptIsAvailable fails or an exception comes
            // before it is created, and disconnect is then skipped.
            GoldenEye_v1App.getApplication().getMainFrame().setCursor(
                    Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            if (BootPoint != null) {
                BootPoint.disconnect();
            }
            // The window waits for the flash: it is enabled again once the handler that started it is done
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    GoldenEye_v1App.getApplication().getMainFrame().setEnabled(true);
                }
            });
        }
    }

    /**
     * Tries to open a new connection with pinpointInterface(true) and stores it in pinpoint for
     * the caller, returning true. On failure it shows a dialog and returns false, and callers
     * touch pinpoint only after a true result.
     */
    private boolean pptIsAvailable() {
        try {
            pinpoint = new pinpointInterface(true);
            return true;
        } catch (NoConnectionException ex) {
            JOptionPane.showMessageDialog(GoldenEye_v1App.getApplication().getMainFrame(),
                    "No PIN Points were found.\nPlease make sure it is plugged in and turned on.",
                    "PIN POINT NOT FOUND", JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(GoldenEye_v1App.getApplication().getMainFrame(),
                    "Could not connect to the PIN Point:\n" + ex, "PIN POINT ERROR", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Rebuilds data from tmodel one row at a time; for example, 3 rows in 5 columns give a list of
     * 3 arrays of 5 strings. Array length comes from PinpointConverter.tableHeaders but the inner
     * loop runs to the model's column count, so the model must not have more columns than there
     * are headers. Every cell must be a String or null because of the cast.
     */
    private void viewToMemory() {
        ArrayList<String[]> tempList = new ArrayList<String[]>();

        for (int i = 0; i < tmodel.getRowCount(); i++) {
            String tempArray[] = new String[PinpointConverter.tableHeaders.length];

            for (int j = 0; j < tmodel.getColumnCount(); j++) {
                tempArray[j] = (String) tmodel.getValueAt(i, j);
            }
            tempList.add(tempArray);
        }
        // Replaces the list instead of changing it, so the list from the last upload is left as it
        // was.
        this.data = tempList;
    }
}
