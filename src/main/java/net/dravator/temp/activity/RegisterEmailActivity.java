/*
 * Registers an account from a user name, a password and an email address. checkInput validates the
 * fields in a fixed order and stops at the first failure with a toast. onClick then sends the
 * register request when a network is available, and the UserAction listener locks the form during
 * the request and shows the result alert. After a 2002 status, register_success lets the alert's
 * stopAnim callback close the screen.
 */
package net.dravator.temp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import net.dravator.d0264.R;
import net.dravator.temp.action.BaseAction;
import net.dravator.temp.action.UserAction;
import net.dravator.temp.application.UIApplication;
import net.dravator.temp.bean.StatusModel;
import net.dravator.temp.common.KeyboardManager;
import net.dravator.temp.common.ValidateInputUtil;
import net.dravator.temp.dialog.ToastView;
import net.dravator.temp.view.UIAlertView;

public class RegisterEmailActivity extends BaseActivity implements View.OnClickListener {

	private UserAction userAction;
	private Button btnRegister;
	private EditText userName;
	private EditText password;
	private EditText email;
	private KeyboardManager softKeyboardManager;
	private UIAlertView alertView;
	// 是否注册成功
	private boolean register_success = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_user_activity);
		showLeftButton("注册", R.xml.white_back_click);
		initWidget();
	}

	public void initWidget() {

		btnRegister = findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(this);
		userName = findViewById(R.id.userName);
		password = findViewById(R.id.password);
		email = findViewById(R.id.email);
		softKeyboardManager = KeyboardManager.getStance();
		alertView = findViewById(R.id.alertView);
		alertView.setAnimListener(new UIAlertView.IAnimListener() {

			@Override
			public void stopAnim() {
				// 如果注册成功
				if (register_success) {
					// Reached only after a successful request; failures leave the form open for
					// another try.
					RegisterEmailActivity.finishactivity(RegisterEmailActivity.this);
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
				// A null result means the request produced no data and shows the generic register
				// error; any other non-2002 status shows the text the result carries.
				StatusModel status = userAction.getData();
				if (status != null) {
					int resultCode = status.getStatus();
					if (2002 == resultCode) {
						// 注册成功
						register_success = true;
						alertView.show(R.drawable.request_success,
								R.string.register_success);
					} else {
						alertView.show(R.drawable.network_error,
								status.getData());
					}
				} else {
					alertView.show(
							R.drawable.network_error,
							R.string.register_error);
				}
				enableView();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegister:
			if (checkInput()) {
				softKeyboardManager.hidenSoftKeyboard(this,
						userName.getWindowToken());
				if (UIApplication.application.isHasNetWork()) {
					alertView.showProgress(R.string.status_sending);
					userAction.register(
							userName.getText().toString().trim(), password
									.getText().toString().trim(), email
									.getText().toString().trim());
				} else {
					ToastView.showToast(R.string.network_error);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Also locks the back button inherited from the base screen, so the screen isn't left while a
	 * request is running; enableView restores it.
	 */
	public void disableView() {
		userName.setEnabled(false);
		password.setEnabled(false);
		email.setEnabled(false);
		btnRegister.setClickable(false);
		btnBack.setClickable(false);
	}

	public void enableView() {
		userName.setEnabled(true);
		password.setEnabled(true);
		email.setEnabled(true);
		btnRegister.setClickable(true);
		btnBack.setClickable(true);
	}

	/**
	 * Checks the fields in this order: user name length 1 to 20 and its format; password length 6
	 * to 30 and the same checkUserName rule; then email length 6 to 30 and its format. For
	 * example, user "tom" with password "12345" passes the user-name checks but fails the password
	 * length and shows pwd_len_error, so the email is never examined.
	 */
	public boolean checkInput() {
		boolean isCheck = false;
		String userString = userName.getText().toString().trim();
		if (userString.length() >= 1 && userString.length() <= 20) {
			if (ValidateInputUtil.checkUserName(userString)) {
				String pwdString = password.getText().toString().trim();
				if(pwdString.length()>=6 && pwdString.length()<=30){
					if(ValidateInputUtil.checkUserName(pwdString)){
						String emString = email.getText().toString().trim();
						if(emString.length()>=6 && emString.length()<=30){
							if(ValidateInputUtil.checkEmail(emString)){
								isCheck = true;
							}else{
								ToastView.showToast(R.string.input_emial_error);
							}
						}else{
							ToastView.showToast("注册邮箱长度,6至30个字符之间");
						}
					}else{
						ToastView.showToast("亲，密码由中文 字母 数字或 下划线组成");
					}
				}else{
					ToastView.showToast(R.string.pwd_len_error);
				}
			}else{
				ToastView.showToast(R.string.userNameError);
			}

		}else{
			ToastView.showToast("用户名长度,1至20个字符之间");
		}
		return isCheck;
	}
}
