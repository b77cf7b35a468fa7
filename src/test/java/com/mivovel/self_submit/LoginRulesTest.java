/*
 * Robolectric tests that drive LoginActivity and Parameter against the shared SharePrefs and Hawk
 * stores, then read back what those stores and the screen show. The first test covers how the
 * chosen server name is matched. The second covers how a parameter string is split into settings.
 * The third covers how failures to load the language list, or one language file, reach the user.
 * Helpers such as chooseServer, text, type, tapLanguage, closedPort, server, sheet and waitFor
 * come from LoginJobsTest by static import.
 */
package com.mivovel.self_submit;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivovel.self_submit.api.model.request.MasterLanguageList;
import com.mivovel.self_submit.prefs.Parameter;
import com.mivovel.self_submit.prefs.SharePrefs;
import com.mivovel.self_submit.ui.language.LanguageAdapter;
import com.mivovel.self_submit.ui.login.LoginActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;

import static com.mivovel.self_submit.LoginJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules and error branches login and the language choice rest on. */
public class LoginRulesTest extends AppTest {

    @Test
    public void serverNameInAnyCaseElseStoredServerDropped() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Mixed case "Sit" still selects server 0 with an "S" version prefix, and upper case
        // "PRODUCTION" selects server 2 with "V".
        chooseServer(login, "Sit");
        assertEquals(0, SharePrefs.INSTANCE.getServer());
        assertEquals("S 1.1.6", text(login, R.id.txtVersion));
        chooseServer(login, "PRODUCTION");
        assertEquals(2, SharePrefs.INSTANCE.getServer());
        assertEquals("V 1.1.6", text(login, R.id.txtVersion));
        type(login, "kiosk1", "1234", "MED");
        // An unmatched name removes the stored PREF_SERVER key and empties the user name, password
        // and token fields typed just before.
        chooseServer(login, "dev");
        assertFalse(Hawk.contains("PREF_SERVER"));
        assertEquals("", text(login, R.id.txtUserName) + text(login, R.id.txtPasswords) + text(login, R.id.txtToken));
    }

    @Test
    public void parameterUnknownEntryToastsAndBlankChangesNothing() {
        // Of the three comma entries, the two key:value pairs are stored, and "2.0" is read back
        // as the int 2, while "oops" produces exactly one toast.
        Parameter.INSTANCE.setParam("receipt_style:slip,print_amount:2.0,oops", RuntimeEnvironment.getApplication());
        assertEquals("slip", SharePrefs.INSTANCE.getReceiptStyle());
        assertEquals(2, SharePrefs.INSTANCE.getPrintAmount());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("your don't set parameter or error\n {"));

        // A blank string stores nothing and shows no further toast, so the count stays at 1.
        Parameter.INSTANCE.setParam(" ", RuntimeEnvironment.getApplication());
        assertEquals("slip", SharePrefs.INSTANCE.getReceiptStyle());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void languageListUnreachableOrFileNotJsonIsReported() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A base URL on a closed port makes the list request fail, which surfaces as the file
        // format alert.
        SharePrefs.INSTANCE.setBaseUrl(closedPort());
        tapLanguage(login);
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("ALERT_MESSAGE") != null);
        DialogFragment alert = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("ALERT_MESSAGE");
        assertEquals("Please check the file format", ((TextView) alert.getDialog().findViewById(R.id.tvMessage)).getText().toString());
        // Dismissing now removes the fragment at once, so later tag lookups cannot find this stale
        // alert.
        alert.dismissNow();

        SharePrefs.INSTANCE.setBaseUrl(server());
        login.findViewById(R.id.txtSelectLanguage).performClick();
        waitFor(() -> sheet(login) != null);
        RecyclerView list = sheet(login).requireView().findViewById(R.id.recyclerLanguageLogin);
        // The server's English entry made to point at a file that is not JSON (a PNG logo).
        String bad = server() + "logo/bad.png";
        // The adapter keeps its entries in a private field, so reflection is used to repoint entry
        // 1 at a PNG.
        Field entries = LanguageAdapter.class.getDeclaredField("dataLanguageList");
        entries.setAccessible(true);
        ((List<MasterLanguageList>) entries.get(list.getAdapter())).get(1).setLink(bad);
        list.getChildAt(1).findViewById(R.id.lineLangLogin).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The failed file keeps the current language: the code stays "th" and the login button
        // keeps its Thai label.
        assertEquals("Please check the format : " + bad + " ", message.getText().toString());
        assertEquals("th", SharePrefs.INSTANCE.getLangCode());
        assertEquals("เข้าสู่ระบบ", text(login, R.id.btnLogin));

        // A language list that is not JSON, and no network at all, are reported the same way.
        HttpServer notJson = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The body is answered with status 200 and a declared length of 6, which matches the six
        // bytes of "<html>".
        notJson.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        notJson.start();
        // Port 0 made the system pick a free port, so the real one is read back to build the base
        // URL.
        SharePrefs.INSTANCE.setBaseUrl("http://127.0.0.1:" + notJson.getAddress().getPort() + "/");
        login.findViewById(R.id.txtSelectLanguage).performClick();
        assertFileFormatAlert(login);
        notJson.stop(0);
        // After the server stops, clearing the network flag takes the no-network branch, which
        // must end in the same alert.
        SharePrefs.INSTANCE.setNetworkConnected(false);
        login.findViewById(R.id.txtSelectLanguage).performClick();
        assertFileFormatAlert(login);
    }

    /** The list failure alert is shown, in place of the loading dialog, and is then closed. */
    private static void assertFileFormatAlert(LoginActivity login) throws Exception {
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("ALERT_MESSAGE") != null);
        DialogFragment alert = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("ALERT_MESSAGE");
        assertEquals("Please check the file format", ((TextView) alert.getDialog().findViewById(R.id.tvMessage)).getText().toString());
        alert.dismissNow();
        // The loading dialog must already be gone once the alert has replaced it.
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("loading_dialog") == null);
    }
}
