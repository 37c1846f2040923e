package os.simulation.gui.swing.internal;

import java.awt.Font;
import java.awt.Graphics2D;

import os.simulation.LifeCycleRequest;
import os.simulation.LifeCycleState;
import os.simulation.Thread;

/**
 * {@link Thread} view implementation.
 *
 * <p>Graphic representation consist of the following:</p>
 *
 * <ul>
 * <li>rectangle colored by {@link Thread#getColor}</li>
 * <li>{@link Thread#getName} centered top</li>
 * <li>{@link Thread#getText} centered bottom</li>
 * <li>time remaining until {@link Thread#getEndTime} centered bottom in {@link #TIME_FONT} as {@code "#.# s"}</li>
 * <li>request image; centered west</li>
 * <li>{@link Thread#getState} image; centered center</li>
 * <li>thread daemon image; centered east; only if {@link Thread#isDaemon}</li>
 * </ul>
 */
public class ThreadComponent extends SmallComponent<Thread>
{
  protected final static Font TIME_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 7);

  public ThreadComponent(Thread thread)
  {
    super(thread);

    // For a live thread with no stop request, exactly one of Suspend and Resume is enabled. Resume
    // is enabled once a suspend is requested or done.
    addAction("Suspend", getActionImagePath("pause"), item::suspend,
        () -> item.isAlive() && !thread.isStopRequested() && !thread.isSuspendRequested()
            && !thread.isSuspended());
    addAction("Resume", getActionImagePath("play"), item::resume,
        () -> item.isAlive() && !thread.isStopRequested() && (thread.isSuspendRequested()
            || thread.isSuspended()));
    // Stop is disabled once requested, while Interrupt stays enabled as long as the thread is
    // alive.
    addAction("Stop", getActionImagePath("stop"), item::stop,
        () -> item.isAlive() && !thread.isStopRequested());

    addSeparator();

    addAction("Interrupt", getActionImagePath("interrupt"), item::interrupt,
        () -> item.isAlive());

    addAnnotationActions(item, true);
  }

  @Override
  protected void draw(Graphics2D canvas, int x, int y, int width, int height)
  {
    drawRectBackground(canvas, x, y, width, height, 0);

    drawTopText(canvas, x, y, width, height, 8, NAME_FONT, item.getName());
    drawBottomText(canvas, x, y, width, height, 8, TEXT_FONT, item.getText());

    long time = item.getEndTime();

    // An end time of 0 means there is none, so no countdown is drawn.
    if (time != 0)
    {
      // This is the remaining time in whole tenths of a second, truncated: 2345 ms left gives 23,
      // shown as "2.3 s". A passed end time shows "0.0 s".
      time = Math.max(0, time - System.currentTimeMillis()) / 100;

      String timeText = time / 10 + "." + time % 10 + " s";

      drawBottomText(canvas, x, y, width, height, 1, TIME_FONT, timeText);
    }

    LifeCycleRequest request = item.getRequest();

    if (request != LifeCycleRequest.NONE)
    {
      // Offsets -20, 0 and +20 place the request, state and daemon images west, center and east.
      drawImage(canvas, x, y, width, height, -20, getRequestImagePath(request));
    }

    LifeCycleState state = item.getState();

    drawImage(canvas, x, y, width, height, 0, getStateImagePath(state));

    if (item.isDaemon())
    {
      drawImage(canvas, x, y, width, height, +20, getDaemonImagePath());
    }
  }

  /**
   * @param request
   *
   * @return {@code "/images/request.NAME.png"} image path based on request
   */
  private static String getRequestImagePath(LifeCycleRequest request)
  {
    // The lowercase constant name picks the resource, so renaming a request or state constant
    // needs a matching image file.
    return "/images/request." + request.name().toLowerCase() + ".png";
  }

  /**
   * @param state
   *
   * @return {@code "/images/state.NAME.png"} image path based on state
   */
  private static String getStateImagePath(LifeCycleState state)
  {
    return "/images/state." + state.name().toLowerCase() + ".png";
  }

  /**
   * @return {@code "/images/state.daemon.png"}
   */
  private static String getDaemonImagePath()
  {
    return "/images/state.daemon.png";
  }

  /**
   * @param action
   *
   * @return {@code "/images/small.ACTION.png"} image path based on {@code action} param
   */
  private static String getActionImagePath(String action)
  {
    // Action names passed in the constructor must match existing small.*.png resources.
    return "/images/small." + action + ".png";
  }
}
