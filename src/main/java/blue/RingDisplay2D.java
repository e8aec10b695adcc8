package blue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.swing.JApplet;
import javax.swing.JFrame;

/**
 *  Display a Ring in a 2D screen canvas.
 *
 */
public class RingDisplay2D extends JApplet implements ComponentListener {

    private static final String sccsId = "@(#)RingDisplay2D.java\t3.1 11/10/00";

    RingDisplay2D self;
    View2D f = null;
    private Thread thread;
    private AffineTransform at;
    private AffineTransform fat;
    private Font atf;
    private Stroke stroke;
    private double viewSize = 15;
    private boolean logMode = false;  // vertical logs to left only
            
    /** constructor
     */
    public RingDisplay2D() {
        init();
    }

    /** constructor
     */
    public RingDisplay2D( double size ) {
        viewSize = size;
        init();
    }

    /** constructor
     */
    public RingDisplay2D( double size, boolean mode ) {
        viewSize = size;
        logMode = mode;
        init();
    }

    /** initialize this form
     */
    public void init() {
        setBackground(Color.white);
        self = this;
        addComponentListener(this);
    }  // end init

    /** connect a new view
     */
    public void loadView2D( View2D g ) {
        f = g;
    } // end loadView2D

    /** display should be cleared
     */
    public void clear() {
        Dimension d = getSize();
        Graphics g = getGraphics();
        Graphics2D g2 = (Graphics2D) g;
        Color oldColor = getForeground();
        g2.setColor(getBackground());
        // fill background
        GeneralPath p = new GeneralPath();
        p.moveTo(0, 0);
        p.lineTo(0, (float)d.getHeight());
        p.lineTo((float)d.getWidth(), (float)d.getHeight());
        p.lineTo((float)d.getWidth(), 0);
        p.lineTo(0, 0);
        g2.fill(p);
        g2.setColor(oldColor);
        // This Graphics came from getGraphics, so it is disposed here; the one passed to paint is
        // not.
        g.dispose();
    }  // end clear

    /** fill the background, then draw the loaded view
     * with the current transform.
     */
    public void paint(Graphics g) {

        Graphics2D g2 = (Graphics2D) g;
        Color oldColor = getForeground();
        g2.setColor(getBackground());

        // fill background
        Dimension d = getSize();
        GeneralPath p = new GeneralPath();
        p.moveTo(0, 0);
        p.lineTo(0, (float)d.getHeight());
        p.lineTo((float)d.getWidth(), (float)d.getHeight());
        p.lineTo((float)d.getWidth(), 0);
        p.lineTo(0, 0);
        g2.fill(p);

        // restore color
        g2.setColor(oldColor);

        // check for display
        if (at == null) {
            System.err.println("Null Transform");
            return;
        }  // end no AffineTransform

        // setup graphic state
        g2.transform(at);
        g2.setStroke(stroke);
        // The font is derived once per resize and reused on later paints.
        if (atf == null) {
            atf = g2.getFont().deriveFont(fat);
        }
        g2.setFont(atf);

        // draw view
        if (f != null) {
            f.draw2D(g2);
        }   // end f not null
    }  // end paint

    // ----------------------
    // Component Listener API
    // ----------------------

    /*NODOC,API*/
    public void componentHidden(ComponentEvent e) {
    }

    /*NODOC,API*/
    public void componentMoved(ComponentEvent e) {
    }

    /*NODOC,API*/
    public void componentShown(ComponentEvent e) {
    }

    /*NODOC,API*/
    public void componentResized(ComponentEvent e) {

        Dimension d = getSize();
        double h = d.getHeight();
        double w = d.getWidth();
        // Pixels per world unit, fitted to the shorter side so a view of viewSize units always
        // fits; e.g. 400x300 with viewSize 15 gives s = 20.
        double s = Math.min(h, w) / viewSize;

        at = new AffineTransform();
        // Flipping y first makes world y grow upward, so the following translate is given in
        // flipped coordinates.
        at.scale(1, -1);
        if (logMode) {
            // Putting the origin at a quarter of the width leaves most of the canvas to the right
            // of it.
            at.translate(w / 4, -0.95 * h);
        } else {
            // With the flip, -0.95 * h puts the world origin at device y = 0.95 * h, horizontally
            // centred, just above the bottom edge.
            at.translate(w / 2, -0.95 * h);
        }
        at.scale(s, s);
        // The stroke is scaled by s along with everything else, so a width of 1 / s draws lines
        // one pixel wide.
        stroke = new BasicStroke((float)(1 / s));

        fat = new AffineTransform(); // for fonts
        // Fonts get the inverse scale and undo the y flip, so text is upright and of normal pixel
        // size once at is applied.
        fat.scale(1 / s, -1 / s);
        // Drops the cached font so the next paint derives it from the new fat.
        atf = null;
    }  // end componentResized

    //----------------------
    //  Test Method
    //----------------------

    /** create frame so program can be run
     */
    public static void main(String[] argv) {

        RingDisplay2D demo = new RingDisplay2D();
        demo.init();

        // run standalone
        JFrame f = new JFrame("Tree-D Demo");
        f.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        f.getContentPane().add(demo);
        f.pack();
        // Setting the size after pack fires componentResized, which builds the transform paint
        // needs.
        f.setSize(new Dimension(400, 400));
        f.show();

    }  // end main

}  // end RingDisplay2D
