/*
 * Delivers a finished lookup to its screen. It is built with the view the lookup was for, a
 * payload and an entries vector. run hides the progress display and then picks an alert or a next
 * step. result is compared by reference with the screen's lookup view and result view, and a
 * result that matches neither only hides the progress. Exception payloads are printed and shown as
 * error alerts; otherwise the size of the entries vector decides the outcome. All screen state is
 * reached through LookupScreen's static accessors.
 */
package com.zenvilor.micro.ui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import com.zenvilor.micro.text.FormScreen;

class LookupResultTask implements Runnable {
   /**
    * Identifies which view the lookup was for; run compares it with ==, not equals.
    */
   private final Object              result;
   private final Object              payload;
   private final Vector              entries;

   private final LookupScreen screen;
   
   LookupResultTask(LookupScreen screen, Object result, Object payload, Vector entries) {
      this.screen = screen;
      this.result = result;
      this.payload = payload;
      this.entries = entries;
   }
   
   public void run() {
      LookupScreen.progressOf(screen).hide();
      if (result == LookupScreen.lookupViewOf(screen)) {
          if (payload instanceof Exception) {
              ((Exception) payload).printStackTrace();
              // A payload of type a.b.c gets the parse error alert with string 134; every other
              // exception gets the lookup error alert with string 32.
              if (payload instanceof a.b.c) {
                  LookupScreen.parseErrorAlertOf(screen).show((String) null, LookupScreen.resourcesOf(screen).getString(134),
                          (Image) null, LookupScreen.resourcesOf(screen).getString(57), (String) null);
              } else {
                  LookupScreen.lookupErrorAlertOf(screen).show((String) null, LookupScreen.resourcesOf(screen).getString(32),
                          (Image) null, LookupScreen.resourcesOf(screen).getString(57), (String) null);
              }
          } else if (entries.size() != 0) {
              // Reached only for payloads that are not exceptions, so entries must be non-null
              // here; a non-empty vector shows the notice alert with string 134.
              LookupScreen.lookupNoticeAlertOf(screen).show((String) null, LookupScreen.resourcesOf(screen).getString(134),
                      (Image) null, LookupScreen.resourcesOf(screen).getString(57), (String) null);
          } else {
              // An empty entries vector re-enables both controls and updates the lookup panel.
              LookupScreen.lookupControlOf(screen).setEnabled(true);
              LookupScreen.resultControlOf(screen).setEnabled(true);
              LookupScreen.lookupPanelOf(screen).update();
          }
      } else if (result == LookupScreen.resultViewOf(screen)) {
          if (payload instanceof Exception) {
              ((Exception) payload).printStackTrace();
              LookupScreen.resultErrorAlertOf(screen).show((String) null, LookupScreen.resourcesOf(screen).getString(32),
                      (Image) null, LookupScreen.resourcesOf(screen).getString(57), (String) null);
          } else if (entries.size() != 0) {
              LookupScreen.resultNoticeAlertOf(screen).show((String) null, LookupScreen.resourcesOf(screen).getString(32),
                      (Image) null, LookupScreen.resourcesOf(screen).getString(57), (String) null);
          } else {
              // For the result view, an empty entries vector opens form type 3 holding the result
              // view, adds a Back command labelled by string 4, and pushes the form onto the
              // navigator.
              FormScreen form = LookupScreen.formFactoryOf(screen).createForm(3);
              form.append(LookupScreen.resultViewOf(screen));
              form.addCommand(new Command(LookupScreen.resourcesOf(screen).getString(4), Command.BACK, 0));
              LookupScreen.navigatorOf(screen).pushScreen(form);
          }
      }
   }
}
