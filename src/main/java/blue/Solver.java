/*
 * Gathers rings of 32 x,y pairs into an input buffer, and on solve() swaps that buffer into the
 * output role, hands it to a SolverClient and keeps the Solution it returns. The draw methods read
 * only the output buffer and the solution, so new rings can be added while the last solved log is
 * still shown. visible2D, label2D and the order of checks in draw2D share one index order, one
 * slot per view. The shown ring range, firstShowRing to lastShowRing, is set by setLimits and also
 * picks each ring's colour.
 */
package blue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Collects log rings, hands them to the solver server and draws
 * the log and the returned solution in several 2D views
 */
public class Solver implements Solve, View2D {

  private static final String sccsId =
"@(#)Solver.java	3.1 11/10/00";

  /**
   * Each ring takes 64 floats laid out x0,y0,x1,y1 and so on, so 6656 floats hold 104 rings;
   * dataAdd fills logIn and solve swaps it with logOut.
   */
  float[] logIn;  // there are up to
  float[] logOut;  //  104 rows of 32 x,y pairs
  int ringCountIn; // number of rows of data used
  int ringCountOut; // " " " "

  int MAX_SCALE = 8;
  public Solver(boolean useRedServer) {
    logIn = new float[6656];
    logOut = new float[6656];
    ringCountIn = 0;
    ringCountOut = 0;
    sol = new Solution();
    if (useRedServer) {
      sc = new SolverClient(null, Blue.serverHost,0,0);
      sc.setPrefix("default");
    }
    firstShowRing = 0;
    lastShowRing = MAX_SCALE*13;
  }

      /**
       * copies one ring of data into the next row of the input log
       */
  public void dataAdd(float[] dataIn, int offset, int dataCount) {
    // Ring n starts at n*64, so the third ring (n=2) is written from index 128; dataCount above 64
    // or a 105th ring runs past the row or the array.
    int i=ringCountIn*2*32;
    for (int j=0; j < dataCount; j++)
      logIn[i+j] = dataIn[offset+j];
    // The count is not cleared by solve, so dataReset must be called before a new log is gathered.
    ringCountIn++;
  } 

  public void dataAdd3(float[] dataIn, int offset, int l, int r, int t) {
      dataAdd(dataIn, offset, l+r+t);
  } 
  /**
   * Sums the counts so every value across all groups is copied into one ring, e.g. counts
   * {10,20,34} copy 64 floats.
   */
  public void dataAdd4(float[] dataIn, int offset, int[] count) {
    int c = 0;
    for (int i=0; i < count.length; i++)
      c += count[i];

      dataAdd(dataIn, offset,c);
  } 
  /**
   * resets the number of rings added to zero
   */
  public void dataReset() {
      ringCountIn = 0;
  }

  /**
   * Each check takes the next visible2D slot in turn, so this order must match label2D and
   * visible2D.
   */
  public void draw2D(Graphics2D g2) {
    Color oldColor = g2.getColor();
    int j=0;
    if (visible2D[j++]) drawTop(g2);
    if (visible2D[j++]) drawSide(g2);
    if (visible2D[j++]) drawEnd(g2);
    if (visible2D[j++]) drawTopSolution(g2);
    if (visible2D[j++]) drawSideSolution(g2);
    if (visible2D[j++]) drawEndSolution(g2);
    if (visible2D[j++]) drawEndSolutionLabels(g2);
    if (visible2D[j++]) {
      g2.setColor(Color.red);
      drawAxes(g2);
    }
    if (visible2D[j++]) Blue.drawFlight(g2);
    if (visible2D[j++]) Blue.drawSideScan(g2);
    g2.setColor(oldColor);
  }

  private void drawAxes(Graphics2D g2) {
    GeneralPath p = new GeneralPath();
    p.moveTo(0.0f,-2.0f);
    p.lineTo(0.0f,60.0f);
    p.moveTo(-20.0f,0.0f);
    p.lineTo(40.0f,0.0f);
    g2.draw(p);
  }


  private void drawEnd(Graphics2D g2) {
    // Draws rings firstShowRing up to lastShowRing inclusive but never past the last filled ring;
    // with the default lastShowRing of 104 this is every filled ring.
    int max = ringCountOut >= lastShowRing+1 ? lastShowRing+1 : ringCountOut;
    for (int row=firstShowRing; row < max; row++) {
      // Colours step every MAX_SCALE rings: rings 0-7 are black, 8-15 blue, and ring 103 takes
      // index 12, the last colour.
      g2.setColor(colors[row/MAX_SCALE]);
      GeneralPath p = new GeneralPath();
      p.moveTo(logOut[row*2*32],logOut[row*2*32+1]);
      for (int i=1; i < 32; i++) {
              p.lineTo(logOut[row*2*32 + 2*i], logOut[row*2*32 + 2*i + 1]);
      }
      // Returns to the first point so each ring is drawn as a closed outline.
      p.lineTo(logOut[row*2*32],logOut[row*2*32+1]);
      g2.draw(p);
    }
  }

  private void drawEndSolution(Graphics2D g2) {
    if (sol == null) return;
    g2.setColor(Color.black);
    for (int i=0; i < sol.pieceCount(); i++) {
      GeneralPath p = new GeneralPath();
      p.moveTo(sol.pieceLeftX(i),sol.pieceBottomY(i));
      p.lineTo(sol.pieceRightX(i),sol.pieceBottomY(i));
      p.lineTo(sol.pieceRightX(i),sol.pieceTopY(i));
      p.lineTo(sol.pieceLeftX(i),sol.pieceTopY(i));
      p.lineTo(sol.pieceLeftX(i),sol.pieceBottomY(i));
      g2.fill(p);
    }
  }
  private DecimalFormat decimalFormat = new DecimalFormat("#0.00");
  private void drawEndSolutionLabels(Graphics2D g2) {
    if (sol == null) return;
    g2.setColor(Color.red);
    for (int i=0; i < sol.pieceCount(); i++) {
      float midX = (sol.pieceLeftX(i)+sol.pieceRightX(i))/2.0f;
      float midY = (sol.pieceBottomY(i)+sol.pieceTopY(i))/2.0f;
      // Pieces in a nonzero column get three stacked lines (label, length with zone, value);
      // column 0 pieces get one line of the form label-length zone value, moved further left. The
      // value is formatted with two decimals, e.g. 0.5 shows as 0.50.
      if (sol.pieceColumn(i) != 0) {
        g2.drawString(sol.pieceLabel(i), midX - 1.0f, midY + 1.0f);
        StringBuffer sb = new StringBuffer();
        sb.append(sol.pieceLengthInFeet(i));
        sb.append(Solution.zoneLabel(sol.pieceZone(i)));
        g2.drawString(sb.toString(), midX - 1.0f, midY );
        g2.drawString(decimalFormat.format(sol.pieceValue(i)), midX - 1.0f, midY -1.0f );
      }else{
        StringBuffer sb = new StringBuffer();
        sb.append(sol.pieceLabel(i));sb.append("-");
        sb.append(sol.pieceLengthInFeet(i));
        sb.append(Solution.zoneLabel(sol.pieceZone(i)));
        sb.append(decimalFormat.format(sol.pieceValue(i)));
        g2.drawString(sb.toString(), midX - 2.0f, midY);
      }
    }
  }

  private void drawSide(Graphics2D g2) {
    if (ringCountOut <= 0) return;
    float factor = 0.2f;
    // Rings are laid out left to right 0.2 units apart starting at 8.2.
    float refU = 8.0f +factor;
    g2.setColor(colors[0]);
    GeneralPath p = new GeneralPath();
    // Index 17 is the y of point 8 and index 49 the y of point 24 in ring 0, giving that ring's
    // vertical extent.
    p.moveTo(refU,logOut[17]);
    p.lineTo(refU,logOut[32+17]);
    g2.draw(p);
    
    // Each step draws a quadrilateral joining the point 8 and point 24 heights of the previous and
    // current rings; with only one ring the loop does nothing.
    for (int row=1; row < ringCountOut; row++) {
      g2.setColor(colors[row/MAX_SCALE]);
      p = new GeneralPath();
      p.moveTo(refU +(row-1)*factor,logOut[(row-1)*2*32+16+1]);
      p.lineTo(refU +row*factor,logOut[row*2*32 + 16 +1]);
      p.lineTo(refU +row*factor, logOut[row*2*32 + 32+16 +1]);
      p.lineTo(refU +(row-1)*factor, logOut[(row-1)*2*32 + 32+16 +1]);
      g2.draw(p);
    }
  }

  private void drawSideSolution(Graphics2D g2) {
    // 0.2*8/24 gives about 0.0667 units per z unit, so 24 z units span 1.6, the same width as
    // eight rings at 0.2 each, lining solution pieces up with the log rings.
    float factor = 0.2f*MAX_SCALE/24.0f;
    float refU = 8.2f;
    if (sol == null) return;
    g2.setColor(Color.black);
    for (int i=0; i < sol.pieceCount(); i++) {
      // Only column 0 pieces are drawn in the side view.
      if (sol.pieceColumn(i) == 0) {
        GeneralPath p = new GeneralPath();
        p.moveTo(refU+factor*sol.pieceFrontZ(i), sol.pieceBottomY(i));
        p.lineTo(refU+factor*sol.pieceFrontZ(i),sol.pieceTopY(i));
        p.lineTo(refU+factor*sol.pieceRearZ(i),sol.pieceTopY(i));
        p.lineTo(refU+factor*sol.pieceRearZ(i),sol.pieceBottomY(i));
        p.lineTo(refU+factor*sol.pieceFrontZ(i),sol.pieceBottomY(i));
        g2.fill(p);
      }
    }
  }

  private void drawTop(Graphics2D g2) {
    if (ringCountOut <= 0) return;
    float factor = 0.2f;
    // Rings are stacked upward 0.2 units apart from 15.2.
    float refV = 15.0f +factor;
    g2.setColor(Color.black);
    GeneralPath p = new GeneralPath();
    // Traces the x of point 0 (index 0) of each ring, then the x of point 16 (index 32), giving
    // two outline curves of the log seen from above.
    p.moveTo(logOut[0],refV);
    for (int row=1; row < ringCountOut; row++) {
        p.lineTo(logOut[row*2*32],refV +row*factor);
    }
    g2.draw(p);
    p = new GeneralPath();
    p.moveTo(logOut[32],refV);
    for (int row=1; row < ringCountOut; row++) {
        p.lineTo(logOut[row*2*32+32],refV +row*factor);
    }
    g2.draw(p);
    // Within the shown range each ring also gets a coloured bar between its point 0 and point 16 x
    // positions.
    int max = ringCountOut >= lastShowRing+1 ? lastShowRing+1 : ringCountOut;
    for (int row=firstShowRing; row < max; row++) {
      g2.setColor(colors[row/MAX_SCALE]);
      p = new GeneralPath();
      p.moveTo(logOut[row*2*32],refV +row*factor);
      p.lineTo(logOut[row*2*32 + 32],refV +row*factor);
      g2.draw(p);
    }
  }

  private void drawTopSolution(Graphics2D g2) {
    // Uses the same z scale as drawSideSolution so pieces match the 0.2 ring spacing of drawTop.
    float factor = 0.2f*MAX_SCALE/24.0f;
    float refV = 15.2f;
    if (sol == null) return;
    g2.setColor(Color.black);
    for (int i=0; i < sol.pieceCount(); i++) {
      GeneralPath p = new GeneralPath();
      p.moveTo(sol.pieceLeftX(i),refV+factor*sol.pieceFrontZ(i));
      p.lineTo(sol.pieceRightX(i),refV+factor*sol.pieceFrontZ(i));
      p.lineTo(sol.pieceRightX(i),refV+factor*sol.pieceRearZ(i));
      p.lineTo(sol.pieceLeftX(i),refV+factor*sol.pieceRearZ(i));
      p.lineTo(sol.pieceLeftX(i),refV+factor*sol.pieceFrontZ(i));

      g2.fill(p);
    }
  }

    public ConfigListener getConfigListener() {
	// Null when the constructor was told not to use the server.
	return sc;
    }
  
  public List getLabel2D() {
    // The list is a fixed-size view backed by the label array.
    return Arrays.asList(label2D);
  }

  public String getLabel2D(int i) {
    return label2D[i];
  }

  public String getView2DLabel() {
    return view2DLabel;
  }

  public List getVisible2D() {
    return Arrays.asList(visible2D);
  }

  public boolean getVisible2D(int i) {
    return visible2D[i];
  }
  public void setLimits(int x1, int x2, int max) {
    // Maps x1 and x2 from 0..max onto ring indices 0..104, e.g. x1=50 with max=100 gives ring 52.
    firstShowRing = (int) (x1*MAX_SCALE*13.0/max);
    lastShowRing = (int) (x2*MAX_SCALE*13.0/max);
  }
  public void setVisible2D(int i, boolean state) {
    visible2D[i] = new Boolean(state);
  }

  /**
   * swaps the input and output logs and, when a server is in use,
   * sends the log and fetches the solution
   * @return  true
   */ 
  public boolean solve() {
    // Swapping rather than copying lets dataAdd fill the other buffer while drawing keeps reading
    // the just-solved log.
    float[] temp = logOut;
    logOut = logIn;
    logIn = temp;
    ringCountOut = ringCountIn;
    if (sc != null && ringCountIn > 0) {
      // Passes the index of the last ring, one less than the ring count.
      sc.setLog(logOut,ringCountOut-1);
      sol = sc.getSolution();
      if (showRedLog) {
        // When showRedLog is set, the server's own copy of the log replaces logOut, and its ring
        // index is checked against the one sent.
        int countOut = sc.getLog(logOut);
        if (countOut != ringCountOut-1) 
          System.err.println("Log size changed in mid stream");
      }
    }

    return true;
  }

  /**
   * Starts as an empty Solution and is replaced by each server result.
   */
  Solution sol;
  SolverClient sc;
  boolean showRedLog = true;
  /**
   * firstShowRing and lastShowRing are an inclusive ring range used by drawEnd and drawTop.
   */
  int firstShowRing;
  int lastShowRing;

  private String[] label2D = 
    { "top log view",
      "side log view",
      "end log view",
      "top solution view",
      "side solution view",
      "end solution view",
      "end solution labels",
      "axes in red",
      "flight in dark gray",
      "side-scanner-view in blue"
      };

  private Boolean[] visible2D =
    { Boolean.TRUE,
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.FALSE,
      Boolean.TRUE,
      Boolean.FALSE,
      Boolean.FALSE
      };   

  private String view2DLabel = new String("Log and Solution");

  private static Color[] colors = {Color.black, Color.blue, Color.green, Color.cyan,
              Color.red, Color.magenta, Color.yellow,
                Color.darkGray, Color.gray,
                Color.orange, Color.pink, Color.lightGray,
                Color.black };

}
