package prlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AboutDialog extends javax.swing.JDialog {

    static final long serialVersionUID = 199620032005001L;

    /**
     * Static, so every dialog instance and every listener share it; each constructor call
     * overwrites it with its own app.
     */
    static MyApp prlg = null;

    JButton bOk = null;
    /**
     * Kept as fields because the mouse listener identifies the clicked label by comparing
     * references with these.
     */
    JLabel lUrlWebsite, lColtInfo, lColtWebsite;

    /**
     * Opens the website that belongs to the clicked label
     */
    class MyMouseListener implements MouseListener {

        @Override
        public void mouseClicked(MouseEvent e) {
            // Dispatches on the event source, so one listener class serves all three labels; a
            // click on any other component does nothing.
            if (e.getSource() == lUrlWebsite) {
                String urlstring = PRLG.URL_APPLICATION;
                prlg.openTheURL(urlstring);
            } else if (e.getSource() == lColtInfo) {
                String urlstring = "https://en.wikipedia.org/wiki/Mersenne_Twister";
                prlg.openTheURL(urlstring);
            } else if (e.getSource() == lColtWebsite) {
                String urlstring = "https://dst.lbl.gov/ACSSoftware/colt/";
                prlg.openTheURL(urlstring);
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }
    }

    /**
     * Creates new form AboutDialog
     * @param p
     * @param parent
     * @param title
     */
    AboutDialog(MyApp p, JFrame parent, String title) {
        super(parent);

        setTitle(title);
        prlg = p;
        // Layout with Swing
        JPanel contents = new JPanel();
        // A 15-pixel empty margin surrounds everything, and BorderLayout gaps of 5 pixels separate
        // the top, left and bottom sections.
        contents.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        BorderLayout contentsLayout = new BorderLayout(5, 5);
        contents.setLayout(contentsLayout);
        // name and website at the top
        JPanel p10 = new JPanel();
        p10.setLayout(new GridLayout(2, 1));
        // name
        JPanel p1 = new JPanel();
        p1.setLayout(new GridLayout(2, 1));
        JLabel name = new JLabel("<html><h1>PRLG</h1></html>", JLabel.CENTER);
        p1.add(name);
        JLabel namePRLG = new JLabel("<html><i><b>PseudoRandom List Generator</b></i></html>", JLabel.CENTER);
        p1.add(namePRLG);
        // copyright and website
        JPanel p2 = new JPanel();
        p2.setLayout(new GridLayout(3, 1));
        JLabel copyright = new JLabel("<html>&copy; 2006-2020 Jane Doe</html>", JLabel.CENTER);
        p2.add(copyright);

        // The anchor only styles the text; a JLabel does not follow HTML links, so the click is
        // handled by the mouse listener added below.
        lUrlWebsite = new JLabel("<html><p><a href='" + PRLG.URL_APPLICATION + "'>" + PRLG.URL_APPLICATION + "</a></p></html>", JLabel.CENTER);
        lUrlWebsite.setToolTipText("Click to visit the website");
        // This listener instance serves the website label only; the two library labels below get
        // their own instances, which behave the same way.
        MouseListener mouseListener = new MyMouseListener();
        lUrlWebsite.addMouseListener(mouseListener);
        lUrlWebsite.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        p2.add(lUrlWebsite);
        // name at the top
        p10.add(p1);
        p10.add(p2);
        contents.add(p10, BorderLayout.PAGE_START);

        // BEFORE
        JPanel pC = new JPanel();
        pC.setLayout(new GridLayout(3, 1, 5, 5));
        JPanel r1 = new JPanel();
        r1.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel l10 = new JLabel("PRLG version: ", SwingConstants.RIGHT);
        r1.add(l10);
        JLabel l11 = new JLabel(PRLG.VERSION, JLabel.LEFT);
        r1.add(l11);
        pC.add(r1);

        JPanel r2 = new JPanel();
        r2.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel l1 = new JLabel("Java: ", SwingConstants.RIGHT);
        r2.add(l1);
        // Read from standard system properties at the moment the dialog is built.
        JLabel l2 = new JLabel(System.getProperty("java.version") + " " + System.getProperty("java.vm.name"), JLabel.LEFT);
        r2.add(l2);
        pC.add(r2);

        JPanel r3 = new JPanel();
        r3.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel l3 = new JLabel("OS: ", SwingConstants.RIGHT);
        r3.add(l3);
        JLabel l4 = new JLabel(System.getProperty("os.name") + " (" + System.getProperty("os.version") + ")", JLabel.LEFT);
        r3.add(l4);
        pC.add(r3);

        // The three info rows go in the left region; the library labels take the bottom region.
        contents.add(pC, BorderLayout.LINE_START);
        // Last
        JPanel pS = new JPanel();
        pS.setLayout(new FlowLayout(FlowLayout.LEFT));
        // The empty href only gives link styling; the Mersenne Twister address is chosen in the
        // listener.
        lColtInfo = new JLabel("<html>PRLG uses the <a href=''>Mersenne Twister</a></html>)");
        lColtInfo.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        lColtInfo.addMouseListener(new MyMouseListener());
        lColtInfo.setToolTipText("Click to view website with information about the Mersenne Twister");
        pS.add(lColtInfo);
        lColtWebsite = new JLabel("<html>from the <a href=''>Colt library</a>.</html>");
        lColtWebsite.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        lColtWebsite.addMouseListener(new MyMouseListener());
        lColtWebsite.setToolTipText("Click to view Colt website");
        pS.add(lColtWebsite);
        contents.add(pS, BorderLayout.PAGE_END);

        // Add main content to dialog
        getContentPane().add(contents, BorderLayout.CENTER);

        // Order matters: pack computes the size that positionContainerAtCenter reads, so
        // positioning before pack would work from a zero size.
        setResizable(false);
        pack();
        positionContainerAtCenter(this);
    }

    /**
     * Clamps the size to the screen for the calculation only, centres horizontally and puts the
     * top edge a third of the leftover height down. Example: on a 1920x1080 screen a 400x300
     * dialog goes to x = (1920-400)/2 = 760, y = (1080-300)/3 = 260.
     */
    public final void positionContainerAtCenter(Container container) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension containerSize = container.getSize();

        if (containerSize.height > screenSize.height) {
            containerSize.height = screenSize.height;
        }
        if (containerSize.width > screenSize.width) {
            containerSize.width = screenSize.width;
        }
        container.setLocation((screenSize.width - containerSize.width) / 2, (screenSize.height - containerSize.height) / 3);
    }

}
