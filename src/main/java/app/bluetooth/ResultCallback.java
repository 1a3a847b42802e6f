package app.bluetooth;

import app.error.ErrorInfo;

public class ResultCallback extends CallbackQueue.QueueCallback {
   public final ErrorInfo result;

   /**
    * The queue argument is not stored; only the ErrorInfo is kept.
    */
   public ResultCallback(CallbackQueue queue, ErrorInfo errorInfo) {
      super(null);
      result = errorInfo;
   }

   @Override
   public void dispatch(ProfileCallback callback) {
      // Results are not passed on to the callbacks.
   }
}
