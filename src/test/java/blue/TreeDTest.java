/*
 * Plays New Fitzgerald and New Cedar Mill files written by ScanData.treeD, first through the
 * FitzTreeD and BayTreeD readers directly, then through Blue's Data menu, and finally against a
 * separate server process that solves each log and accepts a lumber file. playsRingsAndLogs holds
 * the checks both formats share, and Solution and SolverClient are also checked on their own.
 * closeWindows clears the static serverHost and disposes every frame, so a test that points Blue
 * at a server leaves nothing behind.
 */
package blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** New Fitzgerald and New Cedar Mill data, ring by ring and log by log */
public class TreeDTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void closeWindows() {
    Blue.serverHost = null;
    Gui.disposeAll();
  }

  /** two logs of three rings each, a circle of radius 4 about (0.5, 6) */
  File written(boolean fitz, int firstId) throws Exception {
    // Each call gets a new empty file from the temporary folder, so two written files in one test
    // do not clash.
    return ScanData.treeD(tmp.newFile(), fitz, firstId, 2, 3, 0.5, 6, 4);
  }

  static void playsRingsAndLogs(File file, int firstId, PlayerInterface rings, BooleanSupplier advance,
                                Filter filter, PlayerInterface logs, Solver solver) {
    assertTrue(rings.setFile(file.getPath()));
    assertTrue(rings.setFile(file.getPath()));   // a second file starts the count anew
    // Two logs of three rings give 6 rings. Ring 5 is the second ring of the second log, so with
    // firstId 500 its id is 501001.
    assertEquals(6, rings.currentTotal());
    assertTrue(rings.gotoCount(5));
    assertEquals((firstId + 1) * 1000 + 1, rings.id());
    assertTrue(advance.getAsBoolean());
    assertEquals(6, rings.current());
    assertFalse(rings.more() || advance.getAsBoolean());
    Fourier fit = filter.getFourier();
    assertEquals(4, fit.getRadius(), 0.05);
    assertEquals(0.5, fit.betterCenterX(), 0.05);
    assertEquals(6, fit.betterCenterY(), 0.05);
    // Jumping to a log lands on its first ring, which is overall ring 4 with id (firstId + 1) ×
    // 1000.
    assertTrue(rings.gotoLogId(firstId + 1));
    assertEquals(4, rings.current());
    assertEquals((firstId + 1) * 1000, rings.id());

    // In log mode there are two logs. Going to the second one solves it, so the Solver holds its
    // three rings, and logOut gives 32 x,y points per ring on the circle.
    assertTrue(logs.setFile(file.getPath()));
    assertEquals(2, logs.currentTotal());
    assertTrue(logs.gotoCount(2));
    assertEquals(firstId + 1, logs.id());
    assertEquals(3, solver.ringCountOut);
    for (int i = 0; i < 3 * 32; i++)
      assertEquals(4, Math.hypot(solver.logOut[2 * i] - 0.5, solver.logOut[2 * i + 1] - 6), 0.05);
    assertTrue(logs.gotoLogId(firstId));
    assertEquals(1, logs.current());
    assertEquals(firstId, logs.id());
  }

  @Test
  public void newFitzgeraldRingsAndLogs() throws Exception {
    FitzTreeD rings = new FitzTreeD(false, false);
    FitzTreeD logs = new FitzTreeD(true, false);
    // The f field is the ring reader's Filter, and sol is the log reader's Solver.
    playsRingsAndLogs(written(true, 500), 500, rings, rings::advance, rings.f, logs, logs.sol);
  }

  @Test
  public void newCedarMillRingsAndLogs() throws Exception {
    BayTreeD rings = new BayTreeD(false, false);
    BayTreeD logs = new BayTreeD(true, false);
    playsRingsAndLogs(written(false, 700), 700, rings, rings::advance, rings.f, logs, logs.sol);
  }

  @Test
  public void dataMenuOpensBothFormatsRingByRing() throws Exception {
    // Chosen returns blue.file from both file-choosing methods, so the menu items open that path
    // with no dialog.
    Gui.Chosen blue = new Gui.Chosen();
    blue.file = written(true, 500).getPath();
    Gui.item(blue.bar, "Data", "New Fitzgerald Data").doClick();
    assertEquals("Ring by Ring Playback Unit", blue.player.getFrame().getTitle());
    // Gui.find compares the whole label text, so the label must read exactly this.
    assertNotNull(Gui.find(blue.player.getFrame(), JLabel.class,
        " in New Fitzgerald -- Ring 1 of 6"));
    blue.file = written(false, 700).getPath();
    Gui.item(blue.bar, "Data", "New Cedar Mill Data").doClick();
    assertNotNull(Gui.find(blue.player.getFrame(), JLabel.class,
        " in New Cedar Mill -- Ring 1 of 6"));
    // With no server host set, no config listeners are made.
    assertNull(blue.configListeners);
  }

  @Test
  public void redServerSolvesEachLogAndTakesLumber() throws Exception {
    // This runs the java launcher on a single source file as its own process, with its error
    // output merged into standard output.
    Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "stubs/RedServer.java").redirectErrorStream(true).start();
    final BlockingQueue<String> said = new LinkedBlockingQueue<>();
    final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
    // A reader thread copies each output line into the queue, so heard can wait on it with a
    // timeout.
    new Thread(() -> {
      try {
        for (String line; (line = out.readLine()) != null; )
          said.add(line);
      } catch (Exception e) {
      }
    }).start();
    try {
      // The test waits for the server's ready line before pointing Blue at localhost.
      assertTrue(heard(said, "red server stand-in on port 30303"));
      Blue.serverHost = "localhost";
      Gui.Chosen blue = new Gui.Chosen();
      blue.file = written(false, 700).getPath();
      Gui.item(blue.bar, "Data", "New Cedar Mill Data").doClick();
      JFrame playback = blue.player.getFrame();
      // With a server host set, New Cedar Mill opens log by log and registers one config listener.
      assertEquals("Log by Log Playback Unit", playback.getTitle());
      assertEquals(1, blue.configListeners.size());

      Gui.find(playback, JButton.class, "Step Forward").doClick();
      assertNotNull(Gui.find(playback, JLabel.class, "701 in New Cedar Mill -- Log 2 of 2"));
      // The Log End View's RingDisplay2D keeps its Solver in field f.
      Solver solver = (Solver) Gui.find(Gui.frame("Log End View"), RingDisplay2D.class, null).f;
      assertEquals(3, solver.ringCountOut);
      Solution cut = solver.sol;
      // A round log of radius 4 about (0.5, 6) must give a single square piece centred on the log.
      // Its side must lie between 5.2 and 4√2 ≈ 5.66, the largest square inside the circle.
      assertEquals(1, cut.pieceCount());
      assertEquals(0, cut.pieceColumn(0));
      assertEquals(0, cut.pieceRow(0));
      assertEquals(cut.pieceSizeX(0), cut.pieceSizeY(0), 1e-4);
      assertTrue(cut.pieceSizeX(0) > 5.2 && cut.pieceSizeX(0) < 4 * Math.sqrt(2));
      assertEquals(0.5, (cut.pieceLeftX(0) + cut.pieceRightX(0)) / 2, 0.1);
      assertEquals(6, (cut.pieceBottomY(0) + cut.pieceTopY(0)) / 2, 0.1);
      assertEquals(9, cut.pieceSizeZ(0), 1e-4);

      File lumber = tmp.newFile("mill.lum");
      // "2x4\n" is 4 bytes, so the server is expected to report exactly "lumber 4 bytes".
      Files.write(lumber.toPath(), "2x4\n".getBytes());
      blue.file = lumber.getPath();
      Gui.item(blue.bar, "File", "Load Lumber").doClick();
      assertTrue(heard(said, "lumber 4 bytes"));
    } finally {
      // The server process is destroyed even when an assertion fails.
      server.destroy();
    }
  }

  static boolean heard(BlockingQueue<String> said, String line) throws InterruptedException {
    // Each poll waits up to 30 seconds for the next line, and lines that don't match are dropped.
    // The method returns false once 30 seconds pass with no new line.
    for (String s; (s = said.poll(30, TimeUnit.SECONDS)) != null; )
      if (s.equals(line))
        return true;
    return false;
  }

  @Test
  public void solutionReadsBackWhatItStored() {
    Solution s = new Solution();
    s.loadHeader(120, 0.5f, 1.5f, 900, 40, 8, 10, 3, 0.1f);
    s.loadPiece(-2, 1, 0, 2, 5, 96, 30, 1, 0, 0, Solution.ZONE_INSIDE);
    s.loadPiece(2, 1, 12, 3.5f, 2.5f, 84, 5, 5, -5, 2, Solution.ZONE_FLITCH);
    s.loadPiece(-3.5f, 1, 0, -2, 8, 120, 6, 9, 31, 63, Solution.ZONE_TOP);
    assertEquals(3, s.pieceCount());
    assertEquals(120, s.value(), 0);
    assertEquals(1.5f, s.lift(), 0);
    assertEquals(40, s.boardFeet(), 0);
    assertEquals("4x4", s.pieceLabel(0));
    assertEquals(0, s.pieceColumn(0));
    assertEquals(8, s.pieceLengthInFeet(0));
    assertEquals(5, s.pieceCode(1));
    assertEquals(-5, s.pieceColumn(1));
    assertEquals(2, s.pieceRow(1));
    assertEquals("F", Solution.zoneLabel(s.pieceZone(1)));
    assertEquals(6, s.pieceLengthInFeet(1));
    assertEquals("2x12", s.pieceLabel(2));
    assertEquals(31, s.pieceColumn(2));
    assertEquals(63, s.pieceRow(2));
    assertEquals("T", Solution.zoneLabel(s.pieceZone(2)));
    // find takes a column and a row and returns the piece index, or -1 when no piece matches.
    assertEquals(1, s.find(-5, 2));
    assertEquals(-1, s.find(2, 5));
    assertEquals(4, s.cantWidth(), 0);
  }

  @Test
  public void solverClientWithoutServerAnswersEmpty() throws Exception {
    int port;
    // Port 0 picks a free port, and the socket closes at once, so nothing is listening there.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    SolverClient client = new SolverClient(null, "localhost", port, 1);
    client.setLog(new float[64], 0);
    Solution none = client.getSolution();
    // Without a server the client still returns a full-sized Solution with no pieces, and getLog
    // reports 0.
    assertEquals(0, none.pieceCount());
    assertEquals(Solution.SOLUTION_SIZE, none.data.length);
    assertEquals(0, client.getLog(new float[64]));
  }

  @Test
  public void solverClientGoesOnWithoutItsPatternFiles() throws Exception {
    try (ServerSocket server = new ServerSocket(0)) {
      // Here a socket listens but never answers. The client counts as connected, and setPrefix on
      // a missing path must not throw.
      SolverClient client = new SolverClient(null, "localhost", server.getLocalPort(), 1);
      assertTrue(client.connected);
      client.setPrefix(new File(tmp.getRoot(), "none").getPath());
    }
  }
}
