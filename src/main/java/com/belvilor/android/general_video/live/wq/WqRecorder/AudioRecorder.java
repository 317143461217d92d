/*
 * Captures mono 16-bit PCM from the microphone at 44100 Hz on one background thread and hands each
 * 2048-byte chunk to WqavSDK.wqavSendLiveBuffer. The constructor builds the AudioRecord and
 * startRecorder launches RecordTask. release clears both volatile flags, joins the thread, and
 * only then stops and releases the AudioRecord, so capture is never stopped under a running read.
 * The static send counters are shared by every instance. The room listener hears code 5 on the
 * instance's first successful send, and again whenever a send returns 0 after one that did not.
 */
package com.belvilor.android.general_video.live.wq.WqRecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.live.txy.listener.OnRoomActionListener;
import com.belvilor.libwqav.WqavSDK;

import java.nio.ByteBuffer;

public class AudioRecorder {

    private AudioRecord mAudioRecord;
    private static int sampleRateInHz = 44100;                  //采样率
    private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;//单声道
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;   //量化位数
    private static int audioSource = MediaRecorder.AudioSource.MIC;  //音频源：麦克风
    private volatile boolean isRecording;
    private volatile boolean mStarted;
    private Thread mRecordThread;

    /**
     * Reset to 0 each time a record thread starts, and advanced only when the SDK returns neither
     * 4 nor -1, so a frame with either of those results leaves the count unchanged for the next
     * frame.
     */
    public static long audioBufSendCount = 0;//统计发送audio用，并传给avsdk
    /**
     * Frames per second at this capture rate: 44100 * 2 / 2048 ≈ 43.07.
     */
    public static double audioBufSendPerSec = 0;//统计发送audio用
    private int mAudioBufSize = 0;
    private int audioSampleRate = 44100;
    private ByteBuffer liveABuf = ByteBuffer.allocateDirect(1024 * 300);
    protected OnRoomActionListener onRoomActionListener;
    private boolean audioSendSuccess;

    public AudioRecorder() {
        initRecorder();
    }

    private void initRecorder() {
        // A minimum below 2048 bytes, or a negative error code, makes RecordTask return before
        // recording anything.
        mAudioBufSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        try {
            mAudioRecord = new AudioRecord(
                    audioSource, sampleRateInHz, channelConfig, audioFormat, mAudioBufSize);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void setOnRoomActionListener(OnRoomActionListener listener) {
        onRoomActionListener = listener;
    }

    /**
     * 开始录制
     */
    public void startRecorder() {
        if (!isRecording) {
            isRecording = true;
            mStarted = true;
            mRecordThread = new Thread(new RecordTask());
            mRecordThread.start();
        }
    }

    /**
     * 录制线程
     */
    private class RecordTask implements Runnable {

        /**
         * 2048 bytes hold 1024 16-bit mono samples, about 23 ms of audio at 44100 Hz.
         */
        private final int MAX_BYTES_PER_FRAME = 2048;

        @Override
        public void run() {
            if (mStarted) {
                if (MAX_BYTES_PER_FRAME > mAudioBufSize) {
                    return;
                }

                isRecording = true;

                try {
                    audioBufSendCount = 0;
                    audioBufSendPerSec = audioSampleRate
                            * 2
                            / (double) MAX_BYTES_PER_FRAME;
                    byte[] bufferRead = new byte[MAX_BYTES_PER_FRAME];
                    mAudioRecord.startRecording();

                    // Clearing either flag in release ends the loop once the current blocking read
                    // returns.
                    while (isRecording && mStarted) {
                        int ret;
                        int bufferReadResult = mAudioRecord.read(bufferRead, 0,
                                MAX_BYTES_PER_FRAME);
                        if (bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION
                                || bufferReadResult == AudioRecord.ERROR_BAD_VALUE) {
                            continue;
                        }

                        liveABuf.clear();

                        // The whole 2048-byte array is copied each time; per_size tells the SDK
                        // how many samples are valid, e.g. 2048 bytes read gives 1024.
                        liveABuf.put(bufferRead, 0, bufferRead.length);

                        // 16位采样，每个采样2字节
                        int per_size = bufferReadResult / 2;

                        ret = WqavSDK.wqavSendLiveBuffer(liveABuf, per_size, 0,
                                audioBufSendCount, 2, true);

                        if (ret == 0) {
                            if (!audioSendSuccess && onRoomActionListener != null) {
                                onRoomActionListener.onEndpointsUpdateInfo(5, null);
                            }
                            audioSendSuccess = true;
                        } else {
                            audioSendSuccess = false;
                        }

                        if (ret != 4
                                && ret != -1) {
                            audioBufSendCount++;
                        }
                    }
                } catch (Exception e) {
                    // An exception ends the thread but leaves isRecording set, so startRecorder
                    // will not start another thread until release runs.
                    LogUtil.e(e);
                }
            }
        }
    }

    public void release() {
        if (isRecording) {
            mStarted = false;
            isRecording = false;
            if (mRecordThread != null) {
                try {
                    mRecordThread.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller still sees the interruption.
                    Thread.currentThread().interrupt();
                }
                mRecordThread = null;
            }
            // mAudioRecord is not recreated after this, so recording again needs a new
            // AudioRecorder.
            if (mAudioRecord != null) {
                mAudioRecord.stop();
                mAudioRecord.release();
            }
        }
    }

}
