// Stand-in for the RongCloud IM client: keeps the messages sent through it in memory and hands each to the receive listener the app registered.
package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.List;

public class RongIMClient {
    public static final List<Message> messages = new ArrayList<Message>();
    private OnReceiveMessageListener receiveListener;
    private ConnectionStatusListener statusListener;

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public Message sendMessage(Message message) {
        synchronized (messages) {
            message.setMessageId(messages.size() + 1);
            messages.add(message);
        }
        message.setSentStatus(Message.SentStatus.SENT);
        if (receiveListener != null) receiveListener.onReceived(message, 0);
        return message;
    }

    public interface ConnectCallback {
        void onSuccess(String userId);

        void onError(ErrorCode errorCode);

        void onTokenIncorrect();
    }

    public enum ErrorCode {
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            DISCONNECTED("Disconnected");

            private final String message;

            ConnectionStatus(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }
}
