package veltevex;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class GoldenEye_v1App extends SingleFrameApplication {

    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup() {
        show(new GoldenEye_v1View(this));
    }

    /**
     * Windows need no additional configuration, so this does nothing.
     */
    @Override
    protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of GoldenEye_v1App
     */
    public static GoldenEye_v1App getApplication() {
        // Returns the single instance the framework created in launch; views use it to reach the
        // main frame.
        return Application.getInstance(GoldenEye_v1App.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        // launch creates that instance and then calls startup, which shows the main view.
        launch(GoldenEye_v1App.class, args);
    }
}
