/*
 * Fits a smooth closed curve to one ring of 2-D scanner points and reports, prints or draws the
 * result. Points are loaded into a fixed, reused buffer by one of the dataAdd methods. solve()
 * then drops points by run length, scanner window and histogram islands, picks a center, converts
 * to polar form and least-squares fits a 5-term (or 3-term circle) Fourier series in theta,
 * weeding outliers. The fit is finally sampled into 32 output points through the Fourier object.
 * The data array, its valid flags, the two point counts, offsetX/offsetY and coeff are shared by
 * all steps, so the expected order is dataReset, one dataAdd call, solve, then the report, export
 * and draw methods.
 */
package blue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Filter implements View2D, Solve {

  private static final String sccsId = "@(#)Filter.java\t3.8 07/16/01";
  /**
   * Capacity of the point buffer; dataAddItem silently drops every point past this many.
   */
  private static final int MAX_DATA = 768;

  private boolean rangeFilter = false;
  private boolean fiveMode = true;
  private boolean centerHint = false;
  /**
   * Scanner window used by dataAddItem and rangeXAndY, plus the current center that all polar
   * conversions measure r and theta from.
   */
  private double maxX, minX, maxY, minY, offsetY, offsetX;

  /**
   * Entries are allocated once in the constructor and overwritten for each ring, so dataReset only
   * has to reset counts.
   */
  private DataEverything[] data = new DataEverything[MAX_DATA];
  /**
   * Theta-sorted array built by radialSort; it holds references to the same entry objects as data,
   * so changing one changes the other.
   */
  private DataEverything[] radial;
  /**
   * dataBasis row k holds, per point, the k-th fit function (1, sin t, cos t, sin 2t, cos 2t), or
   * zero for an invalid point; basis is the working copy that Gram-Schmidt overwrites.
   */
  private double[][] basis = new double[5][MAX_DATA];
  private double[][] dataBasis = new double[5][MAX_DATA];
  /**
   * Row j records how the j-th orthonormal vector is built from the original fit functions, which
   * lets the projections be mapped back to series coefficients.
   */
  private double[][] ortho = new double[5][5];

  private Fourier f;
  /**
   * Fit results are written into the array obtained from f.getCoeff(): c0 mean radius, c1 and c2
   * first harmonic, c3 and c4 second harmonic.
   */
  private double[] coeff;

  /**
   * dataInRangeCount counts points surviving the window, run and histogram filters; dataGoodCount
   * further subtracts the points dropped by weed. percentile is passed to Histogram.island.
   */
  private int dataNum, percentile, dataInRangeCount, dataGoodCount;
  private int numLeft, numRight;
  /**
   * validPerCent is the good/in-range ratio from the last fastScan2 and gates build32.
   */
  private double angleMax, angleMin, validPerCent;
  /**
   * Output outline; points at the internal storage unless setOutputArray supplies another array.
   */
  private Point2F s32[];
  private Point2F storage[] = new Point2F[32];
  private boolean goodFill;

  private boolean headmode = false;
  /**
   * Point counts per scanner head in input order; segment k spans from the sum of head[0..k-1] to
   * that sum plus head[k].
   */
  private int head[] = new int[4];
  private int headcount;
  /**
   * Index window of the data-order polyline drawn by draw2D, set through setLimits.
   */
  private int firstShowData, lastShowData = MAX_DATA - 1;

  private static double hypot (double a, double b) {
    return Math.sqrt(a * a + b * b);
  }

  Point2F[] getS32() {
    return s32;
  }

  /**
   * Defaults: histogram percentile 8, Fourier centered at the origin, every output and data slot
   * pre-allocated so later code never meets a null entry.
   */
  public Filter() {
    percentile = 8;
    f = new Fourier(0.0, 0.0);
    coeff = f.getCoeff();
    s32 = storage;
    for (int i = 0; i < 32; i++)
      storage[i] = new Point2F();
    for (int i = 0; i < MAX_DATA; i++)
      data[i] = new DataEverything();
  }

  /**
   * Turns on window filtering for points added from now on; points already in the buffer keep
   * their flags. A point is kept only when minY < y <= maxY and minX <= x <= maxX.
   */
  public void setScannerRange(double MinX, double MaxX, double MinY, double MaxY) {
    rangeFilter = true;
    maxX = MaxX;
    minX = MinX;
    maxY = MaxY;
    minY = MinY;
  }

  public void ClearScannerRange() {
    rangeFilter = false;
  }

  public void setPercentile(int reject) {
    percentile = reject;
  }

  public void setOutputArray(Point2F storage[]) {
    s32 = storage;
  }

  public double[] getCoeff() {
    return coeff;
  }

  public Fourier getFourier() {
    return f;
  }

  /**
   * Clears counts and the center hint so the next fastScan2 estimates its own center; stored
   * entries and head[] contents are left as they are.
   */
  public void dataReset() {
    headcount = 0;
    dataNum = 0;
    dataInRangeCount = 0;
    dataGoodCount = 0;
    centerHint = false;
  }

  /**
   * Stores one point and marks it valid unless the window filter rejects it; dataInRangeCount
   * counts only the accepted points.
   */
  private void dataAddItem(double x, double y) {
    if (dataNum >= MAX_DATA)
      return;
    data[dataNum].x = x;
    data[dataNum].y = y;
    if ((rangeFilter) && ((y <= minY) || (y > maxY) || (x < minX) || (x > maxX))) {
      data[dataNum].valid = false;
    } else {
      data[dataNum].valid = true;
      dataInRangeCount++;
    }
    dataNum++;
  }

  /**
   * Reads dataCount interleaved x,y pairs starting at offset; inArray must hold offset +
   * 2*dataCount values.
   */
  public void dataAdd(float[] inArray, int offset, int dataCount) {
    headcount = 1;
    for (int i = 0; i < dataCount; i++) {
      dataAddItem(inArray[offset], inArray[offset + 1]);
      offset += 2;
    }
    dataGoodCount = dataInRangeCount;
  }

  private boolean once = false;
  /**
   * Loads four head segments back to back, with their sizes taken from count[0..3]; a pair of
   * exact zeros is reported on stderr by its pair index within inArray.
   */
  public void dataAdd4(float[] inArray, int offset, int[] count) {
    headcount = 4;
    int dataCount = 0;
    for (int i = 0; i < headcount; i++) {
      head[i] = count[i];
      dataCount += count[i];
    }
    for (int i = 0; i < dataCount; i++) {
      if (inArray[offset] == 0.0f && inArray[offset + 1] == 0.0f)
        System.err.println("double zero at" + (offset / 2));
      dataAddItem(inArray[offset], inArray[offset + 1]);
      offset += 2;
    }
    if (once) {
      once = false;
      System.err.println("Counts " + count[0] + " " + count[1] + " " + count[2] + " " + count[3]);
      for (int i=0; i<dataCount; i++) {
        System.err.println(data[i].x + ", " + data[i].y);
      }
    }
    dataGoodCount = dataInRangeCount;
  }

  /**
   * Three-head variant: segments l, r and t follow each other in inArray; head[3] is zeroed so
   * head-based loops see an empty fourth segment.
   */
  public void dataAdd3(float[] inArray, int offset, int l, int r, int t) {
    head[0] = l;
    head[1] = r;
    head[2] = t;
    head[3] = 0;
    headcount = 3;
    int dataCount = l + r + t;
    for (int i = 0; i < dataCount; i++) {
      dataAddItem(inArray[offset], inArray[offset + 1]);
      offset += 2;
    }
    dataGoodCount = dataInRangeCount;
  }

  /**
   * Refuses a fill when under 55% of the in-range points survived weeding or fewer than 5 remain;
   * for example 100 in range and 50 good gives 0.5, so it returns false. fill32 returning -1
   * counts as success.
   */
  public boolean build32() {

    if (0.55 > validPerCent)
      return false;

    if (dataGoodCount < 5)
      return false;

    goodFill = (-1 == f.fill32(s32));
    return goodFill;
  }

  /**
   * Order matters: run-length cleaning per head segment works on input order, range trimming uses
   * the window, and fastScan2 needs the cleaned flags and counts. With head = {10, 12, ...} the
   * run filter sees segments [0,10) and then [10,22).
   */
  public boolean solve() {
    if (headmode) {
      int start = 0;
      for (int i = 0; i < headcount; i++) {
        int end = start + head[i];
        ruleOfFive(start, end, 5, 0.75);
        start = end;
      }
    }
    if (rangeFilter)
      rangeXAndY();
    fastScan2();
    return build32();
  }

  public int getNumStartValidData() {
    return dataInRangeCount;
  }

  public int getNumEndValidData() {
    return dataGoodCount;
  }

  public void setFiveMode() {
    fiveMode = true;
  }

  public void setCircleMode() {
    fiveMode = false;
  }

  /**
   * A hint makes fastScan2 skip its own center estimate and use this point until dataReset clears
   * the hint.
   */
  public void setCenterHint(double X, double Y) {
    offsetX = X;
    offsetY = Y;
    centerHint = true;
  }


  int mapCount = 0;
  /**
   * Diagnostic pass for one ring: for each point it measures the curve normal against the
   * direction to a head position, then moves to the better center, refits the 5-term series and
   * scans the residuals in angle order for runs of same-sign deviation, reporting each run whose
   * area exceeds 0.15.
   */
  public void msuDump (int ringNo, float z, int amp[], int head[]) {
    Integer index[] = new Integer[dataNum];
    double cNormal[] = new double[dataNum];
    double cDistance[] = new double[dataNum];
    double nNormal[] = new double[dataNum];

    DecimalFormat zero = new DecimalFormat("#0.0000");
    DecimalFormat angf = new DecimalFormat("##0.0");
    DecimalFormat bumpf = new DecimalFormat("#.00");

    // Indices 16 apart are half a turn apart when the 32 points are spaced pi/16, as fillBadS32
    // spaces them, so these differences span the outline horizontally and vertically.
    System.out.println("X-diameter = " + bumpf.format(s32[0].x - s32[16].x) +
                       " Y-diameter = " + bumpf.format(s32[8].y - s32[24].y));

    // The output file is opened once on first use; failing to open it ends the whole process.
    if (out == null) {
      try {
        out = new FileOutputStream("map.out");
        map = new DataOutputStream(out);
      } catch (Exception e) {
        System.out.println ("Exception in msuDump " + e);
        System.exit(1);
      }
    }
    int i;
    for (i=0; i<dataNum; i++) {
      // The tangent of the polar curve (r cos t, r sin t) is (r' cos t - r sin t, r' sin t + r cos
      // t); rotating it by a quarter turn gives the normal angle atan2(-slopex, slopey).
      double rPrime = f.computePrime(data[i].theta);
      double slopey = rPrime * Math.sin(data[i].theta) +
                      data[i].r * Math.cos(data[i].theta);
      double slopex = rPrime * Math.cos(data[i].theta) -
                      data[i].r * Math.sin(data[i].theta);
      cNormal[i] = Math.atan2(-slopex, slopey);
      // Wraps angles into [-pi/2, 3pi/2), the same range used by angleCheck and radialSort.
      if (cNormal[i] < -Math.PI/2)
        cNormal[i] += 2*Math.PI;
      // The head parameter supplies a head number per point, indexed by point index, which selects
      // a position in the MissState tables.
      double deltaX = MissState.headX[head[i]] - data[i].x;
      double deltaY = MissState.headY[head[i]] - data[i].y;
      double angle = Math.atan2(deltaY, deltaX);
      if (angle < -Math.PI / 2)
        angle += 2 * Math.PI;
      cNormal[i] -= angle;
      cDistance[i] = Math.sqrt(deltaX * deltaX +
                               deltaY * deltaY);
    }
    // Recenters both this object and f on the better center so that later r values and f's
    // evaluations share one origin.
    offsetX = f.betterCenterX();
    offsetY = f.betterCenterY();
    f.setX(offsetX);
    f.setY(offsetY);
    for (i=0; i<dataNum; i++) {
      data[i].theta = Math.atan2(data[i].y - offsetY, data[i].x - offsetX);
      data[i].r  = hypot (data[i].x - offsetX, data[i].y - offsetY);
      if (data[i].theta <= -Math.PI / 2)
        data[i].theta += 2 * Math.PI;
      // Indices are sorted rather than data, so data positions still line up with the dataBasis
      // rows that loadFunctions5 copies.
      index[i] = new Integer(i);
    }
    List l = Arrays.asList(index);
    Collections.sort(l, new Comparator() {
            public int compare(Object o1, Object o2) {
              double rv = data[((Integer)o1).intValue()].theta -
                          data[((Integer)o2).intValue()].theta;
              if (rv > 0.0)
                return 1;
              if (rv < 0.0)
                return -1;
              return 0;
            }
          });
    // loadFunctions5 copies dataBasis as the last polarizeAndRangeR left it, while r comes from
    // the recentering above.
    loadFunctions5();
    gramSchmidt5();
    solveForFourier5();

    // residuals against the five-term fit
    for (i=0; i<dataNum; i++) {
      if (data[i].valid)
        data[i].error = data[i].r - guess(i);
    }
    // bumps
    boolean bumping = false;
    // bumpStarted marks an open run of residuals beyond 0.05; first and last are its end points,
    // and bumpArea is its accumulated area. bumping only lets the first valid point take the
    // opening branch.
    boolean bumpStarted = false;
    int j, last = -1, first = -1;
    double lastError = -1.0;
    double dtheta, dr, bumpArea = 0.0;
    for (i=0; i<dataNum; i++) {
      j = index[i];
      if (data[j].valid == false)
        continue;
      if (bumping == false) {
        bumping = true;
        last = j;
        first = j;
        lastError = data[j].error;
        bumpArea = 0.0;
        if (Math.abs(lastError) > 0.05)
          bumpStarted = true;
      } else {
        // A residual back within 0.05 closes the open run; it is printed only if its area exceeds
        // 0.15, tagged out or in by the sign of its last residual.
        if (Math.abs(data[j].error) <= 0.05) {
          if (bumpStarted) {
            bumpStarted = false;
            if (bumpArea > 0.15) {
              System.out.println("Bump found: Area = " + bumpf.format(bumpArea) +
                      " Theta from " + angf.format(180*data[first].theta/Math.PI) +
                      " to " + angf.format(180*data[last].theta/Math.PI) +
                      " ring # " + ringNo + ((lastError > 0)? " out" : " in"));
            }
          }
          continue;
        }
        // A sign flip between two large residuals closes the current run and at once starts a new
        // one at this point.
        if (data[j].error * lastError < 0.0) {
          if (bumpStarted) {
            bumpStarted = false;
            if (bumpArea > 0.15) {
              System.out.println("Bump found: Area = " + bumpf.format(bumpArea) +
                                 " Theta from " + angf.format(180*data[first].theta/Math.PI) +
                                 " to " + angf.format(180*data[last].theta/Math.PI) +
                                 " ring # " + ringNo + ((lastError > 0)? " out" : " in"));
            }
          }
          last = j;
          first = j;
          lastError = data[j].error;
          bumpArea = 0.0;
          bumpStarted = true;
          continue;
        }
        if (bumpStarted) {
          // Trapezoid strip: arc width is dtheta times the mean radius, height the mean absolute
          // residual. For dtheta 0.01, radii 10 and 10, and residuals 0.2 and 0.3, the strip adds
          // 0.1 * 0.25 = 0.025.
          dtheta = (data[j].theta - data[last].theta) * (data[j].r + data[last].r) / 2.0;
          dr = Math.abs((lastError + data[j].error) / 2.0);
          bumpArea += dr * dtheta;
          last = j;
          lastError = data[j].error;
          continue;
        }
        // A large residual after a quiet stretch opens a new run; a run still open when the loop
        // ends is not printed.
        last = j;
        first = j;
        lastError = data[j].error;
        bumpArea = 0.0;
        bumpStarted = true;
      }
    }
  }

  FileOutputStream out;
  DataOutputStream map;

  /**
   * Closes the data stream and drops the reference; a close failure is printed, not thrown.
   */
  public void closeMap() {
    if (map != null) {
      try {
        map.close();
      } catch (Exception e) {
        System.out.println ("Can't close map " + e);
      }
    }
    map = null;
  }

  /**
   * Builds radial as a copy of the data references sorted by ascending theta. Entries carrying the
   * 4 pi marker sort after every real angle, so valid points come first.
   */
  public void radialSort()  {
   /* theta is only recomputed for invalid points that carry no end
      marker of 4 pi; valid points keep the theta they already have.
   */
    for (int i=0; i<dataNum; i++) {
      if (data[i].valid == false && data[i].theta < 4 * Math.PI)
        data[i].theta = Math.atan2(data[i].y - offsetY, data[i].x - offsetX);
      if (data[i].theta <= -Math.PI / 2)
        data[i].theta += 2 * Math.PI;
    }
    // A new array is allocated on every call, including each repaint through radialDataPath.
    radial = new DataEverything[dataNum];
    System.arraycopy(data, 0, radial, 0, dataNum);
    List l = Arrays.asList(radial);
    Collections.sort(l, new Comparator() {
            public int compare(Object o1, Object o2) {
              double rv = ((DataEverything)o1).theta - ((DataEverything)o2).theta;
              if (rv > 0.0)
                return 1;
              if (rv < 0.0)
                return -1;
              return 0;
            }
          });
  }

  /**
   * Recomputes every theta about f's better center before sorting; f's own center is not changed
   * here.
   */
  public void betterRadialSort() {
    offsetX = f.betterCenterX();
    offsetY = f.betterCenterY();
    for (int i=0; i<dataNum; i++)
      data[i].theta = Math.atan2(data[i].y - offsetY, data[i].x - offsetX);
    radialSort();
  }

  /**
   * Resamples the ring into N points at angles 0, 2pi/N, and so on, interpolating r linearly
   * between angle-sorted, smoothed valid points. Out needs at least N allocated entries, and at
   * least two valid points must exist.
   */
  public void smoothRingArray(Point2F[] Out, int N) {
    angleReset();
    offsetX = f.betterCenterX();
    offsetY = f.betterCenterY();
    int i;
    // Valid angles are mapped into [0, 2pi) and invalid ones get 4 pi, so after sorting the valid
    // points fill indices 0 to dataGoodCount-1.
    for (i=0; i<dataNum; i++) {
      data[i].theta = Math.atan2(data[i].y - offsetY, data[i].x - offsetX);
      data[i].r  = hypot (data[i].x - offsetX, data[i].y - offsetY);
      if (data[i].valid) {
        angleCheck(data[i].theta);
        if (data[i].theta < 0.0)
          data[i].theta += 2.0 * Math.PI;
      } else
        data[i].theta = 4 * Math.PI;
    }
    radialSort();
    // After this copy data is in angle order rather than input order, so head segment ranges and
    // dataBasis rows no longer match data positions.
    System.arraycopy(radial, 0, data, 0, dataNum);
    threePointSmooth();
   double Theta = 0.0;
   double DeltaTheta = 2.0 * Math.PI / N;
   int j = 0;
   // Relies on dataGoodCount equalling the number of valid points, which checkValidCount reports
   // on.
   int lastI = dataGoodCount - 1;
   double lastR = data[lastI].r;
   double firstR = data[0].r;
   // Angular gap across the wrap from the last point to the first; with first 0.1 and last 6.2 it
   // is 0.1 - (6.2 - 2pi) = 0.183.
   double gap = data[0].theta - (data[lastI].theta - 2.0 * Math.PI);
   double alpha, R, X, Y;
   for ( ; Theta < data[0].theta; Theta += DeltaTheta) {
     // Before the first point, r blends from lastR toward firstR: at Theta 0 with the gap above,
     // alpha = 0.1/0.183 = 0.546 weights lastR.
     alpha = (data[0].theta - Theta) / gap;
     R = alpha * lastR + (1.0 - alpha) * firstR;
     X = offsetX + R * Math.cos(Theta);
     Y = offsetY + R * Math.sin(Theta);
     Out[j].x = (float)X;
     Out[j].y = (float)Y;
     j++;
   }
   i = 0;
   for ( ; Theta < data[lastI].theta; Theta += DeltaTheta) {
     // Advances i until data[i+1] is the first point at or past Theta; it stops inside the array
     // because Theta is below the last point's angle.
     for ( ; data[i+1].theta < Theta; i++)
       ;
     alpha = (data[i + 1].theta - Theta) / (data[i + 1].theta - data[i].theta);
     R = alpha * data[i].r + (1.0 - alpha) * data[i + 1].r;
     X = offsetX + R * Math.cos(Theta);
     Y = offsetY + R * Math.sin(Theta);
     Out[j].x = (float)X;
     Out[j].y = (float)Y;
     j++;
   }
   // Stops just short of 2pi so rounding in the repeated additions does not emit a sample at a
   // full turn.
   for ( ; Theta < Math.PI*2-1e-6 ; Theta += DeltaTheta) {
     // Past the last point alpha grows from 0, blending toward firstR to close the ring.
     alpha = (Theta - data[lastI].theta) / gap;
     R = alpha * firstR + (1.0 - alpha) * lastR;
     X = offsetX + R * Math.cos(Theta);
     Y = offsetY + R * Math.sin(Theta);
     Out[j].x = (float)X;
     Out[j].y = (float)Y;
     j++;
   }
  }

  /**
   * Same resampling and smoothing as smoothRingArray, but each sample is printed as an "x y" line
   * instead of being stored; data is left in angle order.
   */
  public void AsciiRingFile(int N, PrintStream Out) {
    angleReset();
    offsetX = f.betterCenterX();
    offsetY = f.betterCenterY();
    int i;
    for (i=0; i<dataNum; i++) {
      data[i].theta = Math.atan2(data[i].y - offsetY, data[i].x - offsetX);
      data[i].r  = hypot (data[i].x - offsetX, data[i].y - offsetY);
      if (data[i].valid) {
        angleCheck(data[i].theta);
        if (data[i].theta < 0.0)
          data[i].theta += 2.0 * Math.PI;
      } else
        data[i].theta = 4 * Math.PI;
    }
    radialSort();
    System.arraycopy(radial, 0, data, 0, dataNum);
    threePointSmooth();
   double Theta = 0.0;
   double DeltaTheta = 2.0 * Math.PI / N;
   int lastI = dataGoodCount - 1;
   double lastR = data[lastI].r;
   double firstR = data[0].r;
   double gap = data[0].theta - (data[lastI].theta - 2.0 * Math.PI);
   double alpha;
   double R, X, Y;
   for ( ; Theta < data[0].theta; Theta += DeltaTheta) {
     alpha = (data[0].theta - Theta) / gap;
     R = alpha * lastR + (1.0 - alpha) * firstR;
     X = offsetX + R * Math.cos(Theta);
     Y = offsetY + R * Math.sin(Theta);
     Out.println(X + " " + Y);
   }
   i = 0;
   for ( ; Theta < data[lastI].theta; Theta += DeltaTheta) {
     for ( ; data[i+1].theta < Theta; i++)
       ;
     alpha = (data[i + 1].theta - Theta) / (data[i + 1].theta - data[i].theta);
     R = alpha * data[i].r + (1.0 - alpha) * data[i + 1].r;
     X = offsetX + R * Math.cos(Theta);
     Y = offsetY + R * Math.sin(Theta);
     Out.println(X + " " + Y);
   }
   for ( ; Theta < Math.PI*2-1e-6 ; Theta += DeltaTheta) {
     alpha = (Theta - data[lastI].theta) / gap;
     R = alpha * firstR + (1.0 - alpha) * lastR;
     X = offsetX + R * Math.cos(Theta);
     Y = offsetY + R * Math.sin(Theta);
     Out.println(X + " " + Y);
   }
  }

  /**
   * Prints N points of the fitted circle, using f's radius and better center, and also moves
   * offsetX/offsetY to that center.
   */
  public void asciiCircleFile(int N, PrintStream Out) {
    offsetX = f.betterCenterX();
    offsetY = f.betterCenterY();
    double r = f.getRadius();
   double dtheta = 2.0 * Math.PI / N;
   double theta = 0.0;
   for (int i = 0; i < N; i++) {
     Out.println(offsetX + r * Math.cos(theta) + " " +
                 (offsetY + r * Math.sin(theta)));
     theta += dtheta;
   }
  }

  /**
   * Prints every stored point, invalid ones included, in input order.
   */
  public void asciiDataFile(PrintStream Out) {
    for (int i=0; i<dataNum; i++)
      Out.println(data[i].x + " " + data[i].y);
  }

  /**
   * Sets each point's error to its distance from the better center minus f's radius; theta is left
   * in the atan2 range and only valid points widen the angle range.
   */
  public void circleErrors() {
    angleReset();
    offsetX = f.betterCenterX();
    offsetY = f.betterCenterY();
    double radius = f.getRadius();
    for (int i=0; i<dataNum; i++) {
      data[i].r  = hypot (data[i].x - offsetX, data[i].y - offsetY);
      data[i].theta = Math.atan2(data[i].y - offsetY, data[i].x - offsetX);
      data[i].error = data[i].r - radius;
      if (data[i].valid)
        angleCheck(data[i].theta);
    }
  }

  public double angleMax() { return angleMax; }

  public double angleMin() { return angleMin; }

  /**
   * Largest absolute residual among valid points, or 0 when none are valid; the residuals are
   * whichever ones the last weed, circleErrors or msuDump produced.
   */
  public double finalMaxError() {
    double error = 0, temp;
    for (int i=0; i<dataNum; i++) {
      if (data[i].valid) {
        temp = Math.abs(data[i].error);
        error = (temp > error) ? temp : error;
      }
    }
    return error;
  }

  /**
   * The sum over valid points is divided by dataGoodCount, so the result is a true mean only while
   * that count matches the valid flags.
   */
  public double averageAbsoluteError() {
    double error = 0;
    for (int i=0; i<dataNum; i++) {
      if (data[i].valid)
        error += Math.abs(data[i].error);
    }
    if (dataGoodCount > 0)
      return error / dataGoodCount;
    return 0;
  }

  /**
   * Signed mean: inward and outward residuals cancel, unlike averageAbsoluteError.
   */
  public double averageError() {
    double error = 0;
    for (int i=0; i<dataNum; i++) {
      if (data[i].valid)
        error += data[i].error;
    }
    if (dataGoodCount > 0)
      return error / dataGoodCount;
    return 0;
  }

  /**
   * Prints the counts, their ratio, the five coefficients and (2·|first harmonic| + 5·|second
   * harmonic|)/c0. For c0 10, (c1,c2) (0.3,0.4) and (c3,c4) (0.06,0.08) this is (1.0 + 0.5)/10 =
   * 0.15. The ratio is double arithmetic, so zero in-range points prints NaN or Infinity rather
   * than throwing.
   */
  public void fastb32Out(PrintStream Outfile) {
    Outfile.print(dataInRangeCount + " " + dataGoodCount + " " +
                   (1.0 * dataGoodCount/dataInRangeCount) + " ");
    for (int i=0; i<5; i++)
      Outfile.print(coeff[i] + " ");
    double temp = (2.0*hypot(coeff[1], coeff[2]) + 5.0*hypot(coeff[3], coeff[4])) / coeff[0];
    Outfile.print(temp);
    if (!goodFill)
      Outfile.print(" bad");
    Outfile.println();
  }

  public void fastb32OutRotate(PrintStream Outfile) {
    for (int i=0; i<5; i++)
      Outfile.print(coeff[i] + " ");
    // Ratio of second-harmonic to first-harmonic amplitude.
    double temp1 = hypot(coeff[3], coeff[4]) / hypot(coeff[1], coeff[2]);
    // Since a·sin 2t + b·cos 2t peaks where 2t = atan2(a, b), halving gives the angle of that
    // peak; it is truncated to whole degrees before the integer halving, so 45 degrees becomes 22.
    int temp2 = (int)(180.0 * Math.atan2(coeff[3], coeff[4]) / Math.PI);
    temp2 = temp2 / 2;
    Outfile.print(temp1 + " " + temp2);
    if (!goodFill)
      Outfile.print(" bad");
    Outfile.println();
  }

  /**
   * numLeft/numRight accumulate across rings in polarizeAndRangeR, when the range filter is on,
   * until reported or reset. A warning is printed when one side has under 60% of the other, for
   * example 40 against 70, since 40 < 42.
   */
  public void ScannerReport() {
    if ((numLeft < 0.6*numRight) || (numRight < 0.6*numLeft)) {
      System.err.print("Potential Scanner Problem:");
      System.err.println("Points Left "+numLeft+" Points Right "+numRight);
    }
    numRight = 0;
    numLeft = 0;
  }

  public void ScannerReset() {
    numRight = 0;
    numLeft = 0;
  }

  /**
   * Compares stored inputs (x, y, valid flag) entry by entry, printing each mismatch instead of
   * stopping at the first. Both buffers have MAX_DATA entries, so indexing g up to f.dataNum stays
   * in bounds.
   */
  public static boolean isEqual(Filter f, Filter g) {
    boolean answer = true;
    if (f.dataNum != g.dataNum) {
      System.err.println ("Different Data Length");
      answer = false;
    }
    for (int i=0; i<f.dataNum; i++) {
      if ((f.data[i].x != g.data[i].x) ||
          (f.data[i].y != g.data[i].y) ||
          (f.data[i].valid != g.data[i].valid)) {
        System.err.println ("Data mismatch at "+i);
        answer = false;
      }
    }
    return answer;
  }


  /**
   * Replaces the outline with an ellipse whose semi-axes are half the current width and height,
   * centered at (0, b) so its lowest point sits on y = 0. a and b are read before any point is
   * overwritten.
   */
  public void FillAsBishadow() {
    double theta = 0.0, dtheta = Math.PI / 16;
    double a = (s32[0].x - s32[16].x) / 2.0;
    double b = (s32[8].y - s32[24].y) / 2.0;
    double x = 0.0, y = b;
    for (int i = 0; i < 32; i++) {
      s32[i].x = (float)(x + a * Math.cos(theta));
      s32[i].y = (float)(y + b * Math.sin(theta));
      theta += dtheta;
    }
  }

  /**
   * Prints the same ellipse as FillAsBishadow at N points without changing s32.
   */
  public void AsciiAsBishadow(int N, PrintStream Out) {
    double theta = 0.0, dtheta = 2.0 * Math.PI / N;
    double a = (s32[0].x - s32[16].x) / 2.0;
    double b = (s32[8].y - s32[24].y) / 2.0;
    double x = 0.0, y = b;
    for (int i = 0; i < N; i++) {
      Out.println(x + a * Math.cos(theta) + " " + (y + b * Math.sin(theta)));
      theta += dtheta;
    }
  }

  /**
   * Replaces the outline with a circle of radius half the current height, centered at (0, r) so it
   * rests on y = 0.
   */
  public void FillAsShadow() {
    double theta = 0.0, dtheta = Math.PI / 16.0;
    double x = 0.0, y = (s32[8].y - s32[24].y) / 2.0;
    double r = y;
    for (int i = 0; i < 32; i++) {
      s32[i].x = (float)(x + r * Math.cos(theta));
      s32[i].y = (float)(y + r * Math.sin(theta));
      theta += dtheta;
    }
  }

  public void AsciiAsShadow(int N, PrintStream Out) {
    double theta = 0.0;
    double dtheta = 2.0 * Math.PI / N;
    double x = 0.0, y = (s32[8].y - s32[24].y) / 2.0;
    double r = y;
    for (int i = 0; i < N; i++) {
      Out.println(x + r * Math.cos(theta) + " " + (y + r * Math.sin(theta)));
      theta += dtheta;
    }
  }

  /**
   * Counts valid flags and prints a line when the count differs from dataGoodCount.
   */
  private boolean checkValidCount() {
    int ok = 0;
    for (int i=0; i<dataNum; i++) {
      if (data[i].valid)
        ok++;
    }
    if (ok == dataGoodCount)
      return true;
    else {
      System.out.println("checkValidCount "+ok+" vs "+dataGoodCount);
      return false;
    }
  }

  /**
   * Within [StartI, EndPlus1I), invalidates every run of consecutive valid points shorter than
   * five. A run breaks at an invalid point or at a step of at least smallJump in x or y. With five
   * 5 and smallJump 0.75, three close points followed by a 1.0 jump are all dropped.
   */
  private void ruleOfFive (int StartI, int EndPlus1I, int five, double smallJump) {
    int count=0, invalidates=0;
    if (EndPlus1I > MAX_DATA)
      EndPlus1I = MAX_DATA;
    int i, j;
    for (i=StartI; i<EndPlus1I; i++) {
      if (data[i].valid) {
        if (count==0)
          count = 1;
        else  {
          // count > 0 here means data[i-1] was valid and in this segment, so the step is always
          // measured between neighbours of one run.
          if ((Math.abs(data[i-1].x-data[i].x)>=smallJump) ||
              (Math.abs(data[i-1].y-data[i].y)>=smallJump)) {
            if (count<five) {
              for (j=0; j<count; j++) {
                // Walks back from i-1 over exactly the count points of the short run.
                data[i-1-j].valid = false;
                invalidates++;
              }
              count = 1;
            } else
              count = 1;
          } else
            count++;
        }
      } else {
        if (count!=0)
          if (count<five) {
            for (j=0; j<count; j++) {
              data[i-1-j].valid = false;
              invalidates++;
            }
            count = 0;
          } else
            count = 0;
      }
    }
    // Handles a run still open at the segment end; i equals the clamped end here, so i-1-j again
    // reaches the run.
    if (count<five) {
      for (j=0; j<count; j++) {
        data[i-1-j].valid = false;
        invalidates++;
      }
    }
    // Both counts drop together because this filter runs before any weeding.
    dataInRangeCount -= invalidates;
    dataGoodCount = dataInRangeCount;
    checkValidCount();
  }

  /**
   * Zeroed rows make a point contribute nothing to the inner products in Gram-Schmidt and the
   * projection, dropping it from the fit without compacting arrays.
   */
  private void zeroDataBasis(int i) {
    dataBasis[0][i] = 0.0;
    dataBasis[1][i] = 0.0;
    dataBasis[2][i] = 0.0;
    dataBasis[3][i] = 0.0;
    dataBasis[4][i] = 0.0;
  }

  /**
   * Evaluates the fitted radius at point k from its stored basis values; coeff must come from a
   * fit over the same dataBasis.
   */
  private double guess(int k) {
    return(coeff[0] * dataBasis[0][k] +
           coeff[1] * dataBasis[1][k] +
           coeff[2] * dataBasis[2][k] +
           coeff[3] * dataBasis[3][k] +
           coeff[4] * dataBasis[4][k]);
  }

  private double compute (double theta) {
    return f.compute(theta);
  }

  private double computePrime(double theta) {
    return f.computePrime(theta);
  }

  /**
   * Histograms the integer parts of x + maxX and y over all stored points, asks Histogram.island
   * for the dense bin range, and drops valid points outside it. Bin k of x covers [k - maxX, k + 1
   * - maxX); with maxX 20 and island 14..18, x stays in [-6, -1). It needs setScannerRange, since
   * maxX shifts the bins.
   */
  private void rangeXAndY() {
    int i = 0, Count;
    int begin, end;
    double front_value, rear_value;

    Count = dataInRangeCount;
    Histogram h = new Histogram();
    Histogram hH =new Histogram();
    int output[] = new int[2];

    for (i = 0; i < dataNum; i++) {

      int temp = (int)(data[i].x + maxX);
      h.hit(temp);

      temp = (int)(data[i].y);
      hH.hit(temp);
    }

    if (h.island(output, dataNum, percentile) > 0) {
      begin = output[0];
      end = output[1];
      front_value = begin - maxX;
      rear_value = (end+1) - maxX;
      for (i = 0; i < dataNum; i++) {
        if ((data[i].valid) && ((data[i].x < front_value) || (data[i].x >= rear_value))) {
          data[i].valid = false;
          Count--;
        }
      }
    }

    if (hH.island(output, dataNum, percentile) > 0) {
      begin = output[0];
      end = output[1];
      front_value = begin;
      rear_value = end+1;
      for (i = 0; i < dataNum; i++) {
        if ((data[i].valid) && ((data[i].y >= rear_value) || (data[i].y < front_value))) {
          data[i].valid = false;
          Count--;
        }
      }
    }


    dataInRangeCount = Count;
    dataGoodCount = Count;
    checkValidCount();
  }

  /**
   * Converts valid points to polar form about the current center, records the angle range and
   * fills dataBasis. With the range filter, r is also histogrammed in 1/3-unit bins and points
   * outside the island dropped: r 4.5 lands in bin 13, and island 12..15 keeps r in [4.0, 5.333).
   */
  private void polarizeAndRangeR() {
    angleReset();
    if (rangeFilter) {
      Histogram h = new Histogram();
      double HFactor = 3.0;
      int output[] = new int[2];
      int begin, end, rv, temp;
      double front_value, rear_value, Theta2;

      for (int i = 0; i < dataNum; i++) {
        // Left/right tallies count every stored point, valid or not, and accumulate until
        // ScannerReport or ScannerReset.
        if (data[i].x - offsetX > 0.0)
          numRight++;
        else
          numLeft++;
        if (data[i].valid) {
          data[i].r  = hypot(data[i].x - offsetX, data[i].y - offsetY);
          data[i].theta = Math.atan2(data[i].y - offsetY, data[i].x - offsetX);
          angleCheck(data[i].theta);
          temp = (int)(HFactor * data[i].r);
          h.hit(temp);
          Theta2 = 2.0 * data[i].theta;
          dataBasis[0][i] = 1.0;
          dataBasis[1][i] = Math.sin(data[i].theta);
          dataBasis[2][i] = Math.cos(data[i].theta);
          dataBasis[3][i] = Math.sin(Theta2);
          dataBasis[4][i] = Math.cos(Theta2);

        } else
          zeroDataBasis(i);
      }

      if ((rv=h.island(output, dataNum, percentile)) > 0) {

        begin = output[0];
        end = output[1];
        front_value = begin / HFactor;
        rear_value  = (end+1)/ HFactor;

        for (int i = 0; i < dataNum; i++) {
          if (((data[i].r < front_value) || (data[i].r >= rear_value)) && (data[i].valid)) {
            data[i].valid = false;
            dataInRangeCount--;
            zeroDataBasis(i);
          }
        }
      }
    } else {
      for (int i = 0; i < dataNum; i++) {
        if (data[i].valid) {
          data[i].r  = hypot(data[i].x - offsetX, data[i].y - offsetY);
          data[i].theta = Math.atan2(data[i].y - offsetY, data[i].x - offsetX);
          double Theta2 = 2.0 * data[i].theta;
          angleCheck(data[i].theta);
          dataBasis[0][i] = 1.0;
          dataBasis[1][i] = Math.sin(data[i].theta);
          dataBasis[2][i] = Math.cos(data[i].theta);
          dataBasis[3][i] = Math.sin(Theta2);
          dataBasis[4][i] = Math.cos(Theta2);
        } else
          zeroDataBasis(i);
      }
    }
    // dataGoodCount is set equal to dataInRangeCount here.
    dataGoodCount = dataInRangeCount;
    checkValidCount();
  }

  /**
   * Starts max at the low end and min at the high end of [-pi/2, 3pi/2) so the first angleCheck
   * sets both.
   */
  private void angleReset() {
    angleMax = -Math.PI / 2;
    angleMin = 3 * Math.PI / 2;
  }

  private void angleCheck(double theta) {
    if (theta < -Math.PI/2)
      theta += 2 * Math.PI;
    if (theta > angleMax)
      angleMax = theta;
    if (theta < angleMin)
      angleMin = theta;
  }

  /**
   * Computes residuals of the current fit and their sample standard deviation, then drops only
   * points lying outside the curve by more than 2σ, capped at 0.45. σ 0.1 gives a limit of 0.2,
   * while σ 0.5 would give 1.0, capped to 0.45. Returns whether anything was dropped, so the
   * caller knows to refit.
   */
  private boolean weed() {
    double Threshold = 2.0;
    int rejects = 0;
    double SumErrorRR, SumErrorR;
    double ErrorStdDev, Limit;

    if (dataNum < 2)
      return false;
    SumErrorRR = 0.0;
    SumErrorR  = 0.0;

    int i;
    for (i=0; i<dataNum; i++) {
      if (data[i].valid) {
        data[i].error = data[i].r - guess(i);
        SumErrorR += data[i].error;
        SumErrorRR += data[i].error * data[i].error;
      }
    }

    // One-pass form sqrt((Σe² − (Σe)²/n)/(n − 1)) with n = dataGoodCount; fastScan2 calls this
    // only with at least 5 good points.
    ErrorStdDev = Math.sqrt((SumErrorRR-(SumErrorR*SumErrorR)/dataGoodCount)/(dataGoodCount-1));

    Limit = Threshold*ErrorStdDev;
    Limit = (Limit>0.45)?0.45:Limit;

    for (i=0; i<dataNum; i++) {
      if (data[i].valid) {
        if (data[i].error > Limit) {
          rejects++;
          data[i].valid = false;
          zeroDataBasis(i);
        }
      }
    }
    dataGoodCount -= rejects;
    checkValidCount();
    return (rejects > 0);
  }

  /**
   * Circle fit: only the constant and the first-harmonic rows are copied.
   */
  private void loadFunctions3() {
    for (int j = 0; j < 3; j++) // only three functions
      for (int i = 0; i < dataNum; i++)
        basis[j][i] = dataBasis[j][i];
  }

  private void loadFunctions5() {
    for (int j = 0; j < 5; j++) // only five functions
      for (int i = 0; i < dataNum; i++)
        basis[j][i] = dataBasis[j][i];
  }

  /**
   * Modified Gram-Schmidt over the three rows: each row loses its projection on the earlier,
   * already orthonormal rows, then is normalized; ortho receives the same operations, so row j
   * always expresses the j-th new vector in the original functions. A zero-norm row, for example
   * with no valid points, would divide by zero.
   */
  private void gramSchmidt3() {
    double Scaler;
    int i, j, k;
    for (i=0; i< 5; i++)
       for (j=0; j<5; j++)
          ortho[i][j] = 0.0;
    ortho[0][0] = 1.0;
    ortho[1][1] = 1.0;
    ortho[2][2] = 1.0;
    for (j=0; j<3; j++) {                // currently only 3 functions
      for (k=0; k<j; k++) {
        Scaler = 0.0;
        for (i=0; i<dataNum; i++)
          Scaler += basis[k][i]*basis[j][i];

        for (i=0; i<dataNum; i++)
          basis[j][i] -= Scaler*basis[k][i];
        ortho[j][0] -= Scaler*ortho[k][0];
        ortho[j][1] -= Scaler*ortho[k][1];
        ortho[j][2] -= Scaler*ortho[k][2];

      }
      Scaler = 0.0;
      for (i=0; i<dataNum; i++)
        Scaler += basis[j][i]*basis[j][i];
      Scaler = Math.sqrt(Scaler);
      for (i=0; i<dataNum; i++)
        basis[j][i] = basis[j][i]/Scaler;
      ortho[j][0] /= Scaler;
      ortho[j][1] /= Scaler;
      ortho[j][2] /= Scaler;
    }
  }

  /**
   * Five-row version of gramSchmidt3; the identity start of ortho means each row begins as its own
   * original function.
   */
  private void gramSchmidt5() {
    double Scaler;
    int i, j, k;
    for (i=0; i< 5; i++)
       for (j=0; j<5; j++)
          ortho[i][j] = 0.0;
    ortho[0][0] = 1.0;
    ortho[1][1] = 1.0;
    ortho[2][2] = 1.0;
    ortho[3][3] = 1.0;
    ortho[4][4] = 1.0;
    for (j=0; j<5; j++) {                // five functions
      for (k=0; k<j; k++) {
        Scaler = 0.0;
        for (i=0; i<dataNum; i++)
          Scaler += basis[k][i]*basis[j][i];

        for (i=0; i<dataNum; i++)
          basis[j][i] -= Scaler*basis[k][i];
        ortho[j][0] -= Scaler*ortho[k][0];
        ortho[j][1] -= Scaler*ortho[k][1];
        ortho[j][2] -= Scaler*ortho[k][2];
        ortho[j][3] -= Scaler*ortho[k][3];
        ortho[j][4] -= Scaler*ortho[k][4];

      }
      Scaler = 0.0;
      for (i=0; i<dataNum; i++)
        Scaler += basis[j][i]*basis[j][i];
      Scaler = Math.sqrt(Scaler);
      for (i=0; i<dataNum; i++)
        basis[j][i] = basis[j][i]/Scaler;
      ortho[j][0] /= Scaler;
      ortho[j][1] /= Scaler;
      ortho[j][2] /= Scaler;
      ortho[j][3] /= Scaler;
      ortho[j][4] /= Scaler;
    }
  }

  /**
   * Least squares by projection: Scaler_k = <r, q_k>, and the fit Σ Scaler_k q_k is re-expressed
   * in the original functions through ortho, giving coeff[m] = Σ_k Scaler_k·ortho[k][m]. The
   * second-harmonic terms are zeroed.
   */
  private void solveForFourier3() {
    int i;
    double Scaler0 = 0.0, Scaler1 = 0.0, Scaler2 = 0.0;
    for (i=0; i<dataNum; i++) {
      Scaler0 += data[i].r*basis[0][i];
      Scaler1 += data[i].r*basis[1][i];
      Scaler2 += data[i].r*basis[2][i];
    }
    coeff[0] = Scaler0*ortho[0][0] + Scaler1*ortho[1][0] + Scaler2*ortho[2][0];
    coeff[1] = Scaler0*ortho[0][1] + Scaler1*ortho[1][1] + Scaler2*ortho[2][1];
    coeff[2] = Scaler0*ortho[0][2] + Scaler1*ortho[1][2] + Scaler2*ortho[2][2];
    coeff[3] = 0.0;
    coeff[4] = 0.0;
  }

  /**
   * Same projection as solveForFourier3 over all five orthonormal rows.
   */
  private void solveForFourier5() {
    int i;
    double Scaler0 = 0.0, Scaler1 = 0.0, Scaler2 = 0.0, Scaler3 = 0.0, Scaler4 = 0.0;
    for (i=0; i<dataNum; i++) {
      Scaler0 += data[i].r*basis[0][i];
      Scaler1 += data[i].r*basis[1][i];
      Scaler2 += data[i].r*basis[2][i];
      Scaler3 += data[i].r*basis[3][i];
      Scaler4 += data[i].r*basis[4][i];
    }
    coeff[0] = Scaler0*ortho[0][0] + Scaler1*ortho[1][0] + Scaler2*ortho[2][0] + Scaler3*ortho[3][0] + Scaler4*ortho[4][0];
    coeff[1] = Scaler0*ortho[0][1] + Scaler1*ortho[1][1] + Scaler2*ortho[2][1] + Scaler3*ortho[3][1] + Scaler4*ortho[4][1];
    coeff[2] = Scaler0*ortho[0][2] + Scaler1*ortho[1][2] + Scaler2*ortho[2][2] + Scaler3*ortho[3][2] + Scaler4*ortho[4][2];
    coeff[3] = Scaler0*ortho[0][3] + Scaler1*ortho[1][3] + Scaler2*ortho[2][3] + Scaler3*ortho[3][3] + Scaler4*ortho[4][3];
    coeff[4] = Scaler0*ortho[0][4] + Scaler1*ortho[1][4] + Scaler2*ortho[2][4] + Scaler3*ortho[3][4] + Scaler4*ortho[4][4];
  }

  /**
   * Picks a center, fits and weeds. With retrys 1 the loop fits once, weeds once and refits once
   * more only if weed dropped points; in circle mode one extra recentering fit may come first.
   * Fewer than 5 good points falls back to a plain mean radius.
   */
  private void fastScan2() {
    int retrys = 1;
    int count, Points, i;
    double dist, Radius;
    double NewAverage, SumDataX, SumDataY, MaxDataY, MinDataY;
    boolean recentered;

    // MinDataY starts at 666 so the first valid y replaces it.
    MaxDataY = 0.0;
    MinDataY = 666.0;
    SumDataX = 0.0;
    SumDataY = 0.0;
    if (!centerHint) {
      if (rangeFilter) {
        for (i = 0; i < dataNum; i++) {
          if (data[i].valid) {
            SumDataX += data[i].x;
            MaxDataY = (data[i].y > MaxDataY) ? data[i].y : MaxDataY;
            MinDataY = (data[i].y < MinDataY) ? data[i].y : MinDataY;
          }
        }
        // With the window on, y is max(MaxDataY/1.9, (MaxDataY + MinDataY − 2)/2); for y from 4 to
        // 19 that is max(10, 10.5) = 10.5. x is the mean of the valid points.
        offsetX = SumDataX / dataGoodCount;
        offsetY = MaxDataY / 1.9;
        MinDataY = MinDataY - 2.0;
        NewAverage = (MaxDataY + MinDataY) / 2.0;
        if (NewAverage > offsetY)
          offsetY = NewAverage;
      } else {
        for (i = 0; i < dataNum; i++) {
          if (data[i].valid) {
            SumDataX += data[i].x;
            SumDataY += data[i].y;
          }
        }
        offsetX = SumDataX / dataGoodCount;
        offsetY = SumDataY / dataGoodCount;
      }
    }

    // f is told the center before polarizing, so its later center estimates and evaluations use
    // the same origin as the r values.
    f.setX(offsetX);
    f.setY(offsetY);
    polarizeAndRangeR();
    count = 0;
    recentered = false;
    while (true) {
      if (dataGoodCount < 5) {
        Radius = 0.0;
        Points = 0;
        for (i = 0; i < dataNum; i++)
          if (data[i].valid) {
            Radius += data[i].r;
            Points++;
          }
        if (Points > 0)
          coeff[0] = Radius / Points;
        else
          coeff[0] = 0.0;
        coeff[1] = 0.0;
        coeff[2] = 0.0;
        coeff[3] = 0.0;
        coeff[4] = 0.0;
        break;
      }
      if (fiveMode) {
        loadFunctions5();
        gramSchmidt5();
        solveForFourier5();
      } else {
        loadFunctions3();
        gramSchmidt3();
        solveForFourier3();

// check to see if we need to recenter
        if (! recentered) {
          // Recenters once when the better center lies over 1% of the radius away; with radius 10
          // an offset of 0.2 gives 0.02 and triggers a refit.
          dist = (f.betterCenterOffset()) / f.getRadius();
          if (dist > 0.01) {
            offsetX = f.betterCenterX();
            offsetY = f.betterCenterY();
            f.setX(offsetX);
            f.setY(offsetY);
            polarizeAndRangeR();
            recentered = true;
            continue;
          }
        }
      }
      if (++count > retrys)
        break;
      /* the weed might reduce the number of good points too far,
       * so stop once fewer than five are left.
       */
      if (!weed() || dataGoodCount < 5) {
        break;
      }
    }
    // Stored for build32's 55% test; both counts come from this run's filtering.
    validPerCent = 1.0 * dataGoodCount / dataInRangeCount;
  }

  /**
   * Replaces each sorted valid radius with a weighted mean of its predecessor, itself and its
   * successor. A neighbour's weight is 0.15 minus the angular gap to it, and zero for gaps of 0.15
   * rad or more; self weight is 0.15. Gaps of 0.05 on both sides give weights 0.286, 0.429, 0.286.
   * The first point's predecessor is the last point across the wrap.
   */
  private void threePointSmooth () {
    int i = 0;
    int lastI = dataGoodCount - 1;
    double newJump = data[0].theta - (data[lastI].theta - 2.0 * Math.PI);
    double oldR = data[lastI].r;
    double oldJump, newR;
    double alpha, beta, gamma, total;
    for ( ; i < lastI; i++) {
      oldJump = newJump;
      newJump = data[i+1].theta - data[i].theta;
      alpha = (oldJump < 0.15)? 0.15 - oldJump: 0.0; // convex
      beta = 0.15;                                   // self
      gamma = (newJump < 0.15)? 0.15 - newJump: 0.0; // concave
      total = alpha + beta + gamma;
      alpha /= total;
      beta /= total;
      gamma /= total;
      newR = oldR*alpha + data[i].r*beta + data[i+1].r*gamma;
      // oldR keeps the predecessor's radius from before its own smoothing, so smoothing does not
      // compound along the ring.
      oldR = data[i].r;
      data[i].r = newR;
    }
    oldJump = newJump;
    newJump = data[0].theta - (data[lastI].theta - 2.0 * Math.PI);
    alpha = (oldJump < 0.15)? 0.15 - oldJump: 0.0; // convex
    beta = 0.15;                                   // self
    gamma = (newJump < 0.15)? 0.15 - newJump: 0.0; // concave
    total = alpha + beta + gamma;
    alpha /= total;
    beta /= total;
    gamma /= total;
    // The last point's successor is data[0] across the wrap, with its gap computed as in
    // smoothRingArray.
    data[i].r = oldR*alpha + data[i].r*beta + data[0].r*gamma;
  }

// only called if fill didn't work.
  private void fillBadS32() {
    // Samples f at 32 angles pi/16 apart about the current offset and marks the fill as not good.
    double theta, R;

    for (int i = 0; i < 32; i++) {
      theta = i * Math.PI / 16.0;
      R = f.compute(theta);
      s32[i].x = (float)(R * Math.cos(theta) + offsetX);
      s32[i].y = (float)(R * Math.sin(theta) + offsetY);
    }
    goodFill = false;
  }

  /**
   * Writes the 32 outline points as 64 interleaved floats; x32 must hold at least 64.
   */
  public void fillFloatArray(float[] x32) {
    int j = 0;
    for (int i = 0; i < 32; i++) {
      x32[j++] = s32[i].x;
      x32[j++] = s32[i].y;
    }
  }

  /**
   * Head mode enables per-head run cleaning in solve and the per-head layers in draw2D.
   */
  public void setHeadmode (boolean value) {
    headmode = value;
  }

/*
 *   Begin polynomial checking
 */

   final int MAX_HEAD = 200;
   /**
    * Side codes for checkPolyFit4; MAX_HEAD caps the points gathered for one fit.
    */
   final int TOP_SIDE = 0;
   final int LEFT_SIDE = 1;
   final int RIGHT_SIDE = -1;

   /**
    * Both flags switch checkPolyFit4 to wider limits; the setter below sets both true.
    */
   boolean smallLogDiet = false;
   boolean topCameraLimit = false;

   boolean curveHit = false;
   /**
    * Quadratic coefficients and residue of the last fit per side, kept for the quad paths in
    * draw2D.
    */
   double left0, left1, left2, leftR;
   double right0, right1, right2, rightR;
   double top0, top1, top2, topR;
   boolean leftHit=false, rightHit=false, topHit=false;

  /**
   * Fits a quadratic to the valid points of up to two index ranges, with x as a function of y for
   * the sides and y as a function of x for the top. It flags R when residue >= 0.9, Q for a
   * wrong-signed or too large quadratic term, and L for a slope out of range. Fewer than 5 points
   * is always flagged. Returns the flag and sets that side's hit flag.
   */
  public boolean checkPolyFit4(int start, int stopPlus1,
                               int start2, int stop2Plus1,
                               int side) {
    LeastSquare poly = new LeastSquare();
    float[] indep = new float[MAX_HEAD];
    float[] dep = new float[MAX_HEAD];
    boolean print = false;
    boolean Q = false;
    boolean R = false;
    boolean L = false;

    int j = 0;
    int i;
    // An empty second range (start2 equal to stop2Plus1) makes a single-range fit.
    for (i=start; ((i<stopPlus1)&&(j<MAX_HEAD)); i++) {
      if (data[i].valid) {
        if (side != TOP_SIDE) {
          indep[j] = (float) data[i].y;
          dep[j] = (float) data[i].x;
        } else {
          indep[j] = (float) data[i].x;
          dep[j] = (float) data[i].y;
        }
        j++;
      }
    }
    for (i=start2; ((i<stop2Plus1)&&(j<MAX_HEAD)); i++) {
      if (data[i].valid) {
        if (side != TOP_SIDE) {
          indep[j] = (float) data[i].y;
          dep[j] = (float) data[i].x;
        } else {
          indep[j] = (float) data[i].x;
          dep[j] = (float) data[i].y;
        }
        j++;
      }
    }
    if (j >= 5) {
      poly.reset(indep, dep, j, 2);
      double residue = poly.residue();
      if (residue >= 0.9) {
        print = true;
        R = true;
      }
      double[] c = poly.coeff();
      if (side == LEFT_SIDE) {
        left0 = c[0];
        left1 = c[1];
        left2 = c[2];
        leftR = residue;
      }
      if (side == RIGHT_SIDE) {
        right0 = c[0];
        right1 = c[1];
        right2 = c[2];
        rightR = residue;
      }
      if (side == TOP_SIDE) {
        top0 = c[0];
        top1 = c[1];
        top2 = c[2];
        topR = residue;
      }

      double quad = c[2];
      if (smallLogDiet) {
        // Left must curve with 0 <= quad <= 0.9 (0.5 by default); right and top mirror this with
        // negative values, so quad 0.6 on the left passes only under the wider limit.
        if ((side == LEFT_SIDE) && ((quad < 0.0) || (quad > 0.9))) {
          print = true;
          Q = true;
        } else if ((side == RIGHT_SIDE) && ((quad > 0.0) || (quad < -0.9))) {
          print = true;
          Q = true;
        } else if ((side == TOP_SIDE) && ((quad > 0.0) || (quad < -0.9))) {
          print = true;
          Q = true;
        }
      } else {
        if ((side == LEFT_SIDE) && ((quad < 0.0) || (quad > 0.5))) {
          print = true;
          Q = true;
        } else if ((side == RIGHT_SIDE) && ((quad > 0.0) || (quad < -0.5))) {
          print = true;
          Q = true;
        } else if ((side == TOP_SIDE) && ((quad > 0.0) || (quad < -0.5))) {
          print = true;
          Q = true;
        }
      }
      double lin = c[1];
      // Slope limits per side; the wider set applies when topCameraLimit is on.
      if (topCameraLimit) {
        if ((side == LEFT_SIDE) && ((lin < -10.0) || (lin > 0.5))) {
          print = true;
          L = true;
        } else if ((side == RIGHT_SIDE) && ((lin > 10.0) || (lin < -0.5))) {
          print = true;
          L = true;
        } else if ((side == TOP_SIDE) && ((lin < -5.0) || (lin > 5.0))) {
          print = true;
          L = true;
        }
      } else {
        if ((side == LEFT_SIDE) && ((lin < -4.0) || (lin > 0.5))) {
          print = true;
          L = true;
        } else if ((side == RIGHT_SIDE) && ((lin > 4.0) || (lin < -0.5))) {
          print = true;
          L = true;
        } else if ((side == TOP_SIDE) && ((lin < -2.0) || (lin > 2.0))) {
          print = true;
          L = true;
        }
      }

      if (print) {
        if (R) System.out.print("R");
        if (Q) System.out.print("Q");
        if (L) System.out.print("L");
        curveHit = true;
        if (side == LEFT_SIDE)
          System.out.print(" Left");
        else if (side == RIGHT_SIDE)
          System.out.print(" Right");
        else if (side == TOP_SIDE)
          System.out.print(" Top");
        System.out.print(" Residue = " + residue);
        System.out.print(" Constant = " + c[0]);
        System.out.print(" Linear = " + c[1]);
        System.out.print(" Quad = " + c[2]);
        System.out.println();
      }
    } else {
      if (side == LEFT_SIDE)
        System.out.print(" Left");
      else if (side == RIGHT_SIDE)
        System.out.print(" Right");
      else if (side == TOP_SIDE)
        System.out.print(" Top");
      System.out.println(" Too few points "+j);
      print = true;
    }
    if (print) {
        if (side == LEFT_SIDE)
          leftHit = true;
        else if (side == RIGHT_SIDE)
          rightHit = true;
        else if (side == TOP_SIDE)
           topHit = true;
    }
    checkValidCount();
    return print;
  }

  public void setBlackshearRotationHack() {
    smallLogDiet = true;
    topCameraLimit = true;
  }

  /**
   * Three heads: one segment per side, the top only if it has points. Four heads: left joins heads
   * 1 and 2, right heads 0 and 3, top heads 0 and 1; with head = {10,12,8,9}, right is [0,10) plus
   * [30,39). Each call sits left of ||, so every side is always checked and its hit flag set.
   */
  boolean checkPolyFit() {
    curveHit = false;
    leftHit = false;
    rightHit = false;
    topHit = false;
    boolean bad;
    if (headcount == 3) {
      bad = checkPolyFit4(0, head[0], 0, 0, LEFT_SIDE);
      bad = checkPolyFit4(head[0], head[0] + head[1], 0, 0, RIGHT_SIDE) || bad;
      if (head[2] > 0)
        bad = checkPolyFit4(head[0] + head[1], head[0] + head[1] + head[2], 0, 0, TOP_SIDE) ||
              bad;
    } else {
      bad = checkPolyFit4(head[0], head[0]+head[1], head[0]+head[1], head[0]+head[1]+head[2], LEFT_SIDE);
      bad = checkPolyFit4(0, head[0], head[0]+head[1]+head[2], head[0]+head[1]+head[2]+head[3], RIGHT_SIDE) ||
              bad;
      bad = checkPolyFit4(0, head[0], head[0], head[0]+head[1], TOP_SIDE) ||
              bad;
    }
    return bad;
  }

/*
 *  end of polynomial checking
 */

  private GeneralPath dataPath(int start, int endPlus1) {
    // Polyline through points in stored order from start, stopping at dataNum or endPlus1,
    // whichever comes first.
    GeneralPath p = new GeneralPath();
    p.moveTo((float)(data[start].x), (float)(data[start].y));
    for (int i=start+1; ((i<dataNum)&&(i<endPlus1)); i++)
      p.lineTo((float)(data[i].x), (float)(data[i].y));
    return p;
  }

  private GeneralPath radialDataPath() {
    // Re-sorts on every call, so each repaint rebuilds radial; at least one stored point is
    // needed.
    GeneralPath p = new GeneralPath();
    radialSort();
    p.moveTo((float)(radial[0].x), (float)(radial[0].y));
    for (int i=1; (i<dataNum); i++)
      p.lineTo((float)(radial[i].x), (float)(radial[i].y));
    return p;
  }

  private GeneralPath pathS32() {
    // Closed polygon through the 32 outline points in index order.
    GeneralPath p = new GeneralPath();
    p.moveTo(s32[0].x, s32[0].y);
    for (int i = 1; i < 32; i++)
      p.lineTo(s32[i].x, s32[i].y);
    p.closePath();
    return p;
  }

  private GeneralPath bigCross(float x, float y) {
    // Cross with arms 0.5 either side, used for centers; smallCross below uses 0.2 for points.
    GeneralPath p = new GeneralPath();
    p.moveTo(x-0.5f, y);
    p.lineTo(x+0.5f, y);
    p.moveTo(x, y-0.5f);
    p.lineTo(x, y+0.5f);
    return p;
  }

  private GeneralPath smallCross(float x, float y) {
    GeneralPath p = new GeneralPath();
    p.moveTo(x-0.2f, y);
    p.lineTo(x+0.2f, y);
    p.moveTo(x, y-0.2f);
    p.lineTo(x, y+0.2f);
    return p;
  }

  private GeneralPath rangePath() {
    // Draws three sides of the scanner window; the edge along maxY is left open.
    GeneralPath p = new GeneralPath();
    p.moveTo((float)(minX), (float)(maxY));
    p.lineTo((float)(minX), (float)(minY));
    p.lineTo((float)(maxX), (float)(minY));
    p.lineTo((float)(maxX), (float)(maxY));
    return p;
  }

  private GeneralPath leftQuad() {
    // Draws the left fit x(y) for y from -1 to 19, using coefficient order c0 + c1·y + c2·y².
    GeneralPath p = new GeneralPath();
    int i = -1;
    p.moveTo((float)(left0 + left1*i + left2*i*i), (float)(i));
    for (i=0; i < 20; i++)
      p.lineTo((float)(left0 + left1*i + left2*i*i), (float)(i));
    return p;
  }

  private GeneralPath rightQuad() {
    // Same as leftQuad for the right side's coefficients.
    GeneralPath p = new GeneralPath();
    int i = -1;
    p.moveTo((float)(right0 + right1*i + right2*i*i), (float)(i));
    for (i=0; i < 20; i++)
      p.lineTo((float)(right0 + right1*i + right2*i*i), (float)(i));
    return p;
  }

  private GeneralPath topQuad() {
    // Draws the top fit y(x) for x from -10 to 10, 21 points.
    GeneralPath p = new GeneralPath();
    int i = 0, j = -10;
    p.moveTo((float)(j), (float)(top0 + top1*j + top2*j*j));
    for (i=1, j=-9; i <= 20; i++, j++)
      p.lineTo((float)(j), (float)(top0 + top1*j + top2*j*j));
    return p;
  }

  /**
   * Layer order here must match visible2D and the sequence of checks in draw2D, which walks all
   * three with one counter.
   */
  private String label2D[] = {
    "range in blue",
    "rejects in red",
    "good data in cyan",
    "center guess in red",
    "better center in blue",
    "best circle in blue",
    "good s32 in green",
    "bad s32 in red",
    "connect-the-dots data order in red",
    "connect-the-dots radial order in magenta",
    "connect-the-dots scanner 0 in blue (left or top-left)",
    "connect-the-dots scanner 1 in magenta (right or top-right)",
    "connect-the-dots scanner 2 in black (top or bottom-left)",
    "connect-the-dots scanner 3 in black (bottom-right)",
    "quad fit left side (green good, red bad)",
    "quad fit right side (green good, red bad)",
    "quad fit top side (green good, red bad)",
    "green grid 10x10",
    "flight in dark gray",
    "side-scanner-view in blue"
  };

  /**
   * Default visibility per layer, in the same order as label2D.
   */
  private Boolean visible2D[] = {
    Boolean.TRUE,
    Boolean.TRUE,
    Boolean.TRUE,
    Boolean.TRUE,
    Boolean.TRUE,
    Boolean.FALSE,
    Boolean.TRUE,
    Boolean.TRUE,
    Boolean.FALSE,
    Boolean.FALSE,
    Boolean.TRUE,
    Boolean.TRUE,
    Boolean.TRUE,
    Boolean.TRUE,
    Boolean.TRUE,
    Boolean.TRUE,
    Boolean.TRUE,
    Boolean.TRUE,
    Boolean.FALSE,
    Boolean.FALSE
  };

  /**
   * Paints each enabled layer in order, advancing j once per layer whether or not it draws. The
   * original color is restored at the end.
   */
  public void draw2D(Graphics2D g2) {
    Color oldColor = g2.getColor();
    int j = 0, i, last, start, end, s;
    if(visible2D[j++]) {
      g2.setColor(Color.blue);
      g2.draw(rangePath());
    }
    if(visible2D[j++]&&(dataGoodCount < dataNum)) {
      g2.setColor(Color.red);
      for (i=0; i<dataNum; i++) {
        if (data[i].valid == false)
          g2.draw(smallCross((float)data[i].x, (float)data[i].y));
      }
    }
    if(visible2D[j++]) {
      g2.setColor(Color.cyan);
      for (i=0; i<dataNum; i++) {
        if (data[i].valid)
          g2.draw(smallCross((float)data[i].x, (float)data[i].y));
      }
    }
    if(visible2D[j++]) {
      g2.setColor(Color.red);
      g2.draw(bigCross((float)offsetX, (float)offsetY));
    }
    if(visible2D[j++]&&(f.betterCenterOffset() > 0.0)) {
      g2.setColor(Color.blue);
      g2.draw(bigCross((float)f.betterCenterX(), (float)f.betterCenterY()));
    }
    if(visible2D[j++]) {
      g2.setColor(Color.blue);
      g2.draw(f.circlePath());
    }
    if(visible2D[j++]&&goodFill) {
      g2.setColor(Color.green);
      g2.draw(pathS32());
    }
    if(visible2D[j++]&& !goodFill) {
      g2.setColor(Color.red);
      // Drawing the bad-fill layer overwrites s32 with fillBadS32's samples.
      fillBadS32();
      g2.draw(pathS32());
    }
    if(visible2D[j++]) {
      // Clamps the end of the shown window to the stored point count.
      last = (dataNum >= lastShowData+1) ? lastShowData+1 : dataNum;
      g2.setColor(Color.red);
      g2.draw(dataPath(firstShowData, last));
    }
    if(visible2D[j++]) {
      g2.setColor(Color.magenta);
      g2.draw(radialDataPath());
    }
    s = 0;
    start = 0;
    // Segment bounds advance even for hidden layers so later heads still get the right ranges.
    end = start + head[s];
    if(visible2D[j++]) {
      g2.setColor(Color.blue);
      if (headmode)
        g2.draw(dataPath(start, end));
    }
    s++;
    start = end;
    end = start + head[s];
    if (visible2D[j++]) {
      g2.setColor(Color.magenta);
      if (headmode)
        g2.draw(dataPath(start, end));
    }
    s++;
    start = end;
    end = start + head[s];
    if (visible2D[j++]) {
      g2.setColor(Color.black);
      if (headmode)
        g2.draw(dataPath(start, end));
    }
    s++;
    start = end;
    end = start + head[s];
    if (visible2D[j++]) {
      g2.setColor(Color.black);
      if (headmode)
        g2.draw(dataPath(start, end));
    }
    if(visible2D[j++] && headmode) {
      if (leftHit)
        g2.setColor(Color.red);
      else
        g2.setColor(Color.green);
      g2.draw(leftQuad());
    }
    if(visible2D[j++] && headmode) {
      if (rightHit)
        g2.setColor(Color.red);
      else
        g2.setColor(Color.green);
      g2.draw(rightQuad());
    }
    if(visible2D[j++] && headmode) {
      if (topHit)
        g2.setColor(Color.red);
      else
        g2.setColor(Color.green);
      g2.draw(topQuad());
    }
    if(visible2D[j++])
      Blue.drawGrid(g2);
    if(visible2D[j++])
      Blue.drawFlight(g2);
    if(visible2D[j++])
      Blue.drawSideScan(g2);
    g2.setColor(oldColor);
  }


  String view2DLabel = "Filter One Ring View";

  public String getView2DLabel() {
    return view2DLabel;
  }

  /**
   * Arrays.asList gives fixed-size views backed by these arrays, so later setVisible2D changes
   * show through a list returned earlier.
   */
  public List getLabel2D() {
    return Arrays.asList(label2D);
  }

  public List getVisible2D() {
    return Arrays.asList(visible2D);
  }

  public String getLabel2D(int i) {
    return label2D[i];
  }

  public boolean getVisible2D(int i) {
    return visible2D[i].booleanValue();
  }

  /**
   * i must be a layer index from 0 to 19.
   */
  public void setVisible2D(int i, boolean state) {
    visible2D[i] = new Boolean(state);
  }

  /**
   * Maps positions in 0..max onto buffer indices; with max 100, x1 25 and x2 50 this gives 192 and
   * 384. The multiply comes before the integer divide so small positions do not truncate to zero.
   */
  public void setLimits(int x1, int x2, int max ) {
    firstShowData = x1 * MAX_DATA / max;
    lastShowData = x2 * MAX_DATA / max;
  }
}
