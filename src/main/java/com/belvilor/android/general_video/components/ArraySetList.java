package com.belvilor.android.general_video.components;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 不重复的列表: keeps insertion order and skips an element equal to one it already holds.
 */
public class ArraySetList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean add(T t) {
		return !contains(t) && super.add(t);
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		boolean changed = false;
		for (T t : c) {
			changed |= add(t);
		}
		return changed;
	}
}
