/*
 * Builds the main Swing window: a menu bar over a logo panel, plus a separate playback frame
 * driven by its own Player thread for each data file the user picks. getOptions fills static
 * fields (server host, initial file, start and end ring) that the constructor and the Data menu
 * read later, so it must run before a Blue is built. Data menu items wrap a chosen file in a
 * PlayerInterface source, register its ConfigListener when a server host is set, and pass it to
 * addRingSystem. The File menu's lumber and parameter items send each chosen path to every
 * registered ConfigListener.
 */
package blue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.filechooser.FileFilter;

public class Blue extends JApplet {

    private final static String sccsId = "@(#)Blue.java\t3.8 07/16/01";

    // shared stuff
    Color bg = Color.white;

    /**
     * Scratch holder that loadGifs and createMainPanel overwrite on each resource lookup, so after
     * construction it holds whichever URL was looked up last.
     */
    URL gifURL;

    // config listener
    List configListeners;

    // keep track of number open screens

    ArrayList views = new ArrayList(5);

    // keep track of number open edit screens

    ArrayList edits = new ArrayList(5);

    // Object that encapsulates Data at a level independent of the data source.

    PlayerInterface data;

    // shared-player stuff
    Player player;

    // ring system specific stuff
    RingDisplay2D endview;

    // objects needed for the menu bar
    JMenuBar bar;

    JMenu options;

    /**
     * The top-level window given to the constructor; the menu handlers use it as the parent of
     * every file chooser.
     */
    JFrame frame;

    /**
     * Set to the chosen path before the listeners are notified, and left unchanged when the
     * chooser is cancelled.
     */
    String lumberFile;

    /**
     * Same rule as lumberFile, for the last parameter file chosen.
     */
    String pFile;

    // flags to indicate what we need

    private final boolean msuData = true;

    /**
     * Each of these flags is a constant true, so every matching Data menu item is always built and
     * the constructor always takes its initial-file branch.
     */
    private final boolean fitzData = true;

    private final boolean bayData = true;

    // image icons
    public static ImageIcon fastForward, stepForward, forward;

    /**
     * Static so that every Blue instance shares one set of icons; loadGifs fills only those still
     * null.
     */
    public static ImageIcon fastReverse, stepReverse, reverse, stop, pause;

    // file filters
    static FileFilter logFilter, lumberFilter, pFilter;

    // previous file/directory
    static String lastDir;

    // redhost
    static String serverHost;

    // cached end-view shapes
    private static GeneralPath flight, sideScan, grid;

    // optional command line arguments
    static String initialFile, initialRing, terminalRing;

    /**
     * Icons load before the menu and panel are built, and any ring system from the -f option is
     * started last, once the window contents exist.
     */
    public Blue(JFrame f) {
        super();
        frame = f;
        loadGifs();
        getContentPane().setLayout(new BorderLayout());
        bar = createMenuBar();
        getContentPane().add(bar, BorderLayout.NORTH);
        getContentPane().add(createMainPanel(), BorderLayout.CENTER);
        // if we have an initial datafile, then fire off a new dataframe
        if (initialFile != null) {
            if (msuData) {
                // Ring-by-ring source with no server; initialRing and terminalRing are passed as
                // given and may be null when -s or -t was omitted.
                MissState b = new MissState(false, false);
                b.setFile(initialFile);
                b.setInitialRing(initialRing);
                b.setTerminalRing(terminalRing);
                addRingSystem(b, false,
                        new String("Ring by Ring Playback Unit"), b.getView2D());
            }
            // player holds the Player that addRingSystem has just created, so automatic playback
            // starts on the initial file with no user action.
            player.autoOn();
        }
    }

    /**
     * The list is created on first use. Duplicates are not checked, so a listener added twice gets
     * every lumber and parameter notice twice.
     */
    public void addConfigListener(ConfigListener cl) {
        if (configListeners == null) {
            configListeners = new ArrayList(5);
        }
        configListeners.add(cl);
    }

    /**
     * Replaces the applet's repaint: it only forwards to endview and does nothing while endview is
     * null.
     */
    public void repaint() {
        if (endview != null) {
            endview.repaint();
        }
    }

    public JPanel createMainPanel() {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        // The logo comes from the classpath, so the resource must be packaged under /blue next to
        // the class.
        gifURL = Blue.class.getResource("/blue/logo.gif");
        JLabel logoGif = new JLabel(new ImageIcon(gifURL, "Woodview Labs Logo"));
        p.add(logoGif);
        return p;
    }

    /**
     * Builds three menus: File has the lumber, parameter and exit items; Edit has only a
     * separator; Data has one item per source flag.
     */
    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        menuBar.setBackground(bg);

        JMenu menu = menuBar.add(new JMenu("File"));
        menu.setBackground(bg);
        menu.setMnemonic('F');
        menu.getAccessibleContext().setAccessibleDescription(
                "The standard 'File' application menu");
        menu.add(new JSeparator());

        JMenuItem item = menu.add(new JMenuItem("Load Lumber"));
        item.setBackground(bg);
        item.setMnemonic('L');
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                System.err.println("Lumber");
                // newLumberFile returns null on cancel, which leaves lumberFile unchanged and
                // notifies no listener.
                String filename = newLumberFile(frame);
                if (filename != null) {
                    lumberFile = filename;
                    if (configListeners != null) {
                        // Listeners are called in the order they were registered, on the event
                        // thread.
                        for (int i = 0; i < configListeners.size(); i++) {
                            ConfigListener cl = (ConfigListener) configListeners
                            .get(i);
                            cl.newLumber(filename);
                        }
                    }
                }
            }
        });
        item = menu.add(new JMenuItem("Load Parameters"));
        item.setBackground(bg);
        item.setMnemonic('P');
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                System.err.println("Parameter");
                // Same flow as the lumber item: a cancelled chooser changes nothing, otherwise
                // every listener gets the new path.
                String filename = newParameterFile(frame);
                if (filename != null) {
                    pFile = filename;
                    if (configListeners != null) {
                        for (int i = 0; i < configListeners.size(); i++) {
                            ConfigListener cl = (ConfigListener) configListeners
                            .get(i);
                            cl.newParameter(filename);
                        }
                    }
                }
            }
        });
        menu.add(new JSeparator());
        item = menu.add(new JMenuItem("Exit"));
        item.setBackground(bg);
        item.setMnemonic('x');
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
        menu = menuBar.add(new JMenu("Edit"));
        menu.setBackground(bg);
        menu.setMnemonic('E');
        menu.getAccessibleContext().setAccessibleDescription(
                "Change configuration parameters menu");
        menu.add(new JSeparator());
        menu = menuBar.add(new JMenu("Data"));
        menu.setBackground(bg);
        menu.setMnemonic('D');
        menu.getAccessibleContext().setAccessibleDescription(
                "Data source menu");
        menu.add(new JSeparator());
        if (msuData) {
            item = menu.add(new JMenuItem("Northfield Data -- Ring by ring"));
            item.setBackground(bg);
            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    String filename = newDataFile(frame);
                    if (filename != null) {
                        // Both flags false gives ring-by-ring playback with no server connection.
                        MissState b = new MissState(false, false);
                        b.setFile(filename);
                        addRingSystem(b, false, new String(
                                "Ring by Ring Playback Unit"), b.getView2D());
                    }
                }
            });
        }
        if (fitzData) {
            item = menu.add(new JMenuItem("New Fitzgerald Data"));
            item.setBackground(bg);
            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    String filename = newDataFile(frame);
                    if (filename != null) {
                        // with a red server (-h), log by log through its Solver
                        boolean logs = serverHost != null;
                        // The same flag sets both log mode and client mode, so the source either
                        // does log-by-log solving with a server or ring-by-ring filtering without
                        // one.
                        FitzTreeD b = new FitzTreeD(logs, logs);
                        b.setFile(filename);
                        if (logs) {
                            // Registering here lets later File menu choices reach this source
                            // while it plays.
                            addConfigListener(b.getConfigListener());
                        }
                        addRingSystem(b, logs, new String(logs ? "Log by Log Playback Unit"
                                : "Ring by Ring Playback Unit"), b.getView2D());
                    }
                }
            });
        }
        if (bayData) {
            item = menu.add(new JMenuItem("New Cedar Mill Data"));
            item.setBackground(bg);
            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    String filename = newDataFile(frame);
                    if (filename != null) {
                        // with a red server (-h), log by log through its Solver
                        boolean logs = serverHost != null;
                        // With both flags true, BayTreeD uses its Solver and getConfigListener
                        // returns that solver's listener. With both false it uses its Filter and
                        // returns null, so the listener is only added in the true case.
                        BayTreeD b = new BayTreeD(logs, logs);
                        b.setFile(filename);
                        if (logs) {
                            addConfigListener(b.getConfigListener());
                        }
                        addRingSystem(b, logs, new String(logs ? "Log by Log Playback Unit"
                                : "Ring by Ring Playback Unit"), b.getView2D());
                    }
                }
            });
        }
        return menuBar;
    }

    /**
     * lastDir is shared by all three choosers: the first dialog opens in user.dir, and each
     * approved pick moves later dialogs to that file's folder. Returns an absolute path, or null
     * on cancel or when no file is selected.
     */
    public String newDataFile(JFrame frame) {
        if (logFilter == null) {
            logFilter = new PrefixFilter("log", "Northfield Log Data Files (log.*)");
        }
        if (lastDir == null) {
            lastDir = System.getProperty("user.dir");
        }
        JFileChooser chooser = new JFileChooser(new File(lastDir));
        chooser.addChoosableFileFilter(logFilter);
        chooser.setFileFilter(logFilter);
        int i = chooser.showDialog(frame, "Select Log Data File");
        if (i == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            if (file != null) {
                String string = file.getAbsolutePath();
                lastDir = file.getParent();
                return string;
            }
        }
        return null;
    }

    /**
     * Same flow as newDataFile, with a filter for the .lum suffix; it shares and updates the same
     * lastDir.
     */
    public String newLumberFile(JFrame frame) {
        if (lumberFilter == null) {
            lumberFilter = new SimpleFilter("lum", "Lumber Files (*.lum)");
        }
        if (lastDir == null) {
            lastDir = System.getProperty("user.dir");
        }
        JFileChooser chooser = new JFileChooser(new File(lastDir));
        chooser.addChoosableFileFilter(lumberFilter);
        chooser.setFileFilter(lumberFilter);
        int i = chooser.showDialog(frame, "Select Lumber File");
        if (i == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            if (file != null) {
                String string = file.getAbsolutePath();
                lastDir = file.getParent();
                return string;
            }
        }
        return null;
    }

    /**
     * Same flow as newDataFile, with a filter for the .pat suffix.
     */
    public String newParameterFile(JFrame frame) {
        if (pFilter == null) {
            pFilter = new SimpleFilter("pat", "Parameter Files (*.pat)");
        }
        if (lastDir == null) {
            lastDir = System.getProperty("user.dir");
        }
        JFileChooser chooser = new JFileChooser(new File(lastDir));
        chooser.addChoosableFileFilter(pFilter);
        chooser.setFileFilter(pFilter);
        int i = chooser.showDialog(frame, "Select Parameter File");
        if (i == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            if (file != null) {
                String string = file.getAbsolutePath();
                lastDir = file.getParent();
                return string;
            }
        }
        return null;
    }

    /**
     * mode goes to the Player as its log-by-log flag and name becomes the frame title. Each call
     * replaces the player field, so Blue keeps a reference only to the newest Player while older
     * threads keep running.
     */
    final void addRingSystem(PlayerInterface b, boolean mode, String name,
            View2D v) {
        // a minimal display
        JFrame f = new JFrame(name);
        f.setSize(433, 200);
        f.show();
        player = new Player(f, mode, b, v);
        Thread t = new Thread(player);
        // The playback thread runs at the lowest priority so that its loop competes less with the
        // Swing event thread.
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    // Draw various shapes for the end-fire views
    // Draw 5 x 10 grid in meter coordinates
    public static void drawGrid(Graphics2D g2) {
        // The path is built once and kept in a static field. It draws 11 horizontal lines at y =
        // 0..10 running from x = -5 to 5, and 11 vertical lines at x = -5..5 running from y = 0 to
        // 10, so the cells are 1 m square.
        if (grid == null) {
            grid = new GeneralPath();
            int i;
            // horizontal
            for (i = 0; i <= 10; i++) {
                grid.moveTo(-5f, i);
                grid.lineTo(5f, i);
            }
            // vertical
            for (i = -5; i <= 5; i++) {
                grid.moveTo(i, 0);
                grid.lineTo(i, 10);
            }
        }
        // The color is set on each call because the caller's Graphics2D keeps whatever color was
        // set last.
        g2.setColor(Color.green);
        g2.draw(grid);
    }

    // draw pseudo-flight fixture, in standard meters
    public static void drawFlight(Graphics2D g2) {
        if (flight == null) {
            // Open path that is symmetric about x = 0: flat from plus or minus 5.75 to plus or
            // minus 2.75, then stepping down to y = -0.375 and to y = -0.875 in the middle.
            flight = new GeneralPath();
            flight.moveTo(-5.75f, 0.0f);
            flight.lineTo(-2.75f, 0.0f);
            flight.lineTo(-2.75f, -0.375f);
            flight.lineTo(-1.375f, -0.375f);
            flight.lineTo(-1.375f, -0.875f);
            flight.lineTo(0.0f, -0.875f);
            flight.lineTo(1.375f, -0.875f);
            flight.lineTo(1.375f, -0.375f);
            flight.lineTo(2.75f, -0.375f);
            flight.lineTo(2.75f, 0.0f);
            flight.lineTo(5.75f, 0.0f);
        }
        g2.setColor(Color.darkGray);
        g2.draw(flight);
    }

    // draw pseudo-sideScan ambiguity area, in standard meters
    public static void drawSideScan(Graphics2D g2) {
        if (sideScan == null) {
            // Closed four-point outline, mirrored about x = 0, built once and cached like grid.
            sideScan = new GeneralPath();
            sideScan.moveTo(0f, 14.2221f);
            sideScan.lineTo(-34.993f, 15.461f);
            sideScan.lineTo(0.0f, -6.4286f);
            sideScan.lineTo(34.993f, 15.461f);
            sideScan.closePath();
        }
        g2.setColor(Color.blue);
        g2.draw(sideScan);
    }

    /**
     * Each known flag takes the next argument as its value, and a repeated flag keeps its last
     * value. A flag with no value, or any unknown token, prints the usage line and parsing goes
     * on. For example, "-f data -s" sets initialFile to data and then prints usage for the
     * trailing -s.
     */
    static void getOptions(String[] argv) {
        for (int i = 0; i < argv.length; i++) {
            if (argv[i].equals("-h") && ((i + 1) < argv.length)) {
                serverHost = argv[++i];
            } else if (argv[i].equals("-f") && ((i + 1) < argv.length)) {
                initialFile = argv[++i];
            } else if (argv[i].equals("-s") && ((i + 1) < argv.length)) {
                initialRing = argv[++i];
            } else if (argv[i].equals("-t") && ((i + 1) < argv.length)) {
                terminalRing = argv[++i];
            } else {
                System.err
                .println("Usage: [-h redHost] [-f datafile ] [-s initialRing ] [-t terminalRing");
            }
        }
    }

    /**
     * Each icon is loaded only while its static field is null, so a second Blue reuses the icons
     * the first one loaded.
     */
    private void loadGifs() {
        if (fastForward == null) {
            gifURL = Blue.class.getResource("/blue/FastForward24.gif");
            fastForward = new ImageIcon(gifURL, "Fast Forward");
        }
        if (stepForward == null) {
            gifURL = Blue.class.getResource("/blue/StepForward24.gif");
            stepForward = new ImageIcon(gifURL, "Step Forward");
        }
        if (forward == null) {
            gifURL = Blue.class.getResource("/blue/Play24.gif");
            forward = new ImageIcon(gifURL, "Forward");
        }
        if (fastReverse == null) {
            gifURL = Blue.class.getResource("/blue/Rewind24.gif");
            fastReverse = new ImageIcon(gifURL, "Fast Reverse");
        }
        if (stepReverse == null) {
            gifURL = Blue.class.getResource("/blue/StepBack24.gif");
            stepReverse = new ImageIcon(gifURL, "Step Reverse");
        }
        if (reverse == null) {
            gifURL = Blue.class.getResource("/blue/Back24.gif");
            reverse = new ImageIcon(gifURL, "Reverse");
        }
        if (stop == null) {
            gifURL = Blue.class.getResource("/blue/Stop24.gif");
            stop = new ImageIcon(gifURL, "Stop");
        }
        if (pause == null) {
            gifURL = Blue.class.getResource("/blue/Pause24.gif");
            pause = new ImageIcon(gifURL, "Pause");
        }
    }

    public static void main(String[] argv) {
        JFrame f = new JFrame("Woodview Labs");
        f.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        // Options are parsed before the constructor runs, because the constructor reads
        // initialFile, initialRing and terminalRing.
        getOptions(argv);
        Blue blue = new Blue(f);
        f.getContentPane().add(blue);
        f.pack();
        // This fixed size replaces the size that pack just computed.
        f.setSize(new Dimension(433, 232));
        f.show();
    }

    /**
     * Toggles the visibility of one numbered layer of a View2D from a checkbox menu item.
     */
    class OptionListener implements ActionListener {

        int i;

        View2D v;

        JCheckBoxMenuItem me;

        boolean state;

        OptionListener(View2D view, int index, JCheckBoxMenuItem you) {
            v = view;
            i = index;
            me = you;
            // The checkbox state at construction is the baseline, so only real changes reach
            // setVisible2D.
            state = me.getState();
        }

        public void actionPerformed(ActionEvent e) {
            // Repeat events that leave the checkbox state unchanged are ignored, so the view is
            // told only on a real toggle.
            if (me.getState() != state) {
                state = me.getState();
                v.setVisible2D(i, me.getState());
            }
        }
    }
}
