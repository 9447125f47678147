/*
 * Verifies an SMS code for a phone number, serving both registration and password recovery
 * depending on the captchaType extra, then forwards to the matching next screen. launcher packs
 * the type, the phone and an optional prefilled code into the intent. initWidget reads them, wires
 * two UserAction instances (one checks the code, one requests a new one) and starts the resend
 * countdown at once. Each request disables input in onPreExecute and re-enables it in
 * onPostExecute. The screen moves on only after a successful check, and only once the result alert
 * calls its stopAnim callback.
 */
package net.dravator.temp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
 * 注册
 *
 */
public class RegisterCheckPhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Checks the entered code; its listener sets get_code_success when the status is 2002.
     */
    private UserAction userAction;
    /**
     * Separate action for requesting a new code, so its result handling never touches
     * get_code_success.
     */
    private UserAction sendCodeUserAction;
    private Button btnRegister;
    private EditText etPhoneCode;
    private KeyboardManager softKeyboardManager;
    private String code;
    private TextView tvAlertError;
    private UIAlertView alertView;
    private TextView tvPhone;
    private TextView tvCodeTime;
    private ImageButton ibtnSendCode;

    /**
     * 1 selects registration and 2 password recovery; onCreate overwrites this default from the
     * intent extra.
     */
    private int captchaType = 1;
    // 验证码是否校验成功
    private boolean get_code_success = false;
    private String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_check_phone_activity);

        // getExtras() is expected to be non-null, which holds when the screen is opened through
        // launcher. If the key is absent, getInt yields 0, which takes the registration branch.
        captchaType = getIntent().getExtras().getInt("captchaType");
        String title;
        if (captchaType == 2) {//1：注册 2:找回密码
            title = "找回密码";
        } else {
            title = "注 册";
        }
        showLeftButton(title, R.xml.white_back_click);
        initWidget();
    }

    /**
     * Callers must pass an Activity, because the cast for the slide transition fails on any other
     * Context.
     */
    public static void launcher(Context activity, int captchaType,
                                final String phoneNum, final String code) {
        Intent intent = new Intent(activity, RegisterCheckPhoneActivity.class);
        intent.putExtra("captchaType", captchaType);
        intent.putExtra("phone", phoneNum);
        intent.putExtra("registerCode", code);
        activity.startActivity(intent);
        ((Activity) activity).overridePendingTransition(
                R.anim.push_left_in, R.anim.push_out);
    }

    public void initWidget() {
        // The caller's code is prefilled into the input, so the user can submit it without typing.
        code = getIntent().getExtras().getString("registerCode");
        phone = getIntent().getExtras().getString("phone");
        tvAlertError = findViewById(R.id.tvAlertError);

        tvCodeTime = findViewById(R.id.tvCodeTime);
        ibtnSendCode = findViewById(R.id.ibtnSendCode);
        ibtnSendCode.setOnClickListener(this);
        btnRegister = findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
        tvPhone = findViewById(R.id.tvPhone);
        tvPhone.setText(phone);
        etPhoneCode = findViewById(R.id.etPhoneCode);
        etPhoneCode.setText(code);
        softKeyboardManager = KeyboardManager.getStance();
        alertView = findViewById(R.id.alertView);
        // The alert view calls this back. Only a successful check moves on, and finish() removes
        // this screen so that Back does not return to it; any other alert leaves the form in place
        // for a retry.
        alertView.setAnimListener(new UIAlertView.IAnimListener() {

            @Override
            public void stopAnim() {
                // 如果校验成功
                if (get_code_success) {
                    if (captchaType == 2) {
                        UserFindPwdActivity.launcher(RegisterCheckPhoneActivity.this, phone);
                        finish();
                    } else {
                        RegisterInformationActivity.launcher(RegisterCheckPhoneActivity.this, phone);
                        finish();
                    }
                }
            }
        });

        // 校验验证码
        userAction = new UserAction(this);
        userAction.setTaskListener(new BaseAction.TaskListener() {

            @Override
            public void onPreExecute() {
                disableView();
            }

            @Override
            public void onPostExecute() {
                // A null result counts as a failed request and is reported through checkAlert. A
                // non-null status other than 2002 shows the text that the result carries.
                StatusModel result = userAction.getData();
                if (result != null) {
                    int status = result.getStatus();
                    if (2002 == status) {
                        // 检查成功
                        get_code_success = true;
                        alertView.show(R.drawable.request_success,
                                R.string.code_check_success);
                    } else {
                        alertView.show(R.drawable.network_error,
                                result.getData());
                    }
                } else {
                    checkAlert();
                }
                enableView();
            }
        });

        // 获取验证码
        sendCodeUserAction = new UserAction(this);
        sendCodeUserAction.setTaskListener(new BaseAction.TaskListener() {

            @Override
            public void onPreExecute() {
                disableView();
            }

            @Override
            public void onPostExecute() {
                StatusModel statusEntity = sendCodeUserAction.getData();
                if (statusEntity != null) {
                    int status = statusEntity.getStatus();
                    switch (status) {
                        case 2002:
                            alertView.show(R.drawable.request_success,
                                    R.string.status_get_code_success);
                            break;
                        default:
                            alertView.show(R.drawable.network_error,
                                    statusEntity.getData());
                            break;
                    }
                } else {
                    alertView.show(R.drawable.network_error,
                            R.string.status_get_code_fail);
                }
                enableView();
            }
        });

        // Starts the 60-second resend countdown as soon as the screen opens, keeping the send
        // button hidden until it ends.
        SendHandler.sendEmptyMessage(0);
    }

    /**
     * Generic failure alert, used when the check request returns no result.
     */
    public void checkAlert() {
        alertView.show(R.drawable.network_error, R.string.bind_phone_fail);
    }

    /**
     * Shows an inline error below the form; onClick hides it again before a request is sent.
     */
    public void setErrorAlert(int txt) {
        tvAlertError.setText(txt);
        tvAlertError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister:
                // Empty input stops here with an inline error. Otherwise the keyboard is hidden
                // and, only when a network is available, the trimmed code is sent for checking.
                if (checkInput()) {
                    softKeyboardManager.hidenSoftKeyboard(this,
                            etPhoneCode.getWindowToken());
                    if (UIApplication.application.isHasNetWork()) {
                        tvAlertError.setVisibility(View.INVISIBLE);
                        alertView
                                .showProgress(R.string.status_sending);
                        userAction.checkCode(
                                phone,
                                etPhoneCode.getText().toString().trim());
                    } else {
                        ToastView.showToast(R.string.network_error);
                    }
                }
                break;
            case R.id.ibtnSendCode:
                // Resets the counter before posting so the countdown restarts from 60 for the new
                // code; the first tick hides the button again.
                currentCount = COUNT;
                SendHandler.sendEmptyMessage(0);
                sendCodeUserAction.getCode(phone, captchaType);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the resend countdown, which would otherwise tick on against the closed screen.
        SendHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Locks the code field and both buttons while a request runs, so repeated taps do not start
     * overlapping requests before onPostExecute calls enableView.
     */
    public void disableView() {
        etPhoneCode.setEnabled(false);
        btnRegister.setClickable(false);
        ibtnSendCode.setClickable(false);
    }

    public void enableView() {
        etPhoneCode.setEnabled(true);
        btnRegister.setClickable(true);
        ibtnSendCode.setClickable(true);
    }

    /**
     * Only checks that the trimmed code is non-empty; no length or format check is done here.
     */
    public boolean checkInput() {
        boolean flag = true;
        if (TextUtils.isEmpty(etPhoneCode.getText().toString().trim())) {
            flag = false;
            setErrorAlert(R.string.input_code_null);
        }
        return flag;
    }

    /**
     * Length of the countdown in ticks. The click handler and the handler below share
     * currentCount.
     */
    final int COUNT = 60;
    private int currentCount = COUNT;
    // 重发验证码倒计时，每秒递减一次
    Handler SendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (currentCount == 0) {
                tvCodeTime.setVisibility(View.INVISIBLE);
                ibtnSendCode.setClickable(true);
                ibtnSendCode.setVisibility(View.VISIBLE);
            } else {
                tvCodeTime.setVisibility(View.VISIBLE);
                tvCodeTime.setText("重新发送验证码(" + (currentCount) + ")");
                currentCount--;
                ibtnSendCode.setClickable(false);
                ibtnSendCode.setVisibility(View.INVISIBLE);
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
}
