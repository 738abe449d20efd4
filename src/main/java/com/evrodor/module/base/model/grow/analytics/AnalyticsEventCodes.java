/*
 * Holds a flat catalogue of analytics event keys as compile-time String constants, so that code
 * elsewhere can report an event by naming a field instead of retyping its text. The class has no
 * methods, no state and no order of use: each field is read on its own through the class name.
 * Each value is a snake_case key, and its field name is that key in camelCase. In the described
 * entries, the key's last segment matches the kind noted in its trailing comment, such as C, S, V
 * or EVENT. Keys that share a leading segment are not kept together, so related events are spread
 * across the file.
 */
package com.evrodor.module.base.model.grow.analytics;

/**
 * Declares no constructor, so Java supplies a public no-argument one, but an instance carries
 * nothing; every field is static and is read as AnalyticsEventCodes.fieldName. Each field is a
 * static final String set from a literal, which makes it a constant variable in Java terms. The
 * compiler copies such values into every class that reads them, so editing a value here reaches a
 * caller only once that caller is recompiled. The same property lets these names be used as switch
 * case labels and as annotation arguments.
 */
public class AnalyticsEventCodes {

    /**
     * The field name comes from the key by dropping each underscore and capitalising the letter
     * after it: mine_appointment_check_c gives mine, Appointment, Check, C, which is
     * mineAppointmentCheckC. The string, not the field name, is the event's identity. Renaming the
     * field leaves the reported key unchanged, while editing the string creates a different key.
     */
    public static final String mineAppointmentCheckC = "mine_appointment_check_c"; //查看我的预约C
    
    /**
     * The keys that begin with yuyue_ and appointment_ between here and the next blank line form
     * one cluster. Later keys with the same two leading segments are added much further down, so
     * find every related key by searching the whole class for the prefix rather than reading this
     * block alone.
     */
    public static final String yuyueLuodiyeTongbuS = "yuyue_luodiye_tongbu_s"; //落地页通知服务器S
    /**
     * Shares its first three segments with the key above and adds button before the suffix. The _s
     * key and this _c key therefore stay separate events, even though both keys carry the same
     * stem.
     */
    public static final String yuyueLuodiyeTongbuButtonC = "yuyue_luodiye_tongbu_button_c"; //落地页通知服务器点击C
    public static final String appointmentTuijianyimiaoC = "appointment_tuijianyimiao_c"; //推荐疫苗C
    public static final String appointmentQitayimiaoC = "appointment_qitayimiao_c"; //其他疫苗C
    /**
     * Unlike the one-letter suffixes around it, this key ends in a full word, _show, and its
     * comment tag is VP rather than S. A check that looks only for a trailing _s would not
     * classify this key as an exposure.
     */
    public static final String appointmentNonOperateShow = "appointment_non_operate_show"; //预约暂不可操作tips VP
    public static final String appointmentWeikaitongyuyueS = "appointment_weikaitongyuyue_s"; //未开通预约S
    /**
     * This key and the two after it share the stem yuyue_yuyuecishu. The _s key stands alone, and
     * the two _c keys differ only in the segment before the suffix (tongbu or yuyue), so each
     * button click gets its own key.
     */
    public static final String yuyueYuyuecishuS = "yuyue_yuyuecishu_s"; //预约次数刷新S
    public static final String yuyueYuyuecishuTongbuC = "yuyue_yuyuecishu_tongbu_c"; //预约次数刷新点击C
    /**
     * The trailing description is the same as on the line above, but the value differs in its
     * third segment. The two constants are therefore not interchangeable: swapping them would
     * report a click under the other button's key.
     */
    public static final String yuyueYuyuecishuYuyueC = "yuyue_yuyuecishu_yuyue_c"; //预约次数刷新点击C
    /**
     * Also ends in _show and is tagged VP, following the same word-suffix form as
     * appointmentNonOperateShow rather than the _s letter form used by its neighbours.
     */
    public static final String appointmentTimeNoreachShow = "appointment_time_noreach_show"; //未到预约时间tips VP
    public static final String appointmentWufayuyueTishiS = "appointment_wufayuyue_tishi_s"; //无法预约提示S
    /**
     * The kind is carried by the word _click, not the letter _c, and the comment tags it EVENT.
     * Both spellings of a click appear in this class, so a filter written for one form will miss
     * the other.
     */
    public static final String appointmentOtherHospitalClick = "appointment_other_hospital_click"; //更多医院被点击 EVENT

    /**
     * These two keys have no screen prefix at all; they are two-segment keys ending in _show and
     * _click and are tagged EVENT. They are the shortest keys in this section, so they cannot be
     * grouped with any page by prefix.
     */
    public static final String adShow = "ad_show"; //广告展示 EVENT
    public static final String adClick = "ad_click"; //广告点击 EVENT
    public static final String indexYuyueDetailC = "index_yuyue_detail_c"; //预约详情C
    public static final String indexYuyueC = "index_yuyue_c"; //预约C
    /**
     * Also has no screen prefix and ends in _click, yet its comment tag is CLICK rather than
     * EVENT. The tags in the comments are not a strict function of the key's ending, so go by the
     * value when classifying a key.
     */
    public static final String getCodeClick = "get_code_click"; //获取验证码 CLICK
    /**
     * Begins a three-key shape: one _push_s key for showing a prompt, then two _c keys for its two
     * buttons. The same shape recurs later for other push prompts, but the middle segments are not
     * identical from group to group, so reference each constant instead of building the string
     * from a prefix.
     */
    public static final String jiaoliuquanPushS = "jiaoliuquan_push_s"; //交流圈push提醒S
    public static final String jiaoliuquanPushQianwangkaiqiC = "jiaoliuquan_push_qianwangkaiqi_c"; //交流圈push提醒前往开启C
    public static final String jiaoliuquanPushZanbukaiqiC = "jiaoliuquan_push_zanbukaiqi_c"; //交流圈push提醒暂不开启C
    public static final String forumCommentClick = "forum_comment_click"; //评论论坛topic EVENT
    /**
     * The first of several pay_order_ keys; others (do_pay, do_delete, submit, pay_click,
     * delete_click) appear far below. Each is a separate key, so cancel_pay here does not overlap
     * with any of them.
     */
    public static final String payOrderCancelPay = "pay_order_cancel_pay"; //支付过程中取消支付 EVENT
    public static final String mobileBindSuccess = "mobile_bind_success"; //换绑手机号 EVENT
    /**
     * Like start_app and location_report below it, this key is made only of words with no screen
     * segment and no one-letter suffix, and it is tagged EVENT.
     */
    public static final String accountLogin = "account_login"; //账号登录 EVENT
    public static final String startApp = "start_app"; //启动应用 EVENT
    public static final String locationReport = "location_report"; //位置上报 EVENT
    /**
     * The tianjiabaobao_ keys that follow branch by their second segment (duijie, feiduijie,
     * failtanchuang, tongbu). The field names keep that grouping visible:
     * tianjiabaobao_feiduijie_erweima_c becomes tianjiabaobaoFeiduijieErweimaC.
     */
    public static final String tianjiabaobaoTianjiatiaomaC = "tianjiabaobao_tianjiatiaoma_c"; //添加宝宝添加条码C
    /**
     * Ends in _v, a view key. The next line adds one more segment to the same stem, which yields
     * tianjiabaobaoDuijieTongbuV, a separate view key rather than an alias of this one.
     */
    public static final String tianjiabaobaoDuijieV = "tianjiabaobao_duijie_v"; //添加宝宝对接V
    public static final String tianjiabaobaoDuijieTongbuV = "tianjiabaobao_duijie_tongbu_v"; //添加宝宝对接同步V
    public static final String tianjiabaobaoTongbuC = "tianjiabaobao_tongbu_c"; //添加宝宝同步C
    public static final String xunibaobaoTongbuC = "xunibaobao_tongbu_c"; //虚拟宝宝同步成功C
    /**
     * This key starts with newgrowth_, not tianjiabaobao_, even though it sits inside the
     * tianjiabaobao block. Grouping code that works by prefix would place it with the newgrowth
     * keys.
     */
    public static final String newgrowthAddbabySaveC = "newgrowth_addbaby_save_c"; //添加宝宝保存C
    public static final String tianjiabaobaoFailtanchuangS = "tianjiabaobao_failtanchuang_s"; //添加宝宝浮层关注S
    public static final String tianjiabaobaoFailtanchuangXianbaocunC = "tianjiabaobao_failtanchuang_xianbaocun_c"; //添加宝宝浮层先保存C
    public static final String tianjiabaobaoFailtanchuangQuxiaoC = "tianjiabaobao_failtanchuang_quxiao_c"; //添加宝宝取消C
    public static final String tianjiabaobaoFeiduijieV = "tianjiabaobao_feiduijie_v"; //添加宝宝未对接V
    public static final String tianjiabaobaoFeiduijieTianjiaC = "tianjiabaobao_feiduijie_tianjia_c"; //添加宝宝未对接添加出生证明C
    public static final String tianjiabaobaoFeiduijieErweimaC = "tianjiabaobao_feiduijie_erweima_c"; //添加宝宝未对接点击二维码C
    /**
     * A view key and a click key with the same stem: xuanzeguanxi_v and xuanzeguanxi_conform_c.
     * The click key inserts conform before its suffix, so the two cannot be told apart by stem
     * alone, only by the full string.
     */
    public static final String xuanzeguanxiV = "xuanzeguanxi_v"; //选择亲缘关系V
    public static final String xuanzeguanxiConformC = "xuanzeguanxi_conform_c"; //选择亲缘关系conformC
    public static final String mineBabyDeleteC = "mine_baby_delete_c"; //删除宝宝C
    /**
     * The index_baby_ keys here and the baobaoxiangqing_ keys beside them come in _s/_c pairs:
     * qutongbu appears as both index_baby_qutongbu_s and index_baby_qutongbu_c, and tongbu
     * likewise under baobaoxiangqing. Each member of a pair is its own constant.
     */
    public static final String indexBabyViewV = "index_baby_view_v"; //宝宝信息V
    public static final String indexBabyQutongbuS = "index_baby_qutongbu_s"; //宝宝信息取同步S
    public static final String baobaoxiangqingTongbuS = "baobaoxiangqing_tongbu_s"; //宝宝详情同步S
    public static final String indexBabyEditSubmitC = "index_baby_edit_submit_c"; //宝宝信息编辑提交C
    public static final String indexBabyHospitalC = "index_baby_hospital_c"; //宝宝信息添加或者更换接种地C
    public static final String baobaoxiangqingTongbuC = "baobaoxiangqing_tongbu_c"; //宝宝详情同步C
    public static final String indexBabyQutongbuC = "index_baby_qutongbu_c"; //宝宝信息去同步C
    /**
     * The mine_baby_ keys are one view key plus three click keys (add, revise, check), and
     * mine_baby_delete_c a few lines up belongs to the same stem. That is five keys in total.
     */
    public static final String mineBabyV = "mine_baby_v"; //我的宝宝V
    public static final String mineBabyAddC = "mine_baby_add_c"; //我的宝宝添加C
    public static final String mineBabyReviseC = "mine_baby_revise_c"; //我的宝宝修改C
    public static final String mineBabyCheckC = "mine_baby_check_c"; //我的宝宝查看C
    public static final String shareButtonClick = "share_button_click"; //分享 EVENT
    /**
     * Has the same trailing description as shareButtonClick on the line before, but the value
     * differs in its middle segment (plat instead of button). The two are distinct events and must
     * not be merged.
     */
    public static final String sharePlatClick = "share_plat_click"; //分享 EVENT
    /**
     * A pair on one stem: doudou_toast_s for the exposure and doudou_toast_c for the click. Field
     * names keep the capitalised suffix letter, S or C, as the only difference between them.
     */
    public static final String doudouToastS = "doudou_toast_s"; //逗逗多加Toast S
    public static final String doudouToastC = "doudou_toast_c"; //逗逗多加Toast C
    public static final String wenzhangAppointmentC = "wenzhang_appointment_c"; //首页预约拨打电话 C
    public static final String newgrowthIconC = "newgrowth_icon_c"; //成长tab 图标C
    public static final String newgrowthAddbabyPopupS = "newgrowth_addbaby_popup_s"; //添加宝宝提醒浮层 S
    public static final String newgrowthAddbabypopupAddC = "newgrowth_addbabypopup_add_c"; //添加宝宝提醒浮层 添加按钮C
    public static final String newgrowthAddbabypopupCancelC = "newgrowth_addbabypopup_cancel_c"; //添加宝宝提醒浮层 取消按钮C
    public static final String newgrowthIconS = "newgrowth_icon_s"; //成长tab 新图标浮层 S
    /**
     * Only two segments long, so there is no middle word: feeds_s becomes feedsS. The feeds_video_
     * keys that follow share the same first segment but add a video segment and further words.
     */
    public static final String feedsS = "feeds_s"; //科普视频 评论s
    public static final String feedsC = "feeds_c"; //科普视频 评论c
    public static final String feedsVideoOnbuttonS = "feeds_video_onbutton_s"; //科普视屏暂停按钮 S
    /**
     * The onbutton and offbutton click keys differ only in their third segment. Their fields,
     * feedsVideoOnbuttonC and feedsVideoOffbuttonC, read almost alike, so check which one a caller
     * uses.
     */
    public static final String feedsVideoOnbuttonC = "feeds_video_onbutton_c"; //科普视屏暂停按钮点击 C
    public static final String feedsVideoOffbuttonC = "feeds_video_offbutton_c"; //科普视屏开始按钮点击 C
    public static final String feedsVideoV = "feeds_video_v"; //科普视屏播放 V
    public static final String feedsVideoFullC = "feeds_video_full_c"; //科普视屏全屏按钮点击 C

    /**
     * Two-segment keys whose first segment is an abbreviation; the field names keep it as written
     * (mkldC, mkldS) with no expansion.
     */
    public static final String mkldC = "mkld_c"; //谷歌--没看懂的点 C
    public static final String mkldS = "mkld_s"; //谷歌-没看懂的显示 S

    /**
     * The checkincard_ keys come in two runs split by the mine_signcard_ pair, which ends in whole
     * words (save, share) rather than a suffix letter. checkincardMydoudouC and checkincardC
     * continue the checkincard run after that pair.
     */
    public static final String checkincardS = "checkincard_s"; //签到卡-显示S
    public static final String mineSigncardSave = "mine_signcard_save"; //签到卡保存 EVENT
    public static final String mineSigncardShare = "mine_signcard_share"; //签到卡分享 EVENT

    public static final String checkincardMydoudouC = "checkincard_mydoudou_c"; //签到卡-我的逗逗C
    public static final String checkincardC = "checkincard_c"; //签到卡-签到C


    public static final String newgrowthAddbabyV = "newgrowth_addbaby_v"; //添加宝宝V
    public static final String tianjiabaobaoFanhuiC = "tianjiabaobao_fanhui_c"; //添加宝宝返回C
    public static final String yuyueDateQiehuanyimiaoC = "yuyue_date_qiehuanyimiao_c"; //切换疫苗区中的
    /**
     * The value holds uppercase letters inside a segment (PKtheme), and the field keeps them:
     * forum_PKtheme_view_c gives forumPKthemeViewC. Java's String.equals is case-sensitive, so a
     * hand-typed forum_pktheme_view_c would not equal this constant.
     */
    public static final String forumPKthemeViewC = "forum_PKtheme_view_c"; //pk话题投票C
    public static final String forumPKthemeReasonC = "forum_PKtheme_reason_c"; //pk话题发表理由C
    public static final String forumThemecAllcommentC = "forum_themec_allcomment_c"; //话题评论-查看回复（话题）C
    /**
     * A like and its undo are separate keys: forum_themet_thumb_c and forum_themet_thumb_cancer_c.
     * The same like/undo pairing recurs for the themec, detail, detail comment, forum and article
     * keys, and in the ml_feature pair the undo segment is thumb_cancel, as in
     * mlFeatureThumbCancelC.
     */
    public static final String forumThemetThumbC = "forum_themet_thumb_c"; //话题点赞
    public static final String forumThemetThumbCancerC = "forum_themet_thumb_cancer_c"; //话题取消点赞
    public static final String forumThemetC = "forum_themet_c"; //话题分页
    /**
     * The forum_waterfall_PKtheme_ keys here and the forum_waterfall_theme_ keys further down
     * share their first two segments. The PK keys contain an uppercase segment and the others do
     * not, so a lowercase prefix match on forum_waterfall_pk would find none of them.
     */
    public static final String forumWaterfallPKthemeS = "forum_waterfall_PKtheme_s"; //PK话题投票曝光S
    public static final String forumWaterfallPKthemeViewC = "forum_waterfall_PKtheme_view_c"; //PK话题前往投票C
    public static final String forumWaterfallPKthemeMoreC = "forum_waterfall_PKtheme_more_c"; //PK话题更多C
    public static final String forumWaterfallPKthemeC = "forum_waterfall_PKtheme_c"; //PK话题内容C
    public static final String forumThemeShareC = "forum_theme_share_c"; //话题分享按钮C
    /**
     * The forum_themec_comment keys here differ only in the word glued onto comment (reply, more,
     * report), not in a separate segment. This gives forum_themec_commentreply_c rather than
     * forum_themec_comment_reply_c, and the field is forumThemecCommentreplyC.
     */
    public static final String forumThemecCommentC = "forum_themec_comment_c"; //话题评论-评论作者
    public static final String forumThemecCommentreplyC = "forum_themec_commentreply_c"; //话题评论-评论回复
    public static final String forumThemecCommentmoreC = "forum_themec_commentmore_c"; //话题评论-评论更多
    public static final String forumThemecCommentreportC = "forum_themec_commentreport_c"; //话题评论-评论举报（话题）
    public static final String forumThemecThumbCancerC = "forum_themec_thumb_cancer_c"; //评论-取消点赞
    public static final String forumThemecThumbC = "forum_themec_thumb_c"; //评论-点赞
    /**
     * The forum_detail_ keys begin here and resume much lower down (comment, share, more, shareto,
     * theme, thumb, lable, allcomment). Search the whole class for forum_detail_ to see every key
     * on that stem.
     */
    public static final String forumDetailV = "forum_detail_v"; //帖子详情V
    public static final String forumDetailDeleteC = "forum_detail_delete_c"; //帖子详情删除C
    public static final String forumDetailReportC = "forum_detail_report_c"; //帖子详情举报C
    public static final String forumDetailCloudC = "forum_detail_cloud_c"; //帖子详情云相关C
    public static final String forumDetailCommentthumbC = "forum_detail_commentthumb_c"; //评论列表-点赞
    public static final String forumDetailCommentreplyC = "forum_detail_commentreply_c"; //评论列表-回复
    public static final String forumDetailCommentreportC = "forum_detail_commentreport_c"; //评论列表-举报
    public static final String forumDetailCommentmoreC = "forum_detail_commentmore_c"; //评论列表-更多
    public static final String forumDetailCommentthumbCancerC = "forum_detail_commentthumb_cancer_c"; //评论列表-点赞取消
    public static final String tianjiabaobaoJiezhongdiquC = "tianjiabaobao_jiezhongdiqu_c"; //添加宝宝成功页面接种地区C
    /**
     * The saoma_ keys are three view keys that differ only in their middle segment (bangzhu,
     * daiqueren, shibai). kaishisaoma_c just below is a separate one-word stem and does not share
     * their prefix.
     */
    public static final String saomaBangzhuV = "saoma_bangzhu_v"; //扫码失败-帮助弹窗 V
    public static final String saomaDaiquerenV = "saoma_daiqueren_v"; //扫码失败-待确认提示弹窗 V
    public static final String saomaShibaiV = "saoma_shibai_v"; //扫码失败-扫码失败弹窗 V
    public static final String kaishisaomaC = "kaishisaoma_c"; //首次不同步选择关系页面开始扫码C
    /**
     * The tianjiabaobao_feiduijie_ family continues here with fenxiang, fenxiangchenggong, fanhui
     * and others. A segment can be a longer word that begins with a shorter one, as
     * fenxiangchenggong begins with fenxiang, so a prefix test on a segment can match more than
     * one key.
     */
    public static final String tianjiabaobaoFeiduijieFenxiangV = "tianjiabaobao_feiduijie_fenxiang_v"; //添加宝宝未成功分享页V
    public static final String tianjiabaobaoFeiduijieFenxiangchenggongV = "tianjiabaobao_feiduijie_fenxiangchenggong_v"; //分享成功提示页V
    public static final String tianjiabaobaoFeiduijieFanhuiC = "tianjiabaobao_feiduijie_fanhui_c"; //添加宝宝未成功分享页返回C
    public static final String tianjiabaobaoFeiduijieFenxiangC = "tianjiabaobao_feiduijie_fenxiang_c"; //分享出生证明分享菜单页，即取消、微信好友、微信朋友圈、短信按钮C
    public static final String tianjiabaobaoFeiduijieWeixinfenxiangC = "tianjiabaobao_feiduijie_weixinfenxiang_c"; //分享出生证明微信好友或朋友圈按钮C
    public static final String tianjiabaobaoFeiduijieSmsfenxiangC = "tianjiabaobao_feiduijie_smsfenxiang_c"; //分享出生证明短信按钮C
    public static final String tianjiabaobaoFeiduijieQuerenfenxiangS = "tianjiabaobao_feiduijie_querenfenxiang_s"; //添加宝宝确认分享S
    public static final String tianjiabaobaoFeiduijieFanhuixiugaiC = "tianjiabaobao_feiduijie_fanhuixiugai_c"; //添加宝宝返回修改C
    public static final String newgrowthMangebabyPopupS = "newgrowth_mangebaby_popup_s"; //左上角选择宝宝浮层展示S
    public static final String forumCommentreplyC = "forum_commentreply_c"; //评论回复框-发送评论
    public static final String forumFollowC = "forum_follow_c"; //话题-关注（话题）
    public static final String forumThumbClick = "forum_thumb_click"; //论坛帖子点赞 EVENT
    public static final String forumThumbCancerClick = "forum_thumb_cancer_click"; //论坛帖子取消点赞 EVENT
    public static final String forumSubjectClick = "forum_subject_click"; //论坛帖子话题点击 EVENT
    public static final String forumAllcommentC = "forum_allcomment_c"; //话题评论-查看回复（评论）
    public static final String forumThemeC = "forum_theme_c"; //话题
    /**
     * The forum_follow_recmd_ keys here share the stem of forumFollowRecmdTabC and
     * forumFollowRecmdListV further down, so the full stem has six keys spread over two places.
     */
    public static final String forumFollowRecmdS = "forum_follow_recmd_s"; //刷新推荐位S话题关注站
    public static final String forumFollowRecmdAllfoC = "forum_follow_recmd_allfo_c"; //话题关注站-全部关注（推荐位）
    public static final String forumFollowRecmdMoreC = "forum_follow_recmd_more_c"; //话题关注站-查看更多(推荐位)
    public static final String forumFollowRecmdHeadC = "forum_follow_recmd_head_c"; //话题关注站-点击头像(推荐位)
    public static final String forumFollowRecmdFollowC = "forum_follow_recmd_follow_c"; //话题关注站-关注（推荐位）
    public static final String appointmentRiqiC = "appointment_riqi_c"; //预约页切换疫苗日期
    public static final String forumChooselabelC = "forum_chooselabel_c"; //编辑帖子选择话题
    public static final String forumEditPhotoC = "forum_edit_photo_c"; //编辑帖子选取或拍摄照片
    public static final String forumSubmitClick = "forum_submit_click"; //提交论坛帖子 EVENT
    public static final String forumBacktoeditC = "forum_backtoedit_c"; //选择话题中的放回到编辑帖子
    public static final String forumPKthemeReasonV = "forum_PKtheme_reason_v"; //pk话题发表理由
    public static final String forumPKthemeReasonSubmitC = "forum_PKtheme_reason_submit_c"; //pk话题确认提交
    public static final String forumChooselabelV = "forum_chooselabel_v"; //编辑帖子进入选择话题页V
    public static final String forumLabelC = "forum_label_c"; //消息通话话题找组
    public static final String forumWaterfallThemeC = "forum_waterfall_theme_c"; //试试点击瀑布流的话题
    public static final String forumWaterfallThemeMoreC = "forum_waterfall_theme_more_c"; //试试点击瀑布流的查看更多
    public static final String forumWaterfallThemeS = "forum_waterfall_theme_s"; //试试曝光的瀑布流的话题
    /**
     * Two first segments coexist for this area: askd_ for the _v and _c keys, and askdoctor_ for
     * the _click and _submit keys tagged EVENT. A filter on askd_ alone misses the askdoctor_
     * keys, because askdoctor continues past askd with no underscore.
     */
    public static final String askdDoctorV = "askd_doctor_v"; //医生主页V
    public static final String askdoctorDoctorAskClick = "askdoctor_doctor_ask_click"; //逗医生 EVENT
    public static final String askdDoctorQuestionC = "askd_doctor_question_c"; //医生主页->问题C
    public static final String askdMenuV = "askd_menu_v"; //问医生首页V
    /**
     * Holds an uppercase acronym inside a lowercase key (askdoctor_FAQ_click), and the field keeps
     * it as askdoctorFAQClick. Equality checks against this key are case-sensitive.
     */
    public static final String askdoctorFAQClick = "askdoctor_FAQ_click"; //逗医生FAQ点击 EVENT
    public static final String askdoctorVaccAskClick = "askdoctor_vacc_ask_click"; //逗医生疫苗问询 EVENT
    public static final String askdRecommenddoctorC = "askd_recommenddoctor_c"; //首页-推荐医生C
    public static final String askdDoctorC = "askd_doctor_c"; //问医生首页-医生主页C
    public static final String askdHotdoctorC = "askd_hotdoctor_c"; //问医生首页热门医生更多C
    public static final String doctorCommentClick = "doctor_comment_click"; //逗医生评论 EVENT
    public static final String askdSubmissionV = "askd_submission_v"; //问题提交页V
    public static final String askdSubmissionPictureC = "askd_submission_picture_c"; //问题提交页->图片C
    public static final String askdSubmissionCommentC = "askd_submission_comment_c"; //问题提交页->评论输入框C
    public static final String askdSubmissionChildrenC = "askd_submission_children_c"; //问题提交页->关联宝宝选择C
    public static final String askdSubmissionKeyC = "askd_submission_key_c"; //问题提交页->关键字选择C
    public static final String forumDetailCommentC = "forum_detail_comment_c"; //分页评论 离我最近的成功运行
    public static final String forumDetailShareC = "forum_detail_share_c"; //帖子详情分享
    public static final String forumDetailMoreC = "forum_detail_more_c"; //帖子详情更多话题
    public static final String forumDetailSharetoC = "forum_detail_shareto_c"; //帖子详情分享到交流圈
    public static final String forumDetailThemeC = "forum_detail_theme_c"; //帖子详情内容中的话题点击。
    public static final String forumDetailThumbC = "forum_detail_thumb_c"; //评论帖子，点赞
    public static final String forumDetailThumbCancerC = "forum_detail_thumb_cancer_c"; //评论帖子。取消点赞
    public static final String forumDetailLableC = "forum_detail_lable_c"; //帖子详情话题
    public static final String forumDetailAllcommentC = "forum_detail_allcomment_c"; //帖子评论。点击帖子查看回复
    public static final String forumMenuV = "forum_menu_v"; //交流圈首页
    public static final String forumEditClick = "forum_edit_click"; //论坛编辑 EVENT
    public static final String forumFirstclassifyV = "forum_firstclassify_v"; //交流圈-话题关注站首页V
    public static final String forumSubclassifyC = "forum_subclassify_c"; //话题关注站首页-子分类
    /**
     * A word-only key ending in page, with no suffix letter, tagged EVENT. It belongs to the
     * forum_ prefix like the _c and _v keys around it.
     */
    public static final String forumNextPage = "forum_next_page"; //论坛分页 EVENT
    public static final String forumFollowRecmdTabC = "forum_follow_recmd_tab_c"; //话题-关注（话题）
    public static final String forumFollowRecmdListV = "forum_follow_recmd_list_v"; //话题详情
    public static final String forumThemetDetailV = "forum_themet_detail_v"; //话题详情（话题）V
    public static final String forumThemecDetailV = "forum_themec_detail_v"; //话题详情（评论）V
    public static final String forumPKthemeV = "forum_PKtheme_v"; //pk话题投票
    public static final String forumThemeAddC = "forum_theme_add_c"; //话题加号点击(话题详情)
    public static final String forumThemeDetailV = "forum_theme_detail_v"; //话题详情界面
    public static final String forumAllthemelistV = "forum_allthemelist_v"; //全部话题列表页
    public static final String forumAllthemelistC = "forum_allthemelist_c"; //全部话题列表页关注站子分类
    public static final String forumClassifyC = "forum_classify_c"; //交流圈-话题关注站分类选择C
    public static final String forumEditV = "forum_edit_v"; //交流圈-发布贴子页
    public static final String forumOffplaceC = "forum_offplace_c"; //交流圈-浮层呼出位置：C
    /**
     * An appointment_ key placed among forum and newgrowth keys. Its click twin,
     * appointment_shijian_c, appears much later as appointmentShijianC, so the _s and _c members
     * of the pair sit far apart.
     */
    public static final String appointmentShijianS = "appointment_shijian_s"; //预约页切换时间
    public static final String newgrowthMomentcardDeleteC = "newgrowth_momentcard_delete_c"; //我的卡片-删除卡片C
    public static final String newgrowthCalendarMomentC = "newgrowth_calendar_moment_c"; //生长日历详情-点我的瞬间C
    public static final String newgrowthMomentcardShareTargetC = "newgrowth_momentcard_share_target_c"; //我的卡片-分享到哪里C
    public static final String newgrowthCalendarStatisticsC = "newgrowth_calendar_statistics_c"; //生长日历详情-查看生长统计C
    /**
     * An exposure and a click on the same two-segment stem. newgrowthTabS and newgrowthTabC differ
     * only in their last letter.
     */
    public static final String newgrowthTabS = "newgrowth_tab_s"; //成长Tab界面曝光S
    public static final String newgrowthTabC = "newgrowth_tab_c"; //成长Tab点击
    public static final String newgrowthChartweekC = "newgrowth_chartweek_c"; //生长统计-查看一周记录C
    public static final String newgrowthMomentAddbuttonC = "newgrowth_moment_addbutton_c"; //记录宝宝瞬间+号按钮C
    public static final String childgrowthV = "childgrowth_v"; //成长页面V

    /**
     * The two tab click keys differ in their third segment (growthmoment and growthstatistics),
     * which the fields keep as single capitalised words: newgrowthGrowthmomentTabC and
     * newgrowthGrowthstatisticsTabC.
     */
    public static final String newgrowthGrowthmomentTabC = "newgrowth_growthmoment_tab_c"; // 成长界面-成长瞬间tab C
    public static final String newgrowthGrowthstatisticsTabC = "newgrowth_growthstatistics_tab_c"; //成长界面-成长统计tab C
    public static final String newgrowthMangebabyPopupExpandC = "newgrowth_mangebaby_popup_expand_c"; //选择宝宝浮层展开收起C
    /**
     * Another word-suffix key tagged EVENT, on the childgrowth_ stem rather than newgrowth_. That
     * puts it apart from the newgrowth keys on both sides.
     */
    public static final String childgrowthSwitchChild = "childgrowth_switch_child"; // 切换宝宝 EVENT
    public static final String newgrowthAddbabyC = "newgrowth_addbaby_c"; //成长Tab左上角新增宝宝+号按钮C
    public static final String newgrowthHomeadsS = "newgrowth_homeads_s"; //生长首页轮播广告S
    public static final String newgrowthHomeadsC = "newgrowth_homeads_c"; //生长首页轮播广告C
    public static final String childgrowthTagListV = "childgrowth_tag_list_v"; //孩子标签列表V
    public static final String newgrowthAddtagDiytagC = "newgrowth_addtag_diytag_c"; //添加自定义标签C
    public static final String childgrowthTagListTagC = "childgrowth_tag_list_tag_c"; //选择标签C
    public static final String newgrowthAddtagSystemtagC = "newgrowth_addtag_systemtag_c"; //添加系统标签C
    /**
     * One of the longest keys. Each run of letters between underscores becomes one capitalised
     * word, which gives ertongjiankang, Chengzhangtixingxiangqing and V.
     */
    public static final String ertongjiankangChengzhangtixingxiangqingV = "ertongjiankang_chengzhangtixingxiangqing_v"; //详情V
    public static final String newgrowthNoticeMoreC = "newgrowth_notice_more_c"; //疫苗提醒查看更多C
    public static final String newgrowthMedicinelistAddC = "newgrowth_medicinelist_add_c"; //自动记录-添加服药提醒C
    public static final String newgrowthAutogrowthnoteBothC = "newgrowth_autogrowthnote_both_c"; //自动记录-身高体重同时记录C
    public static final String childgrowthPostPageV = "childgrowth_post_page_v"; //发帖页V
    /**
     * Ends in the word tijiao, not a one-letter suffix. Two more chengzhangjilu_ submit keys
     * follow the same form further down (dashiji_tijiao and tianjiajilu_tijiao).
     */
    public static final String chengzhangjiluJiluTijiao = "chengzhangjilu_jilu_tijiao"; //记录-记录瞬间提交
    public static final String askdSubmissionSubmitC = "askd_submission_submit_c"; //问题提交页->提交按钮C
    public static final String askdoctorQustionSubmit = "askdoctor_qustion_submit"; //提交问题 EVENT
    public static final String askdQuestionV = "askd_question_v"; //医生详情分页 离我最近页面

    public static final String askdQuestionCommentpicC = "askd_question_commentpic_c"; //评论图片首图C
    public static final String askdQuestionCommentreplyC = "askd_question_commentreply_c"; //评论回复C
    public static final String askdQuestionCommentC = "askd_question_comment_c"; //提交评论C
    public static final String askdQuestionThumbC = "askd_question_thumb_c"; //点赞C
    public static final String findTabV = "find_tab_v"; //试试界面V
    public static final String forumHotthemeMoreC = "forum_hottheme_more_c"; //试试点击查看更多话题
    public static final String forumHotthemeS = "forum_hottheme_s"; //试试曝光的话题
    public static final String forumHotthemeC = "forum_hottheme_c"; //试试点击话题
    /**
     * The newgrowth_addalarm_ keys split yes and no onto separate click keys (edityes, editno),
     * add two _s keys for time and gap, and add two more for saving each of them. That makes seven
     * keys on this stem, counting the bare newgrowth_addalarm_c.
     */
    public static final String newgrowthAddalarmEdityesC = "newgrowth_addalarm_edityes_c"; //添加闹钟--编辑--是C
    public static final String newgrowthAddalarmEditnoC = "newgrowth_addalarm_editno_c"; //添加闹钟--编辑--否C
    public static final String newgrowthAddalarmC = "newgrowth_addalarm_c"; //编辑设置-添加闹钟C
    public static final String newgrowthBackpopOkC = "newgrowth_backpop_ok_c"; //退出编辑闹钟浮层确认C
    public static final String newgrowthBackpopNomoreC = "newgrowth_backpop_nomore_c"; //退出编辑闹钟浮层取消C
    public static final String newgrowthSinglegrowthnoteSaveC = "newgrowth_singlegrowthnote_save_c"; //单项记录保存
    public static final String newgrowthAutogrowthnoteSaveC = "newgrowth_autogrowthnote_save_c"; //自动记录保存C
    public static final String newgrowthHandgrowthnoteSaveC = "newgrowth_handgrowthnote_save_c"; //手动记录保存
    public static final String newgrowthAutogrowthnoteStartC = "newgrowth_autogrowthnote_start_c"; //自动记录-开始测量
    public static final String newgrowthAddalarmTimeS = "newgrowth_addalarm_time_s"; //添加闹钟-闹钟时间S
    public static final String newgrowthAddalarmGapS = "newgrowth_addalarm_gap_s"; //添加闹钟-闹钟间隔S
    public static final String newgrowthAddalarmTimesaveC = "newgrowth_addalarm_timesave_c"; //定时提醒保存C
    public static final String newgrowthAddalarmGapsaveC = "newgrowth_addalarm_gapsave_c"; //周期提醒保存C
    public static final String newgrowthMomentcardDownloadC = "newgrowth_momentcard_download_c"; //我的卡片-下载C
    public static final String newgrowthMomentcardShareC = "newgrowth_momentcard_share_c"; //我的卡片-分享C
    public static final String appointmentShijianC = "appointment_shijian_c"; // 切换预约时间
    /**
     * The index_ keys from here cover a long run, and other index_ keys appear in several later
     * blocks. The second segment (quhao, flow1, flow2, banner, hospital, and so on) is the finer
     * grouping.
     */
    public static final String indexQuhaoYuyuebianmaS = "index_quhao_yuyuebianma_s"; //取号预约编码曝光S
    public static final String indexEndtimeYuyueS = "index_endtime_yuyue_s"; //超时未预约黄色浮层曝光S
    public static final String indexQuhaoYuyueerweimaS = "index_quhao_yuyueerweima_s"; //取号预约二维码S
    public static final String indexYuyueguohaoS = "index_yuyueguohao_s"; //领取预约过号再次待接种患者S
    /**
     * Digits stay attached to their segment and nothing after a digit is capitalised:
     * index_flow2_tixing_s becomes indexFlow2TixingS, not indexFlow2tixingS or indexFlow_2.
     */
    public static final String indexFlow2TixingS = "index_flow2_tixing_s"; //超过24周按钮不可用置灰的流程曝光S
    public static final String indexFlow1TixingS = "index_flow1_tixing_s"; //没有疫苗按钮不可用置灰的流程曝光S
    public static final String indexFlow2TixingC = "index_flow2_tixing_c"; //24周以上的下一步提醒按钮C
    public static final String indexFlow1TixingC = "index_flow1_tixing_c"; //没有疫苗的下一步提醒按钮C
    public static final String indexFlowQujiezhongleS = "index_flow_qujiezhongle_s"; //待接种患者流程曝光-去接种了S
    /**
     * Only flow3 has the extra zijian segment, so its keys are index_flow3_zijian_s and
     * index_flow3_zijian_c. Keys for flow1 and flow2 use tixing instead.
     */
    public static final String indexFlow3ZijianS = "index_flow3_zijian_s"; //自见流程曝光S
    public static final String indexFlow3ZijianC = "index_flow3_zijian_c"; //接种后的自见按钮C
    public static final String indexBuchongtiaomaC = "index_buchongtiaoma_c"; //补充条码点击C
    public static final String indexBuchongtiaomaS = "index_buchongtiaoma_s"; //补充条码曝光S
    public static final String indexTodayJiezhongS = "index_today_jiezhong_s"; //今天接种曝光S
    public static final String indexFlowAdvertisingV = "index_flow_advertising_v"; //待接种流程浮层曝光V
    public static final String indexFlowAdvertisingC = "index_flow_advertising_c"; //待接种流程浮层点击C
    public static final String indexBannerS = "index_banner_s"; //banner曝光S
    public static final String indexBannerC = "index_banner_c"; //banner点击C
    public static final String indexHospitalDetailC = "index_hospital_detail_c"; //首页选择地区点击C
    public static final String indexHospitalAddC = "index_hospital_add_c"; //添加储备门诊点击C
    public static final String indexHospitalNoticesC = "index_hospital_notices_c"; //选择地区附近门诊中的接种咨询点击C
    public static final String indexRuxuechayanBannerC = "index_ruxuechayan_banner_c"; //预防接种入学查验banner点击C
    public static final String indexKucunBannerC = "index_kucun_banner_c"; //预防接种查询库存banner点击C
    public static final String indexBuyBannerC = "index_buy_banner_c"; //预防接种购券banner点击C
    /**
     * The first zqtys_ key. Its stem gets a large block of its own further down (photograph,
     * signature, share, yujianbiao and more), and a push_zqtys_ pair also exists, which begins
     * with push_ rather than zqtys_.
     */
    public static final String indexZqtysC = "index_zqtys_c"; //专区-安全疫苗 C
    public static final String indexIconS = "index_icon_s"; //首页center 图标曝光


    public static final String chengzhangjiluDashijiTijiao = "chengzhangjilu_dashiji_tijiao"; //记录-大事记提交
    public static final String chengzhangjiluTianjiajiluTijiao = "chengzhangjilu_tianjiajilu_tijiao"; //记录-添加记录提交
    public static final String newgrowthMomentDeletephotoC = "newgrowth_moment_deletephoto_c"; //记录瞬间-删除照片C
    public static final String newgrowthMomentAddphotoC = "newgrowth_moment_addphoto_c"; //记录瞬间-添加照片C
    public static final String newgrowthMomentSelectdateC = "newgrowth_moment_selectdate_c"; //记录瞬间-选择日期C
    public static final String newgrowthSelectlocationDiyC = "newgrowth_selectlocation_diy_c"; //选择地点-自定义C
    public static final String newgrowthSelectlocationV = "newgrowth_selectlocation_v"; //选择地点V
    public static final String newgrowthSelectlocationNonelocationC = "newgrowth_selectlocation_nonelocation_c"; //选择地点-不显示地点C
    public static final String newgrowthSelectlocationNowcityC = "newgrowth_selectlocation_nowcity_c"; //选择地点-当前城市C
    public static final String ertongjiankangV = "ertongjiankang_v"; //儿童健康界面V
    /**
     * A single lowercase word with no underscores and no suffix, so the field name equals the
     * value unchanged. It is tagged EVENT.
     */
    public static final String feedsrequest = "feedsrequest"; //科普资讯列表接口数据请求 EVENT
    public static final String refreshC = "refresh_c"; //下拉刷新C

    public static final String ertongjiankangShengrizhufuGbC = "ertongjiankang_shengrizhufu_gb_c"; //生日祝福-关闭C
    public static final String ertongjiankangShengrizhufuS = "ertongjiankang_shengrizhufu_s"; //生日祝福S
    public static final String ertongjiankangShengrizhufuC = "ertongjiankang_shengrizhufu_c"; //生日祝福C

    /**
     * A chart exposure and a chart click on one stem, differing only in the final letter.
     */
    public static final String newgrowthChartC = "newgrowth_chart_c";  // 图表C
    public static final String newgrowthChartS = "newgrowth_chart_s";  // 图表S
    public static final String indexArticleadS = "index_articlead_s"; //首页接种资讯接种tips S
    public static final String ertongjiankangRuanwenS = "ertongjiankang_ruanwen_s"; //软闻列表
    public static final String ertongjiankangRuanwenC = "ertongjiankang_ruanwen_c"; //软闻点击

    /**
     * Four chengzhangjiankang_qinziketang_ keys: one exposure and three clicks that differ in the
     * segment before _c (more, pic, course).
     */
    public static final String chengzhangjiankangQinziketangS = "chengzhangjiankang_qinziketang_s"; //首页-亲子课堂 S
    public static final String chengzhangjiankangQinziketangMoreC = "chengzhangjiankang_qinziketang_more_c"; //亲子课堂查看更多 C
    public static final String chengzhangjiankangQinziketangPicC = "chengzhangjiankang_qinziketang_pic_c"; //亲子课堂点击banner图 C
    public static final String chengzhangjiankangQinziketangCourseC = "chengzhangjiankang_qinziketang_course_c"; //亲子课堂点击课程卡片 C

    public static final String indexAddChildC = "index_add_child_c"; //首页添加宝宝C

    /**
     * The entries from here down to zqtysYujianbiaoC carry no trailing description, so the only
     * guide to what each records is its value. Keep the snake_case-to-camelCase rule when adding
     * one here so that the field can still be found from the key.
     */
    public static final String indexYuyueshijianyidaoS = "index_yuyueshijianyidao_s";
    public static final String yuyueDateTiqianriqiS = "yuyue_date_tiqianriqi_s";
    public static final String yimiaokucunYimiaoC = "yimiaokucun_yimiao_c";
    public static final String yimiaokucunDingweidianC = "yimiaokucun_dingweidian_c";
    public static final String menzhenliebiaoV = "menzhenliebiao_v";
    public static final String yimiaokucunXuanzemenzhenC = "yimiaokucun_xuanzemenzhen_c";
    public static final String indexHospitalSearchV = "index_hospital_search_v";
    public static final String indexHospitalPingjiaS = "index_hospital_pingjia_s";
    public static final String indexHospitalMapC = "index_hospital_map_c";
    public static final String indexHospitalPhoneC = "index_hospital_phone_c";
    public static final String indexHospitalKucunC = "index_hospital_kucun_c";
    public static final String indexHospitalPingjiaC = "index_hospital_pingjia_c";
    public static final String indexInoFeedbackSubmit = "index_ino_feedback_submit";
    /**
     * Two prefixes cover sign-in: login_ here and fastlogin_ for the next two keys. Further
     * fastlogin_ view keys, plus account_yijianlogin_c and fastlogin_yijianlogin_error, appear
     * lower down.
     */
    public static final String loginSmsloginbuttonC = "login_smsloginbutton_c";
    public static final String fastloginPasswordloginbuttonC = "fastlogin_passwordloginbutton_c";
    public static final String fastloginFastloginbuttonC = "fastlogin_fastloginbutton_c";
    public static final String zhuceTongyizhucexieyiC = "zhuce_tongyizhucexieyi_c";
    public static final String mobileBindSkip = "mobile_bind_skip";
    /**
     * The nav_ keys are bottom-level navigation clicks on four stems here and later (inoculate,
     * momlesson, mine, chengzhangjiankang). find_tab_c sits among them but uses the find_ prefix.
     */
    public static final String navInoculateC = "nav_inoculate_c";
    public static final String navMomlessonC = "nav_momlesson_c";
    public static final String findTabC = "find_tab_c";
    public static final String navMineC = "nav_mine_c";
    /**
     * These two keys have no suffix letter and end in the words push and click. notificationKaiqi
     * further down follows the same bare form.
     */
    public static final String notificationPush = "notification_push";
    public static final String pushZqtysTiqianchakanS = "push_zqtys_tiqianchakan_s";
    public static final String notificationClick = "notification_click";
    public static final String pushZqtysTiqianchakanC = "push_zqtys_tiqianchakan_c";
    public static final String mineMessageMoreC = "mine_message_more_c";
    public static final String mineMessageCancelC = "mine_message_cancel_c";
    public static final String indexIconC = "index_icon_c";
    public static final String indexV = "index_v";
    public static final String indexJiezhongzhengC = "index_jiezhongzheng_c";
    public static final String indexArticleGengduoC = "index_article_gengduo_c";
    public static final String indexArticleC = "index_article_c";
    public static final String indexArticleS = "index_article_s";
    public static final String indexGonggaoHospitalC = "index_gonggao_hospital_c";
    public static final String indexGonggaoHospitalS = "index_gonggao_hospital_s";
    public static final String indexNoticesHospitalCardC = "index_notices_hospital_card_c";
    public static final String indexNoticesHospitalCardS = "index_notices_hospital_card_s";
    public static final String indexAddbabyAddC = "index_addbaby_add_c";
    public static final String indexAddbabyRefuseC = "index_addbaby_refuse_c";
    /**
     * An index_push_s exposure followed by two push_ clicks. The clicks carry no index_ segment,
     * so a filter on index_ finds only the exposure key.
     */
    public static final String indexPushS = "index_push_s";
    public static final String pushQianwangdakaiC = "push_qianwangdakai_c";
    public static final String pushZhanbukaiqiC = "push_zhanbukaiqi_c";
    public static final String indexAdClick = "index_ad_click";
    public static final String indexAdClose = "index_ad_close";
    public static final String indexHospitalPingjiaSubmitC = "index_hospital_pingjia_submit_c";
    public static final String indexHospitalDetailV = "index_hospital_detail_v";
    public static final String indexHospitalSearchC = "index_hospital_search_c";
    public static final String menzhenxiangqingYuyueC = "menzhenxiangqing_yuyue_c";
    public static final String yimiaokucunV = "yimiaokucun_v";
    public static final String yimiaokucunQitakucunC = "yimiaokucun_qitakucun_c";
    /**
     * The same push-prompt shape as the jiaoliuquan_push keys: one _push_s exposure and two _c
     * choices, here on the yimiaokucun stem.
     */
    public static final String yimiaokucunPushS = "yimiaokucun_push_s";
    public static final String yimiaokucunPushQianwangkaiqiC = "yimiaokucun_push_qianwangkaiqi_c";
    public static final String yimiaokucunPushZanbukaiqiC = "yimiaokucun_push_zanbukaiqi_c";
    public static final String yuyueDateTiqianriqiQuxiaoC = "yuyue_date_tiqianriqi_quxiao_c";
    public static final String customServiceClick = "custom_service_click";
    public static final String mlActivityC = "ml_activity_c";
    public static final String articleCommentClick = "article_comment_click";
    public static final String mlFeatureDetailV = "ml_feature_detail_v";
    public static final String mlFeatureShareC = "ml_feature_share_c";
    public static final String cloudClick = "cloud_click";
    public static final String mlFeatureCloudC = "ml_feature_cloud_c";
    public static final String mlArticleV = "ml_article_v";
    public static final String mlFeatureThumbC = "ml_feature_thumb_c";
    public static final String mlFeatureThumbCancelC = "ml_feature_thumb_cancel_c";
    public static final String momlessonAticleClick = "momlesson_aticle_click";
    public static final String articleThumbClick = "article_thumb_click";
    public static final String mlArticleMoreC = "ml_article_more_c";
    public static final String mlArticleAllcommentC = "ml_article_allcomment_c";
    /**
     * The mmkt_ keys start here and recur through the following lines. momlesson_ keys using word
     * endings such as category_click and search_submit are mixed in, so the two prefixes
     * interleave.
     */
    public static final String mmktYimiaoFlV = "mmkt_yimiao_fl_v";
    public static final String mmktYuerFlC = "mmkt_yuer_fl_c";
    public static final String momlessonCategoryClick = "momlesson_category_click";
    public static final String mineCollectionLoadC = "mine_collection_load_c";
    public static final String mineCollectionArticleC = "mine_collection_article_c";
    public static final String mineCollectionMiniclassC = "mine_collection_miniclass_c";
    public static final String mlFeatureDetailS = "ml_feature_detail_s";
    public static final String mlFeatureDetailC = "ml_feature_detail_c";
    public static final String mmketKechengC = "mmket_kecheng_c";
    public static final String mmktKechengS = "mmkt_kecheng_s";
    public static final String momlessonV = "momlesson_v";
    public static final String mmktTuijianV = "mmkt_tuijian_v";
    public static final String mineMessageAllC = "mine_message_all_c";
    public static final String mineMessageDeleteC = "mine_message_delete_c";
    public static final String mineMessageReplyC = "mine_message_reply_c";
    /**
     * A third push-prompt triple, on the menzhentongzhi stem. Its middle segments are spelled
     * differently from the other triples, so use these constants as they are.
     */
    public static final String menzhentongzhiPushS = "menzhentongzhi_push_s";
    public static final String menzhentongzhiPushQianwankaiqiC = "menzhentongzhi_push_qianwankaiqi_c";
    public static final String menzhentongzhiPushZanbukaiqiC = "menzhentongzhi_push_zanbukaiqi_c";
    public static final String noticeListV = "notice_list_v";
    public static final String indexHospitalGonggaoC = "index_hospital_gonggao_c";
    public static final String notificationRemindV = "notification_remind_v";
    public static final String notificationDetailMoreC = "notification_detail_more_c";
    public static final String mineMessageTabC = "mine_message_tab_c";
    public static final String mineMessageMianV = "mine_message_mian_v";
    public static final String mineMessageSysC = "mine_message_sys_c";
    public static final String mineInformationSystemC = "mine_information_system_c";
    public static final String mineInformationServiceC = "mine_information_service_c";
    public static final String mineInocOvertimeRemindClick = "mine_inoc_overtime_remind_click";
    public static final String noticeDaomiaoV = "notice_daomiao_v";
    public static final String noticeQuemiaoV = "notice_quemiao_v";
    public static final String mineCsV = "mine_cs_v";
    public static final String mineCsPhoneC = "mine_cs_phone_c";
    public static final String mineCsOnlineC = "mine_cs_online_c";
    public static final String mineV = "mine_v";
    public static final String mineElseC = "mine_else_c";
    public static final String mineIconC = "mine_icon_c";
    public static final String mineMypageC = "mine_mypage_c";
    public static final String mineOrderC = "mine_order_c";
    public static final String yuyueDateTiqianriqiQuerenC = "yuyue_date_tiqianriqi_queren_c";
    /**
     * The digits 1 and 2 stay inside the segment, so tanchuang2 gives Tanchuang2 in the field
     * names. Dialog 2 has queren and doctor clicks, while dialog 1 has queren and quxiao.
     */
    public static final String zqtysYujianbiaoTanchuang2S = "zqtys_yujianbiao_tanchuang2_s";
    public static final String zqtysYujianbiaoTanchuang2QuerenC = "zqtys_yujianbiao_tanchuang2_queren_c";
    public static final String zqtysYujianbiaoTanchuang2DoctorC = "zqtys_yujianbiao_tanchuang2_doctor_c";
    public static final String zqtysYujianbiaoTanchuang1S = "zqtys_yujianbiao_tanchuang1_s";
    public static final String zqtysYujianbiaoTanchuang1QuerenC = "zqtys_yujianbiao_tanchuang1_queren_c";
    public static final String zqtysYujianbiaoTanchuang1QuxiaoC = "zqtys_yujianbiao_tanchuang1_quxiao_c";
    public static final String zqtysPhotographC = "zqtys_photograph_c";
    /**
     * These keys end in whole words (click, delete, pay, submit, choose) rather than one letter.
     * The mine_order_ keys among them do use the _c, _s and _v letter forms.
     */
    public static final String refundConfirmClick = "refund_confirm_click";
    public static final String mineOrderYeemiaoV = "mine_order_yeemiao_v";
    public static final String payOrderDoDelete = "pay_order_do_delete";
    public static final String payOrderDoPay = "pay_order_do_pay";
    public static final String mineOrderStateS = "mine_order_state_s";
    public static final String mineOrderLoadC = "mine_order_load_c";
    public static final String mineOrderCheckC = "mine_order_check_c";
    public static final String mineOrderDetailsC = "mine_order_details_c";
    public static final String mineOrderDeleteC = "mine_order_delete_c";
    public static final String mineOrderPayC = "mine_order_pay_c";
    public static final String payOrderSubmit = "pay_order_submit";
    public static final String payVccBuyClick = "pay_vcc_buy_click";
    public static final String payProducerChoose = "pay_producer_choose";
    public static final String applicationRefundClick = "application_refund_click";
    public static final String mydoudouTaskS = "mydoudou_task_s";
    public static final String minePointCheckC = "mine_point_check_c";
    public static final String minePointCheckS = "mine_point_check_s";
    public static final String mydoudouShopC = "mydoudou_shop_c";
    public static final String mydoudouShopS = "mydoudou_shop_s";
    public static final String mlFeatureC = "ml_feature_c";
    public static final String momlessonModuleSwitch = "momlesson_module_switch";
    public static final String mmktTuijianSsC = "mmkt_tuijian_ss_c";
    public static final String mmktSousuoJgV = "mmkt_sousuo_jg_v";
    public static final String mmktSousuoRcC = "mmkt_sousuo_rc_c";
    public static final String momlessonSearchSubmit = "momlesson_search_submit";
    public static final String momlessonSearchResultClick = "momlesson_search_result_click";
    public static final String findToolC = "find_tool_c";
    public static final String findToolS = "find_tool_s";
    public static final String zqtysPhotographV = "zqtys_photograph_v";
    /**
     * The value contains a hyphen (re-photograph), which cannot appear in a Java identifier. The
     * field treats it like an underscore and capitalises the next letter: zqtys_re-photograph_c
     * becomes zqtysRePhotographC. zqtysReSignatureC and zqtysReSignC follow the same rule.
     */
    public static final String zqtysRePhotographC = "zqtys_re-photograph_c";
    public static final String zqtysSignatureV = "zqtys_signature_v";
    public static final String zqtysReSignatureC = "zqtys_re-signature_c";
    public static final String zqtysSignatureC = "zqtys_signature_c";
    public static final String zqtysChoosevaccineV = "zqtys_choosevaccine_v";
    public static final String zqtysV = "zqtys_v";
    public static final String zqtysXinshouzhiyinC = "zqtys_xinshouzhiyin_c";
    public static final String zqtysNextC = "zqtys_next_c";
    public static final String zqtysHospitalC = "zqtys_hospital_c";
    public static final String zqtysShareC = "zqtys_share_c";
    public static final String zqtysShareSaveC = "zqtys_share_save_c";
    public static final String zqtysShareQqC = "zqtys_share_qq_c";
    public static final String zqtysShareWechatC = "zqtys_share_wechat_c";
    public static final String zqtysReSignC = "zqtys_re-sign_c";
    public static final String zqtysBeforeC = "zqtys_before_c";
    public static final String zqtysYujianbiaoC = "zqtys_yujianbiao_c";

    /**
     * An appointment_ key again, with a trailing description. Its click twin
     * appointment_tiaoguoxuanmiao_c is near the end of the class, as appointmentTiaoguoxuanmiaoC.
     */
    public static final String appointmentTiaoguoxuanmiaoS = "appointment_tiaoguoxuanmiao_s"; //跳过选苗S
    /**
     * The mine_mypage_ keys run in two stretches, here and again just after mineReportForumC.
     * Together they include matching pairs such as fanscount_v with fanscount_c, and focount_v
     * with focount_c.
     */
    public static final String mineMypageHuanbgpC = "mine_mypage_huanbgp_c";
    public static final String mineMypageBigheadC = "mine_mypage_bighead_c";
    public static final String mineMypageHuanheadC = "mine_mypage_huanhead_c";
    public static final String mineMypageEditinfoC = "mine_mypage_editinfo_c";
    public static final String mineMypageUnfoC = "mine_mypage_unfo_c";
    public static final String mineReportV = "mine_report_v";
    public static final String mineReportLoadC = "mine_report_load_c";
    public static final String mineMypageGuestV = "mine_mypage_guest_v";
    /**
     * Starts a run that mixes index_, shezhijiezhongjihua_, xiugaijihua_, jiezhongzheng_ and vacc_
     * prefixes. Related planning keys with a vacc_plan_ or setPlan_ stem are defined much later.
     */
    public static final String indexWanchengjihuaC = "index_wanchengjihua_c";
    public static final String shezhijiezhongjihuaV = "shezhijiezhongjihua_v";
    public static final String xiugaijihuaJiezhongcankaoC = "xiugaijihua_jiezhongcankao_c";
    public static final String indexWeiwanchengC = "index_weiwancheng_c";
    /**
     * A fourth push-prompt triple, on the jiezhongzheng stem, with the same _s exposure and two _c
     * choices.
     */
    public static final String jiezhongzhengPushS = "jiezhongzheng_push_s";
    public static final String jiezhongzhengPushQianwangkaiqiC = "jiezhongzheng_push_qianwangkaiqi_c";
    public static final String jiezhongzhengPushZanbukaiqiC = "jiezhongzheng_push_zanbukaiqi_c";
    public static final String vaccDetailV = "vacc_detail_v";
    public static final String vaccReferenceS = "vacc_reference_s";
    public static final String vaccReferenceDetailC = "vacc_reference_detail_c";
    public static final String vaccDetailRelationC = "vacc_detail_relation_c";
    public static final String vaccDetailS = "vacc_detail_s";
    public static final String jiezhongzhengV = "jiezhongzheng_v";
    public static final String verificationCreateC = "verification_create_c";
    public static final String indexInocPlanClick = "index_inoc_plan_click";
    public static final String indexInocRecordClick = "index_inoc_record_click";
    public static final String vaccXiugaijilvC = "vacc_xiugaijilv_c";
    /**
     * A one-segment stem plus suffix, bofangqi_c. Four more bofangqi_ keys appear further down
     * (play, pause, close, v), alongside two bofang_ keys without the qi ending.
     */
    public static final String bofangqiC = "bofangqi_c";
    public static final String mydoudouIconC = "mydoudou_icon_c";
    public static final String mydoudouIconS = "mydoudou_icon_s";
    public static final String mydoudouSlideC = "mydoudou_slide_c";
    public static final String minePointV = "mine_point_v";
    public static final String minePointAcquisitionShow = "mine_point_acquisition_show";
    public static final String minePointRulesClick = "mine_point_rules_click";
    public static final String mydoudouDetailC = "mydoudou_detail_c";
    public static final String recipeCommentClick = "recipe_comment_click";
    public static final String supplyRecipesV = "supply_recipes_v";
    public static final String supplyMonthC = "supply_month_c";
    public static final String supplyMonthpageV = "supply_monthpage_v";
    public static final String supplyRecipesC = "supply_recipes_c";
    public static final String mineReportAskdoctorC = "mine_report_askdoctor_c";
    public static final String mineMypageFanscountV = "mine_mypage_fanscount_v";
    public static final String mineCollectionV = "mine_collection_v";
    public static final String mineMypageFocountV = "mine_mypage_focount_v";
    public static final String mineMypageV = "mine_mypage_v";
    public static final String mineReportForumC = "mine_report_forum_c";
    public static final String mineMypageLikeC = "mine_mypage_like_c";
    public static final String mineMypageCommitC = "mine_mypage_commit_c";
    public static final String mineMypageTabC = "mine_mypage_tab_c";
    public static final String mineMypageNextpageC = "mine_mypage_nextpage_c";
    public static final String mineMypageFocountC = "mine_mypage_focount_c";
    public static final String mineMypageFanscountC = "mine_mypage_fanscount_c";
    public static final String mineMypageGuestC = "mine_mypage_guest_c";
    public static final String mineMypageBigbgpC = "mine_mypage_bigbgp_c";
    /**
     * An appointment_chenggong_ view key. The click and exposure keys under the same stem
     * (lingquyimiaoxian, huoqubaodan, chakanbaodan) are defined much later in matching _s/_c
     * pairs.
     */
    public static final String appointmentChenggongV = "appointment_chenggong_v"; //预约成功V
    public static final String articleRelatedS = "article_related_s";
    public static final String vaccDetailUnfoldC = "vacc_detail_unfold_c";
    public static final String mlArticleC = "ml_article_c";
    public static final String mlArticleS = "ml_article_s";
    public static final String mydoudouXinshoulibaoS = "mydoudou_xinshoulibao_s";
    public static final String mydoudouXinshoulibaoC = "mydoudou_xinshoulibao_c";
    public static final String yeemiaoknowledgeV = "yeemiaoknowledge-v";
    public static final String yeemiaoknowledgeButtonS = "yeemiaoknowledge_button_s";
    public static final String yeemiaoknowledgeButtonC = "yeemiaoknowledge_button_c";
    public static final String yeemiaoknowledgeFeatureS = "yeemiaoknowledge_feature_s";
    public static final String yeemiaoknowledgeFeatureC = "yeemiaoknowledge_feature_c";
    /**
     * The pingce_ keys split into zhuye, liebiao and datiye by their second segment. The zhuye
     * chakanlishipingce exposure and click use the longest segment in that group.
     */
    public static final String pingceZhuyeV = "pingce_zhuye_v";
    public static final String pingceZhuyeLijipingceC = "pingce_zhuye_lijipingce_c";
    public static final String pingceLiebiaoV = "pingce_liebiao_v";
    public static final String pingceLiebiaoS = "pingce_liebiao_s";
    public static final String pingceLiebiaoC = "pingce_liebiao_c";
    public static final String pingceZhuyeChakanlishipingceS = "pingce_zhuye_chakanlishipingce_s";
    public static final String pingceZhuyeChakanlishipingceC = "pingce_zhuye_chakanlishipingce_c";
    public static final String pingceDatiyeV = "pingce_datiye_v";
    public static final String chengzhangtixingChakangengduoC = "chengzhangtixing_chakangengduo_c";
    public static final String chengzhangjiluChengzhangtongjiChakanxiangqingC = "chengzhangjilu_chengzhangtongji_chakanxiangqing_c";
    public static final String shengzhangquxianXiangqingyeV = "shengzhangquxian_xiangqingye_v";
    public static final String shengzhangquxianXiangqingyetabC = "shengzhangquxian_xiangqingyetab_c";
    public static final String shengzhangquxianXiangqingyePingguzhidaoS = "shengzhangquxian_xiangqingye_pingguzhidao_s";
    public static final String shengzhangquxianXiangqingyeWenzhangS = "shengzhangquxian_xiangqingye_wenzhang_s";
    public static final String shengzhangquxianXiangqingyeWenzhangC = "shengzhangquxian_xiangqingye_wenzhang_c";
    public static final String bofangqiPlayC = "bofangqi_play_c";
    public static final String bofangqiPauseC = "bofangqi_pause_c";
    public static final String bofangqiCloseC = "bofangqi_close_c";
    public static final String bofangqiV = "bofangqi_v";
    /**
     * These two keys end in _e, a suffix letter not used elsewhere in this class. That puts them
     * under neither the _c, _s nor _v forms.
     */
    public static final String bofangPlayTimeE = "bofang_play_time_e";
    public static final String bofangPlayE = "bofang_play_e";
    public static final String indexTianjiabaobaoS = "index_tianjiabaobao_s";
    public static final String againPayOrderClick = "again_pay_order_click";
    public static final String minibeanV = "minibean_v";
    public static final String minibeanAlllistC = "minibean_alllist_c";
    /**
     * The vip_order_ keys are one view key and three clicks that differ in the third segment
     * (submit, type, article).
     */
    public static final String vipOrderV = "vip_order_v";
    public static final String vipOrderSubmitC = "vip_order_submit_c";
    public static final String vipOrderTypeC = "vip_order_type_c";
    public static final String vipOrderArticleC = "vip_order_article_c";
    public static final String payOrderPayClick = "pay_order_pay_click";
    public static final String payOrderDeleteClick = "pay_order_delete_click";
    public static final String momlessonAticlePage = "momlesson_aticle_page";
    public static final String doctorMamiV = "doctor_mami_v";
    public static final String articleThumbCancerClick = "article_thumb_cancer_click";
    public static final String askdSubmissionKeyS = "askd_submission_key_s";
    public static final String noticeListC = "notice_list_c";
    public static final String supplyRecipesCollectC = "supply_recipes_collect_c";
    public static final String navChengzhangjiankangC = "nav_chengzhangjiankang_c";
    public static final String vaccDetailTabC = "vacc_detail_tab_c";
    public static final String vaccDetailTabV = "vacc_detail_tab_v";
    public static final String articleRelatedC = "article_related_c";
    public static final String appointmentXiangqingV = "appointment_xiangqing_v"; //预约详情V
    public static final String detailCoverS = "detail_cover_s";
    public static final String detailCoverC = "detail_cover_c";
    public static final String detailNoticepicS = "detail_noticepic_s";
    public static final String detailNoticepicC = "detail_noticepic_c";
    public static final String yeemiaoknowledgeButtonArticleS = "yeemiaoknowledge_button_article_s";
    public static final String yeemiaoknowledgeButtonArticleC = "yeemiaoknowledge_button_article_c";
    public static final String growthrecordRecordV = "growthrecord_record_v";
    public static final String cepingCepingnengquxuanzeV = "ceping_cepingnengquxuanze_v";
    public static final String cepingCepingnengquxuanzeC = "ceping_cepingnengquxuanze_c";
    /**
     * Has no suffix letter at all; the key ends in the word xuanzebaobaoyueling. Its later
     * neighbours on the same stem, fayuceping_xuanzebaobao_v and fayuceping_xuanzebaobao_c, do
     * carry suffix letters.
     */
    public static final String fayucepingXuanzebaobaoyueling = "fayuceping_xuanzebaobaoyueling";
    public static final String historySearchResultClick = "history_search_result_click";
    public static final String mmktSousuoRcS = "mmkt_sousuo_rc_s";
    public static final String zhuanjiajianyiS = "zhuanjiajianyi_s";
    public static final String zhuanjiajianyiC = "zhuanjiajianyi_c";
    public static final String xinshouyindaoS = "xinshouyindao_s";
    public static final String yuerqingdanTaskC = "yuerqingdan_task_c";
    public static final String yuerqingdanTaskS = "yuerqingdan_task_s";
    public static final String yuerqingdanMoreC = "yuerqingdan_more_c";
    public static final String qiandaoC = "qiandao_c";
    public static final String qiandaoS = "qiandao_s";
    public static final String mydoudouTixingS = "mydoudou_tixing_s";
    public static final String mydoudouTixingC = "mydoudou_tixing_c";
    public static final String chengzhangzhushouChengzhangjiluS = "chengzhangzhushou_chengzhangjilu_s";
    public static final String chengzhangzhushouChengzhangjiluC = "chengzhangzhushou_chengzhangjilu_c";
    public static final String chengzhangzhushouJilutubiaoC = "chengzhangzhushou_jilutubiao_c";
    public static final String chengzhangzhushouJiluanniuC = "chengzhangzhushou_jiluanniu_c";
    public static final String shengzhangquxianXiangqingyeKechengS = "shengzhangquxian_xiangqingye_kecheng_s";
    public static final String shengzhangquxianXiangqingyeKechengC = "shengzhangquxian_xiangqingye_kecheng_c";
    public static final String shengzhangquxianXiangqingyeZixunS = "shengzhangquxian_xiangqingye_zixun_s";
    public static final String shengzhangquxianXiangqingyeZixunC = "shengzhangquxian_xiangqingye_zixun_c";
    public static final String fastloginYijianloginV = "fastlogin_yijianlogin_v";
    public static final String fastloginSmsloginV = "fastlogin_smslogin_v";
    public static final String accountYijianloginC = "account_yijianlogin_c";
    public static final String appointmentQuhaoC = "appointment_quhao_c";
    public static final String appointmentQuhaoS = "appointment_quhao_s";
    public static final String appointmentXiayizhenC = "appointment_xiayizhen_c";
    public static final String appointmentXiayizhenS = "appointment_xiayizhen_s";
    /**
     * Ends in _error rather than a one-letter kind, so it is the only key in this class with that
     * ending.
     */
    public static final String fastloginYijianloginError = "fastlogin_yijianlogin_error";
    public static final String chengzhangjiluZhuyetixingkapianS = "chengzhangjilu_zhuyetixingkapian_s";
    public static final String chengzhangjiluZhuyetixingguanbiC = "chengzhangjilu_zhuyetixingguanbi_c";
    public static final String chengzhangjiluZhuyetixingtianjiaC = "chengzhangjilu_zhuyetixingtianjia_c";
    public static final String shengzhangquxianTixingkapianS = "shengzhangquxian_tixingkapian_s";
    public static final String shengzhangquxianTixingkapianguanbiC = "shengzhangquxian_tixingkapianguanbi_c";
    public static final String shengzhangquxianTixingkapianC = "shengzhangquxian_tixingkapian_c";
    public static final String shengzhangquxianFenxiangS = "shengzhangquxian_fenxiang_s";
    public static final String shengzhangquxianFenxiangC = "shengzhangquxian_fenxiang_c";
    public static final String fayucepingXuanzebaobaoV = "fayuceping_xuanzebaobao_v";
    public static final String fayucepingXuanzebaobaoC = "fayuceping_xuanzebaobao_c";
    public static final String appointmentFivebrokenC = "appointment_fivebroken_c";
    public static final String appointmentFivebrokenS = "appointment_fivebroken_s";
    public static final String appointmentDelayC = "appointment_delay_c ";
    public static final String appointmentDelayS = "appointment_delay_s ";
    /**
     * Starts the fifth push-prompt group, on the yuyue stem. Its two click keys,
     * yuyue_push_qianwangkaiqi_c and yuyue_push_zanbukaiqi_c, are defined much further down rather
     * than right after it.
     */
    public static final String yuyuePushS = "yuyue_push_s"; //预约页push提醒S
    /**
     * Uppercase letters inside the key (QR) are kept in the field, and the underscore before code
     * still capitalises it, which gives indexChildQRCodeC.
     */
    public static final String indexChildQRCodeC = "index_child_QR_code_c";
    public static final String indexCardVaccineC = "index_card_vaccine_c";
    public static final String indexCardVaccineS = "index_card_vaccine_s";
    public static final String indexCardS = "index_card_s";
    public static final String indexCardC = "index_card_c";
    public static final String indexJiezhongzhengS = "index_jiezhongzheng_s";
    public static final String indexCardMiddleiconS = "index_card_middleicon_s";
    public static final String indexCardMiddleiconC = "index_card_middleicon_c";
    public static final String noticeReadC = "notice_read_c";
    public static final String vaccPlanAppointV = "vacc_plan_appoint_v";
    public static final String vaccPlanAddVaccineC = "vacc_plan_add_vaccine_c";
    public static final String vaccPlanAppointC = "vacc_plan_appoint_c";
    /**
     * The key mixes cases inside one segment (vaccineTime). The field keeps that inner capital and
     * capitalises only the letters that follow underscores, which gives
     * vaccPlanModifyVaccineTimeC.
     */
    public static final String vaccPlanModifyVaccineTimeC = "vacc_plan_modify_vaccineTime_c";
    public static final String vaccPlanBeyondDetailsC = "vacc_plan_beyond_details_c";
    public static final String vaccPlanCheckDetailsC = "vacc_plan_check_details_c";
    /**
     * The setPlan_ keys use a camelCase first segment, and some use a camelCase later segment
     * (savePlan). Matching on a lowercase setplan_ prefix would find none of them.
     */
    public static final String setPlanV = "setPlan_v";
    public static final String setPlanDatePlanC = "setPlan_date_plan_c";
    public static final String setPlanChoiceVaccineC = "setPlan_choice_vaccine_c";
    public static final String setPlanCancelVaccineC = "setPlan_cancel_vaccine_c";
    public static final String setPlanSavePlanC = "setPlan_savePlan_c";
    /**
     * The vacc_record_ keys here split into perfect and add families by their third segment. The
     * add family resumes further down with addNext, a camelCase segment kept as AddNext in
     * vaccRecordAddAddNextC.
     */
    public static final String vaccRecordVaccineV = "vacc_record_vaccine_v";
    public static final String vaccRecordAddVaccineC = "vacc_record_add_vaccine_c";
    public static final String vaccRecordPerfectChoiceVaccineC = "vacc_record_perfect_choice_vaccine_c";
    public static final String vaccRecordPerfectCancelVaccineC = "vacc_record_perfect_cancel_vaccine_c";
    public static final String vaccRecordPerfectConfirmC = "vacc_record_perfect_confirm_c";
    public static final String vaccRecordPerfectVaccineV = "vacc_record_perfect_vaccine_v";
    public static final String chengzhangzhushouJiluC = "chengzhangzhushou_jilu_c";
    public static final String chengzhangzhushouBaobaobaoS = "chengzhangzhushou_baobaobao_s";
    public static final String chengzhangzhushouBaobaobaotouxiangC = "chengzhangzhushou_baobaobaotouxiang_c";
    public static final String chengzhangzhushouQiehuanbaobaoC = "chengzhangzhushou_qiehuanbaobao_c";
    public static final String chengzhangzhushouBaobaodanganC = "chengzhangzhushou_baobaodangan_c";
    public static final String chengzhangzhushouFayucepingS = "chengzhangzhushou_fayuceping_s";
    public static final String chengzhangzhushouFayucepingC = "chengzhangzhushou_fayuceping_c";
    /**
     * The baobaodangan_ keys here pair _s and _c for ceping and cepingtixing, but list their
     * members in different orders. The last key in this run, baobaodanganweiyangjilu_c, has no
     * underscore after baobaodangan and so does not start with the baobaodangan_ prefix.
     */
    public static final String baobaodanganV = "baobaodangan_v";
    public static final String baobaodanganChengzhangdanganV = "baobaodangan_chengzhangdangan_v";
    public static final String baobaodanganJiezhongxinxiV = "baobaodangan_jiezhongxinxi_v";
    public static final String baobaodanganS = "baobaodangan_s";
    public static final String baobaodanganTiaozhuanC = "baobaodangan_tiaozhuan_c";
    public static final String baobaodanganShengzhangqingkuangC = "baobaodangan_shengzhangqingkuang_c";
    public static final String baobaodanganCepingS = "baobaodangan_ceping_s";
    public static final String baobaodanganCepingC = "baobaodangan_ceping_c";
    public static final String baobaodanganCepingtixingC = "baobaodangan_cepingtixing_c";
    public static final String baobaodanganCepingtixingS = "baobaodangan_cepingtixing_s";
    public static final String baobaodanganweiyangjiluC = "baobaodanganweiyangjilu_c";
    public static final String shequV = "shequ_v";
    public static final String aboutV = "about_v";
    public static final String aboutC = "about_c";
    public static final String qianzhiguanlianNextC = "qianzhiguanlian_next_c";
    public static final String qianzhiguanlianSkipC = "qianzhiguanlian_skip_c";
    public static final String qianzhiguanlianDoneC = "qianzhiguanlian_done_c";
    /**
     * A digit follows the last word of the segment directly, as in qianzhiguanlian1 and
     * qianzhiguanlian2, so the fields are qianzhiguanlian1V and qianzhiguanlian2V.
     */
    public static final String qianzhiguanlian1V = "qianzhiguanlian1_v";
    public static final String qianzhiguanlian2V = "qianzhiguanlian2_v";
    public static final String yuyuePushQianwangkaiqiC = "yuyue_push_qianwangkaiqi_c";
    public static final String notificationKaiqi = "notification_kaiqi";
    public static final String appointmentXuanzeyimiaoYimiaoxianyimiaoS = "appointment_xuanzeyimiao_yimiaoxianyimiao_s";
    public static final String appointmentXuanzeyimiaoYimiaoxianyimiaoC = "appointment_xuanzeyimiao_yimiaoxianyimiao_c";
    public static final String appointmentChenggongLingquyimiaoxianS = "appointment_chenggong_lingquyimiaoxian_s";
    public static final String appointmentChenggongLingquyimiaoxianC = "appointment_chenggong_lingquyimiaoxian_c";
    public static final String appointmentChenggongHuoqubaodanC = "appointment_chenggong_huoqubaodan_c";
    public static final String appointmentChenggongHuoqubaodanS = "appointment_chenggong_huoqubaodan_s";
    public static final String appointmentChenggongChakanbaodanS = "appointment_chenggong_chakanbaodan_s";
    public static final String appointmentChenggongChakanbaodanC = "appointment_chenggong_chakanbaodan_c";
    public static final String noticeDetailsConsultC = "notice_details_consult_c";
    public static final String vaccRecordAddVaccineV = "vacc_record_add_vaccine_v";
    public static final String vaccRecordAddChoiceVaccineC = "vacc_record_add_choice_vaccine_c";
    public static final String vaccRecordAddCancelVaccineC = "vacc_record_add_cancel_vaccine_c";
    public static final String vaccRecordAddChoiceDateC = "vacc_record_add_choice_date_c";
    public static final String vaccRecordAddAddNextC = "vacc_record_add_addNext_c";
    public static final String vaccRecordAddConfirmC = "vacc_record_add_confirm_c";
    public static final String vaccRecordModifyDateC = "vacc_record_modify_date_c";
    public static final String vaccRecordCheckVaccineDetailC = "vacc_record_check_vaccine_detail_c";
    public static final String vaccRecordDeteleConfirmC = "vacc_record_detele_confirm_c";
    public static final String vaccReferenceVaccineFreeV = "vacc_reference_vaccine_free_v";
    public static final String vaccReferenceVaccineChargeV = "vacc_reference__vaccine_charge_v";
    public static final String vaccJiezhongcankaoV = "vacc_jiezhongcankao_v";
    public static final String chengzhangjiankangYuerbaikeArticleC = "chengzhangjiankang_yuerbaike_article_c";
    public static final String cepingjieguoPingjiatankuangC = "cepingjieguo_pingjiatankuang_c";
    public static final String videoFeedsV = "video_feeds_v";
    /**
     * Two keys made of words only, video_play and video_play_end. One is a prefix of the other, so
     * a startsWith check on video_play matches both.
     */
    public static final String videoPlay = "video_play";
    public static final String videoPlayEnd = "video_play_end";
    public static final String appointmentRemindYuyueC = "appointment_remind_yuyue_c";
    public static final String noticeXiangqingV = "notice_xiangqing_v";
    /**
     * The shouye_ keys are one exposure and several clicks, and the shouye_tixing_ pair has both
     * _s and _c. This prefix differs from index_, so the two sets do not overlap when filtered by
     * prefix.
     */
    public static final String shouyeErbaokapianS = "shouye_erbaokapian_s";
    public static final String shouyeErbaokapianJiluC = "shouye_erbaokapian_jilu_c";
    public static final String shouyeShuomingC = "shouye_shuoming_c";
    public static final String shouyeErbaoshijianbiaoC = "shouye_erbaoshijianbiao_c";
    public static final String shouyeErbaotabC = "shouye_erbaotab_c";
    public static final String shouyeTixingS = "shouye_tixing_s";
    public static final String shouyeTixingC = "shouye_tixing_c";
    public static final String yuyuePushZanbukaiqiC = "yuyue_push_zanbukaiqi_c";
    /**
     * Two cancel keys in different forms: appointment_cancel_click ends in a word, while
     * appointment_do_cancel puts do before cancel. Both are tagged EVENT and remain separate keys.
     */
    public static final String appointmentCancelClick = "appointment_cancel_click"; //取消预约请点击(预约时间人数拥挤) EVENT
    public static final String appointmentDoCancel = "appointment_do_cancel"; //提交取消旧的预约 EVENT
    public static final String appointmentXuzhiC = "appointment_xuzhi_c"; //预约须知C
    public static final String appointmentHospitalC = "appointment_hospital_c"; //预约诊所C
    public static final String appointmentQihuanmenzhenC = "appointment_qihuanmenzhen_c"; // 切换门诊
    public static final String appointmentXuanzeyimiaoV = "appointment_xuanzeyimiao_v";
    public static final String appointmentTiaoguoxuanmiaoC = "appointment_tiaoguoxuanmiao_c"; //跳过选苗C
    /**
     * The next-step click and view keys share the stem appointment_xiayibu and differ only in
     * their final letter, c or v.
     */
    public static final String appointmentXiayibuC = "appointment_xiayibu_c"; //预约确认页面下一步C
    public static final String appointmentXiayibuV = "appointment_xiayibu_v"; //预约页面下一步V
    public static final String appointmentQuerenV = "appointment_queren_v"; //预约确认页V
    public static final String appointmentSubmitC = "appointment_submit_c"; //预约确认页面提交预约C
    /**
     * The last constant, and part of the mine_appointment_ stem whose other key,
     * mine_appointment_check_c, is the first constant at the top. New keys can go anywhere in the
     * class, since nothing depends on field order.
     */
    public static final String mineAppointmentListV = "mine_appointment_list_v"; //我的预约列表V


}
