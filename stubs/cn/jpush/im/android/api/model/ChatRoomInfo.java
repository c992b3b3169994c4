// Stand-in for the JMessage IM SDK, which plays its chat server inside this process (see JMessageClient).
package cn.jpush.im.android.api.model;

public class ChatRoomInfo {
    private final long roomID;

    public ChatRoomInfo(long roomID) {
        this.roomID = roomID;
    }

    public long getRoomID() {
        return roomID;
    }
}
