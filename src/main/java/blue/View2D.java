package blue;

import java.awt.Graphics2D;
import java.util.List;

/**
 * implemented by objects that can draw themselves in a 2D view
 */
public interface View2D
{

    /** 
     * the label which identifies the view
     */
    public String getView2DLabel();

      /**
       * implement to perform the actual drawing
       */
    public void draw2D(Graphics2D g2Dobject);

      /**
       * @returns a list of subview names that can be individually
       * toggled visible or not visible
       * (arity matches visible2Dlist indexed entries
       */
    public List getLabel2D();

    public String getLabel2D(int i);

      /**
       * @returns a list of boolean values where entries are
       * true for the entries in label2D that are to be
       * drawn in the draw2D method
       * (arity matches label2D list indexed entries
       */
    public List getVisible2D();

    public boolean getVisible2D(int i);

    public void setVisible2D(int i, boolean state);

    public void setLimits(int x1, int x2, int max);
}
