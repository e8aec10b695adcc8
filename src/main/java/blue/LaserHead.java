/*
 * Stores scan rings of 2D points around a fixed head position, one row per ring. Each fill call
 * advances ringCount to the next row, and newLog makes the next fill write row 0. fillRing also
 * records each point's angle around the head and orders the ring by increasing angle; fill unpacks
 * interleaved x,y floats into the preallocated points and leaves angles alone.
 */
package blue;

public class LaserHead {
	private static final int MAX_RINGS = (768+1);
	private static final int MAX_DATA = 100;
	private double headx;
	private double heady;
	private int ringCount; // already done
	Point2F[][] data;
	double[][] angle;
	int[] count;

	public LaserHead(double x, double y) {
		headx = x;
		heady = y;
		ringCount = -1;
		createStorage();
	}
	
	public void newLog() {
		ringCount = -1;
	}

	void createStorage() {
		data = new Point2F[(MAX_RINGS)][MAX_DATA];
		angle = new double[(MAX_RINGS)][MAX_DATA];
		count = new int[(MAX_RINGS)];
		for(int i = 0; i < MAX_RINGS; i++) {
			for(int j = 0; j < MAX_DATA; j++) {
				data[i][j] = new Point2F(0.0f,0.0f);
			}
		}
	}

	public void fillRing(Point2F[] in, int inCount) {
		ringCount++;
		int i = ringCount;
		for(int j = 0; j < inCount; j++) {
			data[i][j] = new Point2F(in[j]);
			angle[i][j] = Math.atan2(in[j].y-heady,
									 in[j].x-headx);
		}
		count[i] = inCount;
		// A ring whose angles decrease is reversed; one with mixed order is only reported and kept
		// as given.
		if (!monotoneIncreasing(i)) {
			if(monotoneDecreasing(i)) {
				reverse(i);
			} else {
				System.out.println("Scan data errors");
			}
		}
	}
	// read directly from the buffer
	public void fill(float[] in, int start, int stop) {
		int i = 0;
		int j = 0;
		int k = 0;
		int inCount = stop - start;
		try {
			ringCount++;
			i = ringCount;
			// in holds x,y pairs, so point start begins at 2*start; start 3 and stop 5 read in[6]
			// to in[9].
			for(k = 0, j = 2 * start; k < inCount; k++) {
				data[i][k].x = in[j++];
				data[i][k].y = in[j++];
			}
			count[i] = inCount;
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println("LaserHead.fill" +
					" i = " + i +
					" j = " + j +
					" k = " + k +
					" start = " + start +
					" stop = " + stop);
		}
		
	}
	
	boolean monotoneIncreasing(int i) {
		for(int j = 1; j < count[i]; j++) {
			if(angle[i][j - 1] > angle[i][j]) {
				return false;
			}
		}
		return true;
	}
	boolean monotoneDecreasing(int i) {
		for(int j = 1; j < count[i]; j++) {
			if(angle[i][j - 1] < angle[i][j]) {
				return false;
			}
		}
		return true;
	}
	void reverse(int i) {
		int j;
		Point2F p;
		double f;
		int c;
		c = count[i];
		// Stops at the middle: with 5 points it swaps 0 with 4 and 1 with 3, leaving 2 in place.
		for(j = 0; j < (c - j -1); j++) {
			p = data[i][j];
			f = angle[i][j];
			data[i][j] = data[i][c - j - 1];
			angle[i][j] = angle[i][c - j - 1];
			data[i][c - j - 1] = p;
			angle[i][c - j - 1] = f;
		}
	}
}
