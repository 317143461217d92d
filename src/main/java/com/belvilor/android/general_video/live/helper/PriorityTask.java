/*
 * FutureTask that can be ordered in a priority queue by the Runnable or Callable it wraps. Two
 * tasks compare through the wrapped objects only when both are non-null, of the same class and
 * Comparable; otherwise they compare as equal. A non-null task ranks before null.
 */
package com.belvilor.android.general_video.live.helper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PriorityTask<V> extends FutureTask<V> implements Comparable<PriorityTask<V>> {
    protected Integer mPriority;

    private Object mObject;

    public PriorityTask(Runnable runnable, V result) {
        super(runnable, result);
        this.mObject = runnable;
    }

    public PriorityTask(Callable<V> callable) {
        super(callable);
        this.mObject = callable;
    }

    @Override
    public int compareTo(PriorityTask<V> another) {
        int result = 0;
        if (this == another) {
            return result;
        }
        if (another == null) {
            result = -1;
        } else {
            // Example: a task wrapping a Runnable and one wrapping a Callable of a different class
            // return 0, so a queue treats them as equal.
            if (mObject != null
                    && another.mObject != null
                    && mObject.getClass().equals(another.mObject.getClass())
                    && mObject instanceof Comparable) {
                Comparable<Object> comparable = (Comparable<Object>) mObject;
                result = comparable.compareTo(another.mObject);
            }
        }
        return result;
    }
}
