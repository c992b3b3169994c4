// Stand-in for the JMessage IM SDK, which plays its chat server inside this process (see JMessageClient).
package cn.jpush.im.android.api.callback;

public abstract class RequestCallback<T> {
    public abstract void gotResult(int responseCode, String responseMessage, T result);
}
