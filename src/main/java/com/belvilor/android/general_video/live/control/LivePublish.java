/*
 * Pushes camera frames to a live stream through the WqavSDK native library, or, for the Tencent
 * SenseTime source, rotates them and hands them to the Tencent AV context as external capture
 * frames. The expected order is construct, setAvLiveHandler, then sendInit with the frame size,
 * which allocates the I420 buffers and starts the SDK for the Waqu source. After that come
 * repeated sendData calls on frames written into getOutputBuffer, and finally destroy. For the
 * Waqu source, a one-second Handler timer started by startCheckStream watches the last send
 * result, reports a lasting failure as message 14 and periodically restarts the SDK.
 */
package com.belvilor.android.general_video.live.control;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.live.wq.WqRecorder.AudioRecorder;
import com.belvilor.libwqav.WqavSDK;

import java.nio.ByteBuffer;

public class LivePublish {

    /**
     * Bit flags combined with OR into mFlagType and mSendType, each on its own bit.
     */
    public final static int LIVE_TYPE_FLAG_INIT = 0x1;                //启动推流
    public final static int LIVE_TYPE_FLAG_DEINIT = 0x2;                //结束推流
    public final static int LIVE_TYPE_FLAG_ROTATE = 0x4;                //I420是否翻转
    public final static int LIVE_TYPE_FLAG_HARDWARE_ENC = 0x8;
    public final static int LIVE_TYPE_FLAG_BEAUTY = 0x10;
    public final static int LIVE_TYPE_FLAG_FLIP = 0x20;
    public final static int LIVE_TYPE_FLAG_FAST = 0x40;
    public final static int LIVE_TYPE_FLAG_ADD_MP3 = 0x80;
    public final static int LIVE_TYPE_FLAG_REMOVE_MP3 = 0x100;
    public final static int LIVE_TYPE_FLAG_CROP_VGA = 0x200;                //crop ImageData
    public final static int LIVE_TYPE_FLAG_ROTATE2 = 0x400;                //I420是否翻转2，旋转270度
    public final static int LIVE_TYPE_FLAG_INDEX_BACK = 0x800;              //后置摄像头

    private boolean mInitSuccessed;

    private Handler mLiveHandler;
    private Handler mAvLiveHandler;
    private int mImageWidth;
    private int mImageHeight;
    private ByteBuffer liveVBuf;
    private byte[] outPutBuffer;
    private byte[] outPutTencentBuffer;

    /**
     * mFlagType configures the initial SDK setup, while mSendType holds only the mirror and
     * back-camera bits changed later through setMirror and switchCamera; it starts at zero.
     */
    private int mFlagType = 0;
    private int mSendType = 0;

    /**
     * Countdown of one-second ticks left before a failing stream is reported; reset to 30 on init
     * and on every tick that sees a zero send result.
     */
    private int mSendErrorTimeout;
    private int mSendResult;
    private int mSendTimeCount; //每隔半个时重置直播
    private String mRtmpUrl;
    private String mRtmpSource;

    private int videoFrameRate = 15;                //视频帧率
    private int videoBitRate = 600000;              //视频码率
    private int audioSampleRate = 44100;            //音频采样率
    private int audioBitRate = 64000;               //音频码率
    private int audioChannelCount = 1;              //音频声道数
    private int maxVb = 800000;                     //视频码率上限
    private int minVb = 400000;                    //视频码率下限


    private long videoSendCount = 0l;
    private boolean mNetworkAble = true;

    public LivePublish(String rtmpUrl, int fps, boolean hardCodeAble, int bitRate, String rtmpSource) {
        // Created without a Looper argument, so it runs on the constructing thread's Looper, which
        // must exist.
        mLiveHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (LiveControl.CONTROL_WAQU.equals(mRtmpSource)) {

                    mSendTimeCount++;
                    // Because a zero result resets it to 30, 30 consecutive ticks with a non-zero
                    // result drive it from 30 to 0, about thirty seconds, after which the failure
                    // is reported and the return skips the reschedule, ending the loop.
                    mSendErrorTimeout--;
                    if (mSendResult == 0) { //正常发送，不做处理
                        mSendErrorTimeout = 30;
                    } else {
                        LogUtil.d("------send err: " + mSendResult + " to: " + mSendErrorTimeout);
                        if (mSendErrorTimeout == 0 && mAvLiveHandler != null) {
                            CommonUtil.showToast("直播异常，请检查网络和手机情况");
                            mAvLiveHandler.sendEmptyMessage(14);
                            return;
                        }
                    }

                    // At one tick per second, 1800 ticks is about thirty minutes, so the SDK is
                    // torn down and re-initialised at ticks 1800, 3600 and so on.
                    if (mSendTimeCount > 0 && mSendTimeCount % 1800 == 0) {
                        LogUtil.d("-------re init sdk-----");
                        WqavSDK.wqavLiveDeinit();
                        initWqPublisher();
                    }

                    mLiveHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        };

        mRtmpUrl = rtmpUrl;
        mRtmpSource = rtmpSource;
        // Zero means keep the default: a bitRate of 0 leaves maxVb at 800000 and an fps of 0
        // leaves 15.
        if (bitRate != 0) {
            maxVb = bitRate;
        }

        if (fps != 0) {
            videoFrameRate = fps;
        }

        // 0x1 | 0x20 | 0x200 gives 0x221, or 0x229 once the hardware-encoding bit is added.
        mFlagType = LIVE_TYPE_FLAG_INIT | LIVE_TYPE_FLAG_FLIP | LIVE_TYPE_FLAG_CROP_VGA;
        LogUtil.d("--------hardCode: " + hardCodeAble);
		if (hardCodeAble) {
            mFlagType = (mFlagType | LIVE_TYPE_FLAG_HARDWARE_ENC);
	    }
    }

    private void initWqPublisher() {
        if (LiveControl.CONTROL_WAQU.equals(mRtmpSource)) {
            int ret = WqavSDK.wqavLiveInit(mRtmpUrl, mFlagType, videoFrameRate, mImageWidth, mImageHeight, videoBitRate, audioSampleRate,
                    audioChannelCount, audioBitRate, maxVb, minVb);
            LogUtil.d("---------wqavLiveInit " + ret);
            if (ret != 0) {
                WqavSDK.wqavLiveDeinit();
                // Dereferences mAvLiveHandler, so setAvLiveHandler must be called before sendInit
                // for the Waqu source.
                mAvLiveHandler.sendMessage(mAvLiveHandler.obtainMessage(14, "开播失败，请检查网络和相机状态"));
            } else {
                mSendErrorTimeout = 30;
                mInitSuccessed = true;

                // The mirror preference defaults to true; only an explicit false clears the flip
                // bit after a successful init.
                if (!PrefsUtil.getCommonBooleanPrefs("flag_live_mirror", true)) {
                    setMirror(false);
                }
            }
        }
    }

    public void onNetChange(int netType) {
        if (LiveControl.CONTROL_WAQU.equals(mRtmpSource)) {
            // Network type 0 counts as no network; the flag is passed to every later send.
            mNetworkAble = netType != 0;

            // Only restarts once a first init has succeeded; the timer is stopped first and
            // rescheduled after re-init.
            if (netType != 0 && mInitSuccessed) {
                mLiveHandler.removeMessages(0);
                WqavSDK.wqavLiveDeinit();
                initWqPublisher();
                mLiveHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    public void setAvLiveHandler(Handler avLiveHandler) {
        mAvLiveHandler = avLiveHandler;
    }

    public void setMirror(boolean isMirror) {
        if (LiveControl.CONTROL_WAQU.equals(mRtmpSource)) {
            if (isMirror) {
                mSendType = mSendType | LIVE_TYPE_FLAG_FLIP;
            } else {
                mSendType = mSendType & (~LIVE_TYPE_FLAG_FLIP);
            }
            // Passes the updated send flags through wqavLiveInit with an empty URL and all numeric
            // parameters zero.
            WqavSDK.wqavLiveInit("", mSendType, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
    }

    public void startCheckStream() {
        mLiveHandler.sendEmptyMessageDelayed(0, 1000);
    }

    public void switchCamera(int cameraId) {
        if (LiveControl.CONTROL_WAQU.equals(mRtmpSource)) {
            // The back camera sets the back bit and clears flip; any other id sets flip and clears
            // back. Starting from 0, the back camera gives 0x800 and the front 0x20.
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mSendType = mSendType | LIVE_TYPE_FLAG_INDEX_BACK;
                mSendType = mSendType & (~LIVE_TYPE_FLAG_FLIP);
                WqavSDK.wqavLiveInit("", mSendType, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            } else {
                mSendType = mSendType | LIVE_TYPE_FLAG_FLIP;
                mSendType = mSendType & (~LIVE_TYPE_FLAG_INDEX_BACK);
                WqavSDK.wqavLiveInit("", mSendType, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            }

        }
    }


    /**
     * The class never writes frame data into this array itself; sendData sends whatever the caller
     * has placed in it.
     */
    public byte[] getOutputBuffer() {
        return outPutBuffer;
    }

    public void sendInit(int imageW, int imageH) {
        mImageWidth = imageW;
        mImageHeight = imageH;
        // I420 size is a full-resolution Y plane plus quarter-size U and V planes, so 640x480
        // needs 640*480*3/2 = 460800 bytes.
        outPutBuffer = new byte[mImageWidth * mImageHeight * 3 / 2];
        liveVBuf = ByteBuffer.allocateDirect(outPutBuffer.length);

        if (LiveControl.CONTROL_WAQU.equals(mRtmpSource)) {
            initWqPublisher();
        } else if (LiveControl.CONTROL_TENCENT_SENSE.equals(mRtmpSource)) {
            outPutTencentBuffer = new byte[outPutBuffer.length];
        }
    }

    public void sendData() {
        if (LiveControl.CONTROL_TENCENT_SENSE.equals(mRtmpSource)) {
            if (WaquApplication.getInstance().getQavsdkControl() != null) {
                if (WaquApplication.getInstance().getQavsdkControl().getAVContext() != null) {
                    if (WaquApplication.getInstance().getQavsdkControl().getAVContext() != null) {
                        // The frame handed over below gives height before width, matching the
                        // 90-degree rotation into outPutTencentBuffer.
                        WqavSDK.wqavI420Rotate(outPutBuffer, mImageWidth, mImageHeight, outPutTencentBuffer, 90);
                        WaquApplication.getInstance().getQavsdkControl().getAVContext().getVideoCtrl().fillExternalCaptureFrame(
                                outPutTencentBuffer, outPutBuffer.length, mImageHeight, mImageWidth, 3, 0, 1);
                    }
                }
            }
        } else {
            // Any source other than Tencent SenseTime copies the frame into the direct buffer for
            // the native send, and the result is kept for the check timer.
            liveVBuf.clear();
            liveVBuf.put(outPutBuffer);

            if (AudioRecorder.audioBufSendPerSec != 0) {
                // Derives the video frame index from audio progress. For example, 100 audio
                // buffers sent at 50 per second with 15 fps gives 100*15/50 = 30; when the rate is
                // 0, the previous index is reused.
                videoSendCount = (long) (AudioRecorder.audioBufSendCount * videoFrameRate / AudioRecorder.audioBufSendPerSec);
            }
            mSendResult = WqavSDK.wqavSensetimeSendLiveBuffer(liveVBuf, mImageWidth, mImageHeight, videoSendCount, 1, mNetworkAble);
        }


    }

    public void destroy() {
        if (LiveControl.CONTROL_WAQU.equals(mRtmpSource)) {
            int nRet = WqavSDK.wqavLiveDeinit();
            LogUtil.d("------de init " + nRet);
        }
        // After this the buffers are null, so sendData and getOutputBuffer must not be used again
        // without a new sendInit.
        mLiveHandler.removeMessages(0);
        outPutBuffer = null;
        outPutTencentBuffer = null;
        if (liveVBuf != null) {
            liveVBuf.clear();
            liveVBuf = null;
        }

    }

}
