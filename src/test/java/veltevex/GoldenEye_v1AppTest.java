/*
 * Starts the whole program once for the class and drives its main frame through a robot, as a user
 * would. Preferences and user.home point to fresh temporary folders before startup. Before each
 * test, a new folder serves as the logger through pinpoint.device: it holds sensors 1 and 2, two
 * samples, and a conversions sheet loaded through the program's own update menu item. The tests
 * then check table contents, files written into that folder, and dialog messages. The frame and
 * robot are shared by all tests, so state the frame keeps, such as the table, carries over from
 * one test to the next.
 */
package veltevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JFileChooserFinder;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JFileChooserFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the running program as a user does, against a stand-in logger folder of each test's own.
 */
public class GoldenEye_v1AppTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static Robot robot;
    private static FrameFixture window;
    private File logger;

    @BeforeClass
    public static void startProgram() throws IOException {
        // Both properties are set before main runs, so the program's stored settings and
        // home-folder files land in folders that the class rule deletes afterwards.
        System.setProperty("java.util.prefs.userRoot", tmp.newFolder().getPath());
        System.setProperty("user.home", tmp.newFolder().getPath());
        robot = BasicRobot.robotWithCurrentAwtHierarchy();
        GoldenEye_v1App.main(new String[0]);
        // Startup can be slow, so the frame lookup waits up to 20 seconds.
        window = WindowFinder.findFrame("mainFrame").withTimeout(20000).using(robot);
    }

    @AfterClass
    public static void stopRobot() {
        // Only the robot is released; the program's windows are left in place.
        robot.cleanUpWithoutDisposingWindows();
    }

    @Before
    public void plugInLogger() throws IOException {
        // Each test gets its own folder, so files that an earlier test wrote, such as recording,
        // clock or firmware, do not carry over.
        logger = tmp.newFolder();
        System.setProperty("pinpoint.device", logger.getPath());
        // The config line "1,2" records sensors 1 and 2 in that order. Each data line is a time
        // followed by one raw value per sensor.
        write("config", "1,2");
        write("data", "10:00,100,30\n10:01,120,-4\n");
        // Sensor 1 becomes raw×0.5−10 and sensor 2 becomes raw×2+0; for example, 100 gives 40 and
        // 30 gives 60.
        storeConversions("1,Temperature,C,0.5,-10\n2,Light,lux,2,0\n");
    }

    private void write(String name, String text) throws IOException {
        Files.write(new File(logger, name).toPath(), text.getBytes());
    }

    private void storeConversions(String sheet) throws IOException {
        File file = tmp.newFile();
        Files.write(file.toPath(), sheet.getBytes());
        System.setProperty("pinpoint.conversions", file.toURI().toString());
        menu("updateConversionsMenuItem");
        // The success dialog must be dismissed before the test goes on.
        dialog("Conversions Successfully Updated");
    }

    /** Chooses a menu item as a click on it does (the pop-up menus themselves are Swing's, and flaky under Xvfb). */
    private void menu(String name) {
        // invokeLater is used instead of a direct call, so a modal dialog that the item opens does
        // not block the test thread, which then finds that dialog itself.
        SwingUtilities.invokeLater(window.menuItem(name).target()::doClick);
        robot.waitForIdle();
    }

    private void dialog(String message) {
        JOptionPaneFixture pane = JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot);
        // (?s) lets the dot match line breaks, and quote makes the text literal, so the message
        // passes if the text appears anywhere in it.
        pane.requireMessage(Pattern.compile("(?s).*" + Pattern.quote(message) + ".*"));
        pane.okButton().click();
    }

    private void chooseFile(File file) {
        JFileChooserFixture chooser = JFileChooserFinder.findFileChooser().withTimeout(10000).using(robot);
        // Typing the full path and approving selects the file without browsing.
        chooser.fileNameTextBox().setText(file.getPath());
        chooser.approve();
    }

    private String[] headers() {
        final JTable table = window.table("dataTable").target();
        // Column names are read on the event thread through GuiActionRunner, where Swing
        // components are meant to be touched.
        return GuiActionRunner.execute(() -> {
            String[] headers = new String[table.getColumnCount()];
            for (int i = 0; i < headers.length; i++) {
                headers[i] = table.getColumnName(i);
            }
            return headers;
        });
    }

    @Test
    public void startOpensTheMainWindow() {
        window.requireTitle("PINCushion - Goldeneye (5.1)");
    }

    @Test
    public void uploadConvertsTheSamples() {
        window.button("uploadDataButton").click();
        // The values trace through as 100×0.5−10=40, 120×0.5−10=50, 30×2=60 and −4×2=−8, and the
        // times pass through unchanged.
        window.table("dataTable").requireContents(new String[][]{{"10:00", "40", "60"}, {"10:01", "50", "-8"}});
        assertArrayEquals(new String[]{"Time", "Temperature (C)", "Light (lux)"}, headers());
        window.button("saveDataButton").requireEnabled();
    }

    @Test
    public void uploadTellsWhatKeepsItFromConverting() throws IOException {
        // An empty sheet stores no conversions, so sensors 1 and 2 have none and upload fails. The
        // next steps empty the data file and then point at a path that does not exist.
        storeConversions("");
        window.button("uploadDataButton").click();
        dialog("Conversions file mismatch");
        write("data", "");
        window.button("uploadDataButton").click();
        dialog("No data was found");
        // A path that is not a directory makes the logger count as absent.
        System.setProperty("pinpoint.device", new File(logger, "unplugged").getPath());
        window.button("uploadDataButton").click();
        dialog("No PIN Points were found");
    }

    @Test
    public void saveWritesTheHeadersAndRows() throws IOException {
        window.button("uploadDataButton").click();
        File saved = new File(tmp.getRoot(), "saved.csv");
        menu("saveMenuItem");
        chooseFile(saved);
        // The first line is tableHeaders, set by the upload, followed by each row joined with
        // commas.
        assertEquals(Arrays.asList("Time,Temperature (C),Light (lux)", "10:00,40,60", "10:01,50,-8"),
                Files.readAllLines(saved.toPath()));
    }

    @Test
    public void clearEmptiesTheTable() {
        window.button("uploadDataButton").click();
        window.button("clearPPTDataButton").click();
        window.table("dataTable").requireRowCount(0);
        window.button("saveDataButton").requireDisabled();
        window.menuItem("saveMenuItem").requireDisabled();
    }

    @Test
    public void startRecordingStartsTheLogger() throws IOException {
        window.button("startRecordingButton").click();
        // Starting a recording writes "started" followed by the current time into the folder's
        // recording file.
        assertTrue(Files.readString(new File(logger, "recording").toPath()).startsWith("started"));
    }

    @Test
    public void configureChangesTheRecordedSensors() throws IOException {
        menu("configureMenuItem");
        DialogFixture configure = WindowFinder.findDialog("configurationWindow").withTimeout(10000).using(robot);
        // The box is ticked because config lists 1. Unchecking 2 and saving rewrites config to "1"
        // and drops Light from the headers.
        configure.checkBox("1").requireSelected();
        configure.checkBox("2").uncheck();
        configure.button("saveButton").click();
        assertEquals("1", Files.readString(new File(logger, "config").toPath()).trim());
        assertArrayEquals(new String[]{"Time", "Temperature (C)"}, headers());
    }

    @Test
    public void updateConversionsReplacesTheStoredSheet() throws IOException {
        storeConversions("1,Temperature,F,1,32\n2,Light,lux,1,0\n");
        window.button("uploadDataButton").click();
        // 100×1+32 gives 132 and 120×1+32 gives 152, while Light's factor of 1 and offset of 0
        // leave 30 and −4 as they are.
        window.table("dataTable").requireContents(new String[][]{{"10:00", "132", "30"}, {"10:01", "152", "-4"}});
        // A file URL to a file that does not exist makes opening the stream fail.
        System.setProperty("pinpoint.conversions", new File(tmp.getRoot(), "missing.csv").toURI().toString());
        menu("updateConversionsMenuItem");
        dialog("Could not reach Google Docs");
    }

    @Test
    public void syncTimeSetsTheLoggersClock() {
        menu("syncTimeMenuItem");
        dialog("successfully synced");
        File clock = new File(logger, "clock");
        // Replacing the clock file with a folder makes the clock write fail, so the second sync
        // reports failure.
        assertTrue(clock.delete() && clock.mkdir());
        menu("syncTimeMenuItem");
        dialog("could not be synced");
    }

    @Test
    public void firmwareUpdateFlashesOnlyAValidHexFile() throws IOException {
        final File firmware = new File(logger, "firmware");
        File hex = tmp.newFile();
        // The data record's bytes 04 00 00 00 01 02 03 04 sum to 0x0E. With checksum F3, sum&0xFF
        // is 1 and the record fails; with F2 it is 0. :00000001FF is the end-of-file record.
        Files.write(hex.toPath(), ":0400000001020304F3\n:00000001FF\n".getBytes());
        menu("updateBootloaderMenuItem");
        chooseFile(new File(logger, "missing.hex"));
        dialog("Could not read the firmware file");

        menu("updateBootloaderMenuItem");
        chooseFile(hex);
        // This waits for the dialog without dismissing it, so the frame can be checked while the
        // flash result is still showing.
        JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot);
        assertFalse("the window waits for the flash", window.target().isEnabled());
        dialog("Line 1: the checksum is wrong");
        // A bad record throws before anything is written, so no firmware file appears.
        assertFalse(firmware.exists());

        Files.write(hex.toPath(), ":0400000001020304F2\n:00000001FF\n".getBytes());
        menu("updateBootloaderMenuItem");
        chooseFile(hex);
        // The test polls for up to 10 seconds until firmware is written, the bootloader file has
        // been deleted, and the frame is enabled again.
        Pause.pause(new Condition("the firmware flashed") {
            @Override
            public boolean test() {
                return firmware.exists() && !new File(logger, "bootloader").exists() && window.target().isEnabled();
            }
        }, 10000);
        // Only the data bytes of type-00 records reach firmware, which here are 01 02 03 04.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(firmware.toPath()));
    }

    @Test
    public void aboutShowsTheApplication() {
        menu("aboutMenuItem");
        DialogFixture about = WindowFinder.findDialog("aboutBox").withTimeout(10000).using(robot);
        about.label("appTitleLabel").requireText("PINCushion - Goldeneye");
        about.button("closeButton").click();
        // closeAboutBox disposes the dialog, so it is no longer visible.
        about.requireNotVisible();
    }
}
