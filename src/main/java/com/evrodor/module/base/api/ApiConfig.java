/*
 * Holds the base addresses of the app's servers and works out the area (city) sent with requests.
 * The area comes from the region of the current child's vaccination hospital and falls back to the
 * location manager's current area; putAreaParams writes the area's id and path into a
 * JsonPostRequest.
 */
package com.evrodor.module.base.api;

import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.model.region.RegionDataLoader;
import com.evrodor.module.base.model.vo.Child;

/**
 * 配置参数
 *
 */
public class ApiConfig {

    public static final String DM_BASE_URL = "https://dm.app-host.example/";

    public static final String MP_BASE_URL = "https://mp.app-host.example/";


    /**
     * 开放服务器路径
     */
    public static final String OPEN_BASE_URL = "https://open.app-host.example/";

    /**
     * 数字诊所
     */
    public static final String DIGITAL_CLINIC_BASE_URL = "https://digitalclinic.app-host.example/";

    /**
     * 保险服务器地址
     */
    public static final String INSURANCE_BASE_URL = "https://baoxian.app-host.example/";

    public static final String DC_BASE_URL = "https://dc.app-host.example/";

    public static DBArea getCurrentArea() {
        Child child = AccountManager.getInstance().getUser().getCurrentChild();
        DBArea area = null;
        // Any missing link (no child, no hospital, no region id, or no area for that id) leads to
        // the location fallback.
        if (child != null && child.getVaccinationHospital() != null) {
            Long regionId = child.getVaccinationHospital().getRegionId();
            if (regionId != null) {
                area = RegionDataLoader.getInstance().getArea(regionId);
            }
        }

        if (area == null) {
            area = LocationManager.getInstance().getCurrentArea();
        }
        return area;
    }

    public static void putAreaParams(JsonPostRequest request) {
        DBArea area = getCurrentArea();
        // With no area both values are null, and addParam skips nulls, so neither key is sent.
        Long cityId = area == null ? null : area.getId();
        String cityText = area == null ? null : area.getPath();
        request.addParam("cityId", cityId);
        request.addParam("cityText", cityText);
    }

}
