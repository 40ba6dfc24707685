package veltevex;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A window that shows a job's progress: one step every few milliseconds, then it closes.
 */
public class ProgressBar extends JFrame {

    private JProgressBar progressBar;
    private int time;

    /**
     * The bar runs from 0 to count, one step every time milliseconds: 10 steps of 100 ms take
     * about a second.
     */
    public ProgressBar(int count, int time, String job) {
        super(job);
        this.time = time;
        setName("progressBar"); // NOI18N
        progressBar = new JProgressBar(0, count);
        progressBar.setStringPainted(true);
        getContentPane().add(progressBar);
        pack();
    }

    /**
     * Moves the bar one step every {@code time} milliseconds and closes the window at the end.
     */
    public void Start() {
        // Sleeps on the calling thread, so call it off the event dispatch thread; there the queued
        // updates would only run after the loop.
        for (int i = 1; i <= progressBar.getMaximum(); i++) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException ex) {
                // An interrupt ends the steps early; the window is still closed.
                break;
            }
            // The anonymous class needs a final copy of the changing counter.
            final int value = i;
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    progressBar.setValue(value);
                }
            });
        }
        dispose();
    }
}
