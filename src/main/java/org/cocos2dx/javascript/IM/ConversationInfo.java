/*
 * Every field starts with a non-null default: empty id and targetId, and zero unread messages.
 */
package org.cocos2dx.javascript.IM;

/**
 * JSON shape of one conversation as sent to JavaScript. addConversation fills every field but
 * type, which keeps this default for types it doesn't name.
 */
public class ConversationInfo {
    public String id = "";
    public int unread_msg_count = 0;
    public String type = "single";
    public String targetId = "";
}
