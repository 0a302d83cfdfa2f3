/*
 * Stores login, company, upgrade and device settings in one private SharedPreferences file named
 * SP_LOGIN, reached through App.getAppContext(). Most accessors first call initLogin. The first
 * time the file is missing, initLogin seeds a fixed set of keys with empty strings and new_version
 * with App.getVersion(). The accessor then reads with a per-key default, or writes and returns the
 * success flag of a synchronous commit. logout, isLogin and isRegister work on the same keys:
 * being logged in needs non-blank user_id and user_name, being registered needs non-blank
 * company_id and org_id. The area id, upgrade login URL and face-check flag are recomputed from
 * stored strings on every call.
 */
package com.galnelia.knife.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galnelia.knife.App;
import com.galnelia.utils.MyPreferences;

public class SettingsLogin {
    /**
     * Name of the preferences file; it is also passed to MyPreferences.isExist, which decides
     * whether initLogin seeds the file and whether logout and isLogin touch it at all.
     */
    public static final String SP_LOGIN = "com.galnelia.knife_login";

    /**
     * Seeds the file if needed, then resets only UpgradeForceVersion to an empty string; initLogin
     * never writes that key. Returns commit's result, which is false when the write to disk fails.
     */
    public static boolean setDefaultLoginConfig() {
        initLogin();
        Context context = App.getAppContext();
        // Each call looks the file up by name; within one process Android hands back the same
        // cached SharedPreferences instance, so writes are seen by later reads at once.
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("UpgradeForceVersion", "");
        return editor.commit();
    }

    /**
     * Generic string write under any key the caller picks; PhotoCount, recKeepNum, backKeepNum and
     * NoCheckCity have no dedicated setter here and are read back as strings.
     */
    public static boolean setLoginConfig(String key, String val) {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(key, val);
        return editor.commit();
    }

    /**
     * Returns "" when the key is absent; a key holding a non-string value, such as
     * isUpdateUserInfo or FaceScore, makes getString throw ClassCastException.
     */
    public static String getLoginConfig(String key) {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Its characters drive getAreaId (indices 3 to 8) and isFaceCheck (everything after index 2),
     * and isRegister needs it non-blank.
     */
    public static boolean setCompanyId(String val) {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("company_id", val);
        return editor.commit();
    }

    public static String getCompanyId() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        return sp.getString("company_id", "");
    }

    /**
     * The area id is the six characters at indices 3 to 8 of the company id. Example:
     * "ABC123456DEFG" (13 characters) gives "123456"; an id whose trimmed length is under 13 gives
     * "".
     */
    public static String getAreaId() {
        String id = getCompanyId();
        if (id == null || id.trim().length() < 13) {
            return "";
        }
        return id.substring(3, 9);
    }

    public static boolean setCompanyName(String val) {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("company_name", val);
        return editor.commit();
    }

    public static String getCompanyName() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        return sp.getString("company_name", "");
    }

    public static boolean setCompanyState(String val) {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("company_state", val);
        return editor.commit();
    }

    public static String getCompanyState() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        return sp.getString("company_state", "");
    }

    /**
     * org_id together with company_id decides isRegister.
     */
    public static boolean setOrgId(String val) {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("org_id", val);
        return editor.commit();
    }

    public static String getOrgId() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        return sp.getString("org_id", "");
    }

    public static boolean setDeviceNum(String val) {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("device_num", val);
        return editor.commit();
    }

    public static String getDeviceNum() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        return sp.getString("device_num", "");
    }

    public static boolean setNewVersion(String val) {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("new_version", val);
        return editor.commit();
    }

    /**
     * Falls back to App.getVersion() when new_version is missing; initLogin seeds the key with
     * that same value, so until setNewVersion is called both paths return it.
     */
    public static String getNewVersion() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        return sp.getString("new_version", App.getVersion());
    }

    /**
     * upgrade_id has no setter here and initLogin does not seed it, so this returns
     * App.getVersion() until a value is stored under it, for example through setLoginConfig.
     */
    public static String getUpgradeId() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        return sp.getString("upgrade_id", App.getVersion());
    }

    /**
     * user_id and user_name are the pair isLogin checks and logout clears.
     */
    public static boolean setUserId(String val) {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("user_id", val);
        return editor.commit();
    }

    public static boolean setPermissionOcr(String permissionOcr) {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("permission_ocr", permissionOcr);
        return editor.commit();
    }

    /**
     * Not seeded by initLogin; returns "0" until something is stored.
     */
    public static String getPermissionOcr() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        return sp.getString("permission_ocr", "0");
    }

    public static String getUserId() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        return sp.getString("user_id", "");
    }

    public static boolean setUserPopedom(String val) {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("user_popedom", val);
        return editor.commit();
    }

    public static String getUserPopedom() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        return sp.getString("user_popedom", "");
    }

    public static boolean setUserName(String val) {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("user_name", val);
        return editor.commit();
    }

    public static String getUserName() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        return sp.getString("user_name", "");
    }

    /**
     * Base for getUpgradeLoginUrl; an empty value makes that method return "".
     */
    public static boolean setUpgradeURL(String val) {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("upgrade_url", val);
        return editor.commit();
    }

    public static boolean setInsideId(String insideId){
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("insideId", insideId);
        return editor.commit();
    }
    public static String getInsideId(){
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        return sp.getString("insideId", "");
    }
    public static String getUpgradeURL() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        return sp.getString("upgrade_url", "");
    }

    /**
     * Appends the fixed path to upgrade_url, or returns "" when none is stored. Example:
     * upgrade_url "X" gives "X/Android/Knife/Knife.txt". Both getUpgradeURL calls run initLogin
     * and read the file again.
     */
    public static String getUpgradeLoginUrl(){
        return ("".equals(SettingsLogin.getUpgradeURL()))?"":SettingsLogin.getUpgradeURL()+ "/Android/Knife/Knife.txt";
    }

    /**
     * Clears only user_id and user_name, which is enough for isLogin to return false; company, org
     * and device keys stay, so isRegister is unaffected. It skips initLogin, so with no file
     * nothing is written, and the commit result is dropped.
     */
    public static void logout() {
        Context context = App.getAppContext();
        if (MyPreferences.isExist(context, SP_LOGIN)) {
            SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putString("user_id", "");
            editor.putString("user_name", "");
            editor.commit();
        }
    }

    /**
     * Does not seed the file. Both user_id and user_name must be non-blank after trimming, so a
     * name made only of spaces counts as logged out.
     */
    public static boolean isLogin() {
        Context context = App.getAppContext();
        if (MyPreferences.isExist(context, SP_LOGIN)) {
            SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
            if (sp.getString("user_id", "").trim().length() > 0
                    && sp.getString("user_name", "").trim().length() > 0
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both values are trimmed, so ids made only of spaces count as not registered; each getter
     * runs initLogin first.
     */
    public static boolean isRegister() {
        return getCompanyId().trim().length() > 0 && getOrgId().trim().length() > 0;
    }

    /**
     * Defaults to true when the key has never been written, and initLogin does not seed it.
     */
    public static boolean isUpdateUserInfo() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        return sp.getBoolean("isUpdateUserInfo", true);
    }

    public static boolean setUpdateUserInfo(boolean isUpdate) {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("isUpdateUserInfo", isUpdate);
        return editor.commit();
    }

    /**
     * Seeds the file once. When MyPreferences.isExist reports it present, returns true without
     * touching any key, so stored values are never reset here. Otherwise writes eleven keys, all
     * empty except new_version, and returns commit's result, which every caller here ignores.
     */
    private static boolean initLogin() {
        Context context = App.getAppContext();
        if (MyPreferences.isExist(context, SP_LOGIN)) {
            return true;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("company_id", "");
        editor.putString("company_name", "");
        editor.putString("company_state", "");
        editor.putString("device_num", "");
        editor.putString("org_id", "");
        editor.putString("upgrade_url", "");
        editor.putString("insideId", "");
        editor.putString("user_id", "");
        editor.putString("user_name", "");
        editor.putString("new_version", App.getVersion());
        editor.putString("user_popedom", "");
        return editor.commit();
    }

    /**
     * No setter here writes FaceScore; a string stored under it, for example through
     * setLoginConfig, makes getFloat throw ClassCastException. Returns 0.6 when absent.
     */
    public static float getFaceScore() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        return sp.getFloat("FaceScore", 0.6f);
    }

    /**
     * Returns true when company_id is empty. Otherwise it returns false if the id, with its first
     * three characters removed, starts with any non-empty comma-separated entry of "NoCheckCity".
     * Example: id "XYZ4401..." with NoCheckCity "4401,3301" gives false.
     */
    public static boolean isFaceCheck() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        String companyId = sp.getString("company_id", "");
        if ("".equals(companyId)) {
            return true;
        } else {
            // Drops the first three characters before matching, so a non-empty id needs at least
            // three characters here.
            companyId = companyId.substring(3);
            // An unset NoCheckCity splits into one empty entry, which the empty check skips, so
            // the method returns true; trailing commas produce no entries at all.
            String[] noCheckCitys = sp.getString("NoCheckCity", "").split(",");
            for (int i = 0; i < noCheckCitys.length; i++) {
                if (!"".equals(noCheckCitys[i]) && companyId.startsWith(noCheckCitys[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * PhotoCount is kept as a string and parsed on every call. The default "1" gives 1, and a
     * stored value that is not a decimal integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static Integer getPhotoNum() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        String num = sp.getString("PhotoCount", "1");
        return Integer.parseInt(num);
    }

    /**
     * Same default and parsing rule as getPhotoNum, applied to recKeepNum.
     */
    public static int getRecvKeeperNum() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        String num = sp.getString("recKeepNum", "1");
        return Integer.parseInt(num);
    }

    /**
     * Same default and parsing rule as getPhotoNum, applied to backKeepNum.
     */
    public static int getBackKeeperNum() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        String num = sp.getString("backKeepNum", "1");
        return Integer.parseInt(num);
    }

    public static boolean setFirstEnter(boolean isFirstEnter) {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("isFirstEnter", isFirstEnter);
        return editor.commit();
    }

    /**
     * Defaults to true until false is stored; initLogin does not seed this key.
     */
    public static boolean isFirstEnter() {
        initLogin();
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        return sp.getBoolean("isFirstEnter", true);
    }
}
