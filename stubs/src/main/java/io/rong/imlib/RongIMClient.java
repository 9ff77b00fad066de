// Stand-in for the RongCloud IM client: numbers each message sent through it and hands it to the receive listener the app registered.
package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.notification.PushNotificationMessage;

public class RongIMClient {
    private OnReceiveMessageListener receiveListener;
    private int sent;

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /**
     * The listener is dropped, so no connection status change is reported.
     */
    public void setConnectionStatusListener(ConnectionStatusListener listener) {
    }

    /**
     * RongCloud sends the message to the target's devices. This stub gives it the next local id,
     * marks it SENT at once, and hands it back to this client's own receive listener with 0 left.
     */
    public Message sendMessage(Message message) {
        message.setMessageId(++sent);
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
