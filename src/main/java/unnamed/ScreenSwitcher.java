/*
 * Switches the display to target after a pause of three refresh delays. When the target is a
 * ScreenCanvas, it enters full-screen mode, starts refresh and lays out screen first; otherwise
 * refresh for screen is stopped. An interrupted sleep prints the stack trace and leaves the
 * display unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

final class ScreenSwitcher implements Runnable {

       private final Displayable target;
       private final ScreenCanvas screen;

       ScreenSwitcher(ScreenCanvas s, Displayable d) {
           screen = s;
           target = d;
       }

       public final void run() {
           try {
               if (target instanceof ScreenCanvas) {
                   ((Canvas) target).setFullScreenMode(true);
                   ScreenCanvas.startRefresh(screen);
                   screen.layoutAll();
               } else {
                   ScreenCanvas.stopRefresh(screen);
               }
               Thread.sleep(ScreenCanvas.refreshDelay * 3);
               ScreenCanvas.displayOf(screen).setCurrent(target);
           } catch (InterruptedException e) {
               e.printStackTrace();
           }
       }
   }
