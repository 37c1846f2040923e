package os.simulation.gui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * Stacks the children on top of each other, each filling the parent's inner area. A child added
 * with the constraint "top" lies above those added before it.
 */
public class StackLayout implements LayoutManager2 {

  public static final String TOP = "top";

  /**
   * Swing paints the lowest index last, so a "top" child is moved to index 0.
   */
  @Override
  public void addLayoutComponent(Component component, Object constraints) {
    if (TOP.equals(constraints)) component.getParent().setComponentZOrder(component, 0);
  }

  @Override
  public void addLayoutComponent(String name, Component component) {
    addLayoutComponent(component, name);
  }

  @Override
  public void removeLayoutComponent(Component component) { }

  @Override
  public void layoutContainer(Container parent) {
    synchronized (parent.getTreeLock()) {
      Insets insets = parent.getInsets();
      int width = parent.getWidth() - insets.left - insets.right;
      int height = parent.getHeight() - insets.top - insets.bottom;
      for (Component component: parent.getComponents()) component.setBounds(insets.left, insets.top, width, height);
    }
  }

  /**
   * The largest of the children's sizes, plus the insets.
   */
  private Dimension layoutSize(Container parent, boolean preferred) {
    synchronized (parent.getTreeLock()) {
      Dimension result = new Dimension();
      for (Component component: parent.getComponents()) {
        Dimension size = preferred ? component.getPreferredSize() : component.getMinimumSize();
        result.width = Math.max(result.width, size.width);
        result.height = Math.max(result.height, size.height);
      }
      Insets insets = parent.getInsets();
      result.width += insets.left + insets.right;
      result.height += insets.top + insets.bottom;
      return result;
    }
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) { return layoutSize(parent, true); }

  @Override
  public Dimension minimumLayoutSize(Container parent) { return layoutSize(parent, false); }

  @Override
  public Dimension maximumLayoutSize(Container target) { return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE); }

  @Override
  public float getLayoutAlignmentX(Container target) { return 0.5f; }

  @Override
  public float getLayoutAlignmentY(Container target) { return 0.5f; }

  @Override
  public void invalidateLayout(Container target) { }
}
