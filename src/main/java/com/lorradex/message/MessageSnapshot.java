/*
 * Copies an Android Message's what, arg1, arg2, obj, target and remaining delay into a plain
 * mutable object, and later builds a new Message from those values. The rebuilt Message carries no
 * due time, so a caller re-posting it must apply getDelayMillis itself.
 */
package com.lorradex.message;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

@com.lorradex.meta.CodeInfo(codes = {0, 1, 76, 73})
public class MessageSnapshot {
    public int what;
    public int arg1;
    public int arg2;
    public Object obj;
    // Milliseconds left until due, measured once when captured.
    public long delayMillis;
    public Handler target;

    private MessageSnapshot(
            int what,
            int arg1,
            int arg2,
            Object obj,
            long delayMillis,
            Handler target
    ) {
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.obj = obj;
        this.delayMillis = delayMillis;
        this.target = target;
    }

    public static MessageSnapshot fromMessage(Message msg) {
        // msg must not be null, since its fields are read directly here.
        return new MessageSnapshot(msg.what, msg.arg1, msg.arg2, msg.obj, remainingDelay(msg), msg.getTarget());
    }

    public static Message toMessage(Handler handler, MessageSnapshot snapshot) {
        Handler target = snapshot.target;

        // The captured target wins, and the handler argument is used only when no target was
        // recorded.
        return target != null ?
                target.obtainMessage(snapshot.what, snapshot.arg1, snapshot.arg2, snapshot.obj) :
                handler.obtainMessage(snapshot.what, snapshot.arg1, snapshot.arg2, snapshot.obj);
    }

    public static long getDelayMillis(MessageSnapshot snapshot) {
        return snapshot.delayMillis;
    }

    // Time left until the message is due, never negative.
    private static long remainingDelay(Message msg) {
        if (msg == null) {
            return 0L;
        }

        // For example, when 1500 and uptime 1200 give 300; an overdue message gives a negative
        // value, which becomes 0.
        long delay = msg.getWhen() - SystemClock.uptimeMillis();

        return Math.max(delay, 0L);
    }
}
