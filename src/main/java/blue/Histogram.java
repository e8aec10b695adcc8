/*
 * Tallies integer hits into bins, counting values below zero or past the last bin separately.
 * island walks the bins once, using the cumulative count to locate both percentile tails and
 * recording each run of nonzero bins, then narrows the output range past runs lying wholly in a
 * tail.
 */
package blue;

/**
 * This implements a histogram to find islands of interigence in a sequence of
 * datta.
 */

public class Histogram {
    
    private static final String sccsId =
	"@(#)Histogram.java	3.1 11/10/00";

    private final int MAX_HIST = 40;

    private int hg[];
    private int length;        /* how many elements I have */
    private int underflow;
    private int overflow;
    
    public Histogram() {
	init(MAX_HIST);
    }

    public Histogram(int len) {
	init(len);
    }

    public void init(int len) {
	hg = new int[len];
	this.length = len;
	this.overflow = 0;
	this.underflow = 0;
    }
    
    public void hit(int i) {
	if (i < 0) {
	    underflow ++;
	} else if (i >= length) {
	    overflow ++;
	} else {
	    hg[i] ++;
	}
    }

    /**
     * This prunes the histogram so to have a real range of data only.
     */
    public int island(int output[],
			int DataNum,
			int percentile) {

	int is_num = 0;
	int islands[] = new int[length];
	int begins[] = new int[length];
	int ends[] = new int[length];
	int i;
	int atsea = 1;
	int total = 0;
	int end_main = 0;
	int begin_main = -1;
	int rv = 0;

	// DataNum 100 and percentile 5 give 5 and 95; a product under 1, such as DataNum 10, truncates
	// to 0, so 0 is returned and output is left untouched.
	int SmallEnuffToReject =
		(int) (DataNum* (percentile / 100.0));
	int AlmostToEnd = DataNum-SmallEnuffToReject;

	if (SmallEnuffToReject == 0) {
	    return rv;
	}

	islands[is_num] = 0;

	for (i=0; i<length; i++) {
	    total += hg[i];
	    if (total >= AlmostToEnd && end_main == 0) {
		end_main = i;
	    }

	    if (begin_main < 0 && total > SmallEnuffToReject) {
		begin_main = i;
	    }


	    if (atsea == 1) {
		if (hg[i] > 0) {
		    atsea = 0;
		    begins[is_num] = i;
		    islands[is_num] += hg[i];
		}
	    } else {
		if (hg[i] == 0) {
		    // An island is closed only by a zero bin, so one running to the last bin is not
		    // counted in is_num.
		    ends[is_num] = i-1;
		    atsea = 1;
		    is_num ++;
		    islands[is_num] = 0;
		} else { 
		    islands[is_num] += hg[i];
		}
	    }
	}

	// A tail reached at bin 0 is treated like one never reached.
	if (end_main == 0) end_main = length;

	int begin = 0;
	int end = length;
	output[0] = begin;
	output[1] = end;
	int pruned_front = 0;
	int pruned_rear = 0;

	if (is_num <= 1) {
	    // just the one active island
	    return rv;
	}

	// Front pruning adds 2 to the result and rear pruning adds 1, so 3 means both ends moved.
	for (i=0; i<is_num; i++) {

	    if (ends[i] < begin_main) {
		if (pruned_front == 0) rv += 2;
		pruned_front = 1;
		begin = begins[i+1];
		output[0] = begin;
	    }

	    if (pruned_rear  == 0) {
		if (begins[i] > end_main) {
		    pruned_rear = 1;
		    end = ends[i-1];
		    output[1] = end;
		    rv ++; 
		}
	    }
	}
	
	return rv;
    }
}
