/*
 * A CountDownTimer used only as a timeout: ticks do nothing, and when the time runs out it calls
 * the owner's stopScan.
 */
package app.band.gatt;

import android.os.CountDownTimer;

public class TimeoutTimer extends CountDownTimer {
    public final BleBandCallback owner;

    public TimeoutTimer(BleBandCallback owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override // android.os.CountDownTimer
    public void onTick(long remainingTime) {
    }

    @Override // android.os.CountDownTimer
    public void onFinish() {
        this.owner.stopScan();
    }
}
