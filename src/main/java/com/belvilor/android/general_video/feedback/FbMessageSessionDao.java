/*
 * Reads fb_ms rows through the inherited helper and returns every FbMessageSession oldest first by
 * createTime, falling back to an empty list on database errors.
 */
package com.belvilor.android.general_video.feedback;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belvilor.android.framework.store.dao.AbstractDao;
import com.belvilor.android.framework.utils.LogUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * 反馈会话表
 *
 */
public class FbMessageSessionDao extends AbstractDao<FbMessageSession>{

    public FbMessageSessionDao() {
        super(FbMessageSession.class);
    }
    /**
     * Hands out one shared instance, which the nested holder class creates lazily when getInstance
     * first loads it.
     */
    public static FbMessageSessionDao getInstance() {
        return FbMessageSessionDaoHolder.instance;
    }

    private static class FbMessageSessionDaoHolder {
        private static FbMessageSessionDao instance = new FbMessageSessionDao();
    }

    /**
     * Sorts ascending on the createTime column name, which must match the FbMessageSession field.
     * A SQLException is logged and yields an immutable empty list, so callers should only read the
     * result.
     */
    public List<FbMessageSession> getAll(){
        List<FbMessageSession> feedbackMessageSessions;
        try {
            Dao<FbMessageSession, Integer> dao = helper.getDao(FbMessageSession.class);
            QueryBuilder<FbMessageSession, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("createTime", true);
            PreparedQuery<FbMessageSession> preparedQuery = queryBuilder.prepare();
            feedbackMessageSessions = dao.query(preparedQuery);
        } catch (SQLException e) {
            LogUtil.e(e);
            feedbackMessageSessions = Collections.emptyList();
        }
        return feedbackMessageSessions;
    }
}
