package blue;

/**
 * A java implementation of LeastSquare.
 */

public class LeastSquare {

    private static final String sccsId =
	"@(#)LeastSquare.java	3.1 11/10/00";
    
    
    private int degree;
    private int dataCount;

    /* methods */

    /** 
     * no arg constructor for subclasses.
     */

    public LeastSquare() {
	degree = 0;
	dataCount = 0;
    }

    /**
     * this does the least squares fit for the values in indepVar 
     * and depVar using the polynomial of deg degree. 
     */
    
    public LeastSquare(float indepVar[],
		       float depVar[],
		       int count,
		       int deg) {
	this.reset(indepVar, depVar, count, deg);
    }

    /**
     * this does the least squares fit for the values in indepVar 
     * and depVar using the polynomial of deg degree. 
     */
    
    public void reset(float indepVar[],
		       float depVar[],
		       int count,
		       int deg) {

	// Arrays are kept by reference, not copied. Degree must be 0 to 3 to fit the 4-coefficient and
	// 8-power arrays.
	xData = indepVar;
	yData = depVar;
	dataCount = count;
	degree = deg;

	if (degree >= 4) {
	    /* degrees above 3 are not supported */
	}

	// Order matters: the inverse depends only on x, and the coefficients need it.
	makeMatrix();
	invert();
	makeCoeff();
	
    }

    /**
     * This changes the yData to something else, then recalculates
     * an answer.
     */
    public void changeDepVar(float depVar[]) {

	// Reuses the inverse built from the current x data, so depVar must match those x values and
	// the count.
	yData = depVar;
	makeCoeff();
    }

    /**
     *  this gives the value for a given X from the fit.
     */

    public double value(double X) {
	// Horner form, e.g. coeff {1,2,3} at X=2 gives (3*2+2)*2+1 = 17.
	double answer = 0.0;
	for (int i=degree; i >= 0; i--) {
	    answer = X*answer + coeff[i];
	}
	return answer;
    }

    /**
     * compute the sum square error/ss(total)  (first part of F test)
     */
    
    public double residue() {
	// SS(resid)/SS(total). If all y are equal, SS(total) is 0 and the ratio is not finite.
	return(sumSquareError() / sst());
    }

    
    /**
     * print coefficients (for testing) in gnuPlot string
     */

    public void gnuplotString() {
	System.out.print(coeff[0]);
	for (int i=1; i <= degree; i++) {
	    System.out.print("+" + coeff[i] + "*x**" + i);
	}
	System.out.print("\n");
    }

    /**
     * return the coefficients
     */

    public double coefficient(int i) {
	return coeff[i];
    }

    /**
     * return the coefficients
     */

    public double[] coeff() {
	// The internal array itself, so changes by the caller alter value().
	return coeff;
    }

    /**
     * Returns the position of the quadradic maximum or minimum (2 degrees)
     */

    public double quadMaxMinPos() {
	// Vertex -b/(2c) of a degree-2 fit. A zero quadratic term gives an infinite result.
	return (-coeff[1] / (coeff[2] * 2.0));
    }


    /* data */

    private final int MAX_COEFF = 4;
    private double inverse[][] = new double[MAX_COEFF][2 * MAX_COEFF];
    float xData[];
    float yData[];
    private double coeff[] = new double[MAX_COEFF];
  
    /* methods */

    /**
     * This routine builds the matrix for inversion
     */

    private void makeMatrix() {

	// x123[k] is the sum of x^k for k up to 2*degree, which is at most 6 for degree 3.
	double x123[] = new double[8];
	int maxPower = 2 * degree + 1;
	int numCoeff = degree + 1;
	int i;

	for (i=0; i < maxPower; i++) {
	    x123[i] = 0.0;
	}

	for (i=0; i < dataCount; i++) {
	    double temp = 1.0;
	    for (int j=0; j < maxPower; j++) {
		x123[j] += temp;
		temp *= xData[i];
	    }
	}
	/* 	**  build inverse matrix */

	for (i=0; i < numCoeff; i++) {
	    int j;
	    for (j=0; j < numCoeff; j++) {
		// Normal-equation matrix sum x^(i+j), with an identity block on the right that becomes the
		// inverse.
		inverse[i][j] = x123[i+j];
	    }
	    for (j=numCoeff; j < (2 * numCoeff); j++) {
		inverse[i][j] = 0.0;
	    }
	    inverse[i][numCoeff + i] = 1.0;
	}
    }
	
    /**
     * This inverts the matrix
     */
    
    private void invert() {
	
	int numCoeff = degree + 1;
	
	// Gauss-Jordan with partial pivoting. A singular matrix, e.g. fewer distinct x than
	// coefficients, divides by zero and yields non-finite values rather than an exception.
	for (int j=0; j < numCoeff; j++) {
	    double max = Math.abs(inverse[j][j]);
	    int maxIndex = j;

	    /* search for pivot */

	    for (int i=j+1; i < numCoeff; i++) {
		double temp =
		    Math.abs(inverse[i][j]);
		if (temp > max) {
		    max = temp;
		    maxIndex = i;
		}
	    }
	    /* now swap pivot elements */
	    if (maxIndex != j) {
		for (int k=0; k < (2 * numCoeff); k++) {
		    double temp = inverse[j][k];
		    inverse[j][k] = inverse[maxIndex][k];
		    inverse[maxIndex][k] = temp;
		}
	    }
	    /* now rebuild inverse matrix  */
	    for (int i=0; i < numCoeff; i++) {
		if (i != j) {
		    double factor =
			inverse[i][j] / inverse[j][j];
		    for (int k=0; k < (2 * numCoeff); k++) {
			inverse[i][k] -=
			    factor * inverse[j][k];
		    }
		}
	    }
	}
	// Scales each row so the diagonal is 1, leaving the inverse in columns numCoeff onward.
	for (int i=0; i < numCoeff; i++) {
	    for (int j=0; j < (2 * numCoeff); j++) {
		if (j != i) {
		    inverse[i][j] /=
			inverse[i][i];
		}
	    }
	    inverse[i][i] = 1.0;
	}
    }
		    
	    
    /**
     * This makes the coefficient matrix
     */

    private void makeCoeff() {
	
	int numCoeff = degree + 1;
	double x123y[] = new double[MAX_COEFF];

	// x123y[j] is the sum of y*x^j, the right-hand side of the normal equations.
	for (int i=0; i < numCoeff; i++) {
	    x123y[i] = 0.0;
	}
	
	for (int i=0; i < dataCount; i++) {
	    double temp = 1.0;
	    for (int j=0; j < numCoeff; j++) {
		x123y[j] += temp * yData[i];
		temp *= xData[i];
	    }
	}

	for (int i=0; i < numCoeff; i++) {
	    coeff[i] = 0.0;
	    for (int j=0; j < numCoeff; j++) {
		coeff[i] +=
		    inverse[i][numCoeff+j] * x123y[j];
	    }
	}
    }

    /**
     * compute the sum square error
     *		This is SS(resid)
     */
    
    private double sumSquareError() {
	double sum = 0.0;
	for (int i=0; i < dataCount; i++) {
	    double error = value(xData[i]) - yData[i];
	    sum += error * error;
	}
	return sum;
    }

    /**
     * compute the total sum of square.
     */

    private double sst() {
	/* 	 **  Compute SS for the mean */

	double sumy2 = 0.0;
	double sumy = 0.0;
	for (int i=0; i < dataCount; i++) {
	    sumy += yData[i];
	    sumy2 += yData[i] * yData[i];
	}
	// Sum y^2 - (sum y)^2 / n.
	return sumy2 - sumy * sumy/dataCount;
    }

    /**
     * A sample use of the fit
     */
    static public float[] sampleUse() {
	int goodRing[] = { 0, 1, 1, 1, 0, 1, 1, 1, 0, 1 };
	float RingX[] = new float[10];
	float RingY[] = new float[10];
	float RingRadius[] = new float[10];
	float answer[] = { 0.0f, 0.0f, 0.0f };

	for (int i=0; i<10; i++) {
	    RingX[i] = (float) (5.0 - .5 * i);
	    RingY[i] = (float)(10.0 + (i*i*i/10000.0));
	    RingRadius[i] = 3+i;
	}

	float Z[] = new float[10];
	float X[] = new float[10];
	float Y[] = new float[10];
	float R[] = new float[10];

	/* filter out bad Rings */

	int count = 0;
	// Keeps the 7 flagged rings. Value at index 0 then estimates the dropped ring 0.
	for (int i=0; i<10; i++) {
	    if (goodRing[i] == 1) {
		Z[count] = (float) i;
		X[count] = RingX[i];
		Y[count] = RingY[i];
		R[count] = RingRadius[i];
		count++;
	    }
	}

	LeastSquare LS = new LeastSquare(Z, X, count, 3);
	answer[0] = (float)LS.value(0.0);
	LS.gnuplotString();
	LS.changeDepVar(Y);
	answer[1] = (float)LS.value(0.0);
	LS.gnuplotString();
	
	LeastSquare Linear = new LeastSquare(Z, R, count, 1);
	answer[2] = (float)Linear.value(0.0);
	Linear.gnuplotString();

	return answer;
    }
    
    
    public static void main(String args[]) {
	float X[] = { 0.0f, 3.0f, 4.0f, 5.0f, 10.0f };
	float Y[] = { 5.0f, 4.0f, 3.5f, 3.0f, 0.5f };
	// Z is Y+100 and W is 2*Y, so all three fits give the same residue.
	float Z[] = { 105.0f, 104.0f, 103.5f, 103.0f, 100.5f };
	float W[] = { 10.0f, 8.0f, 7.0f, 6.0f, 1.0f };

	// Symmetric data: slope 0 and intercept 1, with SS(resid) 4 and SS(total) 4, so the residue is
	// 1.
	float X1[] = { -2.0f, -1.0f, 1.0f, 2.0f };
	float Y1[] = { 2.0f, 0.0f, 0.0f, 2.0f };

	float X2[] = { -4.0f, -3.0f, -2.0f, -1.0f,
		       1.0f,  2.0f,  3.0f,  4.0f };
	float Y2[] = { 2.0f, 0.0f, 2.0f, 0.0f,
		       0.0f, 2.0f, 0.0f, 2.0f };


	LeastSquare LS = new LeastSquare(X, Y, 5, 1);
	System.out.println("residue = " + LS.residue());
	LS.gnuplotString();
	LS.changeDepVar(Z);
	System.out.println("residue = " + LS.residue());
	LS.gnuplotString();
	LS.changeDepVar(W);
	System.out.println("residue = " + LS.residue());
	LS.gnuplotString();

	LeastSquare LS2 = new LeastSquare(X1, Y1, 4, 1);
	System.out.println("residue = " + LS2.residue());
	LS2.gnuplotString();

	LeastSquare LS3 = new LeastSquare(X2, Y2, 8, 1);
	System.out.println("residue = " + LS3.residue());
	LS3.gnuplotString();

    }

}
