package blue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes small scan files of round logs: each ring is the arcs that the
 * heads see of one circle, in thousandths of an inch.
 */
class ScanData {

  static final int POINTS = 24;   // points each head sees of a ring
  static final int STEP = 3000;   // file header step size
  // arcs in degrees: left, right and top heads; New Fitzgerald top-right,
  // top-left, bottom-left and bottom-right
  static final double[][] THREE_HEADS = {{110, 250}, {-70, 70}, {30, 150}};
  static final double[][] FOUR_HEADS = {{-5, 85}, {95, 185}, {185, 275}, {265, 355}};

  static short coordinate(double center, double r, double[] arc, int i, boolean y) {
    // The arc is split into POINTS - 1 steps so both ends are sampled; the left arc moves 140/23,
    // about 6.09 degrees, a point.
    double a = Math.toRadians(arc[0] + (arc[1] - arc[0]) * i / (POINTS - 1));
    // For example, centre 0.5 and radius 4 at angle 0 give x = 4500.
    return (short) Math.round(1000 * (center + r * (y ? Math.sin(a) : Math.cos(a))));
  }

  /** Northfield: Int4 count, then a 20 byte record a point */
  static File northfield(File dir, int id, int rings, double cx, double cy, double r)
      throws IOException {
    // 20 bytes a point: a long time, an int, two shorts, then x and y shorts. Four rings take 4 +
    // 4 * 72 * 20 = 5764 bytes.
    ByteBuffer b = buffer(4 + rings * 3 * POINTS * 20);
    b.putInt(rings * 3 * POINTS);
    long time = 1000000;
    for (int ring = 0; ring < rings; ring++)
      for (short head = 0; head < 3; head++)
        for (int i = 0; i < POINTS; i++) {
          b.putLong(time += 1000).putInt(0).putShort((short) 100).putShort(head);
          b.putShort(coordinate(cx, r, THREE_HEADS[head], i, false));
          b.putShort(coordinate(cy, r, THREE_HEADS[head], i, true));
        }
    return write(new File(dir, String.format("log.%06d", id)), b);
  }

  /** New Fitzgerald (fitz) or New Cedar Mill: file, log and ring headers */
  static File treeD(File file, boolean fitz, int firstId, int logs, int rings,
                    double cx, double cy, double r) throws IOException {
    double[][] arcs = fitz ? FOUR_HEADS : THREE_HEADS;
    // The ring header is an int and a float plus four counts (24 bytes), or an int plus three
    // counts (16 bytes); each x,y point then takes 4 bytes.
    int ringBytes = (fitz ? 24 : 16) + arcs.length * POINTS * 4;
    ByteBuffer b = buffer(64 + logs * (12 + rings * ringBytes));
    b.put("TrD".getBytes());
    b.position(4);
    b.put((fitz ? "mc 100A" : "IOL 206A").getBytes());
    b.position(50);
    b.putShort((short) STEP);
    b.position(64);
    for (int log = 0; log < logs; log++) {
      // The log size counts the ring bytes plus the id and span ints after it; the span is (rings
      // - 1) steps.
      b.putInt(rings * ringBytes + 8).putInt(firstId + log).putInt((rings - 1) * STEP);
      for (int ring = 0; ring < rings; ring++) {
        if (fitz)
          b.putInt(0).putFloat(ring);
        else
          b.putInt(3);
        for (double[] arc : arcs)
          b.putInt(POINTS);
        for (double[] arc : arcs)
          for (int i = 0; i < POINTS; i++)
            b.putShort(coordinate(cx, r, arc, i, false)).putShort(coordinate(cy, r, arc, i, true));
      }
    }
    return write(file, b);
  }

  static ByteBuffer buffer(int size) {
    // Little-endian, as Swap reads.
    return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
  }

  static File write(File file, ByteBuffer b) throws IOException {
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(b.array());
    }
    return file;
  }
}
