// Stand-in for the RongCloud IM push notification: the pushed message with its sender's name and the text to show.
package io.rong.notification;

import io.rong.imlib.model.MessageContent;

public class PushNotificationMessage {
    private final String messageId;
    private final MessageContent content;
    private final String targetUserName;
    private final String pushContent;

    public PushNotificationMessage(String messageId, MessageContent content, String targetUserName, String pushContent) {
        this.messageId = messageId;
        this.content = content;
        this.targetUserName = targetUserName;
        this.pushContent = pushContent;
    }

    public String getMessageId() {
        return messageId;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public String getPushContent() {
        return pushContent;
    }
}
