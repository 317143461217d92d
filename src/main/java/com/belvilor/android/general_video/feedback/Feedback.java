package com.belvilor.android.general_video.feedback;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "feedback")
public class Feedback{
    @DatabaseField(generatedId= true)
    public long id;
    @DatabaseField
    public String info;
    @DatabaseField
    public int feedbackType;//反馈类型
    @DatabaseField
    public String videoTitle;
    @DatabaseField
    public String videoUrl;
    @DatabaseField
    public String videoWid;
    @DatabaseField
    public String contact;
    @DatabaseField
    public String messageId;
    @DatabaseField
    public String sessId;//会话ID
    @DatabaseField
    public String preInfoIds;//已经预设选项ID
    @DatabaseField
    public String pageSource;
}
