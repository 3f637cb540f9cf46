// Stand-in for the Mob SMS SDK (cn.smssdk): what hears the SDK's events.
package cn.smssdk;

public abstract class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
