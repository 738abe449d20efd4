/*
 * The message model keeps its payload in contents as a raw JSON string, and getExtra parses it
 * with GsonUtils into whichever Extra subclass the caller names, so the caller must pick the class
 * that fits messageType. The nested payloads form a hierarchy: ChildRemindExtra adds childId,
 * HospitalExtra adds hospital fields, and VaccineStoreExtra builds on HospitalExtra. A parent
 * class exposes only the fields it declares.
 */
package com.evrodor.module.base.model.vo;

import com.evrodor.common.util.GsonUtils;
import com.evrodor.module.base.model.db.DBNextVaccine;

import java.io.Serializable;
import java.util.List;

/**
 * A message of the message centre (or a push turned into one): its type, time, read state and
 * contents, whose extra JSON is read as the Extra class that the message type implies.
 */
public class Msg implements Serializable {

    private static final long serialVersionUID = 1L;

    public Long messageId;
    public int messageType;
    public String pushTime;
    public boolean read;
    public boolean isShowUnReadTag;
    public ExtraContent contents;

    /**
     * Reads the contents' extra JSON as the given Extra class; null when there is no extra.
     */
    public <T extends Extra> T getExtra(Class<T> cls) {
        // Checking contents first avoids dereferencing a null contents object before extra is
        // read.
        if (contents == null || contents.extra == null) {
            return null;
        }
        // The text is parsed again on every call and nothing is kept on this object, so callers
        // needing the payload twice should hold on to the result.
        return GsonUtils.fromJsonClass(contents.extra, cls);
    }

    public static class ExtraContent implements Serializable {
        private static final long serialVersionUID = 1L;
        public String title;
        public String message;
        public String extra;
    }

    /**
     * An empty base that bounds getExtra's type parameter, so only payload classes can be
     * requested.
     */
    public static class Extra implements Serializable {
        private static final long serialVersionUID = 1L;
    }

    /**
     * A reply to the user's article comment or consultation question.
     */
    public static class ReplyExtra extends Extra {
        /**
         * Primitive, so an absent subject reads 0, whereas replyId is boxed and can be null.
         */
        public long subjectId;
        public Long replyId;
        public String replyName;
        public String replyHeadUrl;
        public String replyContent;
        public String replyDate;
        public String targetContent;
        /**
         * 1: a reply by a user, 2: a reply by a doctor, 3: a question a doctor pushed.
         */
        public int replyType;
        /**
         * True when the reply answers the user's own comment rather than a reply under it.
         */
        public boolean direct;

        /**
         * Any replyType other than 2 or 3, including the default 0, counts as neither a doctor
         * reply nor a doctor push.
         */
        public boolean isDoctorReply() {
            return replyType == 2;
        }

        public boolean isDoctorPush() {
            return replyType == 3;
        }

        public boolean isDirectReply() {
            return direct;
        }
    }

    /**
     * Inherits childId and adds the planned date and the vaccines as DBNextVaccine rows.
     */
    public static class InoculateExtra extends ChildRemindExtra {
        public String title;
        public String inoculateDate;
        public List<DBNextVaccine> vaccines;
    }

    /**
     * A shared parent for payloads tied to one child, so childId can be read without knowing the
     * exact subclass.
     */
    public static class ChildRemindExtra extends Extra {
        public Long childId;
    }

    public static class HospitalExtra extends ChildRemindExtra {
        public Long hospitalId;
        public String messageTypeTitle;
        public String showMessage;
        public boolean showInventory;
    }

    /**
     * Extends HospitalExtra, so it carries childId, hospitalId and the display texts alongside the
     * appointment date and vaccine names.
     */
    public static class VaccineStoreExtra extends HospitalExtra {
        public String appointDate;
        public String[] vccName;
    }

    public static class UrlForwardExtra extends Extra {
        /**
         * 2: open naviURL as a plain page; otherwise inside the app's web view with its path.
         */
        public int naviType;
        public String naviURL;
    }

    public static class MicroClassCommentExtra extends Extra {
        public Long commentId;
        public String courseCode;
        public String content;
        public String createTime;
        public String feedContent;
        public int userAuthCode;
        public String userAvatar;
        public String userName;
        public LessonComment topFeedComment;
    }

    public static class SystemExtra extends Extra {
        public Long artId;
        public String artUrl;
    }

    public static class MamiCommentExtra extends Extra {
        public String name;
        public String imgURL;
        public String date;
        public String text;
    }

    public static class ChildCareExtra extends ChildRemindExtra {
        public String messageTitle;
        public String messageContent;
        public String remark;
    }

    /**
     * Declares its own hospitalId instead of extending HospitalExtra, so it lacks that class's
     * display fields.
     */
    public static class CancelAppointmentExtra extends ChildRemindExtra {
        public Long hospitalId;
        public String appointmentDate;
        public int hh;
        public String message;
    }

    public static class AppointmentChangedExtra extends ChildRemindExtra {
        public Long hospitalId;
        public String appointCode;
        public String appointDate;
        public String appointTime;
        public String message;
        public int num;
        public String time;
        public List<VaccineItem> vaccs;
    }

    public static class ArticleExtra extends Extra {
        public Long id;
        public String detailUrl;
    }

    public static class ArchiveExtra extends Extra {
        public String recordId;
    }

    /**
     * This is not an Extra, so getExtra cannot return it; it serves as the element type of the
     * vaccs list.
     */
    public static class VaccineItem implements Serializable {
        private static final long serialVersionUID = 1L;
        public String vaccName;
    }
}
