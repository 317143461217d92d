/*
 * Adapts Spine's entry-based animation callbacks to a listener that gets only the track index,
 * plus a loop count on completion. addListener wraps each listener in an adapter, registers that
 * adapter with the base state and keeps the pair, so removeListener can unregister the same
 * adapter.
 */
package com.belvilor.android.general_video.waqushow.spine;

import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;

/**
 * The served Spine runtime's animation state (3.5) with the listener form that Character implements
 * (track index and loop count instead of the track entry).
 */
public class AnimationState extends com.esotericsoftware.spine.AnimationState {

	/**
	 * Maps each wrapped listener to the adapter registered for it, because the base state knows
	 * only the adapters.
	 */
	private final ObjectMap<AnimationStateListener, com.esotericsoftware.spine.AnimationState.AnimationStateListener> mListeners = new ObjectMap<>();

	public AnimationState (AnimationStateData data) {
		super(data);
	}

	public void addListener (final AnimationStateListener listener) {
		com.esotericsoftware.spine.AnimationState.AnimationStateListener entryListener = new AnimationStateAdapter() {
			@Override
			public void start (TrackEntry entry) {
				listener.start(entry.getTrackIndex());
			}

			@Override
			public void end (TrackEntry entry) {
				listener.end(entry.getTrackIndex());
			}

			@Override
			public void complete (TrackEntry entry) {
				float duration = entry.getAnimationEnd() - entry.getAnimationStart();
				// Loops done so far are the track time over one pass of the animation, truncated;
				// e.g. a 2 s animation at track time 4.1 s reports 2. A zero-length span reports 1
				// instead of dividing by zero.
				listener.complete(entry.getTrackIndex(), duration > 0 ? (int)(entry.getTrackTime() / duration) : 1);
			}

			@Override
			public void event (TrackEntry entry, Event event) {
				listener.event(entry.getTrackIndex(), event);
			}
		};
		mListeners.put(listener, entryListener);
		addListener(entryListener);
	}

	public void removeListener (AnimationStateListener listener) {
		com.esotericsoftware.spine.AnimationState.AnimationStateListener entryListener = mListeners.remove(listener);
		if (entryListener != null) removeListener(entryListener);
	}

	public interface AnimationStateListener {
		void event (int trackIndex, Event event);

		void complete (int trackIndex, int loopCount);

		void start (int trackIndex);

		void end (int trackIndex);
	}
}
