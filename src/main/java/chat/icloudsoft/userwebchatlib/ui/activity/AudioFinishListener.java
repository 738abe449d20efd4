/*
 * Passes a finished recording's file to the activity's SendingVoice; the recorded length in
 * seconds is not passed on.
 */
package chat.icloudsoft.userwebchatlib.ui.activity;

import java.io.File;

import chat.icloudsoft.userwebchatlib.widget.component.voice.AudioRecordButton;

/**
 * A finished recording is sent as a voice message.
 */
class AudioFinishListener implements AudioRecordButton.AudioFinishRecorderListener {
    private final SessionDetailsActivity mActivity;

    AudioFinishListener(SessionDetailsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onFinish(float seconds, File file) {
        mActivity.SendingVoice(file);
    }
}
