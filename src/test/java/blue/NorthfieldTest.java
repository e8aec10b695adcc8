/*
 * Checks Northfield log files end to end: ScanData writes a file of perfect circles, MissState
 * reads it back one ring at a time or one whole log at a time, and Blue opens a file named on its
 * command line. The first test walks every ring and checks its id and fitted circle, then checks
 * the log mode's ring count. The second test sets a static start-up file through getOptions, so it
 * must clear that file afterwards.
 */
package blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NorthfieldTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void playsEachRingAndFitsItsCircle() throws Exception {
    // This is log id 123 with four rings of radius 4 about (0.5, 6.0). Each ring has 3 heads of 24
    // points.
    File file = ScanData.northfield(tmp.getRoot(), 123, 4, 0.5, 6.0, 4.0);
    MissState data = new MissState(false, false);
    assertTrue(data.setFile(file.getPath()));
    assertEquals(4, data.currentTotal());
    for (int ring = 1; ring <= 4; ring++) {
      assertTrue(data.gotoCount(ring));
      assertEquals(ring, data.current());
      // A ring's id is the log id times 1000 plus the ring's zero-based index, so ring 3 of log
      // 123 is 123002.
      assertEquals(123 * 1000 + ring - 1, data.id());
      Fourier fit = ((Filter) data.getView2D()).getFourier();
      assertEquals(4.0, fit.getRadius(), 0.01);
      assertEquals(0.5, fit.betterCenterX(), 0.01);
      assertEquals(6.0, fit.betterCenterY(), 0.01);
    }
    assertFalse(data.more());
    assertTrue(data.gotoCount(3));
    // Advancing from ring 3 lands on ring 4. At the last ring, advance returns false and stays
    // put.
    assertTrue(data.advance());
    assertEquals(4, data.current());
    assertFalse(data.advance());
    // With the first flag true, the view is a Solver and one step covers the whole log, so
    // ringCountOut is the file's four rings.
    MissState log = new MissState(true, false);
    assertTrue(log.setFile(file.getPath()));
    assertTrue(log.gotoCount(1));
    assertEquals(4, ((Solver) log.getView2D()).ringCountOut);
    // A name with no file behind it makes setFile return false rather than throw.
    assertFalse(new MissState(false, false).setFile(new File(tmp.getRoot(), "log.000999").getPath()));
  }

  @Test
  public void startsWithAFileOpenInThePlayback() throws Exception {
    File file = ScanData.northfield(tmp.getRoot(), 42, 3, 0.0, 6.0, 4.0);
    Blue.getOptions(new String[] {"-f", file.getPath()});
    JFrame frame = new JFrame("Woodview Labs");
    try {
      Blue blue = new Blue(frame);
      assertNotNull(blue.player);
      assertEquals("Ring by Ring Playback Unit", blue.player.getFrame().getTitle());
      JMenuBar bar = blue.bar;
      assertEquals(3, bar.getMenuCount());
      assertEquals("File", bar.getMenu(0).getText());
      assertEquals("Edit", bar.getMenu(1).getText());
      assertEquals("Data", bar.getMenu(2).getText());
      blue.player.getFrame().dispose();
    } finally {
      // getOptions left the path in Blue.initialFile, so it is cleared here for the tests that
      // follow.
      Blue.initialFile = null;
      frame.dispose();
    }
  }
}
