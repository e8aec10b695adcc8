/*
 * Models a closed shape as a polar curve about the centre (x,y), with radius r(θ) = c0 + c1·sinθ +
 * c2·cosθ + c3·sin2θ + c4·cos2θ held in coeff. compute and its two derivatives feed the shape
 * measures (area, axes, convexity tests) and the point builders. fill32 and approxFill32 find the
 * angles of the top, bottom, left and right extremes, by secant steps or a stepwise scan, and
 * fillFromCornerAngles32 then samples eight points in each quarter between them. The centre and
 * coeff are the only shared state, so after changing them a fill call is needed to refresh a point
 * array. circlePath and curvePath turn the same data into Java2D paths, and two static helpers
 * compare two shapes.
 */
package blue;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class Fourier {
	private static final String sccsId = "@(#)Fourier.java	3.1 11/10/00";
	private static double hypot(double a, double b) {
		return Math.sqrt((a*a) + (b*b));
	}

	public static final int F_LEVELS = 5;

	private static final int TEST_POINTS = 64;

	/**
	 * Centre of the shape and origin of every polar angle; rotate moves it about the global
	 * origin.
	 */
	private double x,y;
	/**
	 * Index 0 is the mean radius, 1 and 2 weight sinθ and cosθ, 3 and 4 weight sin2θ and cos2θ, as
	 * compute shows.
	 */
	private double[] coeff = new double[F_LEVELS];

	//the Fourier constructor.
	public Fourier(double X, double Y) {
		x = X;
		y = Y;
	}

	public int coeffLength() {return F_LEVELS;}

	public double getX(){return x;}
	public void setX(double newx){x = newx;}
	public double getY(){return y;}
	public void setY(double newy){y = newy;}
	public double getRadius(){return coeff[0];}
	public void setRadius(double newr){coeff[0] = newr;}
	public double area() {
		// Half the integral of r² over a full turn: the constant term gives 2π·c0² and each
		// harmonic gives π·c², so c0=1 with the rest zero yields π.
		return (2.0*coeff[0]*coeff[0] + coeff[1]*coeff[1]
						+ coeff[2]*coeff[2] + coeff[3]*coeff[3]
						+ coeff[4]*coeff[4])*Math.PI/2.0;
	}
	public double firstHarmonic() {return hypot(coeff[1],coeff[2]);}
	public double secondHarmonic() {return hypot(coeff[3],coeff[4]);}


		//if we want to use Fourier approximation, access coefficients
	public double[] getCoeff() {return coeff;}

	//initialize all coefficients to zero.
	public void zeroCoeff() {
		coeff[0] = 0;
		coeff[1] = 0;
		coeff[2] = 0;
		coeff[3] = 0;
		coeff[4] = 0;
	}

	//probably the most useful of all methods.  This takes an angle and returns
	//the fourier series value in that direction.  For most applications,
	//angle is defined to be Math.atan of x = delta x and y = delta y
	//from the origin (the point x,y).
	public double compute(double theta) {
		double theta2 = theta*2.0;

		// Polar radius at theta; every perimeter, area-free measure and path in this class is
		// built from it.
		return coeff[0] + coeff[1]*Math.sin(theta) + coeff[2]*Math.cos(theta)
				+ coeff[3]*Math.sin(theta2) + coeff[4]*Math.cos(theta2);
	}

	public double computePrime(double theta) {
		double theta2 = theta*2.0;

		// First derivative dr/dθ, term by term from compute; the sin2θ and cos2θ terms pick up a
		// factor 2.
		return coeff[1]*Math.cos(theta) - coeff[2]*Math.sin(theta)
				+ coeff[3]*2.0*Math.cos(theta2) - 2.0*coeff[4]*Math.sin(theta2);
	}

	public double compute2Prime(double theta) {
		double theta2 = theta*2.0;

		// Second derivative d²r/dθ²; the second-harmonic terms pick up a factor 4.
		return -coeff[1]*Math.sin(theta) - coeff[2]*Math.cos(theta)
				-coeff[3]*4.0*Math.sin(theta2) - 4.0*coeff[4]*Math.cos(theta2);
	}


	public double badness() {
		// Weighted harmonic size over the mean radius, e.g. c0=10, |first|=0, |second|=1 gives
		// 0.5. When c0 is 0 the quotient is infinite or NaN, and both compare false against 1.0 in
		// isConvex.
		return (2.0*hypot(coeff[1],coeff[2]) + 5.0*hypot(coeff[3],coeff[4]))/coeff[0];
	}

	public double badness2() {
		return (5.0*hypot(coeff[3],coeff[4]))/coeff[0];
	}

	public boolean isConvex() {return badness() < 1.0;}
//note that this one is NOT guaranteed accurate.
	//Some non-convex shapes may be considered convex using this method.
	//Take the badness test, if that fails, try this for more discrimination.
	//This is NOT proof of convexity, and should only be used to refine
	//the "bad" convex shapes found by the badness method.
	public boolean isConvex2() {
		double r;
		double inc = 0.01;
		// Samples about 630 angles, 0.01 rad apart, running just past 2π so the seam at 0 is
		// covered.
		for(double f=0; f <= 2*Math.PI+inc; f += inc){
			if((r = compute(f)) < 0){
				return false;
			}
			//if 1st derivative is zero or small, and 2nd is greater than function,
			//then the function is non-convex.
			if((Math.abs(computePrime(f)) < 0.05) &&(compute2Prime(f) > r)){
				return false;
			}
		}
		return true;
	}

	//This is the key method.  Any time the shape changes, you will want to
	//call it.  Once called, it will fill the array with 32 points on the
	//perimeter of the shape.  The return value shows whether shape rendering
	//did fail (0) or succeed (-1).  If the radius is not a number, all
	//coefficients and all values in the array are set to zero.
	public int fill32(Point2F[] s32) {
		if(coeff[0] <= 0.0){
			return 0;
		}if(coeff[0] > 100.0){
			return 0;
		}
		// True for any number; only a NaN radius skips this block and reaches the zeroing below.
		if((coeff[0] > 0) || (coeff[0] <= 0.0)){
			double top0, topTheta2;
			double bot0, botTheta2;
			double left0, leftTheta2;
			double right0, rightTheta2;

			top0 = Math.PI/2;
			bot0 = -Math.PI/2;
			left0 = Math.PI;
			right0 = 0.0;

			// First guesses for the extremes: a cosθ term shifts the top by about −c2/c0, e.g.
			// c0=10, c2=1 puts top0 at π/2 − 0.1.
			top0 += -coeff[2]/coeff[0];
			bot0 += coeff[2]/coeff[0];
			left0 += -coeff[1]/coeff[0];
			right0 += coeff[1]/coeff[0];

			// Top and bottom are roots of dy/dθ = r'·sinθ + r·cosθ; left and right are roots of
			// dx/dθ = r'·cosθ − r·sinθ, each started from a pair 0.2 rad apart.
			topTheta2 = topSecant(top0 - 0.1, top0 + 0.1);
			botTheta2 = topSecant(bot0 - 0.1, bot0 + 0.1);
			leftTheta2 = leftSecant(left0 - 0.1, left0 + 0.1);
			rightTheta2 = leftSecant(right0 - 0.1, right0 + 0.1);

			// Each extreme must stay in its own quadrant band with a 0.1 rad margin, or the four
			// arcs could overlap or reverse.
			if((topTheta2 > Math.PI-0.1) || (topTheta2 < 0.1)){
				return 0;
			}
			if((botTheta2 > (-0.1)) || (botTheta2 < (-Math.PI+0.1))){
				return 0;
			}
			if((leftTheta2 > 3*Math.PI/2 - 0.1) ||
				 (leftTheta2 < Math.PI/2 + 0.1)){
				return 0;
			}
			if((rightTheta2 > Math.PI/2-0.1) || (rightTheta2 < -Math.PI/2+0.1)){
				return 0;
			}

			fillFromCornerAngles32(topTheta2,botTheta2,leftTheta2,rightTheta2,s32);
			return -1;
		}
		for(int i = 0;i < F_LEVELS;i++)coeff[i] = 0.0;
		for(int i = 0;i < 32;i++){
			// Requires at least 32 elements, all non-null.
			s32[i].x = s32[i].y = 0;
		}

		return 0;
	}

public void rotate(double CounterClockwiseAngleInRadians) {
	double T = CounterClockwiseAngleInRadians;

	// Rotating the shape by T turns r(θ) into r(θ − T), which mixes each sin/cos pair like a 2-D
	// rotation.
	double C = Math.cos(T),
			S = Math.sin(T);

	//take care of centre coordinates
	double X = x*C - y*S,
			Y = x*S + y*C;
	x = X;
	y = Y;

	double C1 = C*coeff[1] + S*coeff[2],
			C2 = -S*coeff[1] + C*coeff[2];

	coeff[1] = C1;
	coeff[2] = C2;

	// The second harmonic turns at twice the rate, so its pair is rotated by 2T.
	T *= 2.0;
	C = Math.cos(T);
	S = Math.sin(T);

	double C3 = C*coeff[3] + S*coeff[4],
			C4 = -S*coeff[3] + C*coeff[4];

	coeff[3] = C3;
	coeff[4] = C4;
}

	//same as fill32, but finds the corner angles by a stepwise search
	//instead of the secant method.
public int approxFill32(Point2F[] Dest) {
	double top0, top;
	double bot0, bot;
	double left0, left;
	double right0, right;

	top0 = Math.PI/2;
	bot0 = -Math.PI/2;
	left0 = Math.PI;
	right0 = 0.0;

	if(coeff[0] <= 0.0){
		return 0;
	}if(coeff[0] > 100.0){
		return 0;
	}

	top0 += -coeff[2]/coeff[0];
	bot0 += coeff[2]/coeff[0];
	left0 += -coeff[1]/coeff[0];
	right0 += coeff[1]/coeff[0];

	// Same windows as fill32, but the scans only resolve angles to a step of π/32, about 0.098
	// rad.
	top = topApprox(top0);
	bot = botApprox(bot0);
	left = leftApprox(left0);
	right = rightApprox(right0);

	if((top > Math.PI-0.1) || (top < 0.1)){
		return 0;
	}
	if((bot > (-0.1)) || (bot < (-Math.PI+0.1))){
		return 0;
	}
	if((left > 3*Math.PI/2 - 0.1) ||
		 (left < Math.PI/2 + 0.1)){
		return 0;
	}

	if((right > Math.PI/2-0.1) || (right < -Math.PI/2+0.1)){
		return 0;
	}

	fillFromCornerAngles32(top,bot,left,right,Dest);
	return -1;
}

	//returns an X value that is better centered than the defined one.
public double betterCenterX() {
	// A first harmonic c2·cosθ approximates a circle offset by c2 along x, e.g. x=5, c2=0.3 gives
	// 5.3; c1 plays the same role for y.
	return x + coeff[2];
}
public double betterCenterY() {
	return y + coeff[1];
}
public double betterCenterOffset() {
	return hypot(coeff[1],coeff[2]);
}

public double oblate() {
	// With c0=10 and a second-harmonic size of 2, major is 12, minor is 8 and oblate is 8/12 ≈
	// 0.67.
	return minorAxis()/majorAxis();
}
public double majorAxis() {
	return coeff[0] + distort();
}
public double minorAxis() {
	return coeff[0] - distort();
}
public double distort() {
	return hypot(coeff[3],coeff[4]);
}
public double majorAngle() {
	// The second harmonic peaks where 2θ equals atan2(c3,c4), which equals π/2 − atan2(c4,c3)
	// modulo 2π; e.g. c3=0, c4=1 gives 0, where cos2θ is largest.
	return Math.PI/4 - Math.atan2(coeff[4],coeff[3])/2;
}

private double topSecant(double theta1, double theta2) {
	double error = 0.00005;
	double old1 = theta1, old1F;
	double next = theta2;
	double new_ratio;
	double old_ratio, old2F, old2;

	old1F = Math.sin(old1)*computePrime(old1) + Math.cos(old1)*compute(old1);	//dy/dx calc
	new_ratio = Math.abs(old1 - next);
	// At most 10 secant steps, stopping early once a step is shorter than 0.00005 rad.
	for(int i = 0; i < 10; i++){
		old2 = old1;
		old2F = old1F;
		old1 = next;
		old_ratio = new_ratio;

		old1F = Math.sin(old1)*computePrime(old1) + Math.cos(old1)*compute(old1);	//dy/dx calc
		// Secant update: the line through the last two (angle, slope) samples is followed to its
		// zero.
		next = old1 - old1F*(old1 - old2)/(old1F - old2F);

		new_ratio = Math.abs(next - old1);
		if(new_ratio < error){
			break;
		}
	}
	return next;
}

private double leftSecant(double theta1, double theta2) {
	double error = 0.00005;
	double old1 = theta1, old1F;
	double next = theta2;
	double new_ratio;
	double old_ratio, old2F, old2;

	// Same secant loop as topSecant, but on dx/dθ, so the roots are the leftmost and rightmost
	// points.
	old1F = Math.cos(old1)*computePrime(old1) - Math.sin(old1)*compute(old1);	//dy/dx calc
	new_ratio = Math.abs(old1 - next);
	for(int i = 0; i < 10; i++){
		old2 = old1;
		old2F = old1F;
		old1 = next;
		old_ratio = new_ratio;

		old1F = Math.cos(old1)*computePrime(old1) - Math.sin(old1)*compute(old1);	//dy/dx calc
		next = old1 - old1F*(old1 - old2)/(old1F - old2F);

		new_ratio = Math.abs(next - old1);
		if(new_ratio < error){
			break;
		}
	}
	return next;
}

private double topApprox(double theta) {
	final double delta = Math.PI/32;

	double oldA, newA;
	double newV, oldV, thetaV;
	double bestValue, bestAngle;

	// Maximises y = sinθ·r: walks up in π/32 steps until y falls, then down from the start the
	// same way, keeping the best angle seen on either side.
	bestValue = newV = Math.sin(newA = theta)*compute(newA);
	bestAngle = newA;
	thetaV = newV;

	do {
		oldA = newA;
		oldV = newV;
		newV = Math.sin(newA += delta)*compute(newA);
		if(newV > bestValue){
			bestValue = newV;
			bestAngle = newA;
		}
	} while(!(newV < oldV));

	newA = theta;
	newV = thetaV;
	do {
		oldA = newA;
		oldV = newV;
		newV = Math.sin(newA -= delta)*compute(newA);
		if(newV > bestValue){
			bestValue = newV;
			bestAngle = newA;
		}
	} while(!(newV < oldV));

	return bestAngle;
}

private double botApprox(double theta) {
	final double delta = Math.PI/32;

	double oldA, newA;
	double newV, oldV, thetaV;
	double bestValue, bestAngle;

	// Mirror of topApprox: each walk stops once y rises and keeps the lowest y, giving the bottom.
	bestValue = newV = Math.sin(newA = theta)*compute(newA);
	bestAngle = newA;
	thetaV = newV;

	do {
		oldA = newA;
		oldV = newV;
		newV = Math.sin(newA += delta)*compute(newA);
		if(newV < bestValue){
			bestValue = newV;
			bestAngle = newA;
		}
	} while(!(newV > oldV));

	newA = theta;
	newV = thetaV;
	do {
		oldA = newA;
		oldV = newV;
		newV = Math.sin(newA -= delta)*compute(newA);
		if(newV < bestValue){
			bestValue = newV;
			bestAngle = newA;
		}
	} while(!(newV > oldV));

	return bestAngle;
}

private double leftApprox(double theta) {
	final double delta = Math.PI/32;

	double oldA, newA;
	double newV, oldV, thetaV;
	double bestValue, bestAngle;

	// Scans x = cosθ·r, keeping the smallest value, to find the leftmost angle.
	bestValue = newV = Math.cos(newA = theta)*compute(newA);
	bestAngle = newA;
	thetaV = newV;

	do {
		oldA = newA;
		oldV = newV;
		newV = Math.cos(newA += delta)*compute(newA);
		if(newV < bestValue){
			bestValue = newV;
			bestAngle = newA;
		}
	} while(!(newV > oldV));

	newA = theta;
	newV = thetaV;
	do {
		oldA = newA;
		oldV = newV;
		newV = Math.cos(newA -= delta)*compute(newA);
		if(newV < bestValue){
			bestValue = newV;
			bestAngle = newA;
		}
	} while(!(newV > oldV));

	return bestAngle;
}

private double rightApprox(double theta) {
	final double delta = Math.PI/32;

	double oldA, newA;
	double newV, oldV, thetaV;
	double bestValue, bestAngle;

	// Scans x = cosθ·r, keeping the largest value, to find the rightmost angle.
	bestValue = newV = Math.cos(newA = theta)*compute(newA);
	bestAngle = newA;
	thetaV = newV;

	do {
		oldA = newA;
		oldV = newV;
		newV = Math.cos(newA += delta)*compute(newA);
		if(newV > bestValue){
			bestValue = newV;
			bestAngle = newA;
		}
	} while(!(newV < oldV));

	newA = theta;
	newV = thetaV;
	do {
		oldA = newA;
		oldV = newV;
		newV = Math.cos(newA -= delta)*compute(newA);
		if(newV > bestValue){
			bestValue = newV;
			bestAngle = newA;
		}
	} while(!(newV < oldV));

	return bestAngle;
}

private void checkCorners(Point2F[] In) {
	// Diagnostic only: prints each index whose point passes the extremes expected at 0 (max x), 16
	// (min x), 8 (max y) and 24 (min y).
	double MaxX = In[0].x,
		MinX = In[16].x,
		MaxY = In[8].y,
		MinY = In[24].y;
		for(int i = 0;i<32;i++){
			if(In[i].x > MaxX)System.err.println("MaxX at " + i);
			if(In[i].x < MinX)System.err.println("MinX at " + i);
			if(In[i].y > MaxY)System.err.println("MaxY at " + i);
			if(In[i].y < MinY)System.err.println("MinY at " + i);
		}
}

private void forceMonotone32(Point2F[] In) {
	// Each pass walks away from a corner index carrying the running extreme and pulls back any
	// point that overshoots it.
	float Extreme = In[0].x;
	int i;

	for(i=1;i <= 8;i++){
		if(In[i].x > Extreme)In[i].x = Extreme;
		else Extreme = In[i].x;
	}
	Extreme = In[0].x;
	for(i=31;i >= 24;i--){
		if(In[i].x > Extreme)In[i].x = Extreme;
		else Extreme = In[i].x;
	}

	Extreme = In[16].x;
	for(i=15;i <= 24;i++){
		if(In[i].x < Extreme)In[i].x = Extreme;
		else Extreme = In[i].x;
	}
	Extreme = In[0].x;
	for(i=15;i >= 8;i--){
		if(In[i].x < Extreme)In[i].x = Extreme;
		else Extreme = In[i].x;
	}

	Extreme = In[8].y;
	for(i=9;i <= 16;i++){
		if(In[i].y > Extreme)In[i].y = Extreme;
		else Extreme = In[i].y;
	}
	Extreme = In[8].y;
	for(i=7;i >= 0;i--){
		if(In[i].y > Extreme)In[i].y = Extreme;
		else Extreme = In[i].y;
	}

	Extreme = In[24].y;
	for(i=25;i <= 31;i++){
		if(In[i].y < Extreme)In[i].y = Extreme;
		else Extreme = In[i].y;
	}
	if(In[0].y < Extreme)In[0].y = Extreme;
	Extreme = In[24].y;
	for(i=23;i >= 16;i--){
		if(In[i].y < Extreme)In[i].y = Extreme;
		else Extreme = In[i].y;
	}
}


private void fillFromCornerAngles32(double top, double bot, double left, double right,
																	Point2F[] s32) {
	double Theta, DTheta;
	double R;

	int j = 0;
	// Four arcs of eight equal steps fill indices 0–7 (right to top), 8–15 (top to left), 16–23
	// (left to bottom) and 24–31 (bottom to right); each arc leaves out its end angle, which
	// starts the next arc.
	DTheta = (top - right)/8;
	Theta = right;
	for(int i = 0; i<8; i++){
		R = compute(Theta);
		s32[j].x = (float)(R*Math.cos(Theta) + x);
		s32[j].y = (float)(R*Math.sin(Theta) + y);
		Theta += DTheta;
		j += 1;
	}
	DTheta = (left - top)/8;
	Theta = top;
	for(int i = 0; i<8; i++){
		R = compute(Theta);
		s32[j].x = (float)(R*Math.cos(Theta) + x);
		s32[j].y = (float)(R*Math.sin(Theta) + y);
		Theta += DTheta;
		j += 1;
	}
	// Left lies near π and bottom near −π/2, so left is moved back by 2π to keep the angle rising;
	// for a circle this is a span of π/2 starting at −π.
	DTheta = (bot - left + 2.0*Math.PI)/8;
	Theta = left - 2.0*Math.PI;
	for(int i = 0; i<8; i++){
		R = compute(Theta);
		s32[j].x = (float)(R*Math.cos(Theta) + x);
		s32[j].y = (float)(R*Math.sin(Theta) + y);
		Theta += DTheta;
		j += 1;
	}
	DTheta = (right - bot)/8;
	Theta = bot;
	for(int i = 0; i<8; i++){
		R = compute(Theta);
		s32[j].x = (float)(R*Math.cos(Theta) + x);
		s32[j].y = (float)(R*Math.sin(Theta) + y);
		Theta += DTheta;
		j += 1;
	}
}

private boolean inside(double X, double Y) {
	double deltaX = X - x;
	double deltaY = Y - y;
	double radius = hypot(deltaX,deltaY);
	double theta = Math.atan2(deltaY,deltaX);
	// A point is inside when its distance from the centre is no more than the radius at its angle.
	return radius <= compute(theta);
}

	//returns -1 if X,Y lies outside the shape, otherwise the smallest
	//distance from the origin among the sampled perimeter points.
private double inscribeRadius(double X, double Y) {
	double min = 128.0, theta, radius, tempX, tempY, tempR, minT = 16.0;
	// Points outside the shape return −1.0 before any sampling.
	if(!inside(X,Y)) return -1.0;

	for(int i = 0; i < TEST_POINTS; i++){
		theta = 2.0*Math.PI/TEST_POINTS;
		radius = compute(theta);
		tempX = this.x + radius*Math.cos(theta);
		tempY = this.y + radius*Math.sin(theta);
		tempR = hypot(tempX,tempY);
		if(tempR < min){
			min = tempR;
			minT = theta;
		}
	}

	return min;
}

	/**
 * estimates the radius of an inscribed circle, not necessarily unique.
 */
private double inscribeCircle(double OutX, double OutY) {
	double[] tempX = new double[TEST_POINTS];
	double[] tempY = new double[TEST_POINTS];
	double[] thatClose = new double[TEST_POINTS];
	double thisX = x;
	double thisY = y;
	double thisE = 0.001;
	double min = 0.0;
	double theta, radius;

	for(int i = 0; i < TEST_POINTS; i++){
		theta = 2.0*Math.PI/TEST_POINTS;
		radius = compute(theta);
		tempX[i] = this.x + radius*Math.cos(theta);
		tempY[i] = this.y + radius*Math.sin(theta);
	}

	for(int i = 0; i < TEST_POINTS; i++){
		for(int j = i + TEST_POINTS/4; j < TEST_POINTS; j++){
			for(int k = j + TEST_POINTS/4; k < TEST_POINTS; k++){
				double D1 = tempY[j]*tempX[k] + tempY[i]*tempX[j] - tempY[i]*tempX[k];
				D1 = D1 - tempX[j]*tempY[k] - tempX[j]*tempY[j] + tempX[i]*tempY[k];
				//skip collinear points
				if(!(Math.abs(D1) < 0.01)){
					thisX = tempX[j] * tempX[j] * (tempY[i] - tempY[k]);
					thisX += tempX[i] * tempX[i] * (tempY[k] - tempY[j]);
					thisX += tempX[k] * tempX[k] * (tempY[j] - tempY[i]);
					thisX += tempY[i] * tempY[i] * (tempX[j] - tempX[i]);
				}
			}
		}
	}
	int maxCounts = 5;
	int count;
	// Up to five passes: each finds the smallest distance from (thisX,thisY) to the samples and
	// stops once more than two samples lie within thisE of it.
	do{
		if(maxCounts-- <= 0)break;
		min = 128.0;
		for(int i = 0; i < TEST_POINTS; i++){
			thatClose[i] = hypot(tempX[i] - thisX,tempY[i] - thisY);
			if(thatClose[i] < min) min = thatClose[i];
		}
		count = 0;
		int[] index = new int[TEST_POINTS];
		for(int i = 0; i < TEST_POINTS; i++){
			if(thatClose[i] < (min + thisE)){
				index[count] = i;
				count++;
			}
		}
		if(count > 2){
			break;
		}
	} while(true);

	OutX = thisX;
	OutY = thisY;

	return min;
}

public GeneralPath circlePath() {
	GeneralPath p = new GeneralPath();
	double x,y,r;
	x = betterCenterX();
	y = betterCenterY();
	r = getRadius();
	// 32-segment polygon of radius c0 about the shifted centre, one vertex every π/16.
	p.moveTo((float)(x + r),(float)y);
	for(int i = 1; i < 32; i++){
		double t = i*Math.PI/16;
		p.lineTo((float)(r*Math.cos(t) + x), (float)(r*Math.sin(t) + y));
	}
	p.closePath();
	return p;
}

public GeneralPath curvePath() {
	GeneralPath p = new GeneralPath();
	double r0 = compute(0.0);
	p.moveTo((float)(x + r0),(float)this.y);
	// 64 vertices on the true curve, one every π/32; closePath adds the last edge back to θ=0.
	for(int i = 1; i < 64; i++){
		double theta = i*Math.PI/32;
		r0 = compute(theta);
		p.lineTo((float)(r0*Math.cos(theta) + x), (float)(r0*Math.sin(theta) + y));
	}
	p.closePath();
	return p;
}

	public void endView(Graphics2D g2) {
		g2.draw(curvePath());
	}

	public String gnuplotString() {
		StringBuffer sb = new StringBuffer();
		// Produces an expression in gnuplot's variable x, e.g. c0=10, c2=1 gives a string starting
		// 10.0+0.0* sin(x)+1.0* cos(x).
		sb.append(coeff[0]);
		sb.append("+" + coeff[1] + "* sin(x)");
		sb.append("+" + coeff[2] + "* cos(x)");
		sb.append("+" + coeff[3] + "* sin(2*x)");
		sb.append("+" + coeff[4] + "* cos(2*x)");
		return sb.toString();
	}

	//this tests if the points are very similar when evaluated, even if the
	//coefficients are different.
	public static boolean fourierValueCmp(
														Fourier F,
														Fourier G,
														double errBd ) {
			boolean error = false;
			double maxError = 0.0;
		double thisError;
		// Walks 128 points of F, finds each point's angle as seen from G's centre, and measures
		// the gap to G's point at that angle; returns true when any gap exceeds errBd.
		for(double thetaF = 0; thetaF < Math.PI * 2; thetaF += Math.PI/64){
			double rF = F.compute(thetaF);
			double xF = F.x + rF*Math.cos(thetaF);
			double yF = F.y + rF*Math.sin(thetaF);
			double thetaG = Math.atan2(yF - G.y, xF - G.x);
			double rG = G.compute(thetaG);
			double xG = G.x + rG*Math.cos(thetaG);
			double yG = G.y + rG*Math.sin(thetaG);
			thisError = hypot(xF - xG, yF - yG);
			if(thisError > maxError) maxError = thisError;
			if(thisError > errBd) error = true;
		}
			if(error) System.err.println("MaxError was " + maxError);
			return error;
	}

	public static int fourierCoeffCmp(Fourier F,Fourier G,	double errBd) {
		// Returns 1 if the centres or any coefficient differ by more than errBd, 0 otherwise, and
		// prints each mismatch.
		int error = 0;
		if(Math.abs(F.x - G.x) > errBd){
			error = 1;
			System.err.println("X mismatch");
		}
		if(Math.abs(F.y - G.y) > errBd){
			error = 1;
			System.err.println("Y mismatch");
		}
		for(int i = 0; i < F_LEVELS; i++){
			if(Math.abs(F.coeff[i] - G.coeff[i]) > errBd){
			error = 1;
			System.err.println("Coeff[" + i + "] mismatch");
		}
		}
			return error;
	}


}
