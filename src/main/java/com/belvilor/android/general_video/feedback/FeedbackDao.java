/*
 * Gives Feedback rows a DAO that reuses AbstractDao's operations, with one lazily built shared
 * instance from the holder class.
 */
package com.belvilor.android.general_video.feedback;

import com.belvilor.android.framework.store.dao.AbstractDao;

public class FeedbackDao extends AbstractDao<Feedback> {

    public FeedbackDao() {
        super(Feedback.class);
    }

    public static FeedbackDao getInstance() {
        return FeedbackDaoHolder.instance;
    }

    private static class FeedbackDaoHolder {
        private static FeedbackDao instance = new FeedbackDao();
    }
}
