// Stand-in for the JMessage IM SDK, which plays its chat server inside this process (see JMessageClient).
package cn.jpush.im.android.api.model;

public class UserInfo {
    private final String userName;

    public UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
