/*
 * SolverClient talks to a solver server over TCP using framed binary messages. Each message is an
 * int type code, an int count and then that many floats or bytes, written big-endian by
 * DataOutputStream. The constructor can first launch the server through a local shell or rsh, then
 * retries the connection once a second until the timeout runs out; only success sets connected.
 * When not connected, every send method does nothing and every request returns empty data.
 * Requests send their code with a zero count, flush, then read a reply code, a count and that many
 * floats.
 */
package blue;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * abstracts code to communicate with with the solver socket server
 * 
 */
public class SolverClient implements ConfigListener {

  private static final String sccsId =
"@(#)SolverClient.java	3.1 11/10/00";

  private static final int ACK = 0x55555555;
/* many of these must be exactly network values for interop*/
  private static final int LOG_OUT = 1;
  private static final int LUM_OUT = 2;
  private static final int PAR_OUT = 3;
  private static final int SOL_REQ = 4;
  private static final int SOL_RPY = 5;
  private static final int LOG_REQ = 6;
  private static final int LOG_RPY = 7;
  /**
   * Default port, used when the constructor is given zero or a negative port.
   */
  private static final int SERVER_PORT = 30303;

  private static final boolean ACKING = false;

  DataInputStream         in = null;
  DataOutputStream        out = null;
  BufferedOutputStream    buff = null;
  Socket                  sd = null;
  boolean               connected = false;

  /* create new connection to server
   * may fork off a server as well
   */
  public SolverClient(String exec, String host, int port, 
                                                     int timeout) {
    // Non-positive arguments fall back to defaults: port 30303 and 20 connection attempts about
    // one second apart.
    if (port <= 0) port = SERVER_PORT;
    if (timeout <= 0) timeout = 20;
    if (exec != null) {
      // A failed launch is only reported; the connection is still tried, so a server that is
      // already running can be used.
      if (!startServer(exec,host,port)) {
        System.err.println("Problem starting Red Server");
      }
    }
    if (!openConnection(host,port,timeout)) {
      System.err.println(
        "Problem connecting to Red Server");
    }else{
      // Every other public method checks this flag before touching the streams.
      connected = true;
    }
  }

  /* request the log from the server and put it in data
  */
  public int getLog(float[] data) {
    int answer = 0;
    int count = 0;
    if (!connected) {
	return 0;
    }
    int i;
    try {
      out.writeInt(LOG_REQ);
      // A request carries no payload, so its count is zero.
      out.writeInt(0);
      // out is buffered, so without this flush the request would stay local and readInt below
      // would block.
      out.flush();
      answer = in.readInt();
      if (answer != LOG_RPY) System.err.println("Problem get Log back");
      count = in.readInt();
      // All count floats are consumed even past data.length, which keeps the stream aligned with
      // the next message.
      for (i=0; i < count; i++) {
        float value = in.readFloat();
        if (i < data.length) data[i] = value;
      }
      out.flush();
    }catch (Exception e) {
      System.err.println("getSolution Exception: "+e);
    }
    // This reverses setLog's (ringMax+1)*64 formula: 256 floats give 256/64-1 = 3. If an exception
    // occurs, the result uses whatever count was read before it.
    return count/(2*32)-1;
  }

  /* read in the solution and create a solution object with data
  */
  public Solution getSolution() {
    int answer = 0;
    int count = 0;
    // This zero-filled array is what the Solution holds when not connected, or when the reply is
    // short or fails.
    float[] data = new float[Solution.SOLUTION_SIZE];
    if (!connected) {
	return new Solution(data);
    }
    int i;
    try {
      out.writeInt(SOL_REQ);
      out.writeInt(0);
      out.flush();
      answer = in.readInt();
      if (answer != SOL_RPY) System.err.println("Problem get solution back");
      count = in.readInt();
      for (i=0; i < count; i++) {
        float value = in.readFloat();
        if (i < data.length) data[i] = value;
      }
      out.flush();
    }catch (Exception e) {
      System.err.println("getSolution Exception: "+e);
    }
    return new Solution(data);
  }

  /* new lumber definition from named file stored locally
  */
  public void newLumber(String filename) {
    RandomAccessFile        file = null;
    byte[] bytes = null;
    try {
      file = new RandomAccessFile(filename,"r");
      // The buffer is sized to the whole file so it goes to the server as one message.
      bytes = new byte[(int) file.length()];
      file.readFully(bytes);
      setLumber(bytes);
    }catch (Exception e) {
      System.err.println("newLumber Exception: "+e);
    } finally {
      // The file is closed even when reading or sending fails; close ignores null when the open
      // itself failed.
      close(file);
    }
  }
  /* new processing parameters from named file stored locally
  */
  public void newParameter(String filename) {
    RandomAccessFile        file = null;
    byte[] bytes = null;
    try {
      file = new RandomAccessFile(filename,"r");
      bytes = new byte[(int) file.length()];
      file.readFully(bytes);
      setParameter(bytes);
    }catch (Exception e) {
      System.err.println("newParameter Exception: "+e);
    } finally {
      close(file);
    }
  }
  
  /*
   * open connection to hostname on port number
   * retrying up to timeout seconds
   */
  public boolean openConnection(String hostname, int port, int timeout) {
    int                             count;
  
    count = timeout;
    try
    {
      while (count > 0)
      {
        try {
          // Each ConnectException below costs one unit of count and a one-second sleep, so timeout
          // is about the number of seconds spent retrying.
          sd = new Socket(hostname,port);
        }
        catch (UnknownHostException ex) {
          System.err.println("Unknown Host:"+hostname);
          return false;
        }   
        catch (ConnectException e) {
             // Only the first refusal is printed, so retries do not flood stderr.
             if (count == timeout) { // first time
               System.err.println("Connect Failed: "+e);
             }
             count--;
          Thread.sleep(1000);   
        }
        if (sd != null) break;
      }
      // Running out of retries means every attempt was refused.
      if (count <= 0) 
        return false;
      // This is printed only if at least one attempt failed before success.
      if (count < timeout) {
          System.err.println("Connection OK");
      }
      if (sd == null) return false;
      in = new DataInputStream(sd.getInputStream());
      buff = new BufferedOutputStream(sd.getOutputStream());
      // Writes collect in buff until a flush, so every sender must flush after a complete message.
      out = new DataOutputStream(buff);
      return true;
    }catch (Exception e) {
      System.err.println("Open Connection Exeception "+e);
    }
    return true;
  }

  /* send the log in data to the server
  */
  public void setLog(float[] data, int ringMax) {
    // Each ring takes 64 floats and rings run from 0 to ringMax, so ringMax 3 sends 256 floats;
    // data must hold at least that many.
    int floatCount = (ringMax+1)*32*2; //all in same format
    if (!connected)
	return;
    int i;
    try {
        out.writeInt(LOG_OUT);
        out.writeInt(floatCount);
        for (i=0; i < floatCount; i++)
          out.writeFloat(data[i]);
      out.flush();
    }catch (Exception e) {
      System.err.println("setLog Exception: "+e);
    }
    return;
  }

  public void setLumber(byte[] lumberFile) {
    int count = lumberFile.length;
    if (!connected)
	return;
    try {
        out.writeInt(LUM_OUT);
        // Here the count is a byte count, unlike the float counts of the log messages.
        out.writeInt(count);
        out.write(lumberFile,0,count);
	out.flush();
    }catch (Exception e) {
      System.err.println("setLumber Exception: "+e);
    }
  }

  public void setParameter(byte[] parameterFile) {
    int count = parameterFile.length;
    if (!connected)
	return;
    try {
      out.writeInt(PAR_OUT);
      out.writeInt(count);
      out.write(parameterFile,0,count);
      out.flush();
    }catch (Exception e) {
      System.err.println("setParameter Exception: "+e);
    }
  }

  /*
   * load pattern and lumber definitions
   */
  public void setPrefix(String prefix) {
    // For example, prefix "board" reads board.pat and board.lum.
    String pFilename = new String(prefix+".pat");
    String lumFilename = new String(prefix+".lum");
    RandomAccessFile        pFile = null;
    RandomAccessFile        lumFile = null;
    byte[] pByte = null;
    byte[] lumByte = null;

    if (!connected)
	return;
    try {
      // Both files are read fully before anything is sent, so a failure with either file sends
      // neither.
      pFile = new RandomAccessFile(pFilename,"r");
      lumFile = new RandomAccessFile(lumFilename,"r");
      pByte = new byte[(int) pFile.length()];
      lumByte = new byte[(int) lumFile.length()];
      pFile.readFully(pByte);
      lumFile.readFully(lumByte);
      // Parameters go to the server before lumber.
      setParameter(pByte);
      setLumber(lumByte);
    }catch (Exception e) {
      System.err.println("setPrefix Exception: "+e);
    } finally {
      close(pFile);
      close(lumFile);
    }
  }

  /* close a file that was opened for reading
   */
  private static void close(RandomAccessFile file) {
    try {
      if (file != null) file.close();
    }catch (IOException e) {
      System.err.println("close Exception: "+e);
    }
  }

  /** start the red server on the given host, port pair
   */
  private boolean startServer(String executable, String host, int port) {
    if (executable == null)
	return false;

    Runtime r = Runtime.getRuntime();
    // Locally, a shell runs the executable with the port as its only argument and discards all of
    // its output.
    String[] command ={"/bin/sh","-c", executable+" "+port+">/dev/null 2>&1"};
    String[] rcommand ={"/bin/rsh", host,
      "\""+executable+" "+port+">/dev/null 2>&1 \""};
    // A null host or "localhost" starts the server locally; any other name uses rsh. exec does not
    // wait for the server, and the connection retries give it time to start.
    if (host != null && !host.equals("localhost")) {
      try{
        r.exec(rcommand);
      }catch (IOException ex){
        System.err.println("Remote Exec failed");
        return false;
      }
    }else{
      try{
        r.exec(command);
      }catch (IOException ex){
        System.err.println("Exec failed");
        return false;
      }
    }
    // true means only that the process was launched, not that the server is listening.
    return true;
  }

}
