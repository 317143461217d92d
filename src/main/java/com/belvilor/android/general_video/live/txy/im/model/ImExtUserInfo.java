/*
 * Holds the JSON payload carried by custom IM messages in a live room: the sender's uid, nickname
 * and picture, a type string from the constants below, and fields for donations, combos, drawings,
 * red packs and entry effects. The TIMElem constructor decodes incoming UTF-8 JSON from a custom
 * element's data or a group system element's user data. The static builders go the other way,
 * stamping the current user's or guest's identity onto a new TIMCustomElem with an optional type
 * and data string. The is* predicates classify a decoded donation by type and donate_type.
 */
package com.belvilor.android.general_video.live.txy.im.model;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMGroupSystemElem;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.GuestInfo;
import com.belvilor.android.general_video.live.model.RedPack;
import com.belvilor.android.general_video.live.model.TopComment;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.waqushow.model.WaquXiuImInfo;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

import com.belvilor.android.general_video.utils.GuestInfoManager;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;

public class ImExtUserInfo implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * 类型
     */

    public static final String ENTER = "enter";//官方发送
    /**
     * Values of the type key in the payload; this class itself writes NOTICE, SHARE and FACE_EMOJ
     * and compares against DONATE.
     */
    public static final String JOIN = "join";//成员加入
    public static final String QUIT = "quit";//退出
    public static final String SHARE = "share";
    public static final String SHARE_LIVE = "share_live";//分享直播间
    public static final String LIKE = "like";
    public static final String DONATE = "donate";//打赏
    public static final String NOTICE = "notice";//通告
    public static final String FORBID = "forbid";
    public static final String TOP_COMMENT = "top_comment";
    public static final String FACE_EMOJ = "faceEmoj";//麦上表情
    public static final String WACOIN_PK = "wacoin_pk";//蛙币PK状态, data 为 LiveWaCoinPk
    public static final String RISK = "risk";//大冒险状态, data 为 Risk
    public static final String MIC = "mic";//麦位状态, data 为 OnLineMic
    public static final String FANS_CHANGE = "fansChange";

    public static final String NEW_BROKER = "newBroker";// 经纪人进场
    public static final String ENTER_BY_BROKER = "enterByBroker";// 经纪人进场

    public static final java.lang.String BROKER_WAD_EXHAUST = "brokerWadExhaust";//经纪人缴纳蛙钻耗尽;
    public static final java.lang.String BROKER_FEE_EXHAUST = "brokerFeeExhaust";//经纪人佣金收取耗尽;


    //打赏的类型
    public static final String DONATE_TYPE_DIAMOND = "wadiamond";
    /**
     * Values of donate_type: isDonateDiamond checks wadiamond and isWaCoin checks wabi_fall.
     */
    public static final String DONATE_WABI_FALL = "wabi_fall";
    public static final String DONATE_TYPE_DRAW = "draw";//抽奖礼物

    /**
     * 爱心1
     */
    public static final int DRAW_LOVE = 0;
    /**
     * 爱心2
     */
    public static final int DRAW_FLOWER = 0;
    /**
     * 蛙币
     */
    public static final int DRAW_COIN = 1;

    /**
     * 白卡
     */
    public static final String C_WHITE_CARD = "c_white_card";
    /**
     * 黄卡
     */
    public static final String C_WARNING_LIVE = "c_yellow_card";
    /**
     * 红卡
     */
    public static final String C_FORBID_LIVE = "c_red_card";

    /**
     * 禁言独有群
     */
    public final static String P_FORBID_GROUP = "p_forbid_group";

    /**
     * 申请加入群消息
     */
    public static final String P_OWN_APPLIED = "p_own_applied";
    /**
     * The card codes and the p_ codes are further type strings; no method in this class compares
     * against them.
     */
    public static final String P_MEM_JOIN_SUC = "p_mem_join_suc";
    public static final String P_MEM_KICKED = "p_mem_kicked";
    public static final String P_CUSTOM_TIP = "p_custom_tip";
    /**
     * 进场是否出蛙贴
     */
    @Expose
    public int firstShow;
    /**
     * 屏蔽信息的持续时间
     */
    @Expose
    public long lastDuration = 3000;
    @Expose
    public String uid;
    @Expose
    public String nickName;
    @Expose
    public String pic;
    @Expose
    public String type;
    /**
     * 分享信息 json
     */
    @Expose
    public String data;

    @Expose
    public long wabiCount;
    @Expose
    public int onlineCount;

    /**
     * 粉丝数
     */
    @Expose
    public int fansCount;
    /**
     * 前10粉丝头像url
     */
    @Expose
    public String headUserFaces;
    /**
     * 钻石,蛙币 wadiamond wabi_fall
     */
    @Expose
    public String donate_type;

    /**
     * 蛙趣秀礼物
     */
    @Expose
    public WaquXiuImInfo waquXiu;
    /**
     * 是否被禁言
     */
    @Expose
    public boolean isForbid;

    /**
     * 打赏普通礼物
     */
    @Expose
    public int donateWacoin;
    /**
     * 打赏钻石礼物
     */
    @Expose
    public long donateWadiamond;

    /**
     * 直播间收到的蛙钻总数
     */
    @Expose
    public long wadiamondTotalCount;

    /**
     * combo 点击次数
     */
    @Expose
    public int comboTime;

    /**
     * combo 顺序
     */
    @Expose
    public long seq;
    /**
     * 置顶留言
     */
    @Expose
    public TopComment topComment;

    @Expose
    public UserInfo broker;

    @Expose
    public boolean isNew;

    /**
     * 抽奖类型
     */
    @Expose
    public int drawType;

    /**
     * 绘画points
     */
    @Expose
    public List<DrawPoint> pointList;
    /**
     * 绘画评论
     */
    @Expose
    public String drawComment;
    /**
     * 红包 (有红包时)
     */
    @Expose
    public RedPack redpack;
    /**
     * 靓号
     */
    @Expose
    public String prettyCode;
    /**
     * 蛙币雨
     */
    @Expose
    public boolean isRain;
    /**
     * 进场特效
     */
    @Expose
    public EnterEffect enterEffect;

    /**
     * Empty instance for Gson or for callers that set fields directly; lastDuration keeps its 3000
     * default here.
     */
    public ImExtUserInfo() {
    }

    /**
     * An element that is neither custom nor group system leaves content empty, so new JSONObject
     * throws, the catch logs it, and every field keeps its default, including lastDuration 3000.
     */
    public ImExtUserInfo(TIMElem elem) {
        try {
            if (elem != null) {
                String content = "";
                if (elem instanceof TIMCustomElem) {
                    // Bytes are decoded as UTF-8, the same encoding the builders below use for
                    // setData.
                    content = new String(((TIMCustomElem) elem).getData(), "utf-8");
                } else if (elem instanceof TIMGroupSystemElem) {
                    content = new String(((TIMGroupSystemElem) elem).getUserData(), "utf-8");
                }
                JSONObject data = new JSONObject(content);
                // optString returns an empty string, not null, for a missing key, so absent text
                // fields read as "".
                uid = data.optString("uid");
                nickName = data.optString("nickName");
                pic = data.optString("pic");
                type = data.optString("type");
                this.data = data.optString("data");
                // wabiCount and onlineCount fall back to -1 when absent, so a missing count can be
                // told apart from a real 0.
                wabiCount = data.optLong("wabiCount", -1);
                onlineCount = data.optInt("onlineCount", -1);
                fansCount = data.optInt("fansCount");
                headUserFaces = data.optString("headUserFaces");
                donate_type = data.optString("donate_type");
                isForbid = data.optBoolean("isForbid");
                donateWacoin = data.optInt("donateWacoin");
                donateWadiamond = data.optLong("donateWadiamond");
                wadiamondTotalCount = data.optLong("wadiamondTotalCount");
                // optInt falls back to 0, so once parsing reaches this line a payload without
                // lastDuration sets it to 0 instead of keeping 3000.
                lastDuration = data.optInt("lastDuration");
                comboTime = data.optInt("comboTime");
                seq = data.optLong("seq");
                if(data.has("topComment")){
                	// Nested objects come back as their JSON text from optString and are parsed by
                	// JsonUtil.fromJson; the has() checks keep absent keys at null.
                	topComment = JsonUtil.fromJson(data.optString("topComment"), TopComment.class);
                }
                firstShow = data.optInt("firstShow");
				if(data.has("broker")){
                	broker = JsonUtil.fromJson(data.optString("broker"), UserInfo.class);
                }
				isNew = data.optBoolean("isNew");
				drawType = data.optInt("drawType");
				if(data.has("pointList")){
                	// The anonymous TypeToken carries the generic List<DrawPoint> type, so the
                	// array's elements become DrawPoint objects.
                	pointList = JsonUtil.fromJson(data.optString("pointList"),new TypeToken<List<DrawPoint>>() {}.getType());
                }
				drawComment = data.optString("drawComment");
				if(data.has("redpack")){
                	redpack = JsonUtil.fromJson(data.optString("redpack"), RedPack.class);
                }
				prettyCode = data.optString("prettyCode");
				isRain = data.optBoolean("isRain");
				if(data.has("enterEffect")){
                	enterEffect = JsonUtil.fromJson(data.optString("enterEffect"), EnterEffect.class);
                }
				if (data.has("waquXiu")) {
					waquXiu = JsonUtil.fromJson(data.optString("waquXiu"), WaquXiuImInfo.class);
				}
                LogUtil.d("ImExtUserInfo ---> content:" + content);
            }
        } catch (Exception e) {
            // A failure part way leaves the fields assigned before it set and the rest at their
            // defaults.
            LogUtil.e(e);
        }
    }

    /**
     * Identity only: no type key and no data key.
     */
    public TIMCustomElem getCustomExtElem() {
        return getCustomExtElem(null, null);
    }

    /**
     * 发送者身份，加上消息类型和内容（为 null 时不带）
     */
    public static TIMCustomElem getCustomExtElem(String type, String content) {
        // On an exception the element is returned without the setData call; the method returns
        // elem on every path.
        TIMCustomElem elem = new TIMCustomElem();
        try {
            UserInfo userInfo = Session.getInstance().getUserInfo();
            JSONObject data = new JSONObject();
            // A sid user sends the guest identity from GuestInfoManager; if there is no guest
            // info, the payload has no uid, nickName or pic at all.
            if (userInfo.isSidUser()) {
                GuestInfo guestInfo = GuestInfoManager.getInstance().getGuestInfo();
                //游客
                if (guestInfo != null) {
                    data.put("uid", guestInfo.id);
                    data.put("nickName", guestInfo.nickName);
                    data.put("pic", guestInfo.picAddress);
                }
            } else {
                data.put("uid", userInfo.uid);
                data.put("nickName", userInfo.nickName);
                data.put("pic", userInfo.picAddress);
            }
            // A null type or content leaves the key out, so a receiver's optString reads it as an
            // empty string.
            if (type != null) {
                data.put("type", type);
            }
            if (content != null) {
                data.put("data", content);
            }

            elem.setData(data.toString().getBytes("utf-8"));
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return elem;
    }

    /**
     * 麦上的表情: 麦位、表情图与播放遍数
     */
    public static TIMCustomElem getFaceEmojExtElem(String sitType, String gifUrl, int times) {
        // Example: sitType "2", gif "x.gif" and times 3 become the text
        // {"sitType":"2","gif":"x.gif","times":3}, which is sent as the string value of data with
        // type faceEmoj.
        JSONObject face = new JSONObject();
        try {
            face.put("sitType", sitType);
            face.put("gif", gifUrl);
            face.put("times", times);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return getCustomExtElem(FACE_EMOJ, face.toString());
    }

    /**
     * 发送者
     */
    public UserInfo getFromUser() {
        // Builds a new UserInfo with only uid, nickName and picAddress copied; its other fields
        // keep their defaults.
        UserInfo user = new UserInfo();
        user.uid = uid;
        user.nickName = nickName;
        user.picAddress = pic;
        return user;
    }

    /**
     * Uses no instance fields; it builds the same identity as getCustomExtElem, tests the
     * non-guest case first, and always sets type to notice.
     */
    public TIMCustomElem getCustomNoticeElem(String content) {
        TIMCustomElem elem = new TIMCustomElem();
        try {
            UserInfo userInfo = Session.getInstance().getUserInfo();
            JSONObject data = new JSONObject();
            if (!userInfo.isSidUser()) {
                data.put("uid", userInfo.uid);
                data.put("nickName", userInfo.nickName);
                data.put("pic", userInfo.picAddress);
            } else {
                GuestInfo guestInfo = GuestInfoManager.getInstance().getGuestInfo();
                if (guestInfo != null) {
                    data.put("uid", guestInfo.id);
                    data.put("nickName", guestInfo.nickName);
                    data.put("pic", guestInfo.picAddress);
                }
            }

            data.put("type", NOTICE);
            data.put("data", content);

            elem.setData(data.toString().getBytes("utf-8"));
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return elem;
    }


    /**
     * 分享消息，仅登录用户携带用户信息和分享内容
     */
    public static TIMCustomElem getShareCustomExtElem(String shareInfo) {
        TIMCustomElem elem = new TIMCustomElem();
        try {
            UserInfo userInfo = Session.getInstance().getUserInfo();
            JSONObject data = new JSONObject();
            // Guests get no keys at all, so their element carries the text {} and no type.
            if (!userInfo.isSidUser()) {
                data.put("uid", userInfo.uid);
                data.put("nickName", userInfo.nickName);
                data.put("pic", userInfo.picAddress);
                data.put("type", SHARE);
                data.put("data", shareInfo);
            }
            elem.setData(data.toString().getBytes("utf-8"));
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return elem;
    }


    public boolean isDonateDiamond() {
        return DONATE.equals(type) && DONATE_TYPE_DIAMOND.equals(donate_type);
    }

    public boolean isWaCoin() {
        return DONATE.equals(type) && DONATE_WABI_FALL.equals(donate_type);
    }

    /**
     * 左侧飘过的小礼物: 不是全屏动画的打赏
     */
    public boolean isLeftInGift() {
        // Counts every donation that isFullScreenGift rejects, whatever its donate_type, including
        // wadiamond and wabi_fall.
        return DONATE.equals(type) && !isFullScreenGift();
    }

    /**
     * 蛙趣秀礼物
     */
    public boolean isWaquXiu() {
        // Set only when the decoded payload had a waquXiu key, whatever its type.
        return waquXiu != null;
    }

    /**
     * 全屏动画的大礼物 (GiftAnimationFactory 的类型)
     */
    public boolean isFullScreenGift() {
        // The eleven donate_type names are built into a new list on each call; a name outside it,
        // or any type other than donate, gives false.
        return DONATE.equals(type) && java.util.Arrays.asList("qiche", "feiji", "zuanjie", "chuizi", "meme", "sirendaoyu",
                "liuxingyu", "yanhua", "youting", "bieshu", "aidehuoshan").contains(donate_type);
    }

    public boolean isCombo() {
        // Example: a wadiamond donation with comboTime 3 and seq 12 is a combo; one with seq 0 or
        // comboTime 0 is not.
        return isDonateDiamond() && comboTime > 0 && seq > 0;
    }

}
