/*
 * Gathers app and device identifiers through static getters and packs them either into a map
 * string or into a slash-separated User-Agent. Every getter reads from a Context captured from
 * MyApplication when the class is first loaded, so MyApplication must already hold its context by
 * then. Phone-state values come back null when READ_PHONE_STATE is denied. getUserAgent turns each
 * null or empty string into "#", so its fields keep fixed positions. HttpClient rebuilds and sends
 * that User-Agent on every request.
 */
package com.dalvovex.kuku;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AppInfo {
    /**
     * Captured once at class load and shared by every getter; a null context at that moment makes
     * the next initializer throw and class initialization fail.
     */
    static Context context = MyApplication.getContext();
    static PackageManager packageManager = context.getPackageManager();
    static String packageName = context.getPackageName();

    /**
     * Only the literal manifest label is read. It is URL-encoded so that spaces and slashes cannot
     * break the slash-separated User-Agent; for example "My App/2" becomes "My+App%2F2". Returns
     * null if there is no literal label, or if lookup or encoding fails.
     */
    public static String getAppName() {
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo.nonLocalizedLabel == null) return null;
            return URLEncoder.encode(applicationInfo.nonLocalizedLabel.toString(),"UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Context.checkSelfPermission is an API 23 method; the phone-state getters call it first, so a
     * denied permission yields null instead of a SecurityException from TelephonyManager.
     */
    private static boolean isPermissionDenied(String permission) {
        return MyApplication.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Returns 0 when the package lookup fails; getUserAgent has no "#" check for this number and
     * appends the 0 as is.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Null on lookup failure, which getUserAgent replaces with "#".
     */
    public static String getVersionName() {
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Looks up the app's own package and returns the name from its PackageInfo, or null if the
     * lookup throws.
     */
    public static String getPackageName() {
        String name = null;
        try {
            name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Returns null before any TelephonyManager read when READ_PHONE_STATE is denied; getImsi and
     * getPhoneNumber follow the same pattern.
     */
    public static String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (isPermissionDenied(Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        return telephonyManager.getDeviceId();
    }

    public static String getImsi() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (isPermissionDenied(Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        return telephonyManager.getSubscriberId();
    }

    public static String getPhoneNumber() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (isPermissionDenied(Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        return telephonyManager.getLine1Number();
    }

    /**
     * The result comes only from the system property, or is null if reflection fails.
     */
    public static String getSerialNumber() {
        String sn = null;
        try {
            // 获取android.os.SystemProperties的String get(String key)的Method对象
            // 说明：SystemProperties位于android.os的包下，Hide在Android源码中，所以我们无法直接调用，只能通过反射获取
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            // The looked-up get(String) is static, so the receiver given to invoke does not
            // matter; any exception from lookup or invocation leaves sn null.
            Method getMethod = systemPropertiesClass.getMethod("get", new Class[]{String.class});
            // 调用get方法读取ro.serialno
            sn = (String) getMethod.invoke(systemPropertiesClass, new Object[]{"ro.serialno"});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sn;
    }

    /**
     * Reads the ANDROID_ID secure setting; getDeviceInfo stores it under the key deviceId.
     */
    public static String getAndroidId() {
        return android.provider.Settings.Secure.getString(
                context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * * 通过WifiManager获取MAC地址
     *
     * @return MAC地址
     */
    public static String getMacAddress() {
        // Reads the MAC from the current Wi-Fi connection info; getUserAgent turns a null or empty
        // result into "#".
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * Pixel height from the app's current display metrics; with getScreenWidth it forms the
     * resolution entry of getDeviceInfo.
     */
    public static int getScreenHeight() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getScreenWidth() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Build values are fixed device constants, read directly with no permission check or null
     * handling here.
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Collects the same identifiers as getUserAgent, minus channel, game load and cookies, and
     * adds screen resolution. HashMap.toString renders them as {key=value, ...} in no fixed order,
     * writes null values as the text null, and shows the boxed versionCode as a number.
     */
    public static String getDeviceInfo(){
        Map<Object,Object> map = new HashMap<Object,Object>();
        map.put("imei",getImei());
        map.put("deviceId",getAndroidId());
        map.put("mac",getMacAddress());
        map.put("appVersion",getVersionName());
        map.put("appName",getAppName());
        map.put("imsi",getImsi());
        map.put("phoneNum",getPhoneNumber());
        map.put("packgeName",getPackageName());
        map.put("sn",getSerialNumber());
        map.put("versionCode",getVersionCode());
        // Width comes first, so a 1080 by 1920 portrait screen gives "1080X1920".
        map.put("resolution",Integer.toString(getScreenWidth())+"X"+Integer.toString(getScreenHeight()));
        map.put("systemVersion",getSystemVersion());
        map.put("phoneModel",getPhoneModel());
        map.put("deviceBrand",getDeviceBrand());
        return map.toString();
    }


    /**
     * Builds "KUKU_APP(Android/" followed by 17 slash-separated fields and a closing parenthesis,
     * in a fixed order that a reader must parse by position. Each string field that is null or
     * empty becomes "#", so no field is dropped. versionCode and the game-load value are appended
     * without that check.
     */
    public static String getUserAgent(){
        String ua = "KUKU_APP(Android/";

        String appName = getAppName();
        // With no literal label, the User-Agent so far reads "KUKU_APP(Android/#/".
        if(appName == null || appName.equals("")){
            appName = "#";
        }
        ua += appName + "/";

        String name = getPackageName();
        if(name == null || name.equals("")){
            name = "#";
        }
        ua += name + "/";

        // The channel comes from the application instance rather than package info, and follows
        // the same "#" rule.
        String channel = MyApplication.getInstance().getChannel();
        if(channel == null || channel.equals("")){
            channel = "#";
        }
        ua += channel + "/";


        // A version code of 12 appends "12/"; a failed lookup appends "0/".
        ua += getVersionCode() + "/";

        String version = getVersionName();
        if(version == null || version.equals("")){
            version = "#";
        }
        ua += version + "/";


        // IMEI, IMSI and phone number all become "#" when READ_PHONE_STATE is denied, because
        // their getters return null then.
        String imei = getImei();
        if(imei == null || imei.equals("")){
            imei = "#";
        }
        ua += imei + "/";

        String androidId = getAndroidId();
        if(androidId == null || androidId.equals("")){
            androidId = "#";
        }
        ua += androidId + "/";

        String macAddress = getMacAddress();
        if(macAddress == null || macAddress.equals("")){
            macAddress ="#";
        }
        ua += macAddress + "/";

        String imsi = getImsi();
        if(imsi == null || imsi.equals("")){
            imsi = "#";
        }
        ua += imsi + "/";

        String number = getPhoneNumber();
        if(number == null || number.equals("")){
            number = "#";
        }
        ua += number + "/";

        String sn = getSerialNumber();
        if(sn == null || sn.equals("")){
            sn = "#";
        }
        ua += sn + "/";

        String systemVersion = getSystemVersion();
        if(systemVersion == null || systemVersion.equals("")){
            systemVersion = "#";
        }
        ua += systemVersion + "/";

        String phoneModel = getPhoneModel();
        if(phoneModel == null || phoneModel.equals("")){
            phoneModel = "#";
        }
        ua += phoneModel + "/";

        String brand = getDeviceBrand();
        if(brand == null || brand.equals("")){
            brand = "#";
        }
        ua += brand + "/";

        // Taken from the application instance and appended as is, with no "#" substitution.
        ua += MyApplication.getInstance().getGameLoad() + "/";

        // These are the same "cookie" preferences that OkHttpProvider writes when a response sets
        // dalvovex_sid or dalvovex_tid. They read "#" until then.
        SharedPreferences cookies = MyApplication.getInstance().getSharedPreferences("cookie",Context.MODE_PRIVATE);
        // Here the "#" fallback is the preference default, so it applies only when the key is
        // absent, not when a stored value is empty.
        String sid = cookies.getString("dalvovex_sid","#");
        String tid = cookies.getString("dalvovex_tid","#");
        ua += sid + "/";
        // tid is the last field and gets no trailing slash, so the string ends ".../sid/tid)".
        ua += tid;

        ua += ")";
        return ua;
    }

}
