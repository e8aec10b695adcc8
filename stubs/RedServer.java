/*
 * Stand-in for the red server, the outside cutting solver that Blue's
 * SolverClient talks to; the real one cannot be had here.
 *
 * Start it with:  java stubs/RedServer.java
 *
 * It listens on TCP port 30303 of this machine and speaks SolverClient's
 * protocol, big-endian: a message type, a count, then count items.
 *   LOG_OUT 1, floats: the log, 32 x,y points a ring; it is held
 *   LUM_OUT 2, PAR_OUT 3, bytes: lumber and parameter files; taken, not used
 *   SOL_REQ 4, 0: answered by SOL_RPY 5 with the solution of the held log
 *   LOG_REQ 6, 0: answered by LOG_RPY 7 with the held log
 * The solution is one cant (column 0, row 0): the largest square about the
 * mean of the log's points that stays inside every ring, running the log's
 * length at 3 inches a ring, valued at its board feet.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class RedServer {

    static final int PORT = 30303;
    static final int LOG_OUT = 1;
    static final int LUM_OUT = 2;
    static final int PAR_OUT = 3;
    static final int SOL_REQ = 4;
    static final int SOL_RPY = 5;
    static final int LOG_REQ = 6;
    static final int LOG_RPY = 7;
    static final float STEP = 3.0f;   // inches of log a ring

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(PORT);
        System.out.println("red server stand-in on port " + PORT);
        while (true) {
            final Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void serve(Socket socket) {
        float[] log = new float[0];
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(
                    new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(
                    new BufferedOutputStream(s.getOutputStream()));
            while (true) {
                int type = in.readInt();
                int count = in.readInt();
                if (type == LOG_OUT) {
                    log = new float[count];
                    for (int i = 0; i < count; i++) {
                        log[i] = in.readFloat();
                    }
                    System.out.println("log of " + count / 64 + " rings");
                } else if (type == LUM_OUT || type == PAR_OUT) {
                    in.readFully(new byte[count]);
                    System.out.println((type == LUM_OUT ? "lumber " : "parameters ")
                            + count + " bytes");
                } else if (type == SOL_REQ) {
                    send(out, SOL_RPY, solve(log));
                } else if (type == LOG_REQ) {
                    send(out, LOG_RPY, log);
                } else {
                    System.out.println("unknown message " + type);
                    return;
                }
            }
        } catch (EOFException e) {
            System.out.println("client closed");
        } catch (IOException e) {
            System.out.println("client lost: " + e);
        }
    }

    static void send(DataOutputStream out, int type, float[] data) throws IOException {
        out.writeInt(type);
        out.writeInt(data.length);
        for (float f : data) {
            out.writeFloat(f);
        }
        out.flush();
    }

    /* a 12 float header, then 8 floats a piece, as Solution reads them */
    static float[] solve(float[] log) {
        int points = log.length / 2;
        if (points == 0) {
            return new float[12];
        }
        double meanX = 0, meanY = 0;
        for (int i = 0; i < points; i++) {
            meanX += log[2 * i] / points;
            meanY += log[2 * i + 1] / points;
        }
        // half the side: no ring point inside the square, no corner past a ring's edge
        double half = Double.MAX_VALUE;
        for (int i = 0; i < points; i++) {
            int next = 2 * (i - i % 32 + (i + 1) % 32);
            double px = log[2 * i] - meanX;
            double py = log[2 * i + 1] - meanY;
            double ex = log[next] - log[2 * i];
            double ey = log[next + 1] - log[2 * i + 1];
            half = Math.min(half, Math.max(Math.abs(px), Math.abs(py)));
            for (int dx = -1; dx <= 1; dx += 2) {
                for (int dy = -1; dy <= 1; dy += 2) {
                    // the diagonal through corner (dx, dy) meets the edge at t
                    double det = dx * ey - dy * ex;
                    double t = (px * ey - py * ex) / det;
                    double s = (px * dy - py * dx) / det;
                    if (det != 0 && t > 0 && s >= 0 && s <= 1) {
                        half = Math.min(half, t);
                    }
                }
            }
        }
        float length = STEP * points / 32;
        float boardFeet = (float) (4 * half * half * length / 144);
        float[] sol = new float[12 + 8];
        sol[0] = boardFeet;   // value
        sol[4] = boardFeet;
        sol[7] = STEP;
        sol[9] = 1;           // piece count
        sol[12] = (float) (meanX - half);   // left, bottom, front
        sol[13] = (float) (meanY - half);
        sol[14] = 0;
        sol[15] = (float) (meanX + half);   // right, top, rear
        sol[16] = (float) (meanY + half);
        sol[17] = length;
        sol[18] = boardFeet;
        sol[19] = (0 + 32) << 6;   // code 0, column 0 with its bias of 32, row 0, zone 0
        return sol;
    }
}
