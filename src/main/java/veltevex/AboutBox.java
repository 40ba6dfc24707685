/*
 * Builds a modal dialog, owned by the given frame, that shows four lines of text from the
 * application's resource map and a close button. The button gets its behaviour from the annotated
 * closeAboutBox method, which is looked up by that name in the context's action map, so renaming
 * the method breaks the button. The constructor only builds and packs the dialog and does not show
 * it.
 */
package veltevex;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * The About box: the application's title, version, vendor and description.
 */
public class AboutBox extends JDialog {

    public AboutBox(JFrame parent) {
        // Passing true makes the dialog modal, so while it is shown it blocks input to the parent
        // frame.
        super(parent, true);
        initComponents();
    }

    @Action
    public void closeAboutBox() {
        dispose();
    }

    private void initComponents() {
        ResourceMap resourceMap = Application.getInstance(GoldenEye_v1App.class).getContext().getResourceMap(AboutBox.class);
        setTitle(resourceMap.getString("title")); // NOI18N
        // Window lookups by name find the dialog through "aboutBox", as the test's
        // findDialog("aboutBox") does.
        setName("aboutBox"); // NOI18N

        // Zero rows and one column put each added component on its own row, with 6-pixel vertical
        // gaps.
        JPanel infoPanel = new JPanel(new GridLayout(0, 1, 0, 6));
        infoPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JLabel appTitleLabel = new JLabel(resourceMap.getString("Application.title")); // NOI18N
        appTitleLabel.setName("appTitleLabel"); // NOI18N
        infoPanel.add(appTitleLabel);
        infoPanel.add(new JLabel(resourceMap.getString("versionLabel.text") + " " // NOI18N
                + resourceMap.getString("Application.version"))); // NOI18N
        infoPanel.add(new JLabel(resourceMap.getString("vendorLabel.text") + " " // NOI18N
                + resourceMap.getString("Application.vendor"))); // NOI18N
        infoPanel.add(new JLabel(resourceMap.getString("Application.description"))); // NOI18N

        JButton closeButton = new JButton();
        closeButton.setAction(Application.getInstance(GoldenEye_v1App.class).getContext().getActionMap(AboutBox.class, this).get("closeAboutBox")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        // As the default button, pressing Enter also closes the dialog.
        getRootPane().setDefaultButton(closeButton);
        infoPanel.add(closeButton);

        getContentPane().add(infoPanel, BorderLayout.CENTER);
        pack();
    }
}
