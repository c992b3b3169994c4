// Stand-in for the JMessage IM SDK's chat rooms, on the in-process server of JMessageClient.
package cn.jpush.im.android.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

public class ChatRoomManager {
    static final Map<Long, List<Message>> MESSAGES = new HashMap<>();
    private static final Map<String, Set<Long>> JOINED = new HashMap<>();

    /** The rooms that the signed-in user is in. */
    static Set<Long> joined() {
        return JOINED.computeIfAbsent(JMessageClient.me, u -> new LinkedHashSet<>());
    }

    /** Entering hands over the room's messages from others. */
    public static void enterChatRoom(long roomId, RequestCallback<Conversation> callback) {
        if (!joined().add(roomId)) {
            callback.gotResult(851003, "already in the chat room", null);
            return;
        }
        Conversation conversation = Conversation.createChatRoomConversation(roomId);
        List<Message> others = new ArrayList<>();
        for (Message message : MESSAGES.getOrDefault(roomId, List.of())) {
            if (!message.getFromID().equals(JMessageClient.me)) {
                others.add(message);
                conversation.keep(message, false);
            }
        }
        callback.gotResult(0, "entered", conversation);
        if (!others.isEmpty()) {
            JMessageClient.post(new ChatRoomMessageEvent(others));
        }
    }

    public static void leaveChatRoom(long roomId, BasicCallback callback) {
        boolean left = joined().remove(roomId);
        callback.gotResult(left ? 0 : 852004, left ? "left" : "not in the chat room");
    }

    public static void getChatRoomListByUser(RequestCallback<List<ChatRoomInfo>> callback) {
        List<ChatRoomInfo> rooms = new ArrayList<>();
        for (long roomId : joined()) {
            rooms.add(new ChatRoomInfo(roomId));
        }
        callback.gotResult(0, "success", rooms);
    }
}
