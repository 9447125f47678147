/*
 * Lets the user set a new password for the phone number passed in the "phone" extra. Submit
 * validates the trimmed password, hides the keyboard and, if a network is up, shows a progress
 * alert and posts findPwd; the task listener locks the inputs and back button during the request
 * and shows a result alert afterwards. The screen closes only when a successful reply's alert has
 * finished fading, so any failure leaves the user here to try again.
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
 * 找回密码: a new password for the phone whose code was checked.
 */
public class UserFindPwdActivity extends BaseActivity implements View.OnClickListener {

    private UserAction userAction;
    private Button btnSubmit;
    private EditText etUserPwd;
    private TextView tvAlertError;
    private String phone;
    private UIAlertView alertView;
    /**
     * Set only by a 2002 reply and never cleared; read when the result alert's fade ends.
     */
    private boolean find_pwd_success = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_find_pwd_activity);
        showLeftButton("找回密码", R.xml.white_back_click);
        initWidget();
    }

    /**
     * The context is cast to Activity for the slide transition, so callers must pass an Activity.
     */
    public static void launcher(Context activity, final String phone) {
        Intent intent = new Intent(activity, UserFindPwdActivity.class);
        intent.putExtra("phone", phone);
        activity.startActivity(intent);
        ((Activity) activity).overridePendingTransition(
                R.anim.push_left_in, R.anim.push_out);
    }

    public void initWidget() {
        phone = getIntent().getStringExtra("phone");
        ((TextView) findViewById(R.id.phoneNum)).setText(phone);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        etUserPwd = findViewById(R.id.etUserPwd);
        tvAlertError = findViewById(R.id.tvAlertError);
        alertView = findViewById(R.id.alertView);
        alertView.setAnimListener(new UIAlertView.IAnimListener() {

            @Override
            public void stopAnim() {
                // Every result alert ends here; only a successful reset closes the screen.
                if (find_pwd_success) {
                    finishactivity(UserFindPwdActivity.this);
                }
            }
        });

        userAction = new UserAction(this);
        userAction.setTaskListener(new BaseAction.TaskListener() {

            @Override
            public void onPreExecute() {
                // Locks the back button too, so the screen can't close while its request runs.
                disableView();
            }

            @Override
            public void onPostExecute() {
                StatusModel status = userAction.getData();
                // Null means the request failed at any step; the screen shows its own failure
                // text.
                if (status == null) {
                    alertView.show(R.drawable.network_error, R.string.find_pwd_fail);
                } else if (status.getStatus() == 2002) {
                    find_pwd_success = true;
                    alertView.show(R.drawable.request_success, R.string.find_pwd_success);
                } else {
                    // Any other status shows the message the server sent with it.
                    alertView.show(R.drawable.network_error, status.getData());
                }
                // Runs in every branch, so the inputs come back after a failure as well.
                enableView();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (checkInput()) {
            KeyboardManager.getStance().hidenSoftKeyboard(this, etUserPwd.getWindowToken());
            // With no network nothing is sent and the alert stays as it was; only a toast tells
            // the user.
            if (UIApplication.application.isHasNetWork()) {
                tvAlertError.setVisibility(View.INVISIBLE);
                alertView.showProgress(R.string.status_sending);
                // Trimmed as in checkInput, so the password sent is the one whose length was
                // checked.
                userAction.findPwd(phone, etUserPwd.getText().toString().trim());
            } else {
                ToastView.showToast(R.string.network_error);
            }
        }
    }

    public void disableView() {
        etUserPwd.setEnabled(false);
        btnSubmit.setClickable(false);
        btnBack.setClickable(false);
    }

    public void enableView() {
        etUserPwd.setEnabled(true);
        btnSubmit.setClickable(true);
        btnBack.setClickable(true);
    }

    public void setErrorAlert(int txt) {
        tvAlertError.setText(txt);
        tvAlertError.setVisibility(View.VISIBLE);
    }

    public boolean checkInput() {
        boolean flag = true;
        String pwdString = etUserPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwdString)) {
            flag = false;
            setErrorAlert(R.string.input_pwd);
        } else if (pwdString.length() < 6 || pwdString.length() > 20) {
            flag = false;
            setErrorAlert(R.string.pwd_len_error);
        }
        return flag;
    }
}
