/*
 * Holds the registered ProfileCallbacks and fans a queued event out to them: a CallbackDispatcher
 * wraps one QueueCallback and, when run, calls its dispatch once per non-null callback.
 */
package app.bluetooth;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;

public class CallbackQueue {
   /**
    * Bound to the main looper, so anything posted here runs on the UI thread.
    */
   public final Handler handler = new Handler(Looper.getMainLooper());
   public final ArrayList<ProfileCallback> callbacks = new ArrayList();

   public abstract static class QueueCallback {
      public QueueCallback(ReleaseTask releaseTask) {
      }

      public abstract void dispatch(ProfileCallback callback);
   }

   public class CallbackDispatcher implements Runnable {
      public final CallbackQueue.QueueCallback callback;

      public CallbackDispatcher(QueueCallback queueCallback, ReleaseTask releaseTask) {
         callback = queueCallback;
      }

      @Override
      public void run() {
         if (callback != null) {
            if (!callbacks.isEmpty()) {
               // Iterates a copy, so a callback that adds or removes entries during dispatch does
               // not disturb this pass.
               Iterator iterator = (new ArrayList(callbacks)).iterator();

               while(true) {
                  while(iterator.hasNext()) {
                     ProfileCallback profileCallback = (ProfileCallback)iterator.next();
                     if (profileCallback != null) {
                        callback.dispatch(profileCallback);
                     }
                  }

                  return;
               }
            }

         }
      }
   }
}
