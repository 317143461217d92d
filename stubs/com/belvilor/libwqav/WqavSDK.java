/*
 * Stand-in for the app's native audio/video library libwqav (served by no registry), with the
 * members the app calls. It streams nothing: it keeps one live session (opened by
 * wqavLiveInit, closed by wqavLiveDeinit), counts the audio and video buffers sent while it is
 * open, and answers 0 for a done call and -1 otherwise, which is what the app's watchdogs read.
 * wqavI420Rotate does the real rotation of an I420 frame.
 */
package com.belvilor.libwqav;

import java.nio.ByteBuffer;

public class WqavSDK {

	private static boolean sOpen;
	/** Buffers sent in the open session, for the host to read. */
	public static long sVideoSent;
	public static long sAudioSent;

	/** Opens the session; a second open without a close fails. */
	public static synchronized int wqavLiveInit(String url, int flags, int frameRate, int width, int height, int videoBitRate,
			int sampleRate, int channels, int audioBitRate, int maxBitRate, int minBitRate) {
		if (sOpen) {
			return -1;
		}
		sOpen = true;
		sVideoSent = 0;
		sAudioSent = 0;
		return 0;
	}

	public static synchronized int wqavLiveDeinit() {
		boolean was = sOpen;
		sOpen = false;
		return was ? 0 : -1;
	}

	/** One video frame of width x height I420 bytes; refused when closed, offline or short. */
	public static synchronized int wqavSensetimeSendLiveBuffer(ByteBuffer buf, int width, int height, long index, int type, boolean network) {
		if (!sOpen || !network || buf == null || buf.position() < width * height * 3 / 2) {
			return -1;
		}
		sVideoSent++;
		return 0;
	}

	/** One audio buffer of samples 16-bit samples; refused when closed, offline or empty. */
	public static synchronized int wqavSendLiveBuffer(ByteBuffer buf, int samples, int type, long index, int bytesPerSample, boolean network) {
		if (!sOpen || !network || buf == null || samples <= 0) {
			return -1;
		}
		sAudioSent++;
		return 0;
	}

	/** Rotates an I420 frame clockwise by degrees (90, 180 or 270) into out; out is height x width for 90 and 270. */
	public static void wqavI420Rotate(byte[] in, int width, int height, byte[] out, int degrees) {
		rotatePlane(in, 0, width, height, out, 0, degrees);
		int cw = width / 2;
		int ch = height / 2;
		rotatePlane(in, width * height, cw, ch, out, width * height, degrees);
		rotatePlane(in, width * height + cw * ch, cw, ch, out, width * height + cw * ch, degrees);
	}

	private static void rotatePlane(byte[] in, int from, int w, int h, byte[] out, int to, int degrees) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i;
				if (degrees == 90) {
					i = x * h + (h - 1 - y);
				} else if (degrees == 180) {
					i = (h - 1 - y) * w + (w - 1 - x);
				} else if (degrees == 270) {
					i = (w - 1 - x) * h + y;
				} else {
					i = y * w + x;
				}
				out[to + i] = in[from + y * w + x];
			}
		}
	}
}
