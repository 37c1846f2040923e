/*
 * A Swing panel that shows one simulation item, paints it, offers a right-click menu and keeps
 * itself in step with the item's property changes. paintComponent turns on antialiasing and hands
 * the panel's bounds to draw, which subclasses override using the background, text and image
 * helpers. The popup menu holds built-in actions added through addAction and reflected actions
 * from addAnnotationActions, and all of them refresh their enabled state just before the menu
 * opens. registerHandler maps property names to Runnables, and registerListeners then subscribes
 * to the item for exactly those names, so handlers must be registered first. Every handler runs
 * through SwingUtilities.invokeLater, so it always executes later on the event dispatch thread.
 */
package os.simulation.gui.swing.internal;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import os.simulation.Color;
import os.simulation.Item;

/**
 * T is the item type; subclasses read it through the item field and, as ContainerComponent does,
 * register handlers and actions from their own constructors.
 */
public class Component<T extends Item> extends JPanel implements PropertyChangeListener {

    /**
     * Only drawImage reads this: an image is centered on a SIZE-by-SIZE square, not on the actual
     * width and height.
     */
    protected static final int SIZE = 64;
    protected final T item;

    /**
     * Inverted flag: when true, paintComponent stops after the JPanel painting and draw is never
     * called.
     */
    private final boolean noCustomDrawing;

    /**
     * popupListener is already set when addMouseListener runs, because field initializers run
     * before the constructor body; item is dereferenced later by the drawing helpers and listener
     * registration.
     */
    public Component(T item, boolean customDrawing) {
        // save the item for later use
        this.item = item;

        // store if are going to draw the default background
        this.noCustomDrawing = !customDrawing;

        // make sure super component is transparent
        setOpaque(false);

        // add mouse listeners for popup management
        addMouseListener(popupListener);
    }

    @Override
    public void paintComponent(Graphics g) {
        // invoke super method for background drawing
        super.paintComponent(g);

        // return if custom painting is disabled
        if (noCustomDrawing) return;

        // get the 2D graphics from the drawer
        Graphics2D canvas = (Graphics2D) g;

        // enable antialising
        canvas.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // paint the component
        draw(canvas, 0, 0, getWidth(), getHeight());
    }

    /**
     * Coordinates are relative to this panel, starting at 0,0 when called from paintComponent.
     */
    protected void draw(Graphics2D canvas, int x, int y, int width, int height) {}

    /**
     * Three cases: an active item with a color is filled and outlined in half-transparent black,
     * an active item without a color gets only the outline, and an inactive item with a color gets
     * a dashed outline in its color; an inactive item without a color draws nothing.
     */
    protected void drawRectBackground(Graphics2D canvas, int x, int y, int width, int height, int margin) {
        // GENERAL PARAMETERS
        Color backgroundColor = item.getColor();
        Color foregroundColor = Color.BLACK;

        // if item is active, fill the item
        if (backgroundColor != null && item.isActive()) {
            canvas.setPaint(backgroundColor.toAwt());
            // The fill sits one pixel inside the outline; for width 64 and margin 4 the fill spans
            // 5 to 59 and the outline spans 4 to 59.
            canvas.fillRoundRect(x + 1 + margin, y + 1 + margin, width - 2 - 2 * margin, height - 2 - 2 * margin, 8, 8);
        }

        // outline the active item
        if (item.isActive()) {
            // paint the outline
            canvas.setPaint(foregroundColor.toAwt(128));
            // The width is reduced by one because drawRoundRect covers width plus one pixels.
            canvas.drawRoundRect(x + 0 + margin, y + 0 + margin, width - 1 - 2 * margin, height - 1 - 2 * margin, 8, 8);
        }
        else if (backgroundColor != null) {
            // change the stroke to dashed for outline
            Stroke oldStroke = canvas.getStroke();
            // A single-entry dash array gives alternating 3-pixel dashes and gaps.
            canvas.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, new float[]{3f}, 0f));
            canvas.setPaint(backgroundColor.toAwt());
            canvas.drawRoundRect(x + 0 + margin, y + 0 + margin, width - 1 - 2 * margin, height - 1 - 2 * margin, 8, 8);
            // The shared canvas gets its old stroke back so later drawing is not dashed.
            canvas.setStroke(oldStroke);
        }
    }

    /**
     * The same three cases as drawRectBackground, drawn as an ellipse inside the same insets.
     */
    protected void drawOvalBackground(Graphics2D canvas, int x, int y, int width, int height, int margin) {
        // GENERAL PARAMETERS
        Color backgroundColor = item.getColor();
        Color foregroundColor = Color.BLACK;

        // if item is active, fill the item
        if (backgroundColor != null && item.isActive()) {
            canvas.setPaint(backgroundColor.toAwt());
            canvas.fillOval(x + 1 + margin, y + 1 + margin, width - 2 - 2 * margin, height - 2 - 2 * margin);
        }

        // outline the active item
        if (item.isActive()) {
            // paint the outline
            canvas.setPaint(foregroundColor.toAwt(128));
            canvas.drawOval(x + 0 + margin, y + 0 + margin, width - 1 - 2 * margin, height - 1 - 2 * margin);
        } else if (backgroundColor != null) {
            // change the stroke to dashed for outline
            Stroke oldStroke = canvas.getStroke();
            canvas.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, new float[]{3f}, 0f));

            // paint the outline
            canvas.setPaint(backgroundColor.toAwt());
            canvas.drawOval(x + 0 + margin, y + 0 + margin, width - 1 - 2 * margin, height - 1 - 2 * margin);

            // restoring the old stroke for futher painting
            canvas.setStroke(oldStroke);
        }
    }

    /**
     * Nothing is drawn for null text; the baseline sits ascent plus margin below y, so tall glyphs
     * start margin pixels down. For width 64 and a 20-pixel string, the text starts at x + 22.
     */
    protected void drawTopText(Graphics2D canvas, int x, int y, int width, int height, int margin, Font font, String text) {
        if (text == null) return;

        // find all the appropriate size parameters
        canvas.setFont(font);
        FontMetrics metrics = canvas.getFontMetrics();
        int stringAscent = metrics.getAscent();
        int stringWidth = metrics.stringWidth(text);

        // draw the text centered on the top
        Color textColor = Color.BLACK;
        canvas.setPaint(textColor.toAwt());
        canvas.drawString(text, x + (width - stringWidth) / 2, y + stringAscent + margin);
    }

    /**
     * The right edge of the text ends marginRight pixels inside the right border, drawn
     * half-transparent.
     */
    protected void drawTopRightText(Graphics2D canvas, int x, int y, int width, int height, int marginTop, int marginRight, Font font, String text) {
        if (text == null) return;

        // find all the appropriate size parameters
        canvas.setFont(font);
        FontMetrics metrics = canvas.getFontMetrics();
        int stringAscent = metrics.getAscent();
        int stringWidth = metrics.stringWidth(text);

        // draw the text on the top right
        Color textColor = Color.BLACK;
        canvas.setPaint(textColor.toAwt(128));
        canvas.drawString(text, x + width - stringWidth - marginRight, y + stringAscent + marginTop);
    }

    /**
     * The baseline sits descent plus margin above the bottom edge, so descenders stay inside the
     * panel.
     */
    protected void drawBottomText(Graphics2D canvas, int x, int y, int width, int height, int margin, Font font, String text) {
        if (text == null) return;

        // find all the appropriate size parameters
        canvas.setFont(font);
        FontMetrics metrics = canvas.getFontMetrics();
        int stringDescent = metrics.getDescent();
        int stringWidth = metrics.stringWidth(text);

        // draw the text centered on the bottom
        Color textColor = Color.BLACK;
        canvas.setPaint(textColor.toAwt(128));
        canvas.drawString(text, x + (width - stringWidth) / 2, y + height - stringDescent - margin);
    }

    /**
     * The image is drawn at its natural size at x + 24 + margin, y + 24, since SIZE is 64 and
     * IMAGE_SIZE is 16; margin shifts only x.
     */
    protected void drawImage(Graphics2D canvas, int x, int y, int width, int height, int margin, String path) {
        canvas.drawImage(getImage(path), x + SIZE / 2 - IMAGE_SIZE / 2 + margin, y + SIZE / 2 - IMAGE_SIZE / 2, null);
    }

    private static final int IMAGE_SIZE = 16;
    /**
     * Shared by all components and keyed by resource path.
     */
    private static final Map<String, Image> IMAGE_CACHE = new HashMap<String, Image>();

    private static Image getImage(String path) {
        Image image = IMAGE_CACHE.get(path);
        if (image == null) {
            try {
                URL url = Component.class.getResource(path);
                image = ImageIO.read(url);
                // A path is stored only after a read returns, so one that threw IOException is
                // tried again on the next call.
                IMAGE_CACHE.put(path, image);
            } catch (IOException ex) {
            }
        }

        return image;
    }

    // -----------------------------------------------------------------------------------------
    // ACTION HANDLING
    // -----------------------------------------------------------------------------------------
    private JPopupMenu menu = new JPopupMenu();
    private PopupListener popupListener = new PopupListener();
    /**
     * Both lists exist so maybeShowPopup can refresh their enabled state; menu entries keep the
     * order of the add calls.
     */
    private List<BuiltinAction> builtinActions = new ArrayList<BuiltinAction>();
    private List<AnnotationAction> annotationActions = new ArrayList<AnnotationAction>();

    /**
     * icon is a classpath resource path; when it is missing the entry has no icon, and a null
     * enabled supplier leaves the action at its default enabled state.
     */
    protected void addAction(String name, String icon, Runnable action, Supplier<Boolean> enabled) {
        BuiltinAction builtinAction = new BuiltinAction(name, icon, action, enabled);
        builtinActions.add(builtinAction);
        menu.add(builtinAction);
    }

    protected void addSeparator() {
        menu.addSeparator();
    }

    protected void addAnnotationActions(Object object, boolean separate) {
        List<AnnotationAction> newActions = AnnotationAction.createActions(object);
        // A separator goes in only when asked for, when the menu already has an action and when
        // the new batch is not empty, so no separator leads the menu or precedes nothing.
        if (separate && (!builtinActions.isEmpty() || !annotationActions.isEmpty()) && !newActions.isEmpty()) addSeparator();

        annotationActions.addAll(newActions);
        for (AnnotationAction newAction : newActions) {
            menu.add(newAction);
        }
    }

    private static class BuiltinAction extends AbstractAction {
        private final Runnable action;
        private Supplier<Boolean> enabled;

        public BuiltinAction(String name, String icon, Runnable action, Supplier<Boolean> enabled) {
            putValue(AbstractAction.SMALL_ICON, getIcon(icon));
            putValue(AbstractAction.NAME, name);
            this.action = action;
            this.enabled = enabled;
            // Called here so the first state matches the supplier before the menu is ever shown.
            update();
        }

        public void update() {
            if (enabled != null) {
                setEnabled(enabled.get());
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            action.run();
        }
    }

    private static Icon getIcon(String path) {
        URL url = Component.class.getResource(path);
        if (url == null) return null;
        return new ImageIcon(url);
    }

    /**
     * Only the press is handled, so the menu opens on a button-3 press; releases do nothing.
     */
    private class PopupListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        private void maybeShowPopup(MouseEvent e) {
            // if not right button, return
            if (e.getButton() != MouseEvent.BUTTON3) return;

            for (BuiltinAction action : builtinActions) {
                action.update();
            }

            for (AnnotationAction action : annotationActions) {
                action.update();
            }

            // The menu opens at the click point, in the pressed component's coordinates.
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    // -----------------------------------------------------------------------------------------
    // PROPERTIES HANDLING
    // -----------------------------------------------------------------------------------------
    private final Map<String, Runnable> handlers = new HashMap<String, Runnable>();

    /**
     * Each property keeps one handler, so registering a name again replaces its earlier handler;
     * one handler may serve several names.
     */
    protected void registerHandler(Runnable handler, String... properties) {
        // add each property with the same handler
        for (String property : properties) {
            handlers.put(property, handler);
        }
    }

    public void registerListeners() {
        // for each handler, register
        for (Map.Entry<String, Runnable> entry : handlers.entrySet()) {
            // One subscription per property name present in the map at this point; names
            // registered later are not listened to.
            item.addPropertyChangeListener(entry.getKey(), this);
        }

        // run all handlers once
        propertyChange(null);
    }

    /**
     * The handler map is kept, so registerListeners can subscribe again later.
     */
    public void unregisterListeners() {
        // for each handler, unregister
        for (Map.Entry<String, Runnable> entry : handlers.entrySet()) {
            item.removePropertyChangeListener(entry.getKey(), this);
        }
    }

    /**
     * Handlers read the item when they run, not the event's values; names without a handler are
     * ignored, and a handler shared by several properties is queued once per event.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // update all
        if (event == null) {
            for (Runnable handler : handlers.values()) {
                SwingUtilities.invokeLater(handler);
            }

            return;
        }

        // dispatch the event if present
        Runnable handler = handlers.get(event.getPropertyName());
        if (handler != null) {
            SwingUtilities.invokeLater(handler);
        }
    }
}
