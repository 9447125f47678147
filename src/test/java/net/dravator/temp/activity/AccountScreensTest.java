/*
 * Drives the account screens end to end in Robolectric against a separate server process, started
 * by @Before and reused while it lives. A reader thread turns the server's printed SMS lines into
 * the sms map, which is how a test learns the code a phone was sent. Helpers type, tap with real
 * touch events, read the alert's message and build whichever activity a screen started next; tests
 * that must see a screen mid-request swap in a paused executor first.
 */
package net.dravator.temp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.dravator.d0264.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** The screens as the manifest joins them, against stubs/UserServer.java started by the tests on localhost:8080. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private static Process server;
    /**
     * Phone number to the latest code printed for it; concurrent because the reader thread writes
     * while tests read.
     */
    private static final Map<String, String> sms = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        if (server == null || !server.isAlive()) {
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/UserServer.java").start();
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // Blocks until the server prints its first line, so no request is sent before it
            // listens.
            assertTrue(out.readLine().startsWith("UserServer listening"));
            // Each later line is three words, SMS, the phone and the code; a new code for a phone
            // replaces the old one.
            new Thread(() -> out.lines().map(line -> line.split(" "))
                    .forEach(words -> sms.put(words[1], words[2]))).start();
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test
    public void registerByEmailFromTheLauncher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.dravator.d0264");
        assertEquals(RegisterEmailActivity.class.getName(), launch.getComponent().getClassName());
        PausedExecutorService requests = new PausedExecutorService();
        // Holds AsyncTask work until runAll, so the screen can be checked with its request still
        // pending.
        ShadowPausedAsyncTask.overrideExecutor(requests);
        Activity a = Robolectric.buildActivity(RegisterEmailActivity.class, launch).setup().get();
        type(a, R.id.userName, "李雷_01");
        type(a, R.id.password, "secret_1");
        type(a, R.id.email, "lilei@example.com");
        tap(a, R.id.btnRegister);
        assertFalse(a.findViewById(R.id.email).isEnabled());
        requests.runAll();
        // Success must end with the screen finishing, and the alert text stays readable after it
        // hides.
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.register_success), alert(a));
    }

    @Test
    public void checkTheSignUpCode() throws IOException {
        // The code is the one the server printed for a type 1 request, read back through sms.
        Activity a = checkPhone(1, "13800000002", sendCode("13800000002", 1));
        String code = text(a, R.id.etPhoneCode);
        // A single space must count as no code and stop before any request.
        type(a, R.id.etPhoneCode, " ");
        tap(a, R.id.btnRegister);
        assertEquals(a.getString(R.string.input_code_null), text(a, R.id.tvAlertError));
        type(a, R.id.etPhoneCode, code);
        tap(a, R.id.btnRegister);
        assertEquals("13800000002", text(next(a, RegisterInformationActivity.class), R.id.phoneNum));
        assertTrue(a.isFinishing());
        new Instrumentation().callActivityOnDestroy(a);
        assertFalse(((RegisterCheckPhoneActivity) a).SendHandler.hasMessages(0));
    }

    @Test
    public void resendTheCodeAfterSixtySeconds() {
        Activity a = checkPhone(1, "13800000003", "123456");
        assertEquals("重新发送验证码(60)", text(a, R.id.tvCodeTime));
        // Moves main-looper time 60 seconds on so the countdown runs out and resending is allowed
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        tap(a, R.id.ibtnSendCode);
        assertEquals("重新发送验证码(60)", text(a, R.id.tvCodeTime));
        waitFor(() -> a.getString(R.string.status_get_code_success).equals(alert(a)));
        waitFor(() -> sms.containsKey("13800000003"));
    }

    @Test
    public void checkTheLostPasswordCode() throws IOException {
        // The phone must exist first: the server here refuses a type 2 code for a phone it does
        // not know.
        post("registerPhone", "nickName=hmm&password=secret1&phone=13800000004");
        Activity a = checkPhone(2, "13800000004", sendCode("13800000004", 2));
        assertEquals("找回密码", text(a, R.id.tvTitle));
        tap(a, R.id.btnRegister);
        assertEquals("13800000004", text(next(a, UserFindPwdActivity.class), R.id.phoneNum));
    }

    @Test
    public void completeSignUp() {
        Activity a = start(RegisterInformationActivity.class, "13800000005");
        tap(a, R.id.btnRegister);
        assertEquals(a.getString(R.string.input_nickname), text(a, R.id.tvAlertError));
        type(a, R.id.etNickName, "小明");
        type(a, R.id.etUserPwd, "12345");
        tap(a, R.id.btnRegister);
        assertEquals(a.getString(R.string.pwd_len_error), text(a, R.id.tvAlertError));
        type(a, R.id.etUserPwd, "secret1");
        tap(a, R.id.btnRegister);
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.register_success), alert(a));
    }

    @Test
    public void resetThePassword() throws IOException {
        // Without this account findPwd would answer that the phone is not registered.
        post("registerPhone", "nickName=hmm&password=secret1&phone=13800000006");
        Activity a = start(UserFindPwdActivity.class, "13800000006");
        tap(a, R.id.btnSubmit);
        assertEquals(a.getString(R.string.input_pwd), text(a, R.id.tvAlertError));
        // Nine characters, inside the 6 to 20 range.
        type(a, R.id.etUserPwd, "newSecret");
        tap(a, R.id.btnSubmit);
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.find_pwd_success), alert(a));
    }

    @Test
    public void backClosesTheScreenButNotWhileARequestRuns() {
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        Activity a = start(RegisterInformationActivity.class, "13800000007");
        type(a, R.id.etNickName, "小红");
        type(a, R.id.etUserPwd, "secret1");
        tap(a, R.id.btnRegister);
        // The tap must be ignored while the request is held.
        tap(a, R.id.btnBack);
        assertFalse(a.isFinishing());
        requests.runAll();
        waitFor(() -> a.findViewById(R.id.btnBack).isClickable());
        tap(a, R.id.btnBack);
        assertTrue(a.isFinishing());
    }

    @Test
    public void emailInputRulesStopAtTheFirstBadField() {
        Activity a = Robolectric.buildActivity(RegisterEmailActivity.class).setup().get();
        // With every field empty the first complaint is the user name's length.
        assertToast(a, "用户名长度,1至20个字符之间");
        type(a, R.id.userName, "li lei");
        assertToast(a, a.getString(R.string.userNameError));
        type(a, R.id.userName, "李雷");
        type(a, R.id.password, "12345");
        assertToast(a, a.getString(R.string.pwd_len_error));
        type(a, R.id.password, "secret-1");
        assertToast(a, "亲，密码由中文 字母 数字或 下划线组成");
        type(a, R.id.password, "secret_1");
        type(a, R.id.email, "lilei@example");
        assertToast(a, a.getString(R.string.input_emial_error));
    }

    @Test
    public void serverRefusalShowsItsMessage() {
        // No code was ever sent to this phone, so the server answers that the code is wrong.
        Activity a = checkPhone(1, "13800000009", "000000");
        tap(a, R.id.btnRegister);
        // Waits until the server's message has shown and the alert has faded away; the screen must
        // then stay open.
        waitFor(() -> "验证码错误".equals(alert(a)) && !a.findViewById(R.id.alertView).isShown());
        assertFalse(a.isFinishing());
    }

    @Test
    public void noNetworkShowsAToastAndSendsNothing() {
        // No active network, so isHasNetWork returns false.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity a = start(UserFindPwdActivity.class, "13800000010");
        type(a, R.id.etUserPwd, "secret1");
        tap(a, R.id.btnSubmit);
        assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.alertView).getVisibility());
    }

    @Test
    public void failedRequestShowsTheScreensFailure() throws Exception {
        // Kills the server and waits for it to exit, so the connection is refused and the screen
        // sees a null reply; the next @Before starts a new one.
        server.destroy();
        server.waitFor();
        Activity a = checkPhone(1, "13800000011", "123456");
        tap(a, R.id.btnRegister);
        waitFor(() -> a.getString(R.string.bind_phone_fail).equals(alert(a)));
    }

    private static Activity start(Class<? extends Activity> type, String phone) {
        // The phone extra is what UserFindPwdActivity reads as its phone number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("phone", phone);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Activity checkPhone(int captchaType, String phone, String code) {
        // A built activity serves as the starting point, since the next screen is read from its
        // started intents.
        Activity host = Robolectric.buildActivity(RegisterEmailActivity.class).setup().get();
        RegisterCheckPhoneActivity.launcher(host, captchaType, phone, code);
        Activity a = next(host, RegisterCheckPhoneActivity.class);
        assertEquals(code, text(a, R.id.etPhoneCode));
        return a;
    }

    private static Activity next(Activity from, Class<? extends Activity> type) {
        Intent[] started = new Intent[1];
        // Polls because a screen may start the next one only after a reply on another thread; each
        // call takes one started intent off the queue.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    private static String sendCode(String phone, int captchaType) throws IOException {
        post("getCode", "phone=" + phone + "&captchaType=" + captchaType);
        // Each test uses its own phone number, so an entry left by another test can't end this
        // wait early.
        waitFor(() -> sms.containsKey(phone));
        return sms.get(phone);
    }

    /**
     * The form is sent as given, so callers must encode it; any reply without 2002 fails the test.
     */
    private static void post(String path, String form) throws IOException {
        URLConnection connection = new URL("http://localhost:8080/" + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes());
        assertTrue(new String(connection.getInputStream().readAllBytes()).contains("2002"));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String alert(Activity a) {
        // Child 2 of the alert is its text, which keeps the last message even after the alert
        // hides.
        return ((TextView) ((ViewGroup) a.findViewById(R.id.alertView)).getChildAt(2)).getText().toString();
    }

    private static void assertToast(Activity a, String toast) {
        tap(a, R.id.btnRegister);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** A finger's press and release, which a view that is not clickable ignores. */
    private static void tap(Activity a, int id) {
        View view = a.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // Touch at (1, 1) inside the view; a down and up at the same point make a click, which
        // fires only if the view is clickable.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets requests run on their threads and alerts animate, for up to 10 seconds. */
    private static void waitFor(BooleanSupplier done) {
        // Each round advances the looper 100 ms and sleeps 100 ms of real time; the assert fails
        // on round 100, so an alert's 2000 ms fade finishes within about 20 rounds.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("still waiting after 10 seconds", i < 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(100_000_000);
        }
    }
}
