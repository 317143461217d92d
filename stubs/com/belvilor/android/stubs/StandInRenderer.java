/*
 * Stand-in for a TV on the network (a UPnP media renderer), which is a device and is not rebuilt.
 * The run adds it to the UPnP stand-in's Registry.LAN. It takes the URI, play, pause, seek and stop,
 * and reports its transport state and position; it "plays" the URI in a StandInPlayer, which
 * decodes nothing and gives the media's own length.
 */
package com.belvilor.android.stubs;

import com.belvilor.android.general_video.dlna.cling.model.meta.Device;
import com.belvilor.android.general_video.dlna.util.DlnaUtils;

public class StandInRenderer extends Device {

	private String mUri;
	private String mState = "NO_MEDIA_PRESENT";
	private boolean mPlayWanted;

	private final StandInPlayer mPlayer = new StandInPlayer(new StandInPlayer.Events() {
		@Override
		public void onBuffering(int percent) {
		}

		@Override
		public void onInfo(int what, int extra) {
		}

		@Override
		public void onPrepared() {
			if (mPlayWanted) {
				mPlayer.start();
			}
		}

		@Override
		public void onCompletion() {
			mState = "STOPPED";
			mPlayWanted = false;
		}

		@Override
		public void onError(int what, int extra) {
			mState = "STOPPED";
			mPlayWanted = false;
		}
	});

	public StandInRenderer(String name) {
		super(name, "AVTransport", "ConnectionManager", "RenderingControl");
	}

	public String getUri() {
		return mUri;
	}

	public synchronized String getState() {
		return mState;
	}

	@Override
	public synchronized String[] invoke(String serviceType, String action, String... args) throws Exception {
		if ("GetProtocolInfo".equals(action)) {
			return new String[] {"http-get:*:video/mp4:*,http-get:*:video/x-flv:*"};
		}
		if (!"AVTransport".equals(serviceType)) {
			throw new UnsupportedOperationException(action);
		}
		if ("SetAVTransportURI".equals(action)) {
			if (args[0] == null || args[0].isEmpty()) {
				throw new IllegalArgumentException("no uri");
			}
			mUri = args[0];
			mState = "STOPPED";
			mPlayWanted = false;
			mPlayer.setSources(mUri);
			mPlayer.prepareAsync();
			return null;
		}
		if (mUri == null && !"GetTransportInfo".equals(action) && !"GetPositionInfo".equals(action)) {
			throw new IllegalStateException("no media");
		}
		if ("Play".equals(action)) {
			mPlayWanted = true;
			mState = "PLAYING";
			mPlayer.start();
		} else if ("Pause".equals(action)) {
			mPlayWanted = false;
			mState = "PAUSED_PLAYBACK";
			mPlayer.pause();
		} else if ("Stop".equals(action)) {
			mPlayWanted = false;
			mState = "STOPPED";
			mPlayer.pause();
			mPlayer.seekTo(0);
		} else if ("Seek".equals(action)) {
			mPlayer.seekTo(DlnaUtils.getRealTime(args[0]) * 1000L);
		} else if ("GetTransportInfo".equals(action)) {
			return new String[] {mState};
		} else if ("GetPositionInfo".equals(action)) {
			return new String[] {DlnaUtils.secToTime(mPlayer.getDuration() / 1000),
					DlnaUtils.secToTime(mPlayer.getCurrentPosition() / 1000)};
		} else {
			throw new UnsupportedOperationException(action);
		}
		return null;
	}
}
