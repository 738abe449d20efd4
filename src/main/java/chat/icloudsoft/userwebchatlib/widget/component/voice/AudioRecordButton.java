/*
 * A hold-to-record Button: the long-click listener starts a MediaRecorder writing AMR-NB into a
 * fresh file, and onTouchEvent ends it on finger-up or cancel. mRecorder, mFile, mStartTime and
 * mRecording are the state shared between those two paths, and mRecording decides whether a
 * release has anything to stop. Every release stops the recorder. The file is delivered only when
 * the release is an ACTION_UP inside the bounds, lasts at least MIN_SECONDS and a listener is set;
 * otherwise it is deleted.
 */
package chat.icloudsoft.userwebchatlib.widget.component.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Hold to talk: a long press starts recording (AMR) into a new file, lifting the finger ends it
 * and hands the file and its length in seconds to the listener. Lifting the finger outside the
 * button, or a recording shorter than one second, throws the file away.
 */
public class AudioRecordButton extends Button {
    /**
     * Releases shorter than this are discarded; for example, 0.8 s of audio is deleted rather than
     * delivered.
     */
    private static final float MIN_SECONDS = 1f;
    private AudioFinishRecorderListener mListener;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;
    /**
     * True only between a successful start() and the next releaseRecorder; while it is false,
     * touch releases are ignored.
     */
    private boolean mRecording;

    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, File file);
    }

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
        // Returning true consumes the long click, so no ordinary click fires when the finger lifts
        // afterwards.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startRecording();
                return true;
            }
        });
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    public void setCleanAudioFinishRecorderListener() {
        mListener = null;
        if (mRecording) {
            stopRecording();
        }
    }

    private void startRecording() {
        File dir = new File(getContext().getExternalCacheDir() != null ? getContext().getExternalCacheDir() : getContext().getCacheDir(), "voice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A random UUID name gives each press its own file, so a new recording never overwrites
        // one the listener still holds.
        mFile = new File(dir, UUID.randomUUID().toString() + ".amr");
        try {
            mRecorder = new MediaRecorder();
            // MediaRecorder needs source, format, encoder and output file set in this order before
            // prepare and start; another order throws IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            mStartTime = System.currentTimeMillis();
            mRecording = true;
            setText("松开 结束");
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
        }
    }

    private float stopRecording() {
        float seconds = (System.currentTimeMillis() - mStartTime) / 1000f;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            seconds = 0;
        }
        releaseRecorder();
        setText("按住 说话");
        return seconds;
    }

    private void releaseRecorder() {
        mRecording = false;
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (mRecording && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // Coordinates are relative to this view, so a point inside 0..width and 0..height
            // means the finger lifted on the button; sliding off first discards the recording.
            boolean inside = event.getX() >= 0 && event.getX() <= getWidth()
                    && event.getY() >= 0 && event.getY() <= getHeight();
            float seconds = stopRecording();
            if (inside && action == MotionEvent.ACTION_UP && seconds >= MIN_SECONDS && mListener != null) {
                mListener.onFinish(seconds, mFile);
            } else if (mFile != null) {
                mFile.delete();
            }
        }
        // The event still reaches Button, so pressed state and long-press detection keep working.
        return super.onTouchEvent(event);
    }
}
