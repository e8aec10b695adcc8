package blue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

/**
 * Range selection GUI component.
 *
 * Update state on mouse click/drag
 * Notify any number of ChangeListeners on event
 *   click within minSize/3 of the left limit, drag left limit,
 *   click within minSize/3 of the right limit, drag right limit,
 *   other click, grab both limits and drag both
 */
public class Range extends JComponent {

  private static final String sccsId = "@(#)Range.java	3.1 11/10/00";
  
  // Range state - stating which limit is affected by drag
  static final int LEFT  = 1;
  static final int MID   = 2;
  static final int RIGHT = 3;

  // left and right limit on view area 
  // x1 in [0, max] x2 in [x1, max];
  int x1, x2, max;

  // x coord of last mouse press
  int midX;

  // minimum range size
  int minSize = 15;

  // current state - left/middle/right
  int state;

  int oldX1, oldX2;

  // interface used to inform third party about updates 
  List<ChangeListener> changeListeners;

  /**
   * Class <code>Range</code> Watcher -
   * Mouse listener for range
   * stateless except for containing updater class.
   */
  static class Watcher extends MouseInputAdapter{
    // overall container for range state
    private final Range range;
    
    public void mouseDragged (MouseEvent e) {updateRectangle(e);}
    public void mousePressed (MouseEvent e) {
      int x = e.getX();
      
      if (x < range.x1 + range.minSize/3)  range.state = LEFT;
      else if (x > range.x2 - range.minSize/3) range.state = RIGHT;
      else { 
	range.state = MID;
	range.midX = x;
      }
    }
    public void mouseReleased(MouseEvent e) {updateRectangle(e); }

    /**
     * updateRectangle
     *
     * Check where in range the event happened and update the left limit,
     * the right limit or both, and all internal state information.
     * Send change events to listeners when state updated.
     * @param e <code>MouseEvent</code>
     */
    void updateRectangle(MouseEvent e) {
      
      int x = e.getX();
      switch(range.state) {
      case LEFT:
	if (x < 0)  x = 0;
	if (x > range.x2 - range.minSize) x = range.x2 - range.minSize;
	range.x1 = x;
	break;
      case MID:
	int delta = x - range.midX;
	if (range.x1 + delta < 0) 
	  delta = -range.x1;
	if (range.x2 + delta > range.max)
	  delta = range.max - range.x2;
	range.x1 += delta;
	range.x2 += delta;
	range.midX += delta;
	break;
      case RIGHT:
	if (x > range.max) x = range.max;
	if (x < range.x1+range.minSize) x = range.x1 + range.minSize;
	range.x2 = x;
	break;
      }
      // Check range actually changed
      if(range.x1 != range.oldX1 || 
	 range.x2 != range.oldX2) {
	range.oldX1 = range.x1;
	range.oldX2 = range.x2;
	range.repaint();
	((Range)e.getSource()).fireStateChanged();
      }
    }

    /** Create watcher and attach to range */
    Watcher(Range range) {
      this.range = range;
    }
  }
  
  public Range () {
    Watcher w = new Watcher(this);

    addMouseListener(w);
    addMouseMotionListener(w);
  }

  /** 
   * addChangeListener
   *
   * Add an object that wants to receive changeEvents from a Range.
   */
  public void addChangeListener (ChangeListener cl) {

    if(changeListeners == null) {
      changeListeners = new ArrayList<>(5);
    }
    changeListeners.add(cl);
  }

  /** 
   * fireStateChanged
   *
   * Notify listeners of any change in Range
   */
  void fireStateChanged() {
    ChangeEvent e;
    
    if(changeListeners != null) {
      e = new ChangeEvent(this);
      
      for(int i = 0; i < changeListeners.size(); i++) {
	changeListeners.get(i).stateChanged(e);
      }
    }
  }

  public int getMax() { return max;}

  public int getX1() { return x1;}
  public int getX2() { return x2;}

  public static void main (String[] args) {
    Range demo = new Range ();  
    JFrame f = new JFrame ("Range Demo");

    f.addWindowListener (new WindowAdapter () {
      public void windowClosing (WindowEvent e) {
	System.exit (0);
      }
    });

    f.getContentPane().add (demo);
    f.pack();
    f.setSize (new Dimension (400,50));
    f.show();
  }

  public void paint (Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    Color oldColor = getForeground();
    g2.setColor (getBackground());
    Dimension d = getSize();
    Rectangle r = new Rectangle (d);
    g2.fill (r);
    g2.setColor (Color.blue);
    if (max != d.width) {
      max = d.width;
      if (x2 > max) {
	x2 = max;
	if (x1 > x2 - minSize) x1 = x2 - minSize;
	if (x1 < 0)  x1 =0;
      }
    }
    if (x2 == 0) {
      x1 = (int) (d.width / 4.0);
      x2 = (int) (3.0*d.width / 4.0); // right limit
      max = d.width;
    }
    int fourth = 2 * d.height / 5;
    Rectangle rmid = new Rectangle (x1, fourth, x2 - x1, d.height - 2 * fourth); 
    Rectangle r1 = new Rectangle (x1,1,minSize/3,d.height - 2); // left rectangle
    Rectangle r2 = new Rectangle (x2-minSize/3, 1, minSize/3, d.height - 2); // right rectangle
    g2.fill (rmid);
    g2.fill (r1);
    g2.fill (r2);
    g2.setColor (oldColor);
  }

}
