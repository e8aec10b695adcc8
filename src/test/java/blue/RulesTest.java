/*
 * Checks the reading and fitting rules with no window: Swap's little-endian decoding, the Filter's
 * rejection of stray points and its fitted circle, Fourier's curve and major axis, Histogram
 * islands, LeastSquare fits, and the two file-name filters. ring builds one synthetic ring from
 * ScanData's arcs. solved feeds that ring to a fresh Filter with a fixed scanner range and solves
 * it, so the Filter tests differ only in the extra points they pass in.
 */
package blue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules that reading and fitting a ring rest on */
public class RulesTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** one ring as MissState hands it to the Filter: left, right and top arcs,
   * with extra points put in after the tenth point of the left arc */
  static float[] ring(float... extra) {
    // Each point takes two floats, with POINTS points for each of three heads plus the extras.
    // Values are divided by 1000 to turn thousandths into whole units.
    float[] d = new float[2 * 3 * ScanData.POINTS + extra.length];
    int k = 0;
    for (int head = 0; head < 3; head++)
      for (int i = 0; i < ScanData.POINTS; i++) {
        d[k++] = ScanData.coordinate(0.5, 4, ScanData.THREE_HEADS[head], i, false) / 1000f;
        d[k++] = ScanData.coordinate(6, 4, ScanData.THREE_HEADS[head], i, true) / 1000f;
        if (head == 0 && i == 9)
          for (float e : extra)
            d[k++] = e;
      }
    return d;
  }

  static Filter solved(boolean headmode, float... extra) {
    Filter f = new Filter();
    f.setScannerRange(-12., 12, 0, 666);
    f.setHeadmode(headmode);
    f.dataReset();
    // The three counts are the arcs' point totals, and the left arc grows by one point for each
    // extra x,y pair.
    f.dataAdd3(ring(extra), 0, ScanData.POINTS + extra.length / 2, ScanData.POINTS, ScanData.POINTS);
    assertTrue(f.solve());
    return f;
  }

  @Test
  public void swapReadsLittleEndian() {
    // Bytes fe ff read low byte first give 0xfffe, which is -2 as a signed short. Int4 from index
    // 1 takes ff 03 04 05 and returns 0x050403ff.
    byte[] b = {(byte) 0xfe, (byte) 0xff, 3, 4, 5, 6, 7, (byte) 0x80};
    assertEquals(-2, Swap.Int2(b, 0));
    assertEquals(0x0403, Swap.Int2(b, 2));
    assertEquals(0x050403ff, Swap.Int4(b, 1));
    assertEquals(0x80070605, Swap.Int4(b, 4));
    assertEquals(0x8007_0605_0403_fffeL, Swap.Int8(b, 0));
    int bits = Float.floatToIntBits(-1.5f);
    // The float's bits are spread low byte first, so Real4 must rebuild exactly -1.5.
    byte[] f = {(byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24)};
    assertEquals(-1.5f, Swap.Real4(f, 0), 0f);
  }

  @Test
  public void filterRejectsStrayPoints() {
    Filter clean = solved(true);
    int good = clean.getNumEndValidData();
    assertEquals(3 * ScanData.POINTS, good);
    // scanner range: one point outside it; histograms: one far from the log
    Filter range = solved(false, 20f, 6f, -11f, 1f);
    assertEquals(good, range.getNumEndValidData());
    assertEquals(clean.getFourier().getRadius(), range.getFourier().getRadius(), 1e-3);
    // the centre guess is the mean of the good points alone
    assertEquals(clean.getFourier().getX(), range.getFourier().getX(), 1e-9);
    // rule of five: two points from the right side within the left head's run
    float x = ScanData.coordinate(0.5, 4, ScanData.THREE_HEADS[1], 5, false) / 1000f;
    float y = ScanData.coordinate(6, 4, ScanData.THREE_HEADS[1], 5, true) / 1000f;
    // In headmode, both copies of right-arc point 5 inside the left run are dropped. Without
    // headmode, both are kept, giving good + 2.
    assertEquals(good, solved(true, x, y, x, y + 0.1f).getNumEndValidData());
    assertEquals(good + 2, solved(false, x, y, x, y + 0.1f).getNumEndValidData());
  }

  @Test
  public void weedingCountsOnlyTheGoodPoints() {
    // The filler is 72 points at (0.5, -1), as many as the ring has.
    float[] below = new float[2 * 3 * ScanData.POINTS];   // as many points under the scanner
    for (int i = 0; i < below.length; i += 2) {
      below[i] = 0.5f;
      below[i + 1] = -1f;
    }
    assertEquals(solved(false).getNumEndValidData(), solved(false, below).getNumEndValidData());
  }

  @Test
  public void smoothRingLiesOnTheFittedCircle() {
    Filter f = solved(false, 20f, 6f, -11f, 1f);
    Point2F[] out = new Point2F[32];
    for (int i = 0; i < 32; i++)
      out[i] = new Point2F();
    // Point i must lie on the radius-4 circle about (0.5, 6) at angle i·π/16. IEEEremainder folds
    // the angle difference into ±π so the wrap at 2π passes.
    f.smoothRingArray(out, 32);
    for (int i = 0; i < 32; i++) {
      assertEquals(4, Math.hypot(out[i].x - 0.5, out[i].y - 6), 0.01);
      assertEquals(0, Math.IEEEremainder(Math.atan2(out[i].y - 6, out[i].x - 0.5) - i * Math.PI / 16, 2 * Math.PI), 0.01);
    }
    // the good points are left in ascending angle order
    ByteArrayOutputStream text = new ByteArrayOutputStream();
    f.asciiDataFile(new PrintStream(text));
    // The first 72 lines are "x y" pairs. Their angles, moved into [0, 2π), must never decrease.
    String[] lines = text.toString().split("\\R");
    double last = 0;
    for (int i = 0; i < 3 * ScanData.POINTS; i++) {
      String[] xy = lines[i].split(" ");
      double angle = Math.atan2(Double.parseDouble(xy[1]) - 6, Double.parseDouble(xy[0]) - 0.5);
      angle += angle < 0 ? 2 * Math.PI : 0;
      assertTrue(angle >= last);
      last = angle;
    }
  }

  @Test
  public void fourierTracesTheWholeShapeAndItsMajorAxis() {
    Fourier f = new Fourier(1, 2);
    f.setRadius(4);
    // Centre (1, 2) with radius 4 puts the curve's lowest x at 1 - 4 = -3 and its lowest y at 2 -
    // 4 = -2.
    Rectangle2D bounds = f.curvePath().getBounds2D();
    assertEquals(-3, bounds.getMinX(), 0.01);
    assertEquals(-2, bounds.getMinY(), 0.01);
    f.getCoeff()[4] = 1;   // cos(2 theta): longest along x
    assertEquals(0, f.majorAngle(), 1e-9);
    f.getCoeff()[4] = 0;
    f.getCoeff()[3] = 1;   // sin(2 theta): longest at 45 degrees
    assertEquals(Math.PI / 4, f.majorAngle(), 1e-9);
  }

  @Test
  public void build32RefusesTooFewGoodPoints() {
    Filter f = new Filter();
    f.setScannerRange(-12., 12, 0, 666);
    f.dataReset();
    // Four points are too few for solve, while all 72 points are enough.
    f.dataAdd(ring(), 0, 4);
    assertFalse(f.solve());
    f.dataReset();
    f.dataAdd(ring(), 0, 3 * ScanData.POINTS);
    assertTrue(f.solve());
  }

  @Test
  public void histogramIslandPrunesStrays() {
    Histogram h = new Histogram();
    for (int bin = 10; bin <= 14; bin++)
      for (int i = 0; i < 20; i++)
        h.hit(bin);
    int[] out = new int[2];
    // The second argument follows the hits made so far: 100 in the five-bin island, then 101 and
    // 102 as each stray is added.
    assertEquals(0, h.island(out, 100, 8));   // the one island stands
    h.hit(30);
    assertEquals(1, h.island(out, 101, 8));   // a stray behind it
    assertArrayEquals(new int[] {0, 14}, out);
    h.hit(2);
    assertEquals(3, h.island(out, 102, 8));   // and one in front
    assertArrayEquals(new int[] {10, 14}, out);
    assertEquals(0, h.island(out, 10, 8));    // too few to reject any
  }

  @Test
  public void leastSquareFitsAndResidue() {
    float[] x = {-2, -1, 0, 1, 2, 3};
    float[] line = new float[6];
    float[] parabola = new float[6];
    for (int i = 0; i < 6; i++) {
      line[i] = 2 * x[i] + 1;
      parabola[i] = x[i] * x[i] - 3;
    }
    LeastSquare ls = new LeastSquare(x, line, 6, 1);
    assertArrayEquals(new double[] {1, 2}, new double[] {ls.coefficient(0), ls.coefficient(1)}, 1e-9);
    assertEquals(0, ls.residue(), 1e-9);
    ls = new LeastSquare(x, parabola, 6, 2);
    assertArrayEquals(new double[] {-3, 0, 1},
        new double[] {ls.coefficient(0), ls.coefficient(1), ls.coefficient(2)}, 1e-6);
    // The parabola x² - 3 turns at x = 0.
    assertEquals(0, ls.quadMaxMinPos(), 1e-6);
    assertEquals(0, ls.residue(), 1e-9);
    // a line through a parabola leaves most of it unexplained
    float[] even = {-2, -1, 1, 2};
    float[] bowl = {4, 1, 1, 4};
    // The points are symmetric, so the best line is flat at their mean 2.5 and explains none of
    // their spread.
    assertEquals(1, new LeastSquare(even, bowl, 4, 1).residue(), 1e-9);
  }

  @Test
  public void fileFiltersAcceptByExtensionAndPrefix() throws Exception {
    SimpleFilter lum = new SimpleFilter("lum", "Lumber Files (*.lum)");
    // The match ignores case, and a directory passes whatever its name.
    assertTrue(lum.accept(new File("mill.lum")));
    assertTrue(lum.accept(new File("MILL.LUM")));
    assertTrue(lum.accept(tmp.newFolder("dir.pat")));
    // For "mill.lum.bak", the text after the last dot is "bak". "lum" has no dot, and ".lum" has
    // its dot at index 0, which the i > 0 test refuses.
    assertFalse(lum.accept(new File("mill.lum.bak")));
    assertFalse(lum.accept(new File("lum")));
    assertFalse(lum.accept(new File(".lum")));
    assertFalse(lum.accept(null));
    assertEquals("Lumber Files (*.lum)", lum.getDescription());
    PrefixFilter log = new PrefixFilter("log", "Northfield Log Data Files (log.*)");
    assertTrue(log.accept(new File("log.000123")));
    // The prefix must start the name. "log." with nothing after the dot is refused.
    assertFalse(log.accept(new File("blog.000123")));
    assertFalse(log.accept(new File("log.")));
    assertFalse(log.accept(new File("000123.log")));
  }
}
