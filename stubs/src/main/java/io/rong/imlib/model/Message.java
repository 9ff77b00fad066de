// Stand-in for the RongCloud IM message: a message body with its id and sent status.
package io.rong.imlib.model;

public class Message {
    private final MessageContent content;
    private int messageId;
    private SentStatus sentStatus = SentStatus.SENDING;

    /**
     * The conversation type and target id are dropped; only the content is kept.
     */
    public Message(Conversation.ConversationType conversationType, String targetId, MessageContent content) {
        this.content = content;
    }

    public MessageContent getContent() {
        return content;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    /**
     * Gives the content's simple class name, not the RongCloud object name that the real message
     * reports.
     */
    public String getObjectName() {
        return content == null ? null : content.getClass().getSimpleName();
    }

    public enum SentStatus {
        SENDING, SENT, FAILED
    }
}
