// Stand-in for the JMessage IM SDK, which plays its chat server inside this process (see JMessageClient).
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;

/** One user's conversation with a user, a group or a chat room. */
public class Conversation {
    private static final List<Conversation> ALL = new ArrayList<>();
    private final String owner;
    private final ConversationType type;
    private final String targetId;
    private final List<Message> messages = new ArrayList<>();
    private int unread;

    private Conversation(String owner, ConversationType type, String targetId) {
        this.owner = owner;
        this.type = type;
        this.targetId = targetId;
    }

    /** The owner's conversation of that type and target, made and kept on first use. */
    public static Conversation get(String owner, ConversationType type, String targetId) {
        for (Conversation conversation : ALL) {
            if (Objects.equals(conversation.owner, owner) && conversation.type == type && conversation.targetId.equals(targetId)) {
                return conversation;
            }
        }
        Conversation conversation = new Conversation(owner, type, targetId);
        ALL.add(conversation);
        return conversation;
    }

    /** The owner's chat rooms, or the owner's single and group conversations. */
    public static List<Conversation> list(String owner, boolean chatRooms) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation conversation : ALL) {
            if (Objects.equals(conversation.owner, owner) && (conversation.type == ConversationType.chatroom) == chatRooms) {
                list.add(conversation);
            }
        }
        return list;
    }

    private static Conversation mine(ConversationType type, String targetId) {
        UserInfo me = JMessageClient.getMyInfo();
        return get(me == null ? null : me.getUserName(), type, targetId);
    }

    public static Conversation createSingleConversation(String name) {
        return mine(ConversationType.single, name);
    }

    public static Conversation createGroupConversation(long groupId) {
        return mine(ConversationType.group, String.valueOf(groupId));
    }

    public static Conversation createChatRoomConversation(long roomId) {
        return mine(ConversationType.chatroom, String.valueOf(roomId));
    }

    /** Adds the message once; unread counts it as not read yet. */
    public void keep(Message message, boolean unread) {
        if (!messages.contains(message)) {
            messages.add(message);
        }
        if (unread) {
            this.unread++;
        }
    }

    public List<Message> getAllMessage() {
        return new ArrayList<>(messages);
    }

    public String getId() {
        return type + "_" + targetId;
    }

    public int getUnReadMsgCnt() {
        return unread;
    }

    public ConversationType getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public Message createSendMessage(MessageContent content) {
        ContentType contentType = content instanceof TextContent ? ContentType.text : ContentType.voice;
        return new Message(owner, targetId, type.name(), contentType, content);
    }
}
