// Stand-in for the JMessage IM SDK, which plays its chat server inside this process (see JMessageClient).
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.api.BasicCallback;

public class Message {
    /** Given by the server (JMessageClient.sendMessage) when the message is kept. */
    public Long serverMessageId;
    public long createTime;
    public transient BasicCallback onSendComplete;
    private final String fromID;
    private final String targetID;
    private final String fromType;
    private final ContentType contentType;
    private final MessageContent content;

    public Message(String fromID, String targetID, String fromType, ContentType contentType, MessageContent content) {
        this.fromID = fromID;
        this.targetID = targetID;
        this.fromType = fromType;
        this.contentType = contentType;
        this.content = content;
    }

    public Long getServerMessageId() {
        return serverMessageId;
    }

    public String getFromID() {
        return fromID;
    }

    public String getTargetID() {
        return targetID;
    }

    public String getFromType() {
        return fromType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        onSendComplete = callback;
    }
}
