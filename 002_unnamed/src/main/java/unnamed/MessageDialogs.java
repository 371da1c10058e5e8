/*
 * Static helpers for server error codes. getErrorMessage maps a byte code to a localized string
 * with the app name substituted, or keeps the caller's message. showDialog handles two codes: -61
 * resends the request through the SyncController screen, and -4 may show a blocking
 * name-and-password form before resubmitting the request through WorkerPool. screen and
 * pendingRequest are shared static state; pendingRequest must be set before code -61 is handled,
 * and screen before either code is.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class MessageDialogs {
   public static GameController screen;
   public static MessageSender pendingRequest;

   public static String getErrorMessage(byte code, String message) {
      // A stringId of -1 keeps the current message; any other ID replaces it at the end with that
      // string.
      int stringId = -1;
      switch(code) {
      // -127 and -2 replace the message with a fixed string.
      case -127:
         stringId = -1;
         message = StringTable.getStringReplacedWith(56, "<app_name>", ServerConfig.appName);
         break;
      case -116:
      case -115:
      case -114:
         stringId = 37;
         break;
      case -101:
         stringId = 35;
         break;
      case -100:
         stringId = 34;
         break;
      case -90:
         stringId = 32;
         break;
      case -80:
         stringId = 31;
         break;
      case -71:
         stringId = 30;
         break;
      case -70:
         stringId = 30;
         break;
      case -62:
         stringId = 29;
         break;
      // Like -34 and -9, code -61 keeps stringId -1, so the caller's message comes back unchanged.
      case -61:
         break;
      case -60:
         stringId = 28;
         break;
      case -58:
         stringId = 27;
         break;
      case -57:
         stringId = 26;
         break;
      case -56:
         stringId = 25;
         break;
      case -55:
         stringId = 23;
         break;
      case -54:
         stringId = 22;
         break;
      case -53:
         stringId = 21;
         break;
      case -52:
         stringId = 20;
         break;
      case -51:
         stringId = 19;
         break;
      case -50:
         stringId = 18;
         break;
      case -42:
         stringId = 16;
         break;
      case -41:
         stringId = 15;
         break;
      case -40:
         stringId = 14;
         break;
      case -34:
         stringId = -1;
         break;
      case -33:
         stringId = 13;
         break;
      case -32:
         stringId = 12;
         break;
      case -31:
         stringId = 11;
         break;
      case -30:
         stringId = 10;
         break;
      case -21:
         stringId = 9;
         break;
      case -20:
         stringId = 8;
         break;
      case -14:
         stringId = 60;
         break;
      case -13:
         stringId = 59;
         break;
      case -12:
         stringId = 7;
         break;
      case -11:
         stringId = 28;
         break;
      case -10:
         stringId = 28;
         break;
      case -9:
         stringId = -1;
         break;
      case -8:
         stringId = 3;
         break;
      case -7:
         stringId = 2;
         break;
      case -6:
         stringId = 1;
         break;
      case -5:
         stringId = 0;
         break;
      case -4:
         stringId = 6;
         break;
      case -3:
         stringId = 5;
         break;
      case -2:
         stringId = -1;
         message = StringTable.getString(57);
         break;
      case -1:
         stringId = 4;
         break;
      case 81:
         stringId = 33;
         break;
      default:
         // Unlisted negative codes fall back to string 28; unlisted zero or positive codes return
         // the message unchanged. For example, code -99 gives string 28 and code 5 returns the
         // message as passed.
         if(code < 0) {
            stringId = 28;
         }
         break;
      }

      if(stringId >= 0) {
         // For example, code -50 picks string 18, and any "<app_name>" in it becomes
         // ServerConfig.appName.
         message = StringTable.getStringReplacedWith(stringId, "<app_name>", ServerConfig.appName);
      }

      return message;
   }

   /**
    * Returns true for codes -61 and -4 and false for all others, which do nothing.
    */
   public static boolean showDialog(int code, Request request, ResponseListener listener) {
      boolean handled = false;
      switch(code) {
      case -61:
         // The single shared pendingRequest is overwritten with the new listener and request
         // before sending.
         pendingRequest.target = listener;
         pendingRequest.message = request;
         SyncController controller;
         (controller = (SyncController)screen.getGameScreen(211)).send(pendingRequest);
         handled = true;
         break;
      case -4:
         handled = true;
         // A fresh local object is the monitor; the same object goes to DialogCommandListener,
         // whose notify ends the wait below.
         Object lock = new Object();
         // activeCount counts prompts since the last completed one; from the second, the form
         // shows intro string 348 instead of 347.
         ++WorkerPool.activeCount;
         synchronized(lock) {
            try {
               GameController current;
               // The form is skipped when verbose is set with fewer than two prompts, or when a
               // path is set while the current gameState is in state 4.
               if((!WorkerPool.verbose || WorkerPool.activeCount >= 2) && (WorkerPool.path == null || (current = screen).gameState == null || current.gameState.state != 4)) {
                  Object lockCopy = lock;
                  Object listenerLock = lock;
                  BaseMidlet midlet = screen.midletHost;
                  Form form = new Form(StringTable.getString(346));
                  TextField nameField;
                  ((Item)(nameField = new TextField(StringTable.getString(350), WorkerPool.host, 25, 0))).setLayout(1);
                  TextField passwordField;
                  ((Item)(passwordField = new TextField(StringTable.getString(351), "", 25, 65536))).setLayout(1);
                  if(WorkerPool.activeCount < 2) {
                     form.append(StringTable.getStringReplacedWith(347, "<app_name>", ServerConfig.appName));
                  } else {
                     form.append(StringTable.getString(348));
                  }

                  form.append("");
                  form.append(nameField);
                  form.append(passwordField);
                  // The command types 4, 2 and 7 are the MIDP OK, BACK and EXIT types.
                  Command okCommand = new Command(StringTable.getString(364), 4, 0);
                  Command backCommand = new Command(StringTable.getString(365), 2, 1);
                  Command exitCommand = new Command(StringTable.getString(400), 7, 2);
                  form.addCommand(okCommand);
                  form.addCommand(backCommand);
                  form.addCommand(exitCommand);
                  Display display;
                  // The displayable shown before the form is handed to the listener together with
                  // the midlet.
                  Displayable previous = (display = Display.getDisplay(midlet)).getCurrent();
                  WorkerPool.path = null;
                  form.setCommandListener(new DialogCommandListener(okCommand, nameField, passwordField, listenerLock, midlet, previous, backCommand, exitCommand));
                  display.setCurrent(form);
                  // blocks until the command listener notifies the lock
                  lock.wait();
                  // Once woken, the counter is reset and verbose is set, so a later -4 with a
                  // single prompt skips the form.
                  WorkerPool.activeCount = 0;
                  WorkerPool.verbose = true;
               } else {
                  WorkerPool.verbose = true;
               }
            } catch (InterruptedException e) {
            }
         }

         // The request is resubmitted in every -4 case, whether the form was shown or skipped.
         WorkerPool.getInstance((Checkable)null, (String)null, -1, -1).submit(request, listener, 50);
         break;
      default:
         break;
      }

      return handled;
   }
}
