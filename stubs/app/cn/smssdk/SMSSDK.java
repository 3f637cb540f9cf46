// Stand-in for the Mob SMS SDK (cn.smssdk.SMSSDK). No SMS leaves this machine: getVerificationCode makes a
// random six-digit code for the number and keeps it (getSentCode reads it, as the phone's owner would read the
// SMS); submitVerificationCode checks a typed code against it. Events go to the registered handlers, on a
// background thread as in the real SDK: event 2 (code sent) and 3 (code checked), result -1 (done, data
// false or the number) or 0 (error, data a Throwable).
package cn.smssdk;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        sentCodes.put(country + phone, String.format("%06d", random.nextInt(1000000)));
        fire(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, false);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String sent = sentCodes.get(country + phone);
        if (sent != null && sent.equals(code)) {
            sentCodes.remove(country + phone);
            fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
        } else {
            fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
        }
    }

    /** The code last sent to the number: what its owner reads in the SMS. */
    public static String getSentCode(String country, String phone) {
        return sentCodes.get(country + phone);
    }

    private static void fire(int event, int result, Object data) {
        new Thread(() -> {
            for (EventHandler handler : handlers) {
                handler.afterEvent(event, result, data);
            }
        }, "SMSSDK").start();
    }
}
