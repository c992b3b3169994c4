/*
 * Message body for the JSON: text for text messages, local path and duration for voice.
 */
package org.cocos2dx.javascript.IM;

public class MessageContentInfo {
    public String text ="";
    public String url = "";
    public int duration = 0;
}
