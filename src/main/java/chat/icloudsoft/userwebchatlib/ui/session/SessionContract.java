/*
 * Collects the interfaces for the session screen. View is implemented by SessionActivity and
 * Presenter lists the calls that screen makes on its SessionPresenter. The listener interfaces
 * pair a "Sending" callback that carries the new MessBean with a "Sent" callback and a failure
 * callback for each kind of message, plus callbacks for history, clearing and session setup.
 */
package chat.icloudsoft.userwebchatlib.ui.session;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;

import java.io.File;
import java.util.List;

public class SessionContract {
    interface Presenter {
        void init();

        /**
         * Used when a broadcast supplies separate display text and content; the one-argument form
         * is used by the send button.
         */
        void sendNormalMessage(String display, String content);

        void sendNormalMessage(String content);

        void loadHistorySession();

        void sendVoice(File file);

        void sendImage(File file);

        void sendFile(File file);

        void exitLogin();

        void onDestroy();

    }

    /**
     * Each "Sending" callback carries the message to show at once, and each "Sent" callback only
     * signals that an entry already shown has changed.
     */
    public interface View {
        void onInitEnd();

        void onReceiveMessage(MessBean mess);

        void onNormalSending(MessBean messBean);

        void onNormalSent();

        void onHistorySession(List<MessBean> data);

        void onVoiceSending(MessBean messBean);

        void onVoiceSent();

        void onFileSending(MessBean messBean);

        void onFileSent();

        void onImageSending(MessBean messBean);

        void onImageSent();

        void onFailedToVoiceSend(String reason);

        /**
         * Called on connection loss; SessionActivity uses it to drop its loading dialog.
         */
        void onNetDisconnect();
    }

    public interface OnClearSessionListener {
        void success();

        void failed();
    }

    public interface OnSendTextListener {
        void onTextSending(MessBean messBean);

        void onTextSent();

        void onFailedToSend(String reason);
    }

    public interface OnSendImageListener {
        void onImageSending(MessBean messBean);

        void onImageSent();

        void onFailedToSend(String reason);
    }

    public interface OnSendVoiceListener {
        void onVoiceSending(MessBean messBean);

        void onVoiceSent();

        void onFailedToSend(String reason);
    }

    public interface OnSendFileListener {
        void onFileSending(MessBean messBean);

        void onFileSent();

        void onFailedToSend(String reason);
    }

    public interface OnLoadHistoryListener {
        void onHistorySession(List<MessBean> data);
    }

    /**
     * Covers the setup end and incoming messages, matching the first two View callbacks.
     */
    public interface OnConfigSessionListener {
        void onInitEnd();

        void onReceiveMessage(MessBean mess);
    }

}
