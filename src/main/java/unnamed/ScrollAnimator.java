/*
 * Animates a Widget2 back to startX, startY on a 50 ms timer. start records the position and
 * remaining distances, then schedules ticks. Each tick moves the widget toward the start by easing
 * times the remaining distance per axis, at least one pixel. The tick that finds both distances
 * zero snaps the widget to the start and cancels the timer.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public final class ScrollAnimator extends TimerTask
{
  private float easing = 0.5F;
  private int startX;
  private int startY;
  private Timer timer;
  private Widget2 target;
  public int distanceX;
  public int distanceY;
  private boolean linear = true;
  private float totalX;
  private float totalY;
  public int currentX;
  public int currentY;
  
  public ScrollAnimator(Widget2 source)
  {
    target = source;
    startX = source.posX;
    currentX = startX;
    startY = source.posY;
    currentY = startY;
  }

  public final void run()
  {
    if (distanceX <= 0 && distanceY <= 0)
    {
      target.setPosition(startX, startY);
      if (timer != null)
      {
        timer.cancel();
      }
      timer = null;
      cancel();
      return;
    }
    // With easing 0.5, a distance of 10 shrinks 10, 5, 3, 2, 1, 0, since a step truncated to zero
    // is raised to one.
    int j = (int)(easing * distanceY);
    int k = (int)(easing * distanceX);
    int yEasing = j;
    int xEasing = k;
    if (!linear)
    {
      yEasing = (int)(totalY - yEasing);
      xEasing = (int)(totalX - xEasing);
      yEasing = yEasing > distanceY ? distanceY : yEasing;
      xEasing = xEasing > distanceX ? distanceX : xEasing;
    }
    if (distanceY > 0)
    {
      yEasing = yEasing == 0 ? 1 : yEasing;
    }
    if (distanceX > 0)
    {
      xEasing = xEasing == 0 ? 1 : xEasing;
    }
    // An axis already at the start has a zero step, so its sign does not matter there.
    int moveY = target.posY < startY ? 1 : -1;
    int moveX = target.posX < startX ? 1 : -1;
    target.moveBy(moveX * xEasing, moveY * yEasing);
    distanceY = Math.abs(target.posY - startY);
    distanceX = Math.abs(target.posX - startX);
  }

  /**
   * Call before start, which measures distances from this point.
   */
  public final void setStart(int x, int y)
  {
    startX = x;
    startY = y;
  }

  public final void start()
  {
    if (timer == null)
    {
      currentX = target.posX;
      currentY = target.posY;
      distanceY = Math.abs(currentY - startY);
      distanceX = Math.abs(currentX - startX);
      totalY = easing * distanceY;
      totalX = easing * distanceX;
      timer = new Timer();
      timer.schedule(new TimerTask()
      {
        public void run()
        {
          ScrollAnimator.this.run();
        }
      }, 0, 50);
    }
  }
}
