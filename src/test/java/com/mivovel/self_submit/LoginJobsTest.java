/*
 * Tests the login screen, the splash screen's choice between login and home, language and server
 * choice, logout from the home page, and the network-lost alert, all against the queue server that
 * AppTest starts. It extends AppTest, not KioskTest, so there is no Rx clock or card reader, and
 * waiting is done by running the main looper. Its own nextStarted returns a class name and only
 * peeks, after dropping intents with no component, so unlike KioskTest's it can be called again
 * for the same intent. closedPort gives a URL nothing listens on and is also used by HomeJobsTest.
 */
package com.mivovel.self_submit;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mivovel.self_submit.api.model.request.LoginRequest;
import com.mivovel.self_submit.prefs.SharePrefs;
import com.mivovel.self_submit.ui.SplashScreenActivity;
import com.mivovel.self_submit.ui.dialog.AlertMessageErrorDialog;
import com.mivovel.self_submit.ui.login.LoginActivity;
import com.mivovel.self_submit.ui.main.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, language, server and logout, each run as a user runs it. */
public class LoginJobsTest extends AppTest {

    /**
     * With no token, the splash screen leads to LoginActivity showing the Thai texts. With a
     * token, it leads to HomeActivity.
     */
    @Test
    public void startOpensLoginWithBundledTextsOrHomeWithToken() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Two seconds of looper time let the splash screen start its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // startNext takes the login intent off the queue and builds it, so the check after the
        // second splash sees only that splash's intent.
        Activity login = startNext();
        assertTrue(login instanceof LoginActivity);
        assertEquals("เข้าสู่ระบบ", text(login, R.id.btnLogin));
        assertEquals("ชื่อผู้ใช้", ((EditText) login.findViewById(R.id.txtUserName)).getHint().toString());

        SharePrefs.INSTANCE.setUserToken("t");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HomeActivity.class.getName(), nextStarted());
    }

    /**
     * A typed login stores the session fields the server returns, then writes the login file and
     * opens the home page.
     */
    @Test
    public void loginStoresTheSessionAndOpensHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The station is typed in lower case; the login file checked below holds "MED".
        type(login, "kiosk1", "1234", "med");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> nextStarted() != null);
        assertEquals(HomeActivity.class.getName(), nextStarted());
        SharePrefs p = SharePrefs.INSTANCE;
        assertEquals(32, p.getUserToken().length());
        assertEquals("ตู้บริการ 1", p.getUserName());
        assertEquals("โรงพยาบาลตัวอย่าง", p.getHospitalName());
        assertEquals(2, p.getStationList().size());
        // The zone link and the ads image are built on the same base URL the app logged in to.
        assertEquals(server(), p.getZoneLinkProduction());
        assertTrue(p.getReceiptShowName() && p.getPrintBarcode() && !p.getReceiptShowCitizenID());
        assertEquals("all", p.getPrintRefNo());
        assertEquals(server() + "logo/ads.png", p.getAdsImage());
        LoginRequest file = p.readFileLogin(login);
        assertEquals("kiosk1", file.getLogin_name());
        assertEquals("MED", file.getStation_code());
        // Server 2 is what a login with no server chosen stores. Logout also sets it back to 2.
        assertEquals(Integer.valueOf(2), file.getServer());
    }

    /**
     * Three failures, each read from and closed in the ALERT_DIALOG_ERROR dialog: an empty
     * password, a wrong password, and a server that cannot be reached. None of them may start a
     * screen.
     */
    @Test
    public void loginErrorsShowTheirDialog() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "kiosk1", "", "MED");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("กรุณากรอกข้อมูลในช่องว่างให้ครบถ้วน\nเพื่อยืนยันเข้าสู่ระบบ", awaitError(login));
        // An empty field is caught before any request, so no loading dialog is left behind.
        assertNull(login.getSupportFragmentManager().findFragmentByTag("loading_dialog"));

        type(login, "kiosk1", "wrong", "MED");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("1001: ชื่อผู้ใช้ รหัสผ่าน หรือรหัสจุดบริการไม่ถูกต้อง", awaitError(login));

        // closedPort gives a port with nothing listening, so the request fails to connect.
        SharePrefs.INSTANCE.setBaseUrl(closedPort());
        type(login, "kiosk1", "1234", "MED");
        login.findViewById(R.id.btnLogin).performClick();
        String failed = awaitError(login);
        // (?s) lets ".*" cross the line breaks. The message is the fixed text, a blank line, and
        // then the error, which names 127.0.0.1.
        assertTrue(failed, failed.matches("(?s)ไม่สามารถเข้าสู่ระบบได้\n\n.*127\\.0\\.0\\.1.*"));
        assertNull(nextStarted());
    }

    /**
     * A login file already on storage makes the screen log in by itself, with no tap. Storage
     * permission is granted so the file can be written and read.
     */
    @Test
    public void autoLoginFromTheLoginFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SharePrefs.INSTANCE.writeFileLogin(RuntimeEnvironment.getApplication(),
                new LoginRequest("kiosk2", "abcd", 42, "lab", null, 1));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> nextStarted() != null);
        assertEquals(HomeActivity.class.getName(), nextStarted());
        assertEquals(1, SharePrefs.INSTANCE.getServer());
        // The file asked for server 1, so the version label carries that server's prefix.
        assertEquals("U 1.1.6", text(login, R.id.txtVersion));
        assertEquals("ตู้บริการ 2", SharePrefs.INSTANCE.getUserName());
    }

    /**
     * Picking the "uat" server sets server 1 and its flavor, updates the version label, and
     * empties all three fields typed before.
     */
    @Test
    public void serverChoiceSetsServerAndClearsFields() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "kiosk1", "1234", "MED");
        chooseServer(login, "uat");
        assertEquals(1, SharePrefs.INSTANCE.getServer());
        assertEquals("U ", SharePrefs.INSTANCE.getFlavor());
        assertEquals("U 1.1.6", text(login, R.id.txtVersion));
        // The three texts are joined, so one check covers every field being empty.
        assertEquals("", text(login, R.id.txtUserName) + text(login, R.id.txtPasswords) + text(login, R.id.txtToken));
    }

    @Test
    public void languageChosenBeforeLoginChangesTheTexts() throws Exception {
        // A null login request here stands for no login file ever written, so choosing a language
        // has no saved login to start from.
        SharePrefs.INSTANCE.setLoginRequest(null);  // as read back when no login file was ever written
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapLanguage(login);
        // The sheet is shown through a fragment transaction, so the looper is run until a resumed
        // one is found.
        waitFor(() -> sheet(login) != null);
        RecyclerView list = sheet(login).requireView().findViewById(R.id.recyclerLanguageLogin);
        assertEquals(2, list.getChildCount());
        assertEquals("ภาษาไทย", text(list.getChildAt(0), R.id.textLanguageLogin));
        // The check mark is shown only on the current language, Thai, which is first in the list.
        assertEquals(android.view.View.VISIBLE, list.getChildAt(0).findViewById(R.id.checkLanguage).getVisibility());
        assertEquals("English", text(list.getChildAt(1), R.id.textLanguageLogin));
        assertEquals(android.view.View.GONE, list.getChildAt(1).findViewById(R.id.checkLanguage).getVisibility());
        list.getChildAt(1).findViewById(R.id.lineLangLogin).performClick();
        // The texts change only once the work started by the tap has finished, so the test waits
        // for the English button label.
        waitFor(() -> "Sign in".equals(text(login, R.id.btnLogin)));
        assertEquals("English", text(login, R.id.txtSelectLanguage));
        assertEquals("en", SharePrefs.INSTANCE.getLangCode());
        assertEquals("en-1", SharePrefs.INSTANCE.getLanguageFile().getVersion());
        assertEquals("en-1", SharePrefs.INSTANCE.getVersionLang());
        // The chosen language is also written into the login file.
        assertEquals("en", SharePrefs.INSTANCE.readFileLogin(login).getLang());
    }

    /**
     * One tap on the toolbar does nothing. A long press asks for confirmation. In that dialog the
     * positive button keeps the session, and the negative one clears it and opens the login
     * screen.
     */
    @Test
    public void logoutAsksThenClearsTheSession() throws Exception {
        SharePrefs p = SharePrefs.INSTANCE;
        p.setUserToken("t");
        p.setUserName("ตู้บริการ 1");
        p.setReceiptStyle("slip");
        p.setServer(1);
        p.setFlavor("U ");
        p.writeFileLogin(RuntimeEnvironment.getApplication(), new LoginRequest("kiosk1", "1234", 42, "MED", null, 1));
        bindUsbService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        android.view.View toolbar = home.findViewById(R.id.toolBarHome);
        toolbar.performClick();
        toolbar.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the positive button the token is kept and nothing is started.
        assertEquals("t", p.getUserToken());
        assertNull(nextStarted());

        toolbar.performLongClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ยืนยันการออกจากระบบของ (ตู้บริการ 1) ?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout resets the token, receipt style, server and flavor, and deletes the login file.
        assertEquals("", p.getUserToken());
        assertEquals("normal", p.getReceiptStyle());
        assertNull(p.readFileLogin(home));
        assertEquals(2, p.getServer());
        assertEquals("V ", p.getFlavor());
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    /**
     * Simulates losing the network: the active network info is cleared, and each callback the app
     * registered gets onLost. The screen must then show the alert, switch the Wi-Fi icon and clear
     * the connected flag in the prefs.
     */
    @Test
    public void networkLossShowsNotConnected() throws Exception {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        ImageView wifi = login.findViewById(R.id.imgIconWifi);
        // Waits for the connected icon first, so the later icon check sees a change.
        waitFor(() -> shadowOf(wifi.getDrawable()).getCreatedFromResId() == R.drawable.ic_wifi_connect);
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Every registered callback is told, because the test does not know which one the app
        // uses.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onLost(network);
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("ALERT_DIALOG_ERROR") != null);
        DialogFragment alert = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("ALERT_DIALOG_ERROR");
        assertEquals("ไม่มีการเชื่อมต่ออินเทอร์เน็ต", text(alert.getDialog().getWindow().getDecorView(), R.id.tvTitle));
        assertEquals(R.drawable.ic_wifi_not_connect, shadowOf(wifi.getDrawable()).getCreatedFromResId());
        assertFalse(SharePrefs.INSTANCE.isNetworkConnected());
        screen.recreate();  // a rotation with the alert open: the alert is made again
        assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag("ALERT_DIALOG_ERROR") instanceof AlertMessageErrorDialog);
    }

    /**
     * The station code goes into the field whose id is txtToken.
     */
    static void type(Activity screen, String user, String password, String station) {
        ((EditText) screen.findViewById(R.id.txtUserName)).setText(user);
        ((EditText) screen.findViewById(R.id.txtPasswords)).setText(password);
        ((EditText) screen.findViewById(R.id.txtToken)).setText(station);
    }

    /**
     * Takes any View, so it also reads text from list items and from a dialog's decor view.
     */
    static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The activity the app asked to start last (the system's permission screen passed over), or null. */
    static String nextStarted() {
        // Intents with no component, such as the one for the system permission screen, are taken
        // off the queue. The first named one is only peeked at.
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.peekNextStartedActivity() != null && app.peekNextStartedActivity().getComponent() == null) app.getNextStartedActivity();
        android.content.Intent next = app.peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Waits for the error dialog, closes it with its button and returns its text. */
    static String awaitError(LoginActivity screen) throws Exception {
        // The error comes after a request, so the looper is run until the tagged dialog exists.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("ALERT_DIALOG_ERROR") != null);
        android.app.Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ALERT_DIALOG_ERROR")).getDialog();
        String shown = ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString();
        // Confirming closes the dialog, and idle() lets it go before the next login attempt in the
        // same test.
        dialog.findViewById(R.id.buttonConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    /**
     * A long press on the version label opens DIALOG_SELECT_SERVER. The name is typed into it and
     * submitted, and the looper is run after each step so the dialog exists and its result is
     * applied.
     */
    static void chooseServer(LoginActivity screen, String name) {
        TextView version = screen.findViewById(R.id.txtVersion);
        version.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DIALOG_SELECT_SERVER")).getDialog();
        ((EditText) dialog.findViewById(R.id.tvInputServer)).setText(name);
        dialog.findViewById(R.id.buttonSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapLanguage(LoginActivity screen) {
        screen.findViewById(R.id.txtSelectLanguage).performClick();
    }

    /**
     * Returns the first resumed bottom sheet in the fragment manager, or null when none is
     * resumed.
     */
    static BottomSheetDialogFragment sheet(LoginActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetDialogFragment && f.isResumed()) return (BottomSheetDialogFragment) f;
        }
        return null;
    }

    static String closedPort() throws Exception {
        // The socket takes a free port and is closed when the try block ends, so the returned URL
        // points at a port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }
}
