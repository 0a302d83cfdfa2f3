/*
 * Decides whether the app may be used from the stored registration state, and tells the user why
 * it may not.
 */
package com.galnelia.knife.util;

import android.content.Context;

import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.utils.MyMsgBox;
import com.galnelia.utils.MyToast;

public class Permission {

    /**
     * 检查当前是否允许app可用
     */
    public static boolean useable(Context context) {

        boolean bRet = false;

        if (! SettingsLogin.isRegister()) {

            bRet = false;

            MyToast.cs(context, "软件未激活，请先激活");

            return bRet;

        }

        String companyState = SettingsLogin.getCompanyState();
        if (companyState.equals(Integer.toString(4))) {

            bRet = false;

            MyToast.cs(context, "软件未激活，请先激活");

            return bRet;

        }

        if (companyState.equals(Integer.toString(1))
                || companyState.equals(Integer.toString(2))) {

            bRet = true;

        } else {

            bRet = false;

            MyMsgBox.info(context, "尊敬的客户您好，您使用的软件已经停用，为不影响您正常使用请尽快与我们联系续费。");

        }

        return  bRet;
    }


    /**
     * True for any stored OCR flag except exactly "0".
     */
    public static boolean ocr() {

        return ! SettingsLogin.getPermissionOcr().equals("0");
    }
}
