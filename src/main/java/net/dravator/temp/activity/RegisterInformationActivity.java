/*
 * Completes a phone registration by collecting a nickname and password for the phone number handed
 * over by the code-check screen. launcher passes the phone in the intent, and initWidget shows it
 * and wires one UserAction whose listener locks the form during the request and shows the outcome.
 * onClick validates with checkInput, then calls registerPhone only when a network is available. A
 * 2002 status sets register_success, and the alert's stopAnim callback then closes the screen.
 */
package net.dravator.temp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.dravator.d0264.R;
import net.dravator.temp.action.BaseAction;
import net.dravator.temp.action.UserAction;
import net.dravator.temp.application.UIApplication;
import net.dravator.temp.bean.StatusModel;
import net.dravator.temp.common.KeyboardManager;
import net.dravator.temp.dialog.ToastView;
import net.dravator.temp.view.UIAlertView;

/**
 * 完善资料
 * 
 */
public class RegisterInformationActivity extends BaseActivity implements
        View.OnClickListener {

    private UserAction userAction;
    private Button btnRegister;
    private EditText etNickName;
    private EditText etUserPwd;
    private KeyboardManager softKeyboardManager;
    private TextView tvAlertError;
    private String phone;
    private TextView phoneNum;
    private UIAlertView alertView;
    /**
     * Read by the stopAnim callback; it is set only on status 2002, so every other outcome keeps
     * the form open.
     */
    private boolean register_success = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_information_activity);
        showLeftButton("注 册", R.xml.white_back_click);
        initWidget();
    }

    /**
     * The Context must be an Activity for the transition cast to succeed.
     */
    public static void launcher(Context activity, final String phone) {
        Intent intent = new Intent(activity, RegisterInformationActivity.class);
        intent.putExtra("phone", phone);
        activity.startActivity(intent);
        ((Activity) activity).overridePendingTransition(
                R.anim.push_left_in, R.anim.push_out);
    }

    public void initWidget() {
        // The phone is not checked again here. It is shown in a TextView and sent unchanged with
        // the registration.
        phone = getIntent().getStringExtra("phone");
        phoneNum = findViewById(R.id.phoneNum);
        phoneNum.setText(phone);
        btnRegister = findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
        etNickName = findViewById(R.id.etNickName);
        etUserPwd = findViewById(R.id.etUserPwd);
        softKeyboardManager = KeyboardManager.getStance();
        tvAlertError = findViewById(R.id.tvAlertError);
        alertView = findViewById(R.id.alertView);
        alertView.setAnimListener(new UIAlertView.IAnimListener() {

            @Override
            public void stopAnim() {
                // 如果注册成功
                if (register_success) {
                    // Closes only after the success alert. On failure the alert ends and the user
                    // can edit the fields and retry.
                    finishactivity(RegisterInformationActivity.this);
                }
            }
        });

        userAction = new UserAction(this);
        userAction.setTaskListener(new BaseAction.TaskListener() {

            @Override
            public void onPreExecute() {
                disableView();
            }

            @Override
            public void onPostExecute() {
                // A null result shows the generic register error; a non-2002 status shows the text
                // the result carries.
                StatusModel statusEntity = userAction.getData();
                if (statusEntity != null) {
                    int status = statusEntity.getStatus();
                    switch (status) {
                        case 2002:
                            register_success = true;
                            alertView.show(R.drawable.request_success,
                                    R.string.register_success);
                            break;
                        default:
                            alertView.show(R.drawable.network_error,
                                    statusEntity.getData());
                            break;
                    }
                } else {
                    alertView.show(R.drawable.network_error, R.string.register_error);
                }
                enableView();
            }
        });

    }

    /**
     * Inline error text; onClick hides it again just before a request is sent.
     */
    public void setErrorAlert(int txt) {
        tvAlertError.setText(txt);
        tvAlertError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister:
                if (checkInput()) {
                    softKeyboardManager.hidenSoftKeyboard(this,
                            etNickName.getWindowToken());
                    if (UIApplication.application.isHasNetWork()) {
                        tvAlertError.setVisibility(View.INVISIBLE);
                        alertView
                                .showProgress(R.string.status_sending);
                        // Arguments are passed as nickname, password, phone. The two typed fields
                        // are trimmed, and the phone is used exactly as received in the intent.
                        userAction.registerPhone(
                                etNickName.getText().toString().trim(),
                                etUserPwd.getText().toString().trim(), phone);
                    } else {
                        ToastView.showToast(R.string.network_error);
                    }
                }
                break;
        }
    }

    /**
     * Also locks the inherited back button, so the screen isn't left mid-request; enableView
     * restores every control.
     */
    public void disableView() {
        etNickName.setEnabled(false);
        etUserPwd.setEnabled(false);
        btnRegister.setClickable(false);
        btnBack.setClickable(false);
    }

    public void enableView() {
        etNickName.setEnabled(true);
        etUserPwd.setEnabled(true);
        btnRegister.setClickable(true);
        btnBack.setClickable(true);
    }

    /**
     * Checks that the nickname is non-empty, then that the password is non-empty, then that it is
     * 6 to 20 characters after trimming; only the first failure is shown. For example, "abc12" has
     * 5 characters and shows pwd_len_error, and a 21-character password fails the upper bound.
     */
    public boolean checkInput() {
        boolean flag = true;
        if (TextUtils.isEmpty(etNickName.getText().toString().trim())) {
            flag = false;
            setErrorAlert(R.string.input_nickname);
        } else {
            String pwdString = etUserPwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwdString)) {
                flag = false;
                setErrorAlert(R.string.input_pwd);
            } else if (pwdString.length() < 6 || pwdString.length() > 20) {
                flag = false;
                setErrorAlert(R.string.pwd_len_error);
            }
        }
        return flag;
    }
}
