/*
 * Fluent builder for one analytics event, kept as a flat String-to-Object map. The constructor
 * stamps the event name and the current time, and each with* method stores one value through put
 * under a key from EventKeys. send, like Analytics.onEvent, hands the map to the uploader queue;
 * the same map object is queued, not a copy.
 */
package com.evrodor.module.base.analytics;

import android.text.Spannable;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件build
 */
public class EventBuilder {

    public Map<String, Object> params = new HashMap<>();

    /**
     * Package-private, so outside code uses create. The map always starts with two entries, "_ei"
     * and "_et".
     */
    EventBuilder(String eventName) {
        try {
            params.put(EventKeys.EVENT_NAME, eventName);
            params.put(EventKeys.EVENT_TIME, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static EventBuilder create(String eventKey) {
        return new EventBuilder(eventKey);
    }

    public EventBuilder withId(Object v) {
        return put(EventKeys.ID_KEY, v);
    }

    public EventBuilder withAdi(Object v) {
        return put(EventKeys.AD_INFO, v);
    }

    public EventBuilder withType(Object v2) {
        return put(EventKeys.TYPE, v2);
    }

    public EventBuilder withDuration(long dur) {
        // Non-positive durations are not recorded, so the -1 passed by Analytics means no "_dur"
        // key at all.
        if (dur > 0) {
            return put(EventKeys.DURATION, dur);
        }
        return this;
    }

    public EventBuilder withChildId(Long childId) {
        return put(EventKeys.CHILD_ID, childId);
    }

    public EventBuilder withKeywords(CharSequence keywords) {
        return put(EventKeys.KEYWORDS, keywords);
    }

    public EventBuilder withPath(CharSequence path) {
        return put(EventKeys.PATH, path);
    }

    public EventBuilder withPathItem(UrlBuilder url) {
        // A null builder leaves any existing path alone; a non-null one replaces it with the built
        // string.
        if (url != null) {
            return put(EventKeys.PATH, url.build());
        }
        return this;
    }

    public EventBuilder withPathItemIfAbsent(UrlBuilder url) {
        // Keeps a path that is already set, so a later call can offer a fallback without
        // overwriting it.
        if (!params.containsKey(EventKeys.PATH)) {
            withPathItem(url);
        }
        return this;
    }

    public EventBuilder withPathIfAbsent(CharSequence path) {
        if (!params.containsKey(EventKeys.PATH)) {
            withPath(path);
        }
        return this;
    }

    public EventBuilder withVccId(String vccId) {
        return put(EventKeys.VCC_ID, vccId);
    }


    public EventBuilder withAppointmentCode(String appointmentCode) {
        return put(EventKeys.APPOINTMENT_CODE, appointmentCode);
    }


    public EventBuilder withAdId(Object adId) {
        return put(EventKeys.AD_ID, adId);
    }

    public EventBuilder withMbNumber(Object mbNumber) {
        return put(EventKeys.MB_NUMBER, mbNumber);
    }

    public EventBuilder withScene(Object scene) {
        return put(EventKeys.SCENE, scene);
    }

    public EventBuilder withLoginPlat(Object loginPlat) {
        return put(EventKeys.LOGIN_PLAT, loginPlat);
    }

    public EventBuilder withArticleId(Object articleId) {
        return put(EventKeys.ARTICLE_ID, articleId);
    }

    public EventBuilder withSharePlat(Object sharePlat) {
        return put(EventKeys.SHARE_PLAT, sharePlat);
    }

    public EventBuilder withReason(Object reason) {
        return put(EventKeys.REASON, reason);
    }

    public EventBuilder withSuccess(Object success) {
        return put(EventKeys.SUCCESS, success);
    }

    public EventBuilder withOrderNo(Object orderNo) {
        return put(EventKeys.ORDER_NO, orderNo);
    }

    public EventBuilder withSectionId(Object sectionId) {
        return put(EventKeys.SECTION_ID, sectionId);
    }

    public EventBuilder withDoctorId(Object doctorId) {
        return put(EventKeys.DOCTOR_ID, doctorId);
    }

    public EventBuilder withMsgId(Object msgId) {
        return put(EventKeys.MSG_ID, msgId);
    }

    public EventBuilder withMsgType(Object msgType) {
        return put(EventKeys.MSG_TYPE, msgType);
    }

    public EventBuilder withPushTime(Object pushTime) {
        return put(EventKeys.PUSH_TIME, pushTime);
    }

    public EventBuilder withModuleId(Object moduleId) {
        return put(EventKeys.MODULE_ID, moduleId);
    }

    public EventBuilder withSearchWay(Object searchWay) {
        return put(EventKeys.SEARCH_WAY, searchWay);
    }

    public EventBuilder withPosition(Object position) {
        return put(EventKeys.POSITION, position);
    }

    public EventBuilder withUrl(Object url) {
        return put(EventKeys.URL, url);
    }

    public EventBuilder withSubId(Object subId) {
        return put(EventKeys.SUB_ID, subId);
    }

    public EventBuilder withNavId(Object navId) {
        return put(EventKeys.NAV_ID, navId);
    }

    public EventBuilder withLatitude(Object lat) {
        return put(EventKeys.LATITUDE, lat);
    }

    public EventBuilder withLongitude(Object lng) {
        return put(EventKeys.LONGITUDE, lng);
    }

    /**
     * Null keys and null values are skipped, so passing null never removes a key. UrlBuilder
     * values are stored as their built string and Spannable text is flattened with toString, so
     * the map holds neither type.
     */
    public EventBuilder put(String key, Object value) {
        try {
            if (key != null && value != null) {
                if (value instanceof UrlBuilder) {
                    params.put(key, ((UrlBuilder) value).build());
                } else if (value instanceof Spannable) {
                    params.put(key, value.toString());
                } else {
                    params.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public Map<String, Object> getParams() {
        // Returns null only for an empty map, which happens only if the constructor's two entries
        // were removed through the public field.
        if (null != params && params.size() > 0) {
            return params;
        }
        return null;
    }

    public void send() {
        // Same as Analytics.onEvent(this). Sending twice queues the same map twice.
        Analytics.onEvent(this);
    }

}
