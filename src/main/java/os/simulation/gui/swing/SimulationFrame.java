/*
 * Builds the Swing main window as stacked layers: an opaque background panel, then a vertical
 * toolbar beside the content area, then a transparent animation panel on top. The constructor
 * first builds the component tree through initialize() and then applies the title, size, colours,
 * content and refresh rate, reading the colours and the rate from the Gui options with fallbacks.
 * The setters use panels that initialize() creates, so that step must come first. A daemon thread
 * repaints the frame periodically, and the toolbar actions apply suspend, resume, stop or
 * interrupt to each thread that os.simulation.Thread.listActiveThreads() returns.
 */
package os.simulation.gui.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import os.simulation.gui.Gui;
import os.simulation.gui.swing.internal.ComponentFactory;

public class SimulationFrame extends JFrame implements Gui.Main {

  // use the Nimbus look and feel when it is installed
  static {
    // Runs once when the class loads, before any frame exists; any exception from the lookup or
    // the switch is swallowed, so the default look and feel stays in place.
    try {
      for (UIManager.LookAndFeelInfo laf: UIManager.getInstalledLookAndFeels()) {
        if ("Nimbus".equals(laf.getName())) {
          UIManager.setLookAndFeel(laf.getClassName());
          break;
        }
      }
    } catch (Exception ignore) { }
  }
  
  
  protected JPanel backgroundPanel;
  protected os.simulation.Color backgroundColor;
  protected os.simulation.Color foregroundColor;
  protected JPanel contentPanel;
  protected os.simulation.Item contentItem;
  protected JPanel animationPanel;
  protected int refreshRate;
  protected RefreshThread refreshThread;
  
  private SuspendAllAction suspendAllAction;
  private ResumeAllAction resumeAllAction;
  private StopAllAction stopAllAction;
  private InterruptAllAction interruptAllAction;
  private ExitAction exitAction;

  
  /**
   * initialize() must run before the setters, which dereference backgroundPanel and contentPanel.
   * Missing or unparsable options fall back to gray, black and a refresh rate of 0.
   */
  public SimulationFrame(String title, os.simulation.Item content) {
    initialize();
    setTitle(title);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setSize(new Dimension(1024,768));
    // Passing null centers the window on the screen.
    setLocationRelativeTo(null);
    os.simulation.Color bg = Gui.getColorFromOption(Gui.OPTION_BACKGROUND_COLOR);
    if (bg == null) bg = os.simulation.Color.GRAY;
    setBackgroundColor(bg);
    os.simulation.Color fg = Gui.getColorFromOption(Gui.OPTION_FOREGROUND_COLOR);
    if (fg == null) fg = os.simulation.Color.BLACK;
    setForegroundColor(fg);
    setContentItem(content);
    Integer rate = Gui.getIntegerFromOption(Gui.OPTION_REFRESH_RATE);
    // A missing or non-numeric refresh option becomes 0, which starts no refresh thread.
    if (rate == null) rate = 0;
    setRefreshRate(rate);
  }
  
  @Override
  public void openGui() {
    setVisible(true);
  }
  
  @Override
  public void closeGui() {
    // Ends the whole JVM rather than only disposing of the frame, the same as the EXIT_ON_CLOSE
    // close operation.
    System.exit(0);
  }
  
  protected void initialize() {
    JComponent background = initializeBackground();
    JComponent toolbar = initializeToolbar();
    JComponent content = initializeContent();
    // The toolbar and the content panel must exist before initializeMain nests them together in
    // one panel.
    JComponent main = initializeMain(toolbar, content);
    JComponent animation = initializeAnimation();
    // layers: background, then toolbar and content, then animation on top
    setLayout(new StackLayout());
    add(background, "top");
    add(main, "top");
    add(animation, "top");
  }
  
  protected JComponent initializeBackground() {
    backgroundPanel = new JPanel();
    // Only this panel is opaque; the toolbar, content, main and animation panels are transparent,
    // so this background colour shows through all of them.
    backgroundPanel.setOpaque(true);
    return backgroundPanel;
  }
  
  protected os.simulation.Color getBackgroundColor() { return backgroundColor; }
  protected void setBackgroundColor(os.simulation.Color newValue) {
    backgroundColor = newValue;
    // newValue must be non-null, because toAwt() is called on it.
    backgroundPanel.setBackground(backgroundColor.toAwt());
  }
  
  protected os.simulation.Color getForegroundColor() { return foregroundColor; }
  protected void setForegroundColor(os.simulation.Color newValue) {
    foregroundColor = newValue;
    // The foreground colour is applied to the background panel only.
    backgroundPanel.setForeground(foregroundColor.toAwt());
  }
  
  protected JComponent initializeToolbar() {
    final JToolBar toolbar = new JToolBar();
    toolbar.setOpaque(false);
    toolbar.setOrientation(JToolBar.VERTICAL);
    toolbar.setFloatable(false);
    toolbar.setBorder(BorderFactory.createEmptyBorder(8,8,8,0));
    // create actions
    suspendAllAction = new SuspendAllAction();
    resumeAllAction = new ResumeAllAction();
    stopAllAction = new StopAllAction();
    interruptAllAction = new InterruptAllAction();
    exitAction = new ExitAction();
    addAction(toolbar, suspendAllAction);
    addSeparator(toolbar);
    addAction(toolbar, resumeAllAction);
    addSeparator(toolbar);
    addAction(toolbar, stopAllAction);
    addSeparator(toolbar);
    addSeparator(toolbar);
    addSeparator(toolbar);
    addAction(toolbar, interruptAllAction);
    addSeparator(toolbar);
    addGlue(toolbar);
    addSeparator(toolbar);
    addAction(toolbar, exitAction);
    return toolbar;
  }
    
  private void addAction(JToolBar toolbar, Action action) {
    JButton button = new JButton(action);
    button.setHorizontalTextPosition(JButton.CENTER);
    button.setVerticalTextPosition(JButton.BOTTOM);
    button.setOpaque(false);
    button.setContentAreaFilled(false);
    button.setBorder(null);
    // "PressedIcon" is a custom key that each action stores, and JButton does not take a pressed
    // icon from its action, so it is copied across here. The value is null when the image is
    // missing.
    button.setPressedIcon((Icon) action.getValue("PressedIcon"));
    toolbar.add(button);
  }
  
  private void addSeparator(JToolBar toolbar) {
    toolbar.add(Box.createVerticalStrut(8));
  }
  
  private void addGlue(JToolBar toolbar) {
    toolbar.add(Box.createGlue());
  }
  
  protected JComponent initializeContent() {
    contentPanel = new JPanel(new BorderLayout());
    contentPanel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
    contentPanel.setOpaque(false);
    return contentPanel;
  }
  
  protected os.simulation.Item getContentItem() { return contentItem; }
  protected void setContentItem(os.simulation.Item newValue) {
    contentItem = newValue;
    // removeAll() lets repeated calls replace the old content instead of stacking it; when the
    // factory returns null, the panel is left empty.
    Component component = ComponentFactory.createComponent(contentItem);
    contentPanel.removeAll();
    if (component != null) contentPanel.add(component, BorderLayout.CENTER);
  }
  
  private JComponent initializeMain(JComponent toolbar, JComponent content) {
    final JPanel main = new JPanel(new BorderLayout());
    main.setOpaque(false);
    main.add(toolbar, BorderLayout.WEST);
    main.add(content, BorderLayout.CENTER);
    return main;
  }

  private JComponent initializeAnimation() {
    animationPanel = new JPanel();
    animationPanel.setOpaque(false);
    return animationPanel;
  }
  
  protected void setRefreshRate(int newValue) {
    // The old thread is interrupted only when the previous rate was positive, since only then was
    // a thread started; e.g. going from 100 to 0 stops repainting, and going from 0 to 50 starts
    // one new thread.
    if (refreshRate > 0) refreshThread.interrupt();
    refreshRate = newValue;
    if (newValue > 0) {
      refreshThread = new RefreshThread(refreshRate);
      refreshThread.start();
    }
  }
  
  /**
   * Runs as a daemon so that it does not keep the JVM alive after the other threads end; repaint()
   * here is the enclosing frame's method.
   */
  protected class RefreshThread extends Thread {
    private final int refreshRate;
    RefreshThread(int refreshRate) { 
      this.refreshRate = refreshRate;
      setDaemon(true);
    }
    @Override
    public void run() {
      try {
        // An interrupt that arrives during sleep throws InterruptedException and ends the loop,
        // and one that arrives between sleeps is caught by the interrupted() check.
        while (!interrupted()) {
          sleep(refreshRate);
          repaint();
        }
      } catch (InterruptedException ignore) { }
    }
  }
  
  
  private class ResumeAllAction extends AbstractAction {
    public ResumeAllAction() { 
      putValue(SMALL_ICON, getIcon("play.png"));
      putValue("PressedIcon", getIcon("play.hi.png"));
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      // Each toolbar action loops over the same list of active simulation threads and applies one
      // operation to each of them.
      for (os.simulation.Thread thread: os.simulation.Thread.listActiveThreads()) thread.resume();
    }
  }
  
  private class SuspendAllAction extends AbstractAction {
    public SuspendAllAction() { 
      putValue(SMALL_ICON, getIcon("pause.png"));
      putValue("PressedIcon", getIcon("pause.hi.png"));
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      for (os.simulation.Thread thread: os.simulation.Thread.listActiveThreads()) thread.suspend();
    }
  }
  
  private class StopAllAction extends AbstractAction {
    public StopAllAction() { 
      putValue(SMALL_ICON, getIcon("stop.png"));
      putValue("PressedIcon", getIcon("stop.hi.png"));
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      for (os.simulation.Thread thread: os.simulation.Thread.listActiveThreads()) thread.stop();
    }
  }
  
  private class InterruptAllAction extends AbstractAction {
    public InterruptAllAction() { 
      putValue(SMALL_ICON, getIcon("interrupt.png"));
      putValue("PressedIcon", getIcon("interrupt.hi.png"));
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      for (os.simulation.Thread thread: os.simulation.Thread.listActiveThreads()) thread.interrupt();
    }
  }
  
  private class ExitAction extends AbstractAction {
    public ExitAction() {
      putValue(SMALL_ICON, getIcon("exit.png"));
      putValue("PressedIcon", getIcon("exit.hi.png"));
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      closeGui();
    }
  }
  
  
  private Icon getIcon(String name) {
    // Resources are looked up on the classpath with a fixed prefix; e.g. "play.png" becomes
    // "/images/big.play.png". A missing resource yields a null icon, and the button then shows no
    // image.
    URL url = getClass().getResource("/images/big." + name);
    if (url == null) return null;
    else return new ImageIcon(url);
  }

}
