// Stand-in for the JMessage IM SDK and its chat server, inside this process: one signed-in user
// at a time, all state in memory. Events go synchronously to each registered receiver's onEvent.
package cn.jpush.im.android.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    static final int EMPTY_LOGIN = 1, WRONG_PASSWORD = 2, NOT_SIGNED_IN = 3, UNKNOWN_USER = 4, NOT_IN_ROOM = 5;
    static String me;
    private static final Map<String, String> PASSWORDS = new HashMap<>();
    /** Single messages waiting on the server for their receiver's login. */
    private static final Map<String, List<Message>> WAITING = new HashMap<>();
    private static final Set<Object> RECEIVERS = new LinkedHashSet<>();
    private static long lastId;

    /** The first login of an account registers it with that password. */
    public static void login(String account, String password, BasicCallback callback) {
        // Here the first login of a new account registers it; the JMessage SDK has a separate
        // JMessageClient.register call for new accounts.
        int code = account.isEmpty() || password.isEmpty() ? EMPTY_LOGIN
                : password.equals(PASSWORDS.computeIfAbsent(account, a -> password)) ? 0 : WRONG_PASSWORD;
        if (code == 0) {
            me = account;
        }
        callback.gotResult(code, code == 0 ? "login success" : "login refused");
        if (code != 0) {
            return;
        }
        Map<String, List<Message>> bySender = new LinkedHashMap<>();
        for (Message message : WAITING.getOrDefault(account, new ArrayList<>())) {
            bySender.computeIfAbsent(message.getFromID(), s -> new ArrayList<>()).add(message);
        }
        WAITING.remove(account);
        for (Map.Entry<String, List<Message>> entry : bySender.entrySet()) {
            Conversation conversation = Conversation.get(account, ConversationType.single, entry.getKey());
            for (Message message : entry.getValue()) {
                conversation.keep(message, true);
            }
            post(new OfflineMessageEvent(entry.getValue()));
        }
    }

    public static UserInfo getMyInfo() {
        return me == null ? null : new UserInfo(me);
    }

    public static List<Conversation> getConversationList() {
        return Conversation.list(me, false);
    }

    public static List<Conversation> getChatRoomConversationList() {
        return Conversation.list(me, true);
    }

    public static void registerEventReceiver(Object receiver) {
        RECEIVERS.add(receiver);
    }

    public static void sendMessage(Message message) {
        String type = message.getFromType();
        String target = message.getTargetID();
        int code = me == null ? NOT_SIGNED_IN
                : type.equals("single") && !PASSWORDS.containsKey(target) ? UNKNOWN_USER
                : type.equals("chatroom") && !ChatRoomManager.joined().contains(Long.parseLong(target)) ? NOT_IN_ROOM : 0;
        if (code == 0) {
            message.serverMessageId = ++lastId;
            message.createTime = System.currentTimeMillis();
            Conversation.get(me, ConversationType.valueOf(type), target).keep(message, type.equals("single") && target.equals(me));
            if (type.equals("chatroom")) {
                ChatRoomManager.MESSAGES.computeIfAbsent(Long.parseLong(target), r -> new ArrayList<>()).add(message);
            } else if (type.equals("single") && !target.equals(me)) {
                WAITING.computeIfAbsent(target, t -> new ArrayList<>()).add(message);
            }
        }
        message.onSendComplete.gotResult(code, code == 0 ? "sent" : "send refused");
        if (code == 0 && type.equals("single") && target.equals(me)) {
            post(new MessageEvent(message));
        }
    }

    public static int getAllUnReadMsgCount() {
        int count = 0; // chat room messages are never unread
        for (Conversation conversation : Conversation.list(me, false)) {
            count += conversation.getUnReadMsgCnt();
        }
        return count;
    }

    /** Hands the event to each receiver's public onEvent for its type. */
    static void post(Object event) {
        for (Object receiver : new ArrayList<>(RECEIVERS)) {
            try {
                receiver.getClass().getMethod("onEvent", event.getClass()).invoke(receiver, event);
            } catch (NoSuchMethodException e) {
                // this receiver takes no such event
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
