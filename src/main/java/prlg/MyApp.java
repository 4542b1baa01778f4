/*
 * A Swing main window that loads a delimited stimulus text file, lets the user add ordering
 * constraints on its columns, generates random orders of the rows, and shows or saves those orders
 * and their randomness tables. Buttons and menu items all go through MyActionListener into cmd*
 * methods. Long jobs are handed to a LoadThread, GenerateThread or WriteThread that is configured
 * and started. The matching worker-side methods (generate, reverseLists, showAllLists,
 * showRandomness, writeRandomness, saveEachList, saveOrders) end by re-enabling controls and
 * restoring the normal cursor. State shared across all of this is theStimuli, theRandomOrderLists
 * (created anew by firstRun after each successful load), the last used folder and the chosen file
 * encoding. The constructor and then initComponents must run before use, and a stimulus file must
 * be loaded before any constraint, generate or save action, because those dereference objects that
 * only exist after firstRun.
 */
package prlg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitResponse;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ProgressMonitor;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.JTextComponent;

/**
 * The frame holds every control and all of the program's working state. Its menus are static and
 * shared, while its panels are instance fields filled by createContent and
 * updateConstraintEditPanel.
 */
public final class MyApp extends JFrame {

    static final long serialVersionUID = 1L;

    static MyApp prlgWindow;

    /**
     * Null until the first readStimulusFile creates it. Later loads reuse the same object and
     * reset it with init() before reading, so other code can keep a reference to it across loads.
     */
    private Stimuli theStimuli = null;

    /**
     * Stays null until firstRun builds it after a successful load, and each later load replaces
     * it. Every command that counts, shows, saves or constrains lists dereferences it, which is
     * why the controls for those commands stay disabled until firstRun enables them.
     */
    private RandomOrderLists theRandomOrderLists = null;

    /**
     * Filled only by readFillers, which builds a fresh list with one entry per line. It is passed
     * unchanged to every writeOrder call, so it is null there unless readFillers has run.
     */
    private List<String> fillers;

    /**
     * Block size handed to writeOrder. saveList sets it from fBlockSize when "Read Fillers" is
     * ticked and to 0 otherwise; before that it keeps the int default of 0.
     */
    private int blockSize;

    /**
     * The generate thread started most recently. stopGenerate asks it whether it is running, and
     * generate polls its stop flag between lists, so each start* or cmd* method replaces it before
     * starting a new one.
     */
    private GenerateThread theGenerateThread = null;

    private LoadThread theLoadThread = null;

    private WriteThread theWriteThread = null;

    /**
     * content is split into selectPanel on the left (file, randomization and constraint controls)
     * and feedbackPanel on the right (the read-only Info text area).
     */
    JPanel content;
    JPanel feedbackPanel;
    JTextArea feedbackTextArea;
    JScrollPane scrollPaneR;
    JScrollPane scrollPane;

    JScrollPane sPane;
    JPanel selectPanel;
    JPanel leftPanel;
    JPanel constraintEditPanel;
    JPanel constraintsViewPanel;
    JPanel constraintsPanel;
    JScrollPane scrollPaneL;

    JButton bSelectStimulusFile;
    /**
     * Its selected text is given to both Stimuli and RandomOrderLists as the separator, but only
     * when a file is read and in firstRun. Changing it later has no effect until a file is loaded
     * again.
     */
    JComboBox<String> cbSeparator;
    JCheckBox cHeader;
    JButton bShowStimuli;
    JLabel lStimulusFN;
    JButton bRandomize;
    JButton bSaveAllGenerated;
    JButton bShowAllGeneratedLists;
    JButton bReverseAllLists;
    JButton bResetGeneratedLists;
    JTextField fNrOfLists;
    JLabel tfLists;
    JTextField fBlockSize;
    JButton bAddC;
    JButton bRemoveAllC;
    JButton bShowC;
    JButton bAdd_SD_C;
    JButton bRemoveC;
    /**
     * These combo boxes stay null until updateConstraintEditPanel first runs. The nBack and nSame
     * ones are then kept across rebuilds, while the two column combos are rebuilt each time
     * because the stimulus columns can change.
     */
    JComboBox<String> cbNback = null;
    JComboBox<String> cbColumn = null;
    JComboBox<String> cbSame = null;
    JComboBox<String> cb_SD_Nback = null;
    JComboBox<String> cb_SD_Column = null;
    JCheckBox cRf;

    /**
     * Starts at the user's home folder and is moved to the folder of every file chosen in an open
     * or save dialog. It serves as the start folder of every chooser, as the output folder of
     * saveEachList and saveList, and as the place where fillers.txt is looked for.
     */
    private String gCurrentPath = null;
    /**
     * Set by the constructor to the folder containing the running jar. It stays empty when the
     * classes run from a directory, and here it is only logged.
     */
    private String gJarPath = "";
    /**
     * Default names proposed in the two save dialogs. After a save each one holds the name last
     * chosen, so the next dialog suggests it again.
     */
    private String currentRandomnessFilename = "randomness info.txt";
    private String currentAllListsFilename = "all_lists.txt";
    /**
     * Empty until a file dialog has been shown. From then on it holds the encoding picked in that
     * dialog, even if the dialog was cancelled, and the same encoding is used both for reading
     * files and for every PrintStream that writes output.
     */
    private String currentFileEncoding = "";

    /**
     * Copied from the Header checkbox at the start of each stimulus read. It decides whether the
     * first line is taken as column names or as data.
     */
    private boolean headerUsed = false;

    final String NEWLINE = System.getProperty("line.separator");
    final String PATH_SEPARATOR = System.getProperty("path.separator");
    /**
     * Added to each line's length when estimating read progress, because readLine strips the line
     * terminator.
     */
    final int NEWLINE_LENGTH = NEWLINE.length();
    /**
     * Formats numbers with exactly three decimals, for example 0.5 as "0.500".
     */
    static final DecimalFormat DF = new DecimalFormat("0.000");

    public AboutDialog dlgAbout = null;

    /**
     * Modifier for every menu accelerator: Command on a Mac, Control elsewhere. It must be set
     * before the menus are built.
     */
    int keyMask;

    /**
     * The menu bar and its four menus are static, so they are shared by every MyApp instance, and
     * each call of addMenus appends its items to the same menus again.
     */
    static final JMenuBar mainMenuBar = new JMenuBar();
    static final JMenu fileMenu = new JMenu("File");
    protected JMenuItem mOpenStimulusFile;
    protected JMenuItem mOpenRandomList;
    protected JMenuItem mSaveEachGeneratedList;
    protected JMenuItem mSaveGeneratedLists;
    protected JMenuItem mExit;
    static final JMenu editMenu = new JMenu("Edit");
    protected JMenuItem mUndo;
    protected JMenuItem mRedo;
    protected JMenuItem mCut;
    protected JMenuItem mCopy;
    protected JMenuItem mPaste;
    protected JMenuItem mDelete;
    static final JMenu generateMenu = new JMenu("Generate");
    protected JMenuItem mRandomize;
    protected JMenuItem mShowStimuli;
    protected JMenuItem mShowList;
    protected JMenuItem mShowRandomness;
    protected JMenuItem mWriteRandomness;
    protected JMenuItem mClearInfo;
    static final JMenu helpMenu = new JMenu("Help");
    protected JMenuItem mHelp;
    protected JMenuItem mAbout;
    protected JMenuItem mNewVersion;

    /**
     * Set by checkURLForNewVersion when a newer number is found, and read by checkForNewVersionApp
     * for its message.
     */
    private String newVersionStr = "";

    // get log handler, set logger
    static final Logger LOGGER = Logger.getLogger(MyApp.class.getName());

    /**
     * Single dispatcher for buttons and menu items. Buttons are matched by object identity. Menu
     * items are matched by action command, which for a JMenuItem defaults to its label, so two
     * items with the same label would trigger the same branch. Events from other sources, such as
     * the separator combo box, match neither branch and are ignored.
     */
    class MyActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() instanceof JButton) {
                if (e.getSource() == bSelectStimulusFile) {
                    cmdOpenStimulusFile();
                } else if (e.getSource() == bShowStimuli) {
                    cmdShowStimuli();
                } else if (e.getSource() == bRandomize) {
                    cmdGenerate();
                } else if (e.getSource() == bSaveAllGenerated) {
                    cmdSaveEachList();
                } else if (e.getSource() == bShowAllGeneratedLists) {
                    cmdShowAllLists();
                } else if (e.getSource() == bResetGeneratedLists) {
                    cmdRemoveAllLists();
                } else if (e.getSource() == bReverseAllLists) {
                    cmdGenerateReverseLists();
                } else if (e.getSource() == bAddC) {
                    cmdAddConstraint();
                } else if (e.getSource() == bRemoveAllC) {
                    cmdRemoveAllConstraints();
                } else if (e.getSource() == bShowC) {
                    cmdShowColumnLevels();
                } else if (e.getSource() == bRemoveC) {
                    cmdRemoveConstraint();
                } else if (e.getSource() == bAdd_SD_C) {
                    cmdAddEqualSDConstraint();
                }
            }
            if (e.getSource() instanceof JMenuItem) {
                // Undo, Redo and Help have no branch here, so even if enabled they would do
                // nothing.
                if (e.getActionCommand().equals(mOpenStimulusFile.getActionCommand())) {
                    cmdOpenStimulusFile();
                } else if (e.getActionCommand().equals(mOpenRandomList.getActionCommand())) {
                    cmdSelectFileToOpenRandomOrderList();
                } else if (e.getActionCommand().equals(mSaveEachGeneratedList.getActionCommand())) {
                    cmdSaveEachList();
                } else if (e.getActionCommand().equals(mSaveGeneratedLists.getActionCommand())) {
                    cmdSaveAllLists();
                } else if (e.getActionCommand().equals(mCut.getActionCommand())) {
                    handleCutMenu();
                } else if (e.getActionCommand().equals(mCopy.getActionCommand())) {
                    handleCopyMenu();
                } else if (e.getActionCommand().equals(mPaste.getActionCommand())) {
                    handlePasteMenu();
                } else if (e.getActionCommand().equals(mDelete.getActionCommand())) {
                    handleDeleteMenu();
                } else if (e.getActionCommand().equals(mShowStimuli.getActionCommand())) {
                    handleShowStimuliMenu();
                } else if (e.getActionCommand().equals(mShowList.getActionCommand())) {
                    handleShowListMenu();
                } else if (e.getActionCommand().equals(mRandomize.getActionCommand())) {
                    startGenerate();
                } else if (e.getActionCommand().equals(mShowRandomness.getActionCommand())) {
                    cmdShowRandomness();
                } else if (e.getActionCommand().equals(mWriteRandomness.getActionCommand())) {
                    cmdWriteRandomnessInfo();
                } else if (e.getActionCommand().equals(mClearInfo.getActionCommand())) {
                    cmdClearInfoWindow();
                } else if (!PRLG.runningOnMac() && e.getActionCommand().equals(mAbout.getActionCommand())) {
                    handleAboutMenu();
                } else if (e.getActionCommand().equals(mNewVersion.getActionCommand())) {
                    handleNewVersionMenu();
                } else if (!PRLG.runningOnMac() && e.getActionCommand().equals(mExit.getActionCommand())) {
                    handleExitMenu();
                }
            }
        }
    }

    /**
     * Attached to the constraint combo boxes but acts on no event. The constraint commands read
     * the selected indices directly when their buttons are pressed.
     */
    class MyItemListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent e) {
            if (e.getSource() instanceof JComboBox) {
                if (e.getSource() == cbSeparator) {
                    // when separator changes then nothing happens. Need to open stimulus file again.
                }
            }
        }
    }

    /**
     * Links this class's logger to PRLG's log file and works out the jar folder and the start
     * folder. No components are built here; that is left to initComponents.
     */
    public MyApp() {
        // no encoding chosen yet; the system encoding is preselected in the file dialog
        currentFileEncoding = "";
        // use same logger as in PRLG
        Handler[] handlers = PRLG.LOGGER.getHandlers();
        // Only the first FileHandler found is shared. If PRLG has none, messages go only to this
        // logger's default handlers and an error is printed to stderr.
        int fileHandlerNr = -1;
        for (int h = 0; h < handlers.length; h++) {
            if (handlers[h] instanceof FileHandler) {
                fileHandlerNr = h;
                break;
            }
        }
        if (fileHandlerNr != -1) {
            FileHandler f = (FileHandler) handlers[fileHandlerNr];
            LOGGER.addHandler(f);
            LOGGER.log(Level.INFO, "Init");
        } else {
            System.err.println("Error: No filehandler");
        }
        setTitle(PRLG.APPLICATION_STR);
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // The code source location is the jar when the program runs packaged, or a classes folder
        // otherwise. toURI().getPath() decodes escaped characters such as %20 before the path is
        // used as a File.
        final CodeSource codeSource = PRLG.class.getProtectionDomain().getCodeSource();
        File jarFile = null;
        try {
            jarFile = new File(codeSource.getLocation().toURI().getPath());
        } catch (URISyntaxException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        // A directory location means the program is not running from a jar, and gJarPath then
        // keeps its empty default.
        if (jarFile != null && !jarFile.isDirectory()) {
            String jarDir = jarFile.getParentFile().getPath();
            gJarPath = jarDir;
        }
        // current path
        gCurrentPath = System.getProperty("user.home");
        LOGGER.log(Level.INFO, "gJarPath: {0}", gJarPath);
        LOGGER.log(Level.INFO, "CurrentPath: {0}", gCurrentPath);
    }

    /**
     * Must be called once after construction. keyMask is set first because every accelerator built
     * in addMenus reads it. Switching the close operation to EXIT_ON_CLOSE replaces the
     * DO_NOTHING_ON_CLOSE set in the constructor, so closing the window is ignored until the
     * interface is fully built.
     */
    public void initComponents() {
        // On a Mac the Command key is used. Both other branches pick Control, so Windows and Linux
        // behave the same.
        if (PRLG.runningOnMac()) {
            keyMask = Event.META_MASK;
        } else {
            if (System.getProperty("os.name").startsWith("Windows")) {
                keyMask = Event.CTRL_MASK;
            } else {
                keyMask = Event.CTRL_MASK; // Linux
            }
        }
        addMenus();
        getContentPane().add(createContent());
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        pack();
    }

    /**
     * Builds the four menus in bar order: File, Edit, Generate, Help. On a Mac, About and Quit
     * come from the system application menu through the Desktop handlers, so the matching menu
     * items are not created there.
     */
    public void addMenus() {
        // Desktop.getDesktop throws UnsupportedOperationException where no desktop is supported,
        // so it is asked for only on a Mac, the one platform that uses it here.
        Desktop desktop = PRLG.runningOnMac() ? Desktop.getDesktop() : null;
        addFileMenuItems();
        addEditMenuItems();
        addGenerateMenuItems();
        addHelpMenuItems();
        if (PRLG.runningOnMac()) {
            // The About and Quit handlers are installed only where desktop is non-null, which is
            // the same Mac test that created it.
            desktop.setAboutHandler((AboutEvent e) -> {
                handleAboutMenu();
            });
            // Quit goes straight to handleExitMenu, which ends the process at once.
            desktop.setQuitHandler((QuitEvent e, QuitResponse r) -> {
                handleExitMenu();
            });
        }
        setJMenuBar(mainMenuBar);
    }

    /**
     * Open Stimulus File is always enabled. Open Random Order File(s) starts disabled, and both
     * openStimulusFile and enableGUIafterFinishing set it disabled again. Exit is added only
     * outside the Mac, where no system Quit item exists.
     */
    public void addFileMenuItems() {
        mOpenStimulusFile = new JMenuItem("Open Stimulus File...");
        mOpenStimulusFile.addActionListener(new MyActionListener());
        mOpenStimulusFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, keyMask));
        fileMenu.add(mOpenStimulusFile).setEnabled(true);
        mOpenRandomList = new JMenuItem("Open Random Order File(s)...");
        mOpenRandomList.addActionListener(new MyActionListener());
        fileMenu.add(mOpenRandomList).setEnabled(false);
        if (!PRLG.runningOnMac()) {
            fileMenu.addSeparator();
            mExit = new JMenuItem("Exit");
            fileMenu.add(mExit).setEnabled(true);
            mExit.addActionListener(new MyActionListener());
        }
        mainMenuBar.add(fileMenu);
    }

    /**
     * Undo and Redo are created but left disabled. Cut, Copy, Paste and Delete are enabled and act
     * on whichever text component has focus.
     */
    public void addEditMenuItems() {
        mUndo = new JMenuItem("Undo");
        mUndo.addActionListener(new MyActionListener());
        mUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UNDO, keyMask));
        editMenu.add(mUndo).setEnabled(false);
        mRedo = new JMenuItem("Redo");
        mRedo.addActionListener(new MyActionListener());
        mRedo.setAccelerator(KeyStroke.getKeyStroke(65499, keyMask));
        editMenu.add(mRedo).setEnabled(false);
        editMenu.addSeparator();
        mCut = new JMenuItem("Cut");
        mCut.addActionListener(new MyActionListener());
        mCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, keyMask));
        editMenu.add(mCut).setEnabled(true);
        mCopy = new JMenuItem("Copy");
        mCopy.addActionListener(new MyActionListener());
        mCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, keyMask));
        editMenu.add(mCopy).setEnabled(true);
        mPaste = new JMenuItem("Paste");
        mPaste.addActionListener(new MyActionListener());
        mPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, keyMask));
        editMenu.add(mPaste).setEnabled(true);
        mDelete = new JMenuItem("Delete");
        mDelete.addActionListener(new MyActionListener());
        mDelete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, keyMask));
        editMenu.add(mDelete).setEnabled(true);
        editMenu.addSeparator();
        mainMenuBar.add(editMenu);
    }

    /**
     * Every item except Clear Info Window starts disabled. firstRun enables Show Stimuli and
     * Randomize, and the list-dependent items are enabled only once lists exist.
     */
    public void addGenerateMenuItems() {
        mShowStimuli = new JMenuItem("Show Stimuli");
        mShowStimuli.addActionListener(new MyActionListener());
        generateMenu.add(mShowStimuli).setEnabled(false);
        generateMenu.addSeparator();
        mRandomize = new JMenuItem("Randomize Stimuli");
        mRandomize.addActionListener(new MyActionListener());
        mRandomize.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, keyMask));
        generateMenu.add(mRandomize).setEnabled(false);
        mSaveEachGeneratedList = new JMenuItem("Save Each Generated List");
        mSaveEachGeneratedList.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, keyMask));
        generateMenu.add(mSaveEachGeneratedList).setEnabled(false);
        mSaveEachGeneratedList.addActionListener(new MyActionListener());
        mSaveGeneratedLists = new JMenuItem("Save All Generated Lists As...");
        generateMenu.add(mSaveGeneratedLists).setEnabled(false);
        mSaveGeneratedLists.addActionListener(new MyActionListener());
        generateMenu.addSeparator();
        mShowList = new JMenuItem("Show Generated Lists");
        mShowList.addActionListener(new MyActionListener());
        generateMenu.add(mShowList).setEnabled(false);
        generateMenu.addSeparator();
        mShowRandomness = new JMenuItem("Show Randomness Matrix");
        mShowRandomness.addActionListener(new MyActionListener());
        generateMenu.add(mShowRandomness).setEnabled(false);
        mWriteRandomness = new JMenuItem("Save Randomness Matrix As...");
        mWriteRandomness.addActionListener(new MyActionListener());
        generateMenu.add(mWriteRandomness).setEnabled(false);
        generateMenu.addSeparator();
        mClearInfo = new JMenuItem("Clear Info Window");
        mClearInfo.addActionListener(new MyActionListener());
        generateMenu.add(mClearInfo).setEnabled(true);
        mainMenuBar.add(generateMenu);
    }

    /**
     * Help is added disabled. About is added only outside the Mac, and Check for Update is always
     * available.
     */
    public void addHelpMenuItems() {
        mHelp = new JMenuItem("Help...");
        mHelp.addActionListener(new MyActionListener());
        helpMenu.add(mHelp).setEnabled(false);
        if (!PRLG.runningOnMac()) {
            mAbout = new JMenuItem("About PRLG");
            mAbout.addActionListener(new MyActionListener());
            helpMenu.addSeparator();
            helpMenu.add(mAbout).setEnabled(true);
        }
        helpMenu.addSeparator();
        mNewVersion = new JMenuItem("Check for Update...");
        mNewVersion.addActionListener(new MyActionListener());
        helpMenu.add(mNewVersion).setEnabled(true);
        mainMenuBar.add(helpMenu);
    }

    // The Edit items act on the focused text: the Info area or a text field
    private JTextComponent focusedText() {
        Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        // When focus is not on a text component, a new unattached JTextField is returned. Callers
        // therefore never get null, and the edit action just works on an empty invisible field.
        return (c instanceof JTextComponent) ? (JTextComponent) c : new JTextField();
    }

    public void handleCutMenu() {
        focusedText().cut();
    }

    public void handleCopyMenu() {
        focusedText().copy();
    }

    public void handlePasteMenu() {
        focusedText().paste();
    }

    public void handleDeleteMenu() {
        // The Info area is not editable, so Delete removes selected text only in the editable
        // fields, such as the list count and block size boxes.
        JTextComponent t = focusedText();
        if (t.isEditable()) {
            t.replaceSelection("");
        }
    }

    public void handleShowStimuliMenu() {
        cmdShowStimuli();
    }

    public void handleShowListMenu() {
        cmdShowAllLists();
    }

    /**
     * The dialog is created on first use and then reused, so later calls only show it again.
     */
    public void handleAboutMenu() {
        if (dlgAbout == null) {
            dlgAbout = new AboutDialog(this, this, "");
        }
        dlgAbout.setVisible(true);
    }

    public void handleNewVersionMenu() {
        checkForNewVersionApp(false);
    }

    public void handleExitMenu() {
        // Ends the process immediately, with no prompt to save generated lists.
        System.exit(0);
    }

    /**
     * Builds the whole window body. The left column stacks four panels in GridBag rows 0 to 3: the
     * file controls, the randomization controls, the constraint editor (filled later) and the
     * scrolling constraint list. The right half is the Info text area. content uses a 1x2
     * GridLayout, which gives both halves equal width whatever preferred widths they declare.
     */
    public Container createContent() {
        int width = 1050;
        int height = 600;
        int leftWidth = 450;
        //set up the content pane
        content = new JPanel();
        content.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        content.setLayout(new GridLayout(1, 2));
        content.setPreferredSize(new Dimension(width, height));
        content.setMinimumSize(new Dimension(width, height));
        content.setMaximumSize(new Dimension(width, height));

        //left part
        selectPanel = new JPanel();
        selectPanel.setLayout(new GridBagLayout());
        selectPanel.setPreferredSize(new Dimension(leftWidth, height));
        selectPanel.setMinimumSize(new Dimension(leftWidth, height));
        selectPanel.setMaximumSize(new Dimension(leftWidth, height));

        JPanel p1 = new JPanel();
        p1.setLayout(new GridLayout(2, 1));
        p1.setBorder(BorderFactory.createTitledBorder("Stimulus File:"));
        p1.setPreferredSize(new Dimension(leftWidth, 100));
        p1.setMinimumSize(new Dimension(leftWidth, 100));
        p1.setMaximumSize(new Dimension(leftWidth, 100));
        JPanel p11 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel l2 = new JLabel("Column Separator:");
        p11.add(l2);
        cbSeparator = new JComboBox<>();
        cbSeparator.setToolTipText("Columns are divided by a ...");
        cbSeparator.addItem("Tab");
        cbSeparator.addItem("Space");
        cbSeparator.addItem("Tab or Space");
        cbSeparator.addItem("Comma");
        cbSeparator.addItem("\\");
        // The combo box gets the action listener, but its events fall through both branches of
        // MyActionListener, so a new separator takes effect only when a file is read again.
        cbSeparator.addActionListener(new MyActionListener());
        p11.add(cbSeparator);
        bSelectStimulusFile = new JButton("Select File");
        bSelectStimulusFile.setToolTipText("<html>Select a <b>text</b> file with one or more columns.</html>");
        bSelectStimulusFile.addActionListener(new MyActionListener());
        p11.add(bSelectStimulusFile);
        cHeader = new JCheckBox("Header");
        cHeader.setToolTipText("First row of the file contains column descriptions (Header)");
        // Header starts ticked, so by default the first line of a stimulus file is taken as column
        // names.
        cHeader.setSelected(true);
        p11.add(cHeader);
        JPanel p12 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel la1 = new JLabel("Filename:");
        p12.add(la1);
        lStimulusFN = new JLabel(" ");
        Dimension d1 = lStimulusFN.getPreferredSize();
        // The label is widened by 150 pixels beyond the size of a single space, so that loaded
        // file names have room to show.
        lStimulusFN.setPreferredSize(new Dimension(d1.width + 150, d1.height + 5));
        lStimulusFN.setOpaque(true);
        p12.add(lStimulusFN);

        bShowStimuli = new JButton("Show Stimuli");
        bShowStimuli.setToolTipText("Show the stimuli");
        bShowStimuli.addActionListener(new MyActionListener());
        p12.add(bShowStimuli);
        bShowStimuli.setEnabled(false);

        bShowC = new JButton("Show Levels");
        bShowC.setToolTipText("Show levels of each column of the stimulus file");
        bShowC.addActionListener(new MyActionListener());
        bShowC.setEnabled(false);
        p12.add(bShowC);
        p1.add(p11);
        p1.add(p12);

        JPanel p3 = new JPanel();
        p3.setBorder(BorderFactory.createTitledBorder("Randomization:"));
        p3.setLayout(new GridLayout(3, 1));
        p3.setPreferredSize(new Dimension(leftWidth, 140));
        p3.setMaximumSize(new Dimension(leftWidth, 140));
        JPanel p31 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel l31 = new JLabel("Generated Lists: ");
        p31.add(l31);
        // Shows how many lists RandomOrderLists currently holds. showListNr and cmdRemoveAllLists
        // keep it up to date.
        tfLists = new JLabel("0");
        Dimension d2 = tfLists.getPreferredSize();
        tfLists.setPreferredSize(new Dimension(d2.width + 60, d2.height + 5));
        tfLists.setOpaque(true);
        p31.add(tfLists);

        bShowAllGeneratedLists = new JButton("Show");
        bShowAllGeneratedLists.setToolTipText("Show all generated lists");
        bShowAllGeneratedLists.addActionListener(new MyActionListener());
        bShowAllGeneratedLists.setEnabled(false);
        p31.add(bShowAllGeneratedLists);

        bSaveAllGenerated = new JButton("Save");
        bSaveAllGenerated.setToolTipText("Save all generated lists. Each random list is saved to a separate file with a listNr column added.");
        bSaveAllGenerated.addActionListener(new MyActionListener());
        p31.add(bSaveAllGenerated);
        bSaveAllGenerated.setEnabled(false);
        bResetGeneratedLists = new JButton("Delete All");
        bResetGeneratedLists.addActionListener(new MyActionListener());
        bResetGeneratedLists.setToolTipText("Delete all generated lists");
        p31.add(bResetGeneratedLists);
        bResetGeneratedLists.setEnabled(false);
        JPanel p32 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel l1 = new JLabel("Number of lists to generate:");
        l1.setToolTipText("Number of lists to generate");
        p32.add(l1);
        // Read as an integer only when generate runs. Text that is not a number is reported, and
        // then no list is made.
        fNrOfLists = new JTextField("1", 4);
        p32.add(fNrOfLists);
        bRandomize = new JButton("Randomize");
        bRandomize.setToolTipText("Randomize the stimuli");
        bRandomize.addActionListener(new MyActionListener());
        bRandomize.setEnabled(false);
        p32.add(bRandomize);
        bReverseAllLists = new JButton("Reverse Lists");
        bReverseAllLists.setToolTipText("Add reverse versions of all generated lists");
        bReverseAllLists.addActionListener(new MyActionListener());
        bReverseAllLists.setEnabled(false);
        p32.add(bReverseAllLists);
        JPanel p33 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel l32 = new JLabel("Fillers:");
        p33.add(l32);
        // The fillers checkbox and the block size field start disabled. saveList reads them to
        // decide whether fillers.txt is read and which block size is used.
        cRf = new JCheckBox("Read Fillers");
        cRf.setToolTipText("Read 'fillers.txt' file (should be in the same directory as the stimulus file)");
        cRf.setEnabled(false);
        p33.add(cRf);
        JLabel l33 = new JLabel("Block Size:");
        p33.add(l33);
        fBlockSize = new JTextField("0", 3);
        fBlockSize.setEnabled(false);
        p33.add(fBlockSize);

        p3.add(p31);
        p3.add(p32);
        p3.add(p33);
        constraintEditPanel = new JPanel();
        constraintEditPanel.setBorder(BorderFactory.createTitledBorder("Edit Constraints:"));
        constraintEditPanel.setLayout(new GridLayout(1, 1));
        constraintEditPanel.setPreferredSize(new Dimension(leftWidth, 150));
        constraintEditPanel.setMinimumSize(new Dimension(leftWidth, 150));
        constraintEditPanel.setMaximumSize(new Dimension(leftWidth, 150));

        constraintsViewPanel = new JPanel();
        constraintsViewPanel.setBorder(BorderFactory.createTitledBorder("Constraints:"));
        constraintsViewPanel.setLayout(new GridBagLayout());
        constraintsPanel = new JPanel();
        constraintsPanel.setMinimumSize(new Dimension(leftWidth, 250));
        constraintsPanel.setLayout(new BoxLayout(constraintsPanel, BoxLayout.Y_AXIS));
        constraintsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        constraintsPanel.setBackground(Color.white);
        sPane = new JScrollPane(constraintsPanel);
        sPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        sPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The scroll pane fills both directions with weight 1, so the constraint list takes all
        // space left inside its titled border.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(5, 5, 5, 5);
        constraintsViewPanel.add(sPane, c);

        // A single GridBagConstraints object is reused for rows 0 to 3. This works because
        // GridBagLayout copies the constraints when a component is added. Only row 3 gets weighty
        // 1 and BOTH fill, so the constraint view takes the extra height and the upper panels keep
        // their size.
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 2.0;
        c.gridx = 0;
        c.gridy = 0;
        selectPanel.add(p1, c);

        c.gridx = 0;
        c.gridy = 1;
        selectPanel.add(p3, c);

        c.gridx = 0;
        c.gridy = 2;
        selectPanel.add(constraintEditPanel, c);

        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        selectPanel.add(constraintsViewPanel, c);

        // right part
        feedbackPanel = new JPanel();
        feedbackPanel.setBorder(BorderFactory.createTitledBorder("Info:"));
        feedbackPanel.setLayout(new GridBagLayout());

        // The Info area is read-only and only written through feedback and
        // feedback_without_newline. Its 10 rows by 35 columns set only its preferred size, and the
        // scroll pane handles any overflow.
        feedbackTextArea = new JTextArea("", 10, 35);
        feedbackTextArea.setEditable(false);
        scrollPane = new JScrollPane(feedbackTextArea);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(5, 5, 5, 5);
        feedbackPanel.add(scrollPane, c);

        content.add(selectPanel);
        content.add(feedbackPanel);
        // Before a file is loaded, Enter triggers Select File. firstRun later makes Randomize the
        // default button.
        getRootPane().setDefaultButton(bSelectStimulusFile);
        feedback(PRLG.APPLICATION_STR);
        feedback("Version: " + PRLG.VERSION + "\nProgrammed by Alex Morgan");
        feedback("");

        return content;
    }

    /**
     * Rebuilds the constraint editor from the current stimulus columns and needs theStimuli to be
     * loaded. The selected indices of the two column combos are saved before the rebuild and
     * restored only if still in range. For example, index 3 is restored when the new combo still
     * has four or more columns, and otherwise the first column is shown. bAddC and bRemoveAllC are
     * created once, while the column combos and bAdd_SD_C are recreated on every call.
     * disableGUIwhileBusy and enableGUIafterFinishing use these buttons, so this method must have
     * run before either of them.
     */
    public void updateConstraintEditPanel() {

        int c1state = -1;
        int c2state = -1;

        if (cbColumn != null) {
            c1state = cbColumn.getSelectedIndex();
        }
        if (cb_SD_Column != null) {
            c2state = cb_SD_Column.getSelectedIndex();
        }
        constraintEditPanel.removeAll();
        constraintEditPanel.repaint();
        JPanel panelC = new JPanel();
        panelC.setLayout(new GridLayout(3, 1));

        // add constraint
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // nback
        JLabel la1 = new JLabel("nback: ");
        la1.setToolTipText("nBack 1: previous item in list");
        p1.add(la1);
        if (cbNback == null) {
            cbNback = new JComboBox<>();
            cbNback.setToolTipText("nBack 1: previous item in list");
            // The entries are "1" to "6" in order, so cmdAddConstraint can turn the selected index
            // into the value by adding 1.
            for (int j = 1; j < 7; j++) {
                cbNback.addItem(Integer.toString(j));
            }
            cbNback.addItemListener(new MyItemListener());
        }
        p1.add(cbNback);

        // column
        p1.add(new JLabel("column: "));
        cbColumn = new JComboBox<>();
        cbColumn.setToolTipText("Select column relevant for the constraint");
        for (int j = 0; j < theStimuli.nrOfColumns(); j++) {
            String cn = theStimuli.getColumnName(j);
            cbColumn.addItem(cn);
        }
        // Restores the user's previous column choice across rebuilds, for example after an Equal
        // SD constraint adds a column.
        if (c1state != -1 && c1state < cbColumn.getItemCount()) {
            cbColumn.setSelectedIndex(c1state);
        }
        cbColumn.addItemListener(new MyItemListener());
        p1.add(cbColumn);

        // nsame
        JLabel la2 = new JLabel("nsame: ");
        la2.setToolTipText("Number of successive similar items. 1: Every row is a different item");
        p1.add(la2);
        if (cbSame == null) {
            cbSame = new JComboBox<>();
            cbSame.setToolTipText("Number of successive similar items. 1: Every row is a different item");
            for (int j = 1; j < 7; j++) {
                cbSame.addItem(Integer.toString(j));
            }
            cbSame.addItemListener(new MyItemListener());
        }
        p1.add(cbSame);

        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        if (bAddC == null) {
            bAddC = new JButton("Add Constraint");
            bAddC.setToolTipText("Add constraint for random list generation");
            bAddC.addActionListener(new MyActionListener());
        }
        p2.add(bAddC);
        if (bRemoveAllC == null) {
            bRemoveAllC = new JButton("Remove All Constraints");
            bRemoveAllC.setToolTipText("Remove all constraints");
            bRemoveAllC.addActionListener(new MyActionListener());
        }
        p2.add(bRemoveAllC);

        // add SameDifferent constraint
        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bAdd_SD_C = new JButton("Add Equal SD");
        bAdd_SD_C.setToolTipText("Add n-back number of same/different decisions based on levels in column specified");
        bAdd_SD_C.addActionListener(new MyActionListener());
        p4.add(bAdd_SD_C);
        JLabel p4_2 = new JLabel("nBack:");
        p4.add(p4_2);
        if (cb_SD_Nback == null) {
            cb_SD_Nback = new JComboBox<>();
            cb_SD_Nback.setToolTipText("nBack 1: previous item in list");
            for (int j = 1; j < 7; j++) {
                cb_SD_Nback.addItem(Integer.toString(j));
            }
            cb_SD_Nback.addItemListener(new MyItemListener());
        }

        p4.add(cb_SD_Nback);
        JLabel p4_3 = new JLabel("column:");
        p4.add(p4_3);
        cb_SD_Column = new JComboBox<>();
        cb_SD_Column.setToolTipText("Select column relevant for the Same-Different calculation");

        // Columns named exactly "SameDifferent" are left out of the Same-Different column choice,
        // while cbColumn above lists every column.
        for (int j = 0; j < theStimuli.nrOfColumns(); j++) {
            String cnSD = theStimuli.getColumnName(j);
            if (!cnSD.equals("SameDifferent")) {
                cb_SD_Column.addItem(cnSD);
            }
        }
        if (c2state != -1 && c2state < cb_SD_Column.getItemCount()) {
            cb_SD_Column.setSelectedIndex(c2state);
        }
        cb_SD_Column.addItemListener(new MyItemListener());
        p4.add(cb_SD_Column);

        panelC.add(p1);
        panelC.add(p2);
        panelC.add(p4);
        constraintEditPanel.add(panelC);
        // validate, updateUI and pack are all needed because components were replaced inside a
        // visible window. pack also lets the frame resize to fit the new editor.
        constraintEditPanel.validate();
        constraintEditPanel.updateUI();
        this.pack();
    }

    /**
     * Redraws the constraint list from theRandomOrderLists, numbered from 1 in list order. A grey
     * header row is added only when at least one constraint exists, so an empty set shows a blank
     * white panel.
     */
    public void updateConstraintsListPanel() {
        //update
        constraintsPanel.removeAll();
        constraintsPanel.repaint();
        // all constraints
        List<Constraint> constraintsList = theRandomOrderLists.getConstraints();
        // TITLE
        if (constraintsList.size() > 0) {
            JPanel panelH = new JPanel(new FlowLayout(FlowLayout.LEFT));
            panelH.setBackground(Color.LIGHT_GRAY);
            panelH.setLayout(new GridLayout(1, 4, 5, 5));
            panelH.setPreferredSize(new Dimension(400, 30));
            panelH.setMaximumSize(new Dimension(400, 30));
            JLabel i1 = new JLabel(" Nr:");
            JLabel i2 = new JLabel(" nBack:");
            JLabel i3 = new JLabel(" column:");
            JLabel i4 = new JLabel(" nSame:");
            JLabel i5 = new JLabel("");
            panelH.add(i1);
            panelH.add(i2);
            panelH.add(i3);
            panelH.add(i4);
            constraintsPanel.add(panelH);
        }
        int cnt = 1;
        ListIterator<Constraint> i = constraintsList.listIterator();
        while (i.hasNext()) {
            // Each row is 400 by 30 pixels with four cells: number, nBack, column name, and nSame.
            // EQUAL_LEVELS constraints are created with nSame 0, and for those the last cell shows
            // "SD - Equal n" instead.
            Constraint c = i.next();
            JPanel panelC = new JPanel(new FlowLayout(FlowLayout.LEFT));
            panelC.setBackground(Color.white);
            panelC.setLayout(new GridLayout(1, 4, 5, 5));
            panelC.setPreferredSize(new Dimension(400, 30));
            panelC.setMaximumSize(new Dimension(400, 30));
            // bRemoveC is reassigned for every row, so after the loop it holds only the last row's
            // button.
            bRemoveC = new JButton("Remove");
            bRemoveC.addActionListener(new MyActionListener());
            panelC.add(new JLabel(Integer.toString(cnt)));
            panelC.add(new JLabel(Integer.toString(c.nBack)));
            panelC.add(new JLabel(theStimuli.getColumnName(c.column)));
            if (c.nSame == 0) {
                panelC.add(new JLabel("SD - Equal n"));
            } else {
                panelC.add(new JLabel(Integer.toString(c.nSame)));
            }
            constraintsPanel.add(panelC);
            cnt++;
        }
        constraintsPanel.validate();
        constraintsPanel.updateUI();
    }

    public void showListNr(int n) {
        tfLists.setText(Integer.toString(n));
    }

    /**
     * Opens the chooser at the last used folder, with the encoding selector as accessory and a
     * .txt filter. The file itself is read by the LoadThread, so this method returns as soon as
     * the thread is started.
     */
    public void cmdOpenStimulusFile() {
        JFileChooser fc = new JFileChooser(gCurrentPath);
        fc.setDialogTitle("Select a stimulus file...");
        JComboBox<String> jc = new JComboBox<>();
        fc.setAccessory(addFileEncodingInfoPanel(jc));
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Text files", "txt");
        fc.setFileFilter(filter);
        int returnVal = fc.showOpenDialog(this);
        // The encoding is stored before the return value is checked, so a choice made in a
        // cancelled dialog still becomes the current encoding and is preselected next time.
        currentFileEncoding = (String) jc.getSelectedItem();
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File inputFile = fc.getSelectedFile();
            gCurrentPath = inputFile.getParent();
            theLoadThread = new LoadThread(this);
            theLoadThread.setFunction(LoadThread.Type.OPEN_STIMULUS_FILE);
            theLoadThread.setFile(inputFile);
            theLoadThread.start();
        }
    }

    /**
     * Fills the given combo box with six encodings and preselects the current one, or the system
     * encoding when none has been chosen. Only MacRoman, Cp1252 and UTF-8 have their own cases.
     * Any other value, such as UTF-16, ISO-8859-1 or a system encoding like windows-1252, selects
     * index 0, which is MacRoman. For example, after the user chose UTF-16 the next dialog shows
     * MacRoman.
     */
    public JPanel addFileEncodingInfoPanel(JComboBox<String> jc) {
        JPanel p = new JPanel();
        jc.addItem("MacRoman");
        jc.addItem("Cp1252");
        jc.addItem("ISO-8859-1");
        jc.addItem("US-ASCII");
        jc.addItem("UTF-8");
        jc.addItem("UTF-16");
        jc.setToolTipText("<html><p>MacRoman is the Macintosh default file encoding. Cp1252 is the Windows default <br> and for Linux use UTF-8. "
                + "For Asian languages use UTF-8. <br>Note: UTF-8 and UTF-16 are Unicode.</p></html>");
        String systemEncoding = System.getProperty("file.encoding");
        String encoding;
        //  determine the encoding values
        if (currentFileEncoding.equals("")) {
            encoding = systemEncoding;
        } else {
            encoding = currentFileEncoding;
        }
        switch (encoding) {
            case "MacRoman":
                jc.setSelectedIndex(0);
                break;
            case "Cp1252":
                jc.setSelectedIndex(1);
                break;
            case "UTF-8":
                jc.setSelectedIndex(4);
                break;
            default:
                jc.setSelectedIndex(0);
                break;
        }
        p.add(new JLabel("Encoding:"));
        p.add(jc);
        return p;
    }

    /**
     * Same dialog setup as for stimulus files, but several files may be picked. The folder of the
     * first selected file becomes the current path, and all files are handed to a LoadThread
     * together.
     */
    public void cmdSelectFileToOpenRandomOrderList() {
        JFileChooser fc = new JFileChooser(gCurrentPath);
        fc.setDialogTitle("Select a random order list...");
        JComboBox<String> jc = new JComboBox<>();
        fc.setAccessory(addFileEncodingInfoPanel(jc));
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Text files", "txt");
        fc.setFileFilter(filter);
        fc.setMultiSelectionEnabled(true);
        int returnVal = fc.showOpenDialog(this);
        currentFileEncoding = (String) jc.getSelectedItem();
        LOGGER.log(Level.INFO, "fileEncoding: {0}", currentFileEncoding);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] inputFile = fc.getSelectedFiles();
            gCurrentPath = inputFile[0].getParent();
            theLoadThread = new LoadThread(this);
            theLoadThread.setFunction(LoadThread.Type.OPEN_RANDOM_ORDER_FILES);
            theLoadThread.setAllFiles(inputFile);
            theLoadThread.start();
        }
    }

    /**
     * Reads one stimulus file and, on success, reports its name, encoding and column ranges, then
     * clears any generated lists. cmdRemoveAllLists can be called here because readStimulusFile
     * has already run firstRun, which created a fresh RandomOrderLists.
     */
    public void openStimulusFile(File inputFile) {
        long fileLength = inputFile.length();
        boolean ok = true;
        try (FileInputStream i = new FileInputStream(inputFile)) {
            ok = readStimulusFile(inputFile.getName(), fileLength, i);
            if (ok) {
                feedback("Loaded ['" + theStimuli.getFileName() + "', encoding: " + currentFileEncoding + "]");
                feedback(theStimuli.findRange()); // show ranges
                cmdRemoveAllLists();
                mOpenRandomList.setEnabled(false); // not needed anymore when stimulus file is loaded
            }
        } catch (IOException e) {
            feedback("Error: " + e.toString());
        }
    }

    /**
     * Reads the stimulus file line by line into theStimuli and makes sure every row has an itemNr
     * column. If the header lacks the text "itemNr", "itemNr" is put in front of it and every data
     * row gets its 1-based row number in front. Without a header, one is built from the field
     * count of the first data line. Reading stops at the first line that has no tokens, so
     * everything after a blank line is ignored. On success the file name is stored and firstRun is
     * called. On duplicate item numbers, an I/O error or a number format error the stimuli are
     * reset and false is returned.
     */
    public boolean readStimulusFile(String fileName, long fileLength, FileInputStream i) {
        String inputLine;
        int length;
        int n;
        int line = 0;
        length = 0;
        // Progress runs from 1 to the file length in bytes, while the running total counts
        // characters plus newline length. For multi-byte encodings the bar therefore ends a little
        // short of the maximum.
        ProgressMonitor pm = new ProgressMonitor(this, "Reading Stimuli...", null, 1, (int) fileLength);
        boolean needsItemNr = false;
        boolean ok = true;
        if (theStimuli == null) {
            theStimuli = new Stimuli(this);
        } else {
            theStimuli.init(); // reset
        }
        theStimuli.setSeparator((String) cbSeparator.getSelectedItem());
        headerUsed = cHeader.isSelected(); // has header?
        try (BufferedReader input = new BufferedReader(new InputStreamReader(i, currentFileEncoding))) {
            // header
            if (headerUsed) {
                inputLine = input.readLine();
                // check for itemNr column
                if (!inputLine.trim().contains("itemNr")) {
                    needsItemNr = true;
                    LOGGER.log(Level.INFO, "Add itemNr column to header");
                    theStimuli.setHeader("itemNr" + theStimuli.write_separator + inputLine);
                } else {
                    LOGGER.log(Level.INFO, "Found itemNr column in header");
                    theStimuli.setHeader(inputLine);
                }
            }
            inputLine = input.readLine();
            if (!headerUsed) {
                LOGGER.log(Level.INFO, "File has no header, create one...");
                // split treats the separator as a regular expression. With a tab separator and a
                // first line "cat<TAB>animal", hl is 2 and the header becomes itemNr, Col0, Col1
                // joined by write_separator.
                int hl = inputLine.split(theStimuli.separator).length;
                StringBuilder sb = new StringBuilder();
                sb.append("itemNr");
                for (int cc = 0; cc < hl; cc++) {
                    sb.append(theStimuli.write_separator).append("Col").append(cc);
                }
                theStimuli.setHeader(sb.toString());
            }
            // StringTokenizer splits on whitespace here, not on the chosen separator. It is only
            // used to find out whether a line contains anything; a line of only spaces or tabs
            // ends the loop.
            StringTokenizer st = new StringTokenizer(inputLine);
            n = 1; // start at 1
            while (inputLine != null && st.hasMoreTokens()) {
                if (headerUsed == true && needsItemNr == false) {
                    theStimuli.add(inputLine);
                } else {
                    // add itemnr as a column
                    theStimuli.add(n + theStimuli.write_separator + inputLine);
                }
                length = length + inputLine.length() + NEWLINE_LENGTH;
                pm.setProgress(length);
                line++;
                inputLine = input.readLine();
                if (inputLine != null) {
                    st = new StringTokenizer(inputLine);
                }
                n++;
            }
            input.close();
            // every itemNr must be unique
            if (theStimuli.getNrOfItems() != theStimuli.findRange("itemNr").size()) {
                LOGGER.log(Level.SEVERE, "ItemNr column contains duplicated rows!");
                Object[] options = {"Ok"};
                JOptionPane.showOptionDialog(null,
                        "ItemNr column in stimulus file contains duplicated items!", "",
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                        null, options, options[0]);
                theStimuli.init(); // reset
                disableGUIafterFailedStimulusLoad();
                ok = false;
            } else {
                theStimuli.setFileName(fileName);
                // FIRST RUN
                firstRun();
            }
        } catch (UnsupportedEncodingException e) {
            feedback("Unsupported encoding scheme " + e.toString());
            LOGGER.log(Level.SEVERE, "Unsupported encoding scheme " + e.toString());
        } catch (IOException e) {
            feedback(e.toString());
            LOGGER.log(Level.SEVERE, e.toString());
            theStimuli.init();
            ok = false;
        } catch (NumberFormatException e) {
            feedback("Error reading " + fileName + " : " + e.toString());
            LOGGER.log(Level.SEVERE, "Error reading " + fileName + " : " + e.toString());
            theStimuli.init();
            ok = false;
        }
        return ok;
    }

    /**
     * Each selected file is opened and read on its own, so an error in one is reported and the
     * remaining files are still read.
     */
    public void openRandomOrderFiles(File[] inputFiles) {
        for (File f : inputFiles) {
            String fn = f.getName();
            try (FileInputStream i = new FileInputStream(f)) {
                readRandomOrderFile(fn, i);
                feedback("Loaded ['" + fn + "', encoding: " + currentFileEncoding + "]");
            } catch (IOException e) {
                feedback("Error: " + e.toString());
            }
        }
    }

    /**
     * Builds a space-separated list of 0-based positions from a saved random order file. When the
     * stimuli have a header, the first line is skipped. From each other line the field at index 1
     * (split on write_separator) is parsed and 1 is subtracted. For example, lines with 3 and 1 in
     * that field give "2 0". A line with fewer than two fields, or a non-number there, stops the
     * read with an error.
     */
    public void readRandomOrderFile(String fileName, FileInputStream i) {
        StringBuilder sb = new StringBuilder();
        String inputLine;
        String[] elementStrList;
        int n, colNumber;
        int line;
        boolean start;
        start = true;
        try (BufferedReader input = new BufferedReader(new InputStreamReader(i, currentFileEncoding))) {
            colNumber = 1; // 0: randNr
            if (theStimuli.hasHeader()) {
                start = false;
            }
            inputLine = input.readLine();
            line = 0;
            while (inputLine != null) {
                // after skipping first line this should be true
                if (start == false && line > 0) {
                    start = true;
                }
                if (start == true) {
                    elementStrList = inputLine.split(theStimuli.write_separator);
                    n = Integer.parseInt(elementStrList[colNumber]);
                    if (sb.length() == 0) {
                        sb.append(Integer.toString(n - 1)); // lists start a 0, awkward!
                    } else {
                        sb.append(" ").append(Integer.toString(n - 1)); // lists start a 0, awkward!
                    }
                }
                inputLine = input.readLine();
                line++;
            }
            input.close();
            sb.toString();
        } catch (IOException e) {
            feedback(e.toString());
        } catch (NumberFormatException e) {
            feedback("Numberformat Exception: " + e);
        }
    }

    /**
     * Looks for fillers.txt in the current folder and reports whether it was found. The file is
     * opened and closed here, without its contents being passed to readFillers.
     */
    public void cmdReadFillers() {
        String fillerFileName = "fillers.txt";
        File fillersFile = new File(gCurrentPath + PRLG.FILE_SEPARATOR + fillerFileName);
        String fileName;
        if (fillersFile.exists()) {
            fileName = fillersFile.getName();
            feedback("[Reading " + fileName + "]");
            try (FileInputStream i = new FileInputStream(fillersFile)) {
                i.close();
            } catch (IOException e) {
                feedback("Error: " + e.toString());
            }
        } else {
            LOGGER.log(Level.SEVERE, "Unable to open file: {0}", fillerFileName);
            feedback("[Error, file: " + fillerFileName + " not found!]");
        }
    }

    /**
     * Replaces the filler list with every line of the stream, blank lines included, in file order.
     * On a read error the message is shown and firstRun is called, which also rebuilds
     * theRandomOrderLists and resets the list count to 0.
     */
    public void readFillers(String fileName, FileInputStream i) {
        fillers = new ArrayList<>();
        try (BufferedReader input = new BufferedReader(new InputStreamReader(i, currentFileEncoding))) {
            String inputLine = input.readLine();
            while (inputLine != null) {
                fillers.add(inputLine);
                inputLine = input.readLine();
            }
            input.close();
        } catch (IOException e) {
            feedback(e.toString());
            firstRun();
        }
    }

    // FIRST RUN
    public void firstRun() {
        // This must follow a successful load, because both constraint panels read the new stimulus
        // columns and the new object's constraint list. A new RandomOrderLists also means the
        // constraint panels now show only that object's constraints.
        theRandomOrderLists = new RandomOrderLists(this, theStimuli); // create the class responsible for randomizing the stimuli
        theRandomOrderLists.setSeparator((String) cbSeparator.getSelectedItem()); // saved lists use the chosen separator
        lStimulusFN.setText(theStimuli.getFileName());
        updateConstraintEditPanel();
        updateConstraintsListPanel();
        bShowC.setEnabled(true);
        bShowStimuli.setEnabled(true);
        bRandomize.setEnabled(true);
        // Only Show Stimuli and Randomize become usable here. Saving and showing lists wait until
        // generation succeeds.
        bSaveAllGenerated.setEnabled(false); // turned on only when lists are generated
        mShowStimuli.setEnabled(true);
        mRandomize.setEnabled(true);
        // by default randomize is default button (Enter or mouse click)
        getRootPane().setDefaultButton(bRandomize);
        showListNr(0);
    }

    /**
     * Writes the file name, then the header if one is present, then all rows into the Info area.
     * It uses feedback_without_newline, so no extra line break is appended after the last row.
     */
    public final void cmdShowStimuli() {
        StringBuilder sb = new StringBuilder();
        sb.append("Stimulus file: ").append(theStimuli.getFileName()).append(NEWLINE);
        if (theStimuli.hasHeader()) {
            sb.append(theStimuli.getHeaderStr());
            sb.append(NEWLINE);
        }
        sb.append(theStimuli.stimuliToString());
        feedback_without_newline(sb.toString());
    }

    public final void cmdClearInfoWindow() {
        feedbackTextArea.setText("");
    }

    /**
     * The same button both starts and stops generation. disableGUIwhileBusy(true) relabels it as
     * an HTML "Stop", so only the plain text "Randomize" starts a new run. The Randomize menu item
     * calls startGenerate directly and is disabled while busy.
     */
    public final void cmdGenerate() {
        if (bRandomize.getText().equals("Randomize")) {
            startGenerate();
        } else {
            stopGenerate();
        }
    }

    /**
     * Switches the interface into busy mode before starting the thread, so the user cannot start a
     * second operation while lists are being made.
     */
    public final void startGenerate() {
        setWaitCursor();
        disableGUIwhileBusy(true);
        theGenerateThread = new GenerateThread(this);
        theGenerateThread.setFunction(GenerateThread.Type.GENERATE);
        theGenerateThread.start();
    }

    /**
     * Does nothing unless the current generate thread reports that it is running. The stop request
     * is made first, and controls and cursor are restored here without waiting for generate to
     * finish.
     */
    public final void stopGenerate() {
        if (theGenerateThread.isRunning() == true) {
            LOGGER.log(Level.INFO, "theGenerateThread is stopped");
            theGenerateThread.stopScript();
            enableGUIafterFinishing(true);
            setNormalCursor();
        }
    }

    /**
     * Leaves only Select File and the Header checkbox usable, so the user can pick another file or
     * change the header setting and try again. The constraint editor is emptied because its combo
     * boxes describe the rejected file.
     */
    public void disableGUIafterFailedStimulusLoad() {
        bSelectStimulusFile.setEnabled(true);
        cHeader.setEnabled(true);
        bShowStimuli.setEnabled(false);
        bShowAllGeneratedLists.setEnabled(false);
        bSaveAllGenerated.setEnabled(false);
        bResetGeneratedLists.setEnabled(false);
        bReverseAllLists.setEnabled(false);
        mOpenStimulusFile.setEnabled(false);
        mOpenRandomList.setEnabled(false);
        mSaveEachGeneratedList.setEnabled(false);
        mSaveGeneratedLists.setEnabled(false);
        mRandomize.setEnabled(false);
        mShowStimuli.setEnabled(false);
        mShowList.setEnabled(false);
        mShowRandomness.setEnabled(false);
        mWriteRandomness.setEnabled(false);
        bRandomize.setEnabled(false);
        constraintEditPanel.removeAll();
        constraintEditPanel.repaint();
        // A failed first load has no RandomOrderLists, and so no constraints to list.
        if (theRandomOrderLists != null) {
            updateConstraintsListPanel();
        }
    }

    /**
     * Disables every control that starts or changes work. When generating is true, Randomize stays
     * enabled and shows "Stop" so that it can cancel the run; for every other job it is disabled
     * instead.
     */
    public void disableGUIwhileBusy(boolean generating) {
        bSelectStimulusFile.setEnabled(false);
        cHeader.setEnabled(false);
        bShowStimuli.setEnabled(false);
        bShowAllGeneratedLists.setEnabled(false);
        bSaveAllGenerated.setEnabled(false);
        bResetGeneratedLists.setEnabled(false);
        bReverseAllLists.setEnabled(false);
        bAddC.setEnabled(false);
        bRemoveAllC.setEnabled(false);
        bAdd_SD_C.setEnabled(false);
        mOpenStimulusFile.setEnabled(false);
        mOpenRandomList.setEnabled(false);
        mSaveEachGeneratedList.setEnabled(false);
        mSaveGeneratedLists.setEnabled(false);
        mRandomize.setEnabled(false);
        mShowStimuli.setEnabled(false);
        mShowList.setEnabled(false);
        mShowRandomness.setEnabled(false);
        mWriteRandomness.setEnabled(false);
        if (generating == true) {
            bRandomize.setText("<html><b>Stop</b></html>");
        } else {
            bRandomize.setEnabled(false);
        }
    }

    /**
     * Reverses disableGUIwhileBusy. Save, show-list and randomness items come back only when at
     * least one list exists, and the Randomize button is either relabelled or re-enabled depending
     * on which way it was blocked.
     */
    public void enableGUIafterFinishing(boolean wasGenerating) {
        bSelectStimulusFile.setEnabled(true);
        cHeader.setEnabled(true);
        bShowStimuli.setEnabled(true);
        bShowAllGeneratedLists.setEnabled(true);
        bResetGeneratedLists.setEnabled(true);
        bReverseAllLists.setEnabled(true);
        bAddC.setEnabled(true);
        bRemoveAllC.setEnabled(true);
        bAdd_SD_C.setEnabled(true);
        mOpenStimulusFile.setEnabled(true);
        mOpenRandomList.setEnabled(false);
        if (theRandomOrderLists.getNumberOfLists() > 0) {
            mSaveEachGeneratedList.setEnabled(true);
            mSaveGeneratedLists.setEnabled(true);
            mShowList.setEnabled(true);
            mShowRandomness.setEnabled(true);
            mWriteRandomness.setEnabled(true);
            bSaveAllGenerated.setEnabled(true);
        }
        mRandomize.setEnabled(true);
        mShowStimuli.setEnabled(true);
        if (wasGenerating) {
            bRandomize.setText("Randomize");
        } else {
            bRandomize.setEnabled(true);
        }
    }

    public final void generate() {
        // Non-numeric text in the list count is reported, and no list is generated.
        int numberOfListToCreate = 0;
        try {
            numberOfListToCreate = Integer.parseInt(fNrOfLists.getText());
        } catch (NumberFormatException e) {
            feedback("Numberformat Exception: " + e);
        }
        boolean success = false;
        int n = 0;
        // Lists are made one at a time, and the stop flag is checked before each one. The loop
        // ends at the first failure. For example, with "5" entered and the third attempt failing,
        // two lists are added, success is false, and enableGUIitemsAfterSucces is skipped.
        // enableGUIafterFinishing still enables saving because the total is above 0. A count of 0
        // or below makes no attempt.
        while (n < numberOfListToCreate && theGenerateThread.doIhaveToStop() == false) {
            success = theRandomOrderLists.generate(theGenerateThread);
            if (success) {
                n++;
                // The label shows the total number of lists held, not just the ones made in this
                // run.
                showListNr(theRandomOrderLists.getNumberOfLists());
            } else {
                if (theGenerateThread.doIhaveToStop() == false) {
                    LOGGER.log(Level.INFO, "Unable to generate new random order.");
                }
                theGenerateThread.stopScript();
                success = false;
                break;
            }
        }
        if (success) {
            enableGUIitemsAfterSucces();
        }
        enableGUIafterFinishing(true);
        setNormalCursor();
    }

    /**
     * Enables the controls that need at least one generated list; generate calls it only when its
     * last attempt succeeded.
     */
    public void enableGUIitemsAfterSucces() {
        bShowAllGeneratedLists.setEnabled(true);
        bReverseAllLists.setEnabled(true);
        bResetGeneratedLists.setEnabled(true);
        mSaveEachGeneratedList.setEnabled(true);
        mSaveGeneratedLists.setEnabled(true);
        mShowList.setEnabled(true);
        mShowRandomness.setEnabled(true);
        mWriteRandomness.setEnabled(true);
    }

    /**
     * Reversing runs on a GenerateThread. The busy mode is started with false, so Randomize is
     * disabled rather than turned into Stop.
     */
    public void cmdGenerateReverseLists() {
        setWaitCursor();
        disableGUIwhileBusy(false);
        theGenerateThread = new GenerateThread(this);
        theGenerateThread.setFunction(GenerateThread.Type.REVERSE_LISTS);
        theGenerateThread.start();
    }

    /**
     * Counts the lists before and after so that the number added can be reported. For example, 4
     * lists before and 8 after reports 4.
     */
    public void reverseLists() {
        int currentNr = theRandomOrderLists.getNumberOfLists();
        theRandomOrderLists.reverseAllLists(theGenerateThread);
        int newNr = theRandomOrderLists.getNumberOfLists();
        feedback("Number of reversed lists added: " + (newNr - currentNr));
        enableGUIafterFinishing(false);
        setNormalCursor();
    }

    /**
     * Builds the file name for list n from the stimulus file name. The list number is inserted
     * before the last extension and padded to the number of digits in max. For example,
     * "words.v2.txt" with n 3 and max 12 becomes "words.v2_03.txt", and "stimuli" with no dot
     * becomes "stimuli_03". A name ending in a dot such as "a." splits into one part, because
     * split drops trailing empty strings, and gives "a._03".
     */
    public String createOutputFilename(int n, int max) {
        String fn = theStimuli.getFileName();
        StringBuilder sb;
        String[] e = fn.split("[.]");
        sb = new StringBuilder();
        if (e.length > 1) {
            int last = e.length - 1;
            for (int c = 0; c < last; c++) {
                if (c > 0) {
                    sb.append(".");
                }
                sb.append(e[c]);
            }
            sb.append("_");
            sb.append(prefix_zeros(n, max));
            sb.append(".");
            sb.append(e[last]);
        } else {
            sb.append(fn);
            sb.append("_");
            sb.append(prefix_zeros(n, max));
        }
        return sb.toString();
    }

    /**
     * Pads n with leading zeros to the width of max. For max 120 the format string is "%03d" and n
     * 7 gives "007"; for max 9 the width is 1 and 7 stays "7". n wider than max is not cut.
     */
    private String prefix_zeros(int n, int max) {
        int d = String.valueOf(max).length();
        String format = String.format("%%0%dd", d);
        return String.format(format, n);
    }

    /**
     * Shows all lists through a GenerateThread, with Randomize disabled until showAllLists has
     * finished.
     */
    public void cmdShowAllLists() {
        setWaitCursor();
        disableGUIwhileBusy(false);
        theGenerateThread = new GenerateThread(this);
        theGenerateThread.setFunction(GenerateThread.Type.SHOW_LISTS);
        theGenerateThread.start();
    }

    /**
     * Counterpart of cmdShowAllLists: it appends the text of all lists and then undoes the busy
     * mode that was set there.
     */
    public void showAllLists() {
        feedback_without_newline(theRandomOrderLists.showAllLists());
        enableGUIafterFinishing(false);
        setNormalCursor();
    }

    /**
     * Builds the randomness output through a GenerateThread, with the same busy mode as showing
     * lists.
     */
    public void cmdShowRandomness() {
        setWaitCursor();
        disableGUIwhileBusy(false);
        theGenerateThread = new GenerateThread(this);
        theGenerateThread.setFunction(GenerateThread.Type.RANDOMNESS);
        theGenerateThread.start();
    }

    /**
     * Prints the random number matrix and the table over all conditions, each preceded by an empty
     * line, then returns the interface to normal.
     */
    public void showRandomness() {
        feedback("");
        feedback(theRandomOrderLists.randomNumberMatrix());
        feedback("");
        feedback(theRandomOrderLists.randomnessTableAllConditions());
        enableGUIafterFinishing(false);
        setNormalCursor();
    }

    /**
     * Drops every generated list and disables every control that needs one. theRandomOrderLists
     * must exist, so this is only reached after firstRun. Adding or removing constraints and
     * loading a file call it, so lists made under other settings are not kept.
     */
    public final void cmdRemoveAllLists() {
        int n = theRandomOrderLists.getNumberOfLists();
        theRandomOrderLists.removeAllOrders();
        tfLists.setText(Integer.toString(theRandomOrderLists.getNumberOfLists()));
        bSaveAllGenerated.setEnabled(false);
        bShowAllGeneratedLists.setEnabled(false);
        bReverseAllLists.setEnabled(false);
        bResetGeneratedLists.setEnabled(false);
        mSaveEachGeneratedList.setEnabled(false);
        mSaveGeneratedLists.setEnabled(false);
        mShowList.setEnabled(false);
        mShowRandomness.setEnabled(false);
        mWriteRandomness.setEnabled(false);
    }

    /**
     * Asks for a target file, defaulting to the last randomness file name, and confirms before
     * overwriting. The writing itself runs on a WriteThread in busy mode. showConfirmDialog
     * returns 0 only for Yes; No, Cancel and closing the dialog give other values and skip the
     * save.
     */
    public void cmdWriteRandomnessInfo() {
        int input = 0;
        JFileChooser fc = new JFileChooser(gCurrentPath);
        fc.setAcceptAllFileFilterUsed(false);
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Text files", "txt");
        fc.setFileFilter(filter);
        File f = new File(currentRandomnessFilename);
        fc.setSelectedFile(f);
        int returnVal = fc.showSaveDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File outFile = fc.getSelectedFile();
            currentRandomnessFilename = outFile.getName();
            gCurrentPath = outFile.getParent();
            if (outFile.exists()) {
                Toolkit.getDefaultToolkit().beep();
                input = JOptionPane.showConfirmDialog(null, "File already exists. Do you want to overwrite it?");
            }
            // if file doesn't exists OR input=0 (user pressed yes)
            if (input == 0) {
                setWaitCursor();
                disableGUIwhileBusy(false);
                feedback("Saving randomness file...");
                // write data to file
                theWriteThread = new WriteThread(this);
                theWriteThread.setFunction(WriteThread.Type.WRITE_RANDOMNESS);
                theWriteThread.setFile(outFile);
                theWriteThread.start();
            }
        }
    }

    /**
     * Reads the three combo boxes and adds a MAX_SAME constraint. The nBack and nSame indices are
     * offset by 1 because the entries start at "1", while the column index is used as the stimulus
     * column number directly. For example, choices "2", column 0 and "3" give Constraint(2, 0, 3).
     * Generated lists are cleared only when the constraint was added.
     */
    public void cmdAddConstraint() {
        int nBack = cbNback.getSelectedIndex() + 1; // nBack is required > 0
        int nColumn = cbColumn.getSelectedIndex();
        int nSame = cbSame.getSelectedIndex() + 1; // nSame is required > 0; at least the current item; 1: constrains the next
        // check if a similar constraint already exists
        Constraint c = new Constraint(nBack, nColumn, nSame, Constraint.Type.MAX_SAME);
        boolean success = theRandomOrderLists.addConstraint(c);
        // add constraint if there was no similar one
        if (success == true) {
            cmdRemoveAllLists();
            updateConstraintsListPanel();
        }
    }

    /**
     * Adds an EQUAL_LEVELS constraint with nSame 0, which the constraint list shows as "SD - Equal
     * n". Once it is accepted, a SameDifferent column is added to the stimuli. The editor is then
     * rebuilt so that cbColumn lists the new column, and only after that is the constraint list
     * redrawn.
     */
    public void cmdAddEqualSDConstraint() {
        int nBack = cb_SD_Nback.getSelectedIndex() + 1; // nBack is required > 0
        int nColumn = cb_SD_Column.getSelectedIndex();
        // check if a similar constraint already exists
        Constraint c = new Constraint(nBack, nColumn, 0, Constraint.Type.EQUAL_LEVELS);
        boolean success = theRandomOrderLists.addConstraint(c);
        // add constraint if there was no similar one
        if (success == true) {
            // create a SameDifferent column
            theStimuli.addSameDifferent(c);
            cmdRemoveAllLists();
            updateConstraintEditPanel();
            updateConstraintsListPanel();
        }
    }

    /**
     * Clears the constraint set and the lists generated under it, then rebuilds both panels from
     * the current columns.
     */
    public void cmdRemoveAllConstraints() {
        theRandomOrderLists.resetConstraints();
        cmdRemoveAllLists();
        updateConstraintEditPanel();
        updateConstraintsListPanel();
    }

    /**
     * Prints the levels of every column, the same text shown after a successful load.
     */
    public void cmdShowColumnLevels() {
        feedback(theStimuli.findRange());
    }

    public void cmdRemoveConstraint() {
        cmdRemoveAllLists();
    }

    /**
     * Writes the same two blocks that showRandomness prints, separated by an empty line, in the
     * current file encoding. It is always followed by restoring the interface, so the busy mode
     * set in cmdWriteRandomnessInfo ends even after an error.
     */
    public final void writeRandomness(File outputFile) {
        try {
            FileOutputStream fos = new FileOutputStream(outputFile);
            PrintStream stream = new PrintStream(fos, true, currentFileEncoding);
            stream.println(theRandomOrderLists.randomNumberMatrix());
            stream.println("");
            stream.println(theRandomOrderLists.randomnessTableAllConditions());
            stream.close();
            fos.close();
        } catch (UnsupportedEncodingException e) {
            feedback("UnsupportedEncodingException " + e.toString());
        } catch (IOException e) {
            feedback("Error saving randomness");
        }
        enableGUIafterFinishing(false);
        setNormalCursor();
        feedback("Finished saving randomness file.");
    }

    /**
     * Asks for one output file for all lists, defaulting to the last name used and with no type
     * filter. It confirms before overwriting and hands the write to a WriteThread in busy mode.
     */
    public final void cmdSaveAllLists() {
        int input = 0;
        JFileChooser fc = new JFileChooser(gCurrentPath);
        fc.setSelectedFile(new File(currentAllListsFilename));
        int returnVal = fc.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File outFile = fc.getSelectedFile();
            currentAllListsFilename = outFile.getName();
            gCurrentPath = outFile.getParent();
            if (outFile.exists()) {
                Toolkit.getDefaultToolkit().beep(); // ALERT
                input = JOptionPane.showConfirmDialog(null, "File already exists. Do you want to overwrite it?");
            }
            // if file doesn't exists OR input=0 (user pressed yes)
            if (input == 0) {
                setWaitCursor();
                disableGUIwhileBusy(false);
                feedback("Saving lists...");
                // write data to file
                theWriteThread = new WriteThread(this);
                theWriteThread.setFunction(WriteThread.Type.WRITE_ORDERS);
                theWriteThread.setFile(outFile);
                theWriteThread.start();
            }
        }
    }

    /**
     * No dialog is shown. The WriteThread writes one file per list into the current folder, with
     * names made by createOutputFilename.
     */
    public final void cmdSaveEachList() {
        setWaitCursor();
        disableGUIwhileBusy(false);
        theWriteThread = new WriteThread(this);
        theWriteThread.setFunction(WriteThread.Type.WRITE_SEPARATE_ORDERS);
        theWriteThread.start();
    }

    /**
     * Writes list n to a file numbered n+1, each file with its header, using the filler list and
     * block size as they stand. An existing file with the same name is replaced without asking.
     * The first encoding or I/O error stops the loop, so the lists after it are not written. For
     * example, with 12 lists the files run from _01 to _12.
     */
    public final void saveEachList() {
        int n = 0; // nr of orders
        boolean success = true;
        int max = theRandomOrderLists.getNumberOfLists();
        String outFileName;
        while (n < max && success == true) {
            outFileName = createOutputFilename((n + 1), max);
            feedback("Saving file: " + outFileName);
            try {
                String fn = gCurrentPath + PRLG.FILE_SEPARATOR + outFileName;
                FileOutputStream fos = new FileOutputStream(fn);
                PrintStream stream = new PrintStream(fos, true, currentFileEncoding);
                theRandomOrderLists.writeOrder(stream, n, fillers, blockSize, true);
                stream.close();
                fos.close();
                n++;
            } catch (UnsupportedEncodingException e) {
                feedback("UnsupportedEncodingException: " + e.toString());
                success = false;
            } catch (IOException e) {
                feedback("Error saving order: " + e.toString());
                success = false;
            }
        }
        enableGUIafterFinishing(false);
        setNormalCursor();
    }

    /**
     * Writes every list to one file, each through writeOrder. Only the first call writes the
     * header, because t is 1 only then. For three lists the output is the header followed by the
     * rows of lists 1, 2 and 3.
     */
    public final void saveOrders(File outputFile) {
        int t;
        t = 1;
        try {
            FileOutputStream fos = new FileOutputStream(outputFile);
            PrintStream stream = new PrintStream(fos, true, currentFileEncoding);
            int max = theRandomOrderLists.getNumberOfLists();
            for (int n = 0; n < max; n++) {
                if (t == 1) {
                    theRandomOrderLists.writeOrder(stream, n, fillers, blockSize, true);
                } else {
                    theRandomOrderLists.writeOrder(stream, n, fillers, blockSize, false); // skip header
                }
                t++; // increment nrOfWriteActions
            }
            stream.close();
            fos.close();
        } catch (UnsupportedEncodingException e) {
            feedback("UnsupportedEncodingException " + e.toString());
        } catch (IOException e) {
            feedback("Error saving order");
        }
        enableGUIafterFinishing(false);
        setNormalCursor();
        feedback("Finished saving files.");
    }

    /**
     * Writes list n alone to a file in the current folder. When "Read Fillers" is ticked, it first
     * runs the fillers lookup and takes the block size from its field. Only encoding and I/O
     * errors are caught, so a block size that is not a number throws NumberFormatException out of
     * this method.
     */
    public final void saveList(String fileName, int n) {
        try {
            String fn = gCurrentPath + PRLG.FILE_SEPARATOR + fileName;
            File outputFile = new File(fn);
            FileOutputStream fos = new FileOutputStream(outputFile);
            PrintStream stream = new PrintStream(fos, true, currentFileEncoding);
            if (cRf.isSelected()) {
                cmdReadFillers();
                blockSize = Integer.parseInt(fBlockSize.getText().trim());
            } else {
                blockSize = 0;
            }
            theRandomOrderLists.writeOrder(stream, n, fillers, blockSize, true);
            stream.close();
            fos.close();
        } catch (UnsupportedEncodingException e) {
            feedback("UnsupportedEncodingException " + e.toString());
        } catch (IOException e) {
            feedback("Error saving order");
        }
    }

    /**
     * Appends a line to the Info area and moves the caret to the end, so the view scrolls to the
     * newest text.
     */
    final public void feedback(String s) {
        feedbackTextArea.append(s + NEWLINE);
        feedbackTextArea.setCaretPosition(feedbackTextArea.getDocument().getLength());
    }

    /**
     * Same as feedback but without a line break, for text that already ends with one.
     */
    final public void feedback_without_newline(String s) {
        feedbackTextArea.append(s);
        feedbackTextArea.setCaretPosition(feedbackTextArea.getDocument().getLength());
    }

    // check for new version and show results in an alert box
    public final void checkForNewVersionApp(boolean startUp) {
        // check for new version
        StringBuilder sb;
        // The check is a blocking network read, made on the calling thread.
        int newVersion = checkURLForNewVersion(PRLG.URL_VERSION);
        sb = new StringBuilder();
        sb.append("Current version: ").append(PRLG.VERSION).append(PRLG.NEWLINE).append(PRLG.NEWLINE);
        // checkURLForNewVersion returns 1 for newer, 0 for current, -1 for a read failure, -2 for
        // a missing version file, -3 for a bad URL and -4 for a line that is no number. -3 and -4
        // fall into the last branch.
        if (newVersion == 1) {
            LOGGER.log(Level.INFO, "A new version of {0} is now available, version: {1}.", new Object[]{PRLG.SHORTNAME, newVersionStr});
            Object[] options = {"Open", "Cancel"};
            sb.append("Click on the 'Open' button to visit the program's website").append(PRLG.NEWLINE);
            sb.append("where you can download version: ").append(newVersionStr).append(PRLG.NEWLINE);
            int selectedOption = JOptionPane.showOptionDialog(null,
                    sb.toString(), "A new version of PRLG is available!",
                    JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                    null, options, options[0]);
            if (selectedOption == JOptionPane.YES_OPTION) {
                openTheURL(PRLG.URL_APPLICATION);
            }
        } else if (newVersion == 2) {
            LOGGER.log(Level.INFO, "A new version of {0} is now available, version: {1}.", new Object[]{PRLG.SHORTNAME, newVersionStr});
            Object[] options = {"Ok"};
            sb.append("Click on the 'Open' button to visit the program's website").append(PRLG.NEWLINE);
            sb.append("where you can download version: ").append(newVersionStr).append(PRLG.NEWLINE);
            int selectedOption = JOptionPane.showOptionDialog(null,
                    sb.toString(), "A new version of the PRLG is available!",
                    JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                    null, options, options[0]);
            if (selectedOption == JOptionPane.YES_OPTION) {
                openTheURL(PRLG.URL_APPLICATION);
            }
        } else if (newVersion == 0) {
            // When called at startup, an up-to-date result is only logged, so no dialog appears
            // when nothing is new.
            if (startUp == false) {
                Object[] options = {"Continue"};
                sb.append("You are running the latest version of ").append(PRLG.SHORTNAME).append(".").append(PRLG.NEWLINE).append(PRLG.NEWLINE);
                JOptionPane.showOptionDialog(null,
                        sb.toString(), "Up to date",
                        JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                        null, options, options[0]);
            } else {
                LOGGER.log(Level.INFO, "You are running the latest version [{0}].", PRLG.VERSION);
            }
        } else if (newVersion == -1) {
            LOGGER.log(Level.WARNING, "Unable to check online if a new version of {0} is available.", PRLG.SHORTNAME);
            Object[] options = {"Continue"};
            sb.append("Unable to check for the latest version of ").append(PRLG.SHORTNAME).append(".").append(PRLG.NEWLINE);
            sb.append("Access to URL failed.").append(PRLG.NEWLINE);
            JOptionPane.showOptionDialog(null,
                    sb.toString(), "Problem accessing URL",
                    JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                    null, options, options[0]);
        } else if (newVersion == -2) {
            LOGGER.log(Level.WARNING, "Unable to check if a new version of {0} is available.", PRLG.SHORTNAME);
            Object[] options = {"Continue"};
            sb.append("Unable to check for the latest version of ").append(PRLG.SHORTNAME).append(".").append(PRLG.NEWLINE).append(PRLG.NEWLINE);
            JOptionPane.showOptionDialog(null,
                    sb.toString(), "Current version file not found",
                    JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                    null, options, options[0]);
        } else if (newVersion != 0) {
            LOGGER.log(Level.SEVERE, "Unable to check if a new version of {0} is available.", PRLG.SHORTNAME);
            Object[] options = {"Continue"};
            sb.append("An error occurred.").append(PRLG.NEWLINE).append(PRLG.NEWLINE);
            JOptionPane.showOptionDialog(null,
                    sb.toString(), "Error",
                    JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                    null, options, options[0]);
        }
    }

    // check URL for new version
    public final int checkURLForNewVersion(String urlString) {
        int newVersion;
        BufferedReader br;
        InputStream in;
        String aLine;
        double v;
        double currentBuild = Double.parseDouble(PRLG.VERSION);
        try {
            LOGGER.log(Level.INFO, "Checking online for new version.");
            URL url = new URL(urlString);
            in = url.openStream();
            br = new BufferedReader(new InputStreamReader(in));
            newVersion = 0;
            while ((aLine = br.readLine()) != null) {
                // Every line must parse as a number; any other line ends the check with an error.
                // Versions compare as doubles, so "2.4" counts as newer than 2.30, but "2.100"
                // (2.1) does not.
                v = Double.parseDouble(aLine);
                if (v > currentBuild) {
                    newVersion = 1;
                    // Double.toString normalises the number, so a line "2.40" is reported as
                    // "2.4".
                    newVersionStr = Double.toString(v);
                    LOGGER.log(Level.INFO, "New version available of {0} ({1}).", new Object[]{PRLG.SHORTNAME, v});
                    break;
                }
            }
            br.close();
        } catch (NumberFormatException e) {
            newVersion = -4;
        } catch (MalformedURLException e) {
            newVersion = -3;
        } catch (FileNotFoundException e) {
            newVersion = -2;
        } catch (IOException e) {
            newVersion = -1;
        }
        return newVersion;
    }

    /**
     * Opens the given address in the default browser when the Desktop API is supported, and logs
     * the outcome otherwise.
     */
    public final void openTheURL(String theURLstr) {
        URI uri = null;
        try {
            uri = new URI(theURLstr);
        } catch (URISyntaxException e) {
            LOGGER.log(Level.SEVERE, "Unable to create URL: ", e.toString());
        }
        if (Desktop.isDesktopSupported()) {
            try {
                Desktop.getDesktop().browse(uri);
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "IOException: ", e.toString());
            }
        } else {
            LOGGER.log(Level.SEVERE, "Desktop not supported.");
        }
    }

    /**
     * Set at the start of every threaded job and reset by setNormalCursor when that job's
     * worker-side method finishes.
     */
    public void setWaitCursor() {
        Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
        setCursor(hourglassCursor);
    }

    public void setNormalCursor() {
        Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        setCursor(normalCursor);
    }

}
