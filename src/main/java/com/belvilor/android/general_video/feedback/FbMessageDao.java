/*
 * Reads fb_msg rows through the inherited helper and returns every FbMessage oldest first by
 * createTime.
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
 * 反馈消息表
 *
 */
public class FbMessageDao extends AbstractDao<FbMessage>{

    public FbMessageDao() {
        super(FbMessage.class);
    }
    /**
     * Returns the shared instance, which the holder class creates on the first call through Java's
     * lazy class initialization.
     */
    public static FbMessageDao getInstance() {
        return MessageDaoHolder.instance;
    }
    private static class MessageDaoHolder {
        private static FbMessageDao instance = new FbMessageDao();
    }

    /**
     * Builds an ascending createTime query over the whole table. On SQLException it logs and
     * returns Collections.emptyList(), which is immutable, so callers must not add to the result.
     */
    public List<FbMessage> getAll(){
        List<FbMessage> feedbackMessages;
        try {
            Dao<FbMessage, Integer> dao = helper.getDao(FbMessage.class);
            QueryBuilder<FbMessage, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("createTime", true);
            PreparedQuery<FbMessage> preparedQuery = queryBuilder.prepare();
            feedbackMessages = dao.query(preparedQuery);
        } catch (SQLException e) {
            LogUtil.e(e);
            feedbackMessages = Collections.emptyList();
        }
        return feedbackMessages;
    }
}
