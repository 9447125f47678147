/*
 * Maps each account operation to a POST on the server path of the same name, sending its arguments
 * as form fields in the order shown; results arrive through BaseAction's listener and getData.
 */
package net.dravator.temp.action;

import android.content.Context;

public class UserAction extends BaseAction {

    public UserAction(Context context) {
        super(context);
    }

    public void checkCode(String phone, String code) {
        post("checkCode", "phone", phone, "code", code);
    }

    /** captchaType 1: sign-up, 2: lost password. */
    public void getCode(String phone, int captchaType) {
        // The type is sent as its decimal text, e.g. captchaType=2 for a lost password.
        post("getCode", "phone", phone, "captchaType", String.valueOf(captchaType));
    }

    public void register(String userName, String password, String email) {
        post("register", "userName", userName, "password", password, "email", email);
    }

    public void registerPhone(String nickName, String password, String phone) {
        post("registerPhone", "nickName", nickName, "password", password, "phone", phone);
    }

    public void findPwd(String phone, String password) {
        post("findPwd", "phone", phone, "password", password);
    }
}
