/*
 * Builds a Swing playback window over a PlayerInterface data source and opens a second frame
 * holding a RingDisplay2D end view. The window has a menu bar, a range strip, file and position
 * labels, a position slider and transport buttons. The radio buttons set the volatile playback
 * mode through ModeListener. run() is a worker loop that sleeps and then uses invokeAndWait to run
 * mainloop on the event thread, which moves the source's position and calls synch. synch and
 * resynch copy the source's position, total, id, type and file name into the slider and labels and
 * repaint the end view.
 */
package blue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * CLASS: Player
 *
 * PURPOSE: Provide Swing Gui for Playback control and visible log data
 * monitoring.
 *
 */
public class Player implements Runnable {
  
  private static final String sccsId = "@(#)Player.java	3.4 07/16/01";
  
  
  /**
   * Background colour applied to every widget built in this class.
   */
  private Color bg = Color.white;

  // mode controls
  private static final int FAST_REV = 0;
  private static final int REV = 1 ;
  private static final int STOP= 2;
  private static final int FOR = 3;
  private static final int FAST_FOR = 4;

  // slider widget to show log data id
  private JSlider slide ;

  /**
   * Indexed by the mode constants: entry i is both the label and the action command of the radio
   * button for mode i, and ModeListener matches the command back to i, so this order must follow
   * FAST_REV through FAST_FOR.
   */
  static final String [] radioString = {"Fast Reverse", "Reverse",
				       "Pause", "Forward", "Fast Forward"};

  static final ImageIcon[] radioImage = {
    Blue.fastReverse, Blue.reverse, Blue.pause,
    Blue.forward, Blue.fastForward};

  /**
   * Volatile because the event thread writes it (ModeListener, autoOn from any caller) while the
   * worker thread reads it in run() to choose its sleep time.
   */
  private volatile int mode = STOP;
  /**
   * The Pause radio button; code returns to STOP by calling doClick on it, which goes through
   * ModeListener and also keeps the selected button in the group in step with mode.
   */
  private JRadioButton stop;
    
  /**
   * Size of the vertical spacers placed between the stacked widgets.
   */
  private Dimension vpad10 = new Dimension(1,10);

  private JLabel idLabel;
  private JLabel fileLabel;

  /**
   * Last source name shown; synch compares it with face.source() so the file label is only
   * rewritten when the name changes.
   */
  private String filename = new String("No file selected");
  
  private PlayerInterface face;
  
  /**
   * Cached position and total last pushed to the slider; synch does nothing to the widgets while
   * face.current() still equals logCurrent.
   */
  private int logCurrent = 0;
  private int curTotal = 0;
  private JFrame frame;
  /**
   * Set by addView2D; the null checks elsewhere cover calls made before it exists.
   */
  private RingDisplay2D endview;

  private JMenu options;
  private boolean logMode;

  /**
   * @param PlayerInterface face -- data provider
   */
  public Player(JFrame frame, boolean mode, PlayerInterface face, View2D v) {
    this.frame= frame;
    logMode = mode;
    this.face = face;

    Container panel = frame.getContentPane();

    panel.setLayout(new BorderLayout());
    panel.add("North", createMenuBar());
    panel.add("Center", createMainPanel());
    
    // Order matters: addView2D fills the options menu made by createMenuBar, and resynch writes to
    // the slider and labels made by createMainPanel.
    addView2D(v);
    resynch();
  }
  
  public void autoOn() {
    // Sets the mode directly, so the worker starts stepping forward while the Pause radio button
    // stays the selected one in its group.
    mode = FOR;
  }
  
  // called from constructor
  private void addOptionMenu(View2D v) {
    // Cleared first so a repeat call does not duplicate items; then one checkbox per label of the
    // view, checked according to its current visibility.
    options.removeAll();
    options.add(new JSeparator());
    int len = v.getLabel2D().size();

    for (int i = 0; i < len; i++) {
      JCheckBoxMenuItem item = new JCheckBoxMenuItem(v.getLabel2D(i),
						     v.getVisible2D(i));
      item.setBackground(bg);
      item.addActionListener(new OptionListener(this, v, i, item));
      options.add(item);
    }
  }

  class OptionListener implements ActionListener {
    
    int i;
    View2D v;
    JCheckBoxMenuItem me;
    boolean state;
    
    OptionListener(Player p, View2D view, int index, JCheckBoxMenuItem you) {
      v = view;
      i = index;
      me = you;
      state = me.getState();
    }
    
    public void actionPerformed(ActionEvent e) {
      // Returns early when the check state equals the last one recorded, so the view is only
      // changed on a real toggle.
      if (me.getState()== state)
	return;
      state = me.getState();
      v.setVisible2D(i, me.getState());
      if (endview != null)
	endview.repaint();
    }
  }
  
  // called from constructor
  private void addView2D(View2D v) {
    RingDisplay2D r;
    // logMode chooses the end-view setup: a RingDisplay2D built with 35.0 and the flag in a
    // 500x600 frame, otherwise one built with 24.0 in a 500x500 frame.
    if (logMode) {
      JFrame f = new JFrame("Log End View");
      r = new RingDisplay2D(35.0, logMode);
      f.getContentPane().add(r);
      f.setSize(new Dimension(500, 600));      
      f.show();
    }
    else {
      JFrame f = new JFrame("Ring End View");
      r = new RingDisplay2D(24.0);
      f.getContentPane().add(r);
      f.setSize(new Dimension(500, 500));
      f.show();
    }
    r.loadView2D(v);
    endview = r;
    addOptionMenu(v);
  }

  public JFrame getFrame() {
    return frame;
  }

  public void setDataSource(PlayerInterface data) {
    face = data;
  }
  
  // Update internal data about the current position in data set
  public void synch() {
    // Only refreshes the widgets when the position has moved; the total is rechecked only then.
    // logCurrent is updated before slide.setValue, because setting the slider fires its listener,
    // which calls gotoCount and synch again; if the source then reports the same position, that
    // nested call only repaints. Example: cached 4, source at 5, gives slider 5 and a label of the
    // form "id in type 5 of total".
    if (logCurrent != face.current()) {
      if (curTotal != face.currentTotal()){
	curTotal = face.currentTotal();
	slide.setMaximum(curTotal);
	System.err.println("new current total = " + curTotal +"");
      }
      logCurrent = face.current();	
      slide.setValue(logCurrent);
      
      idLabel.setText(new String(""+face.id()+" in "+face.type()+" "+
				 face.current()+" of "+
				 face.currentTotal()));

      if (!face.source().equals(filename)) {
	filename = face.source();
	fileLabel.setText(filename);
      }
    }
    // Repaints even when the position did not change.
    if (endview != null) endview.repaint();
  }
  
  public void resynch() {
    // Unlike synch this updates every widget unconditionally, for use after the source or file
    // changes; its label omits the id.
    curTotal = face.currentTotal();
    slide.setMaximum(curTotal);
    logCurrent = face.current();
    slide.setValue(logCurrent);
    
    idLabel.setText(new String(" in "+face.type()+" "+
			       face.current()+" of "+  face.currentTotal()));

    filename = face.source();
    fileLabel.setText(filename);
    if (endview != null) endview.repaint();
  }

  /** 
   * body of worker thread, run on the event thread
   * check mode, then call face to change as directed
   */
  public void mainloop(){
    // Each call moves at most one step for the current mode. FAST_REV from 7 computes -3, which is
    // clamped to 1; at position 1 reverse modes click Pause. Forward modes click Pause once more()
    // is false. FAST_FOR adds 10 without clamping here, leaving a count past currentTotal to
    // gotoCount.
    switch(mode) {
    case FAST_REV:
      if (face.current()> 1) {
	int next =  face.current()-10;
	if (next < 1) next = 1;
	face.gotoCount(next);
	synch();
      }
      else {
	if (mode != STOP) 
	  stop.doClick();
      }
      break;
      
    case REV:
      if (face.current()> 1) {
	face.gotoCount(face.current()-1);
	synch();
      }
      else {
	if (mode != STOP) 
	  stop.doClick();
      }
      break;
      
    case FOR:
      if (face.more()) {
	face.gotoCount(face.current() + 1);
	synch();
      }
      else {
	if (mode != STOP) 
	  stop.doClick();
      }
      break;
      
    case FAST_FOR:
      if (face.more()) {
	face.gotoCount(face.current()+10) ;
	synch();
      }
      else {
	if (mode != STOP) 
	  stop.doClick();
      }
      break;
      
    case STOP:
    default:
      break;
    }
  }
  
  public void run() {
    // The current thread is never null, so this loop runs until the process exits.
    Thread thread = Thread.currentThread();
    
    while (thread != null) {
      // Polls once a second while paused; otherwise waits 10 ms between steps, so at most about
      // 100 steps a second.
      if (mode == STOP){
	try {
	  Thread.sleep(1000);
	} catch (InterruptedException e) {}}
      else {
	try {
	  Thread.sleep(10);
	} catch (InterruptedException e) {}}
      
      try {
	// invokeAndWait runs mainloop on the event thread and blocks the worker until it finishes, so
	// steps never pile up in the event queue and the Swing widgets are only touched on the event
	// thread. A failure is printed and the loop goes on.
	SwingUtilities.invokeAndWait(new Runnable() {
	  public void run() {
	    mainloop();
	  }
	});
      } catch (Exception e) {
	System.err.println("mainloop Exception: "+e);
      }
    }
  }
  
  //******************************************************//
  
  /** Create the panel for the main interface display
      @return a <code>JPanel</code> containing the main interface
  */
  JPanel createMainPanel() {
    // Stacks the widgets top to bottom in this order: range strip, file label, position label,
    // slider, transport buttons.
    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    p.setBackground(bg);

    p.add(createRangePanel());

    p.add(Box.createRigidArea(vpad10));

    // Placeholder texts; resynch in the constructor replaces them.
    fileLabel = new JLabel("File name goes here");
    fileLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
    fileLabel.setBackground(bg);
    p.add(fileLabel);

    p.add(Box.createRigidArea(vpad10));

    idLabel = new JLabel("Please select data file");
    idLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
    idLabel.setBackground(bg);

    p.add(idLabel);
    p.add(Box.createRigidArea(vpad10));

    p.add(createSlider());

    p.add(Box.createRigidArea(vpad10));

    p.add(createPlayButtons());
    return p;
  }

  private JMenuBar createMenuBar() {
    JMenuBar menuBar = new JMenuBar();
    menuBar.setBackground(bg);
    
    JMenu menu = menuBar.add(new JMenu("File"));
    menu.setBackground(bg);
    menu.setMnemonic('F');
    menu.getAccessibleContext().setAccessibleDescription("The standard " +
							 "'File " + "' application menu");

    menu.add(new JSeparator());
    menu.add(new JSeparator());

    JMenuItem item = menu.add(new JMenuItem("Jump To Log By ID"));
    item.setBackground(bg);
    item.setMnemonic('J');
    item.addActionListener(
      new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  // showInputDialog returns null on cancel, and Integer.parseInt throws NumberFormatException
	  // for null or non-numeric text, so both end the action silently.
	  String result = JOptionPane.showInputDialog(frame, "Enter Log ID");
	  try {
	    int id = Integer.parseInt(result);
	    face.gotoLogId(id);
	    synch();
	  }
	  catch(NumberFormatException ee) {
	  }
	  catch(Exception ex) {
	    System.err.println("Jump Exception: "+ex);
	  }
	}
      });

    item = menu.add(new JMenuItem("Change Data File"));
    item.setBackground(bg);
    item.setMnemonic('C');
    item.addActionListener(
      new ActionListener() {
	public void actionPerformed(ActionEvent e) {          
	  // Blue.lastDir is shared static state remembering the last directory between dialogs; it
	  // starts at the working directory.
	  if (Blue.lastDir == null) {
	    Blue.lastDir = System.getProperty("user.dir");
	  }
	  JFileChooser chooser = new JFileChooser(new File(Blue.lastDir));
	  chooser.addChoosableFileFilter(Blue.logFilter);
	  chooser.setFileFilter(Blue.logFilter);
	  
	  int i = chooser.showDialog(frame,"Find Log Data File");
	  if (i == JFileChooser.APPROVE_OPTION) {
	    File file = chooser.getSelectedFile();
	    if (file == null)
	      return;
	    String string = file.getAbsolutePath();
	    Blue.lastDir = file.getParent();
	    // resynch then reloads the total, position and file name from the source whatever setFile
	    // returned.
	    face.setFile(string);
	    resynch();
	  } 
	}
      });

    menu.add(new JSeparator());

    item = menu.add(new JMenuItem("Exit"));
    item.setBackground(bg);
    item.setMnemonic('E');
    item.addActionListener(
      new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  System.exit(0);
	}
      });

    options = menuBar.add(new JMenu("Options"));
    options.setBackground(bg);
    options.setMnemonic('O');
    options.getAccessibleContext().setAccessibleDescription("Display options menu");

    return menuBar;
  }
  
  JPanel createRangePanel() {
    JPanel p = new JPanel();
    p.setLayout(new BorderLayout());
    p.setBackground(bg);
    // Moving either limit of the strip passes the left and right limits and the strip width to the
    // end view's setLimits, then repaints it.
    final Range range = new Range();
    range.setPreferredSize(new Dimension(400, 60)); 
    range.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
	Range r = (Range) e.getSource();
	System.out.println("Range Limits Called");
	if (endview != null) endview.f.setLimits(r.getX1(), r.getX2(), r.getMax());
	if (endview != null) endview.repaint();
      }
    });
    p.add(range);
    return p;
  }

  /** Create the panel containing the slider
      @return a <code>JPanel</code> containing the whole widget
  */
  JPanel createSlider() {
    JPanel p = new JPanel();
    p.setBackground(bg);
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    p.add(Box.createRigidArea(vpad10));

    // Range 1 to 100 starting at 1; synch and resynch replace the maximum with currentTotal, and
    // the minimum of 1 matches positions numbered from 1. Every value change, whether from a drag
    // or from setValue in synch, calls gotoCount.
    JSlider s = new JSlider(JSlider.HORIZONTAL, 1, 100, 1);
    s.setBackground(bg);
    slide = s;
    s.addChangeListener(new ChangeListener() {
	/** Callback for slider -- called on drag or click 
	    changes the id of packet being processed.
	 */
	public void stateChanged(ChangeEvent e) {
	  JSlider s = (JSlider)e.getSource();
	  face.gotoCount(s.getValue());
	  synch();
	}
    });
    p.add(s);
    return p;
  }

  class ModeListener implements ActionListener {
    Player p;
    public ModeListener(Player pin) {
      p = pin;
    }
    public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();
      // Maps the button's action command back to its mode index; an unmatched command leaves mode
      // unchanged.
      for (int i = 0 ; i <= FAST_FOR; i++) {
	if (command.equals(radioString[i])) {
	  mode = i;
	  break;
	}
      }
    }
  }

  /** Create the panel containing the radio buttons
      @return a <code>JPanel</code> containing the widget
  */
  JPanel createPlayButtons() {
    JPanel p = new JPanel();
    p.setBackground(bg);
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

    ButtonGroup g = new ButtonGroup();
    ActionListener al = new ModeListener(this);

    // Builds the five mode buttons in index order and inserts the step buttons around Pause,
    // giving fast reverse, reverse, step reverse, pause, step forward, forward, fast forward.
    for (int i =  0; i <= FAST_FOR; i++) {
      // display step reverse before pause
      if (i == STOP) {
	JButton reverse = new JButton(Blue.stepReverse);
	reverse.setBackground(bg);
	reverse.setContentAreaFilled(false);
	reverse.setToolTipText("Step Reverse");
	reverse.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent e) {
	    // Clicking Pause first stops the worker from moving the position again; the step never
	    // goes below position 1.
	    if (mode != STOP) stop.doClick();
	    int count = face.current();
	    if (count > 1) 
	      face.gotoCount(count-1);
	    synch();
	  }
	});
	reverse.setBorderPainted(false);
	p.add(reverse);
      }

      // set pause button to initially selected
      JRadioButton radio = new JRadioButton(radioImage[i],(i == STOP));
      radio.setBackground(bg);
      radio.setBorderPainted(true);

      if (i == STOP) {
	stop=radio;
      }
      
      radio.setActionCommand(radioString[i]);
      radio.setToolTipText(radioString[i]);
      radio.addActionListener(al);
      g.add(radio);
      p.add(radio);

      // display step forward after pause
      if (i == STOP) {
	JButton forward = new JButton(Blue.stepForward);
	forward.setBackground(bg);
	forward.setContentAreaFilled(false);
	forward.setToolTipText("Step Forward");
	forward.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent e) {
	    if (mode != STOP) stop.doClick();
	    int count = face.current();
	    // Unlike step reverse, this does not check more() or the total before moving.
	    face.gotoCount(count + 1);
	    synch();
	  }
	});
	forward.setBorderPainted(false);
	p.add(forward);
      }
    }
    return p;
  }

  /** Create a horizontal box containing two buttons step forward and step
   * reverse.
   *
   * @return a <code>JPanel</code> with step buttons
   */
  JPanel createStepButtons() {
    // Text-labelled versions of the two step actions, with the same rules: pause first, no reverse
    // step below 1, no bound on a forward step.
    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    
    JButton reverse = new JButton("Step Reverse");
    reverse.setToolTipText("Steps one unit backwards");
    reverse.setMnemonic('r');
    reverse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	if (mode != STOP) stop.doClick();
	int count = face.current();
	if (count > 1) face.gotoCount(count-1);
	synch();}
    });
    
    p.add(reverse);
    
    JButton forward = new JButton("Step Forward");
    forward.setToolTipText("Steps one unit forward");
    forward.setMnemonic('f');
    forward.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	// if player is not stopped
	if (mode != STOP) stop.doClick();
	face.gotoCount(face.current() + 1);
	synch();}
    });
    
    p.add(forward);
    return p;
  }

  /** Main function */
  public static void main(String args[]) {
    try {
      // Uses the cross-platform look and feel; on failure the error is printed and the default is
      // kept.
      UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    }
    catch (Exception exc) {
      System.out.println("Error loading L&F: " + exc);
    }
    
    WindowListener l = new WindowAdapter() {
      public void windowClosing(WindowEvent e) {System.exit(0);}
    };
    
    JFrame frame = new JFrame("Example Labs -- Playback GUI");
    frame.addWindowListener(l);

    MissState b = new MissState(false, false);
    // The MissState object serves both as the data source and as the provider of the 2D view.
    Player u = new Player(frame, false, b, b.getView2D());
    frame.setSize(560, 200);
    frame.show();

    // The worker starts in STOP mode, so it polls once a second until a mode button is pressed.
    Thread worker = new Thread(u);
    worker.start();
  }
}
