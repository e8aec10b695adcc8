/*
 * Drives the ring playback window that Blue builds for a five-ring Northfield file, through its
 * buttons, slider, menus and Range bar. It also renders the Filter view into off-screen images and
 * counts the pixels of one layer's colour. Each test gets a fresh MissState, Filter and window
 * from openPlayback, and closeWindows disposes every frame afterwards, so one test cannot find
 * another's windows. A dialog is answered by Gui.answer from a helper thread, and that answer is
 * armed before the menu item is clicked, because a modal dialog holds the click until the dialog
 * closes.
 */
package blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.File;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The playback window on a Northfield file of five rings, built as Blue builds it */
public class PlayerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  MissState data;
  Filter view;
  JFrame playback;

  @Before
  public void openPlayback() throws Exception {
    // The file has log id 123 and five rings, each a circle of radius 4 about (0.5, 6).
    data = new MissState(false, false);
    data.setFile(ScanData.northfield(tmp.getRoot(), 123, 5, 0.5, 6, 4).getPath());
    view = (Filter) data.getView2D();
    Blue blue = new Blue(new JFrame("Woodview Labs"));
    // The window gets the same MissState and Filter that the test holds, so assertions on data and
    // view see what the window shows.
    blue.addRingSystem(data, false, "Ring by Ring Playback Unit", view);
    playback = blue.player.getFrame();
  }

  @After
  public void closeWindows() {
    Gui.disposeAll();
  }

  JMenuItem menuItem(String menu, String item) {
    return Gui.item(Gui.find(playback, JMenuBar.class, null), menu, item);
  }

  void showsRing(int ring) {
    assertEquals(ring, data.current());
    // The label text is the ring id, then the format and position. Ring 4 gives "123003 in Miss
    // State -- Ring 4 of 5".
    assertNotNull(Gui.find(playback, JLabel.class,
        (123000 + ring - 1) + " in Miss State -- Ring " + ring + " of 5"));
  }

  @Test
  public void transportMovesThroughTheRings() throws Exception {
    Gui.find(playback, JButton.class, "Step Forward").doClick();
    showsRing(2);
    Gui.find(playback, JButton.class, "Step Reverse").doClick();
    showsRing(1);
    JSlider slider = Gui.find(playback, JSlider.class, null);
    slider.setValue(4);
    showsRing(4);
    // A one-element array lets the lambda record whether any change event arrived off the event
    // thread.
    final boolean[] offEventThread = {false};
    slider.addChangeListener(e -> offEventThread[0] |= !SwingUtilities.isEventDispatchThread());
    Gui.find(playback, JRadioButton.class, "Forward").doClick();
    JRadioButton pause = Gui.find(playback, JRadioButton.class, "Pause");
    // Forward plays on its own to the last ring and then selects Pause. This loop polls up to 100
    // times at 100 ms, which is 10 seconds.
    for (int i = 0; i < 100 && !pause.isSelected(); i++)
      Thread.sleep(100);
    assertTrue(pause.isSelected());
    showsRing(5);
    assertFalse(offEventThread[0]);   // playback moves the slider on the event thread
  }

  @Test
  public void jumpsToTheLogOfTheFile() throws Exception {
    Gui.find(playback, JSlider.class, null).setValue(3);
    // Log 999 is not in this file, so the ring stays at 3. Log 123 is the open log, so jumping to
    // it goes to its first ring.
    jump("999");
    showsRing(3);
    jump("123");
    showsRing(1);
  }

  /** File > Jump To Log By ID, answering its dialog with id */
  void jump(final String id) {
    Gui.answer(w -> {
      Gui.find(w, JTextField.class, null).setText(id);
      Gui.find(w, JButton.class, "OK").doClick();
    });
    // The answer is armed just before this click.
    menuItem("File", "Jump To Log By ID").doClick();
  }

  @Test
  public void ownMainChangesDataFile() throws Exception {
    Player.main(new String[0]);
    // Player's own main builds a frame the test holds no reference to, so the frame is found by
    // its title.
    playback = Gui.frame("Example Labs -- Playback GUI");
    final File file = ScanData.northfield(tmp.getRoot(), 77, 2, 0.5, 6, 4);
    Gui.answer(w -> {
      JFileChooser chooser = Gui.find(w, JFileChooser.class, null);
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
    menuItem("File", "Change Data File").doClick();
    // After the change the window shows the new path, and one step forward reaches ring 2 of log
    // 77, which has id 77001.
    assertNotNull(Gui.find(playback, JLabel.class, file.getPath()));
    Gui.find(playback, JButton.class, "Step Forward").doClick();
    assertNotNull(Gui.find(playback, JLabel.class, "77001 in Miss State -- Ring 2 of 2"));
  }

  /** pixels of a colour when the view draws its visible layers */
  int pixels(Color colour) {
    // The origin moves to (200, 380) and y is flipped at 30 pixels a unit. The circle about (0.5,
    // 6) of radius 4 then spans x 95 to 335 and y 80 to 320, inside the 400 by 400 image.
    BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.translate(200, 380);
    g.scale(30, -30);
    // A stroke of 1/30 unit comes to one pixel after the scale.
    g.setStroke(new BasicStroke(1 / 30f));
    view.draw2D(g);
    int count = 0;
    for (int x = 0; x < 400; x++)
      for (int y = 0; y < 400; y++)
        if (image.getRGB(x, y) == colour.getRGB())
          count++;
    return count;
  }

  static void drag(Range range, int from, int to) {
    // Each gesture is a press, a drag and a release at y 30, which is mid-height on the 60-pixel
    // bar built by range().
    range.dispatchEvent(new MouseEvent(range, MouseEvent.MOUSE_PRESSED, 0, 0, from, 30, 1, false));
    range.dispatchEvent(new MouseEvent(range, MouseEvent.MOUSE_DRAGGED, 0, 0, to, 30, 1, false));
    range.dispatchEvent(new MouseEvent(range, MouseEvent.MOUSE_RELEASED, 0, 0, to, 30, 1, false));
  }

  @Test
  public void rangeBarNarrowsTheDataOrderLayer() throws Exception {
    data.gotoCount(1);
    // Only the red data-order layer stays visible, so red pixels come from that layer alone.
    for (int i = 0; i < view.getLabel2D().size(); i++)
      view.setVisible2D(i, "connect-the-dots data order in red".equals(view.getLabel2D(i)));
    int all = pixels(Color.red);
    assertTrue(all > 0);
    Range range = Gui.find(playback, Range.class, null);
    // This waits up to 5 seconds for the bar's maximum to become non-zero before dragging.
    for (int i = 0; i < 50 && range.getMax() == 0; i++)
      Thread.sleep(100);
    // Moving the left limit to 0 keeps every point. Moving the right limit to 25 drops most of
    // them but not all.
    drag(range, range.getX1(), 0);
    assertEquals(all, pixels(Color.red));
    drag(range, range.getX2(), 25);
    int fewer = pixels(Color.red);
    assertTrue(fewer > 0 && fewer < all);
  }

  @Test
  public void optionsMenuTurnsALayerOff() throws Exception {
    data.gotoCount(1);
    assertTrue(pixels(Color.cyan) > 0);
    // The menu item is labelled with the layer's text, and clicking it hides layer 2.
    JCheckBoxMenuItem good = (JCheckBoxMenuItem) menuItem("Options", "good data in cyan");
    assertTrue(good.getState());
    good.doClick();
    assertFalse(view.getVisible2D(2));
    assertEquals(0, pixels(Color.cyan));
  }

  @Test
  public void gridIsDrawnWithoutHeadsToFit() throws Exception {
    data.gotoCount(1);
    for (int i = 0; i < view.getLabel2D().size(); i++)
      view.setVisible2D(i, view.getLabel2D(i).matches("quad fit.*|green grid.*"));
    view.setHeadmode(false);
    assertTrue(pixels(Color.green) > 0);
  }

  @Test
  public void endViewDrawsWithinTheGraphicsItIsGiven() throws Exception {
    data.gotoCount(1);
    RingDisplay2D end = Gui.find(Gui.frame("Ring End View"), RingDisplay2D.class, null);
    // componentResized(null) makes the view size itself before painting.
    end.componentResized(null);
    int w = end.getWidth();
    BufferedImage image = new BufferedImage(2 * w, end.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    // The paint is shifted w pixels right, so the left half must stay black except for its last
    // two columns.
    g.translate(w, 0);
    end.paint(g);
    for (int x = 0; x < w - 2; x++)
      for (int y = 0; y < end.getHeight(); y++)
        assertEquals(0, image.getRGB(x, y) & 0xffffff);
  }

  /** a Range of 400 pixels, limits at 100 and 300 */
  static Range range() {
    Range r = new Range();
    r.setSize(400, 60);
    // Painting once on an off-screen image lays out the limits before any drag.
    r.paint(new BufferedImage(400, 60, BufferedImage.TYPE_INT_RGB).getGraphics());
    return r;
  }

  @Test
  public void rangeDragsStayOnTheBarAndAboveMinimumSize() {
    final int[] changes = {0};
    Range left = range();
    left.addChangeListener(e -> changes[0]++);
    // A drag past 0 clamps the left limit at 0. Dragging it to 390 stops minSize short of the
    // right limit at 300. Each drag counts one change.
    drag(left, 102, -50);
    assertEquals(0, left.getX1());
    drag(left, 0, 390);
    assertEquals(300 - left.minSize, left.getX1());
    assertEquals(300, left.getX2());
    assertEquals(2, changes[0]);
    // A drag that ends where it began moves nothing and fires no change.
    drag(left, 292, 292);
    assertEquals(2, changes[0]);

    Range mid = range();
    // Grabbing the middle at 200 and moving 150 right shifts both limits until x2 reaches 400, so
    // 100..300 becomes 200..400. Moving back 300 gives 0..200, and the width stays 200 throughout.
    drag(mid, 200, 350);
    assertEquals(200, mid.getX1());
    assertEquals(400, mid.getX2());
    drag(mid, 300, 0);
    assertEquals(0, mid.getX1());
    assertEquals(200, mid.getX2());

    Range right = range();
    // The right limit clamps at 400. Dragged to 0, it stops minSize past the left limit at 100.
    drag(right, 298, 500);
    assertEquals(400, right.getX2());
    drag(right, 400, 0);
    assertEquals(100 + right.minSize, right.getX2());
    assertEquals(100, right.getX1());
  }
}
