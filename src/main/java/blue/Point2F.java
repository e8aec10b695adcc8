/*
 * Mutable pair of public float coordinates, defaulting to the origin, with a copying constructor.
 */
package blue;

public class Point2F {
  
  private static final String sccsId = "@(#)Point2F.java	3.2 07/16/01";
  

  //** x coordinate **//
  public float x;

  //** y coordinate **//
  public float y;

  public Point2F() {
    x = 0.0f;
    y = 0.0f;
  }
    
  public Point2F(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public Point2F(Point2F in) {
    x = in.x;
    y = in.y;
  }
}
