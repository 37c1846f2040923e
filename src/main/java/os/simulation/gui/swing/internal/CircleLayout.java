package os.simulation.gui.swing.internal;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Places children evenly on a circle or ellipse around the parent's inner center. The first one is
 * at the top and the rest follow clockwise.
 */
public class CircleLayout implements LayoutManager {
    private final boolean perfect;
    private final double radius;
    private final boolean useCenter;
    
    public CircleLayout() {
        this(true);
    }

    public CircleLayout(boolean perfect) {
        this(-1, perfect);
    }

    public CircleLayout(double radius) {
        this(radius, true);
    }

    public CircleLayout(double radius, boolean perfect) {
        this(radius, perfect, false);
    }

    /**
     * radius is a fraction of half the inner width and height; a negative value derives the
     * fraction from the child count. perfect forces equal x and y radii, and useCenter reserves
     * the first child for the center.
     */
    public CircleLayout(double radius, boolean perfect, boolean useCenter) {
        this.perfect = perfect;
        this.radius = radius;
        this.useCenter = useCenter;
    }

    @Override
    public void addLayoutComponent(String name, Component component) {
    }

    @Override
    public void removeLayoutComponent(Component component) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        // Asks for exactly the parent's current size, so this layout never requests extra room.
        return parent.getSize();
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        // Only a minimum set on the parent is read; an unset one would be asked of this layout again.
        return parent.isMinimumSizeSet() ? parent.getMinimumSize() : new Dimension();
    }

    @Override
    public void layoutContainer(Container parent) {
        // Holding the tree lock keeps the child list stable while bounds are assigned.
        synchronized (parent.getTreeLock()) {
            int count = parent.getComponentCount();
            int offset = 0;
            if (useCenter && count > 0) {
                // The first child goes to the center, so only the remaining children are placed on
                // the ring.
                offset = 1;
                count--;
            }

            int parentWidth = parent.getWidth();
            int parentHeight = parent.getHeight();
            Insets insets = parent.getInsets();

            double halfW = (double)(parentWidth - insets.left - insets.right) / 2;
            double halfH = (double)(parentHeight - insets.top - insets.bottom) / 2;
            double centerX = halfW + insets.left;
            double centerY = halfH + insets.top;

            // compute max dimensions of all components
            double compW = 0;
            double compH = 0;
            for (int i = 0; i < count; i++) {
                Dimension size = parent.getComponent(i + offset).getPreferredSize();
                compW = Math.max(compW, size.width);
                compH = Math.max(compH, size.height);
            }

            // compute requested radius
            double scale = radius;
            // E.g. radius -1 with 4 children gives -1/4 + 1 = 0.75; with a single child it gives
            // 0.
            if (scale < 0.0) scale = scale / count - scale;

            // compute radius
            double radiusX = scale * halfW - compW / 2;
            // Half of the largest child is subtracted so children stay inside the area; e.g. halfH
            // 100, scale 0.75, compH 40 gives 55.
            double radiusY = scale * halfH - compH / 2;
            if (perfect) radiusX = radiusY = Math.min(radiusX, radiusY);

            // compute angle increment
            double angle = 2 * Math.PI / count;

            // iterate over components, placing them on a circle at the computed
            // radius, and apart at equal angle of 360 / count
            for (int i = 0; i < count; i++) {
                Component component = parent.getComponent(i + offset);
                Dimension size = component.getPreferredSize();

                // sin for x and minus cos for y put i = 0 at the top and advance clockwise, since
                // screen y grows downward. Half the child size is subtracted to center it on its
                // point.
                int x = (int)(centerX + radiusX * Math.sin(i * angle) - size.width / 2.0);
                int y = (int)(centerY - radiusY * Math.cos(i * angle) - size.height / 2.0);

                // set the bounds of the component
                component.setBounds(x, y, size.width, size.height);
            }

            // if there is a center node, place it
            if (offset != 0) {
                Component component = parent.getComponent(0);
                Dimension size = component.getPreferredSize();

                // first component is the center node
                int x = (int)(centerX - size.width / 2.0);
                int y = (int)(centerY - size.height / 2.0);

                // set the bounds of the component
                component.setBounds(x, y, size.width, size.height);
            }
        }
    }
}
