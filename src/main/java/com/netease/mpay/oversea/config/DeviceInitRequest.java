/*
 * Builds and parses the device registration call to "/api/devices/init". buildParams collects
 * brand, model, a mobile or tablet type, the OS name and version, and a device identifier.
 * parseResponse reads the id from the reply's "device" object and wraps it in a DeviceInfo. The
 * device type comes first from the screen size class and, for smaller screens, from whether the
 * radio system properties are set.
 */
package com.netease.mpay.oversea.config;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.base.request.BaseRequest;
import com.netease.mpay.oversea.base.request.DeviceInfo;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.device.DeviceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInitRequest extends BaseRequest {
    private final String systemName = "Android";
    private final String mobileType = "mobile";
    private final String tabletType = "tablet";
    private final String emptyValue = "";

    public DeviceInitRequest() {
        super(1, "/api/devices/init");
    }

    /**
     * Size classes 3 (large) and 4 (xlarge) count as tablet at once. A normal phone-sized screen
     * (2) falls through to hasTelephony, so a small device with no radio properties is still
     * reported as "tablet".
     */
    private String getDeviceType(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3);
        if (xlarge) {
            return tabletType;
        } else {
            return hasTelephony() ? mobileType : tabletType;
        }
    }

    private boolean hasTelephony() {
        boolean devicePhoneType = false;
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection. Any
            // failure along the way lands in one of the empty catches and leaves the result false,
            // which getDeviceType reads as "tablet".
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", new Class[]{String.class, String.class});

            String gsm = (String) (get.invoke(null, "gsm.version.baseband", ""));
            String cdma = (String) (get.invoke(null, "gsm.version.ril-impl", ""));
            // Either property being non-blank is enough, since a baseband version or a RIL
            // implementation each implies a radio.
            if ((!gsm.trim().equals("")) || (!cdma.trim().equals("")))
                devicePhoneType = true;
        } catch (SecurityException ignore) {
        } catch (NoSuchMethodException ignore) {

        } catch (ClassNotFoundException ignore) {

        } catch (IllegalAccessException ignore) {

        } catch (IllegalArgumentException ignore) {

        } catch (InvocationTargetException ignore) {

        }
        return devicePhoneType;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response)
            throws JSONException {
        return parseDeviceId(context, response);
    }

    protected DeviceInfo parseDeviceId(Context context, JSONObject response)
            throws JSONException {
        JSONObject deviceValue = getJSONObject(response, "device");
        String idValue = getString(deviceValue, "id");
        return new DeviceInfo(idValue);
    }

    @Override
    protected ArrayList<LoginParam> buildParams(Context context) {
        ArrayList<LoginParam> params = new ArrayList<LoginParam>();
        params.add(new AuthCodeParam("device_brand", Build.BRAND == null ? emptyValue : Build.BRAND));
        params.add(new AuthCodeParam("device_name", Build.MODEL == null ? emptyValue : Build.MODEL));
        params.add(new AuthCodeParam("device_type", getDeviceType(context)));
        params.add(new AuthCodeParam("device_model", Build.MODEL == null ? emptyValue : Build.MODEL));
        params.add(new AuthCodeParam("system_name", systemName));
        // An id already held by SdkManager wins. Only when it is null or empty does DeviceUtils
        // derive one from the context, and either value is sent as "uuid".
        String udid = SdkManager.getInstance().getUdid();
        if (TextUtils.isEmpty(udid)) {
            udid = DeviceUtils.getUuid(context);
        }
        params.add(new AuthCodeParam("uuid", udid));
        params.add(new AuthCodeParam("system_version", Build.VERSION.RELEASE));
        return params;
    }

}
