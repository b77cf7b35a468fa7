/*
 * Drives CheckDataActivity, the screen where a number is typed, once for each input type, and
 * checks where each send leads: a DataCardQueueActivity intent whose FLAG and serialized
 * EDCResponse and CheckQueueScanResponse extras are read back, an in-page ALERT_MESSAGE dialog,
 * the server's error dialog, or the platform dialog for a refused token. Most tests log in and
 * attach the card reader through KioskTest first. The token test fills the prefs by hand instead.
 * The helpers open the screen with its TYPE_INPUT extra, type and send, and read or close dialogs
 * by fragment tag, so each test reads as the steps a user takes.
 */
package com.mivovel.self_submit;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.mivovel.self_submit.api.model.EDCResponse;
import com.mivovel.self_submit.api.model.response.CheckQueueScanResponse;
import com.mivovel.self_submit.prefs.SharePrefs;
import com.mivovel.self_submit.ui.SplashScreenActivity;
import com.mivovel.self_submit.ui.cardqueue.DataCardQueueActivity;
import com.mivovel.self_submit.ui.scanqueuue.CheckDataActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Citizen ID typed, HN and passport typed, and an invalid token. */
public class CheckDataJobsTest extends KioskTest {

    /**
     * Builds and shows a fresh screen with its TYPE_INPUT extra. The tests pass "CITIZEN_ID", "HN"
     * and "PASSPOST", spelled as they stand.
     */
    private static CheckDataActivity open(String type) {
        return Robolectric.buildActivity(CheckDataActivity.class,
                new Intent().putExtra(CheckDataActivity.TYPE_INPUT, type)).setup().get();
    }

    /**
     * Sets the input field and taps send, as a user does. The keyboard's go key is tried once, in
     * hnAsksReaderAndPassportOpensTicket.
     */
    private static void send(CheckDataActivity screen, String number) {
        ((TextView) screen.findViewById(R.id.txtInputQueue)).setText(number);
        screen.findViewById(R.id.sendData).performClick();
    }

    /** The message of the ALERT_MESSAGE dialog, which is then closed. */
    private static String alert(CheckDataActivity screen) {
        // dialog() runs the looper first, so a dialog that the send queued is attached by the time
        // its text is read.
        String message = ((TextView) dialogView(screen, "ALERT_MESSAGE", R.id.tvMessage)).getText().toString();
        // Closing it with its confirm button leaves the screen ready for another send in the same
        // test.
        dialogView(screen, "ALERT_MESSAGE", R.id.buttonConfirm).performClick();
        return message;
    }

    /**
     * Waits for the next started activity and takes it off the queue. It must be the ticket
     * screen, and its FLAG tells which path led there.
     */
    private static Intent ticket(String flag) throws InterruptedException {
        Intent ticket = waitForStarted();
        assertEquals(DataCardQueueActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals(flag, ticket.getStringExtra("FLAG"));
        return ticket;
    }

    private static EDCResponse card(Intent ticket) {
        return (EDCResponse) ticket.getSerializableExtra("ARG_DATA_EDC");
    }

    private static CheckQueueScanResponse queue(Intent ticket) {
        return (CheckQueueScanResponse) ticket.getSerializableExtra("ARG_DATA_SCAN_QUEUE");
    }

    /**
     * A typed citizen ID leads to a card read. The ticket comes with FLAG "inputData", a card
     * whose citizen ID matches the typed one, and a queue number starting with "B".
     */
    @Test
    public void citizenIdReadsCardAndGetsTicket() throws Exception {
        logIn();
        attachReader();
        send(open("CITIZEN_ID"), "3101200456789");
        Intent ticket = ticket("inputData");
        EDCResponse card = card(ticket);
        assertEquals("3101200456789", card.getCitizenID());
        assertEquals("มาลี", card.getFirstName());
        assertEquals("ศรีสุข", card.getLastName());
        assertEquals("โรงพยาบาลหนองตัวอย่าง", card.getLocationName());
        assertEquals("สิทธิประกันสังคม", card.getPrivilegeName2());
        assertTrue(queue(ticket).getQueue_number().startsWith("B"));
    }

    /**
     * Clearing the log just before sending means the "EdcReader" check at the end covers only
     * these two sends.
     */
    @Test
    public void badCitizenIdAlertsAndSendsNothing() throws Exception {
        logIn();
        attachReader();
        CheckDataActivity screen = open("CITIZEN_ID");
        ShadowLog.clear();
        // Twelve digits gives the first alert. The second send is 13 digits, changed only in its
        // last digit from the number accepted above, and it gets a different alert.
        send(screen, "310120045678");
        assertEquals("กรุณากรอกเลขบัตรประชาชนให้ครบ 13 หลัก", alert(screen));
        send(screen, "3101200456788");
        assertEquals("เลขบัตรประชาชนไม่ถูกต้อง", alert(screen));
        // No reader log and no started activity: neither bad number got past the screen.
        assertTrue(ShadowLog.getLogsForTag("EdcReader").isEmpty());
        assertNull(nextStarted());
    }

    /**
     * When UsbService cannot be bound, a well-formed citizen ID gets the txt_alert_usb_serial
     * alert instead of a ticket.
     */
    @Test
    public void citizenIdWithoutUsbServiceAlerts() throws Exception {
        logIn();
        noReaderService();
        CheckDataActivity screen = open("CITIZEN_ID");
        send(screen, "3101200456789");
        assertEquals(screen.getString(R.string.txt_alert_usb_serial), alert(screen));
    }

    /**
     * Checks three paths on one screen type. An HN with a citizen ID on file goes through the
     * reader (FLAG "scan", card filled in). An HN without one gets the ticket at once (FLAG "HN").
     * A passport also gives FLAG "scan", with HN000103 and an empty card citizen ID.
     */
    @Test
    public void hnAsksReaderAndPassportOpensTicket() throws Exception {
        logIn();
        attachReader();
        send(open("HN"), "HN000101");
        Intent ticket = ticket("scan");
        assertEquals("HN000101", queue(ticket).getHn_code());
        assertEquals("1100700123455", card(ticket).getCitizenID());
        assertEquals("สมชาย", card(ticket).getFirstName());
        assertEquals("ใจดี", card(ticket).getLastName());

        CheckDataActivity byKeyboard = open("HN");  // sent with the keyboard's go key
        ((TextView) byKeyboard.findViewById(R.id.txtInputQueue)).setText("HN000104");
        ((TextView) byKeyboard.findViewById(R.id.txtInputQueue)).onEditorAction(EditorInfo.IME_ACTION_GO);
        // no citizen ID on file: no reader, the ticket at once
        assertEquals("HN000104", queue(ticket("HN")).getHn_code());

        // The typed value is a passport number. The HN checked below is the one the server answers
        // with.
        send(open("PASSPOST"), "AC5550123");
        ticket = ticket("scan");
        assertEquals("HN000103", queue(ticket).getHn_code());
        assertEquals("", card(ticket).getCitizenID());
    }

    /**
     * Empty input is stopped on the screen for both HN and passport. An HN the server does not
     * know reaches it and comes back with its error code in the dialog title.
     */
    @Test
    public void hnAndPassportErrors() throws Exception {
        logIn();
        attachReader();
        CheckDataActivity screen = open("HN");
        send(screen, "");
        assertEquals("กรุณากรอกข้อมูลในช่องว่างให้ครบถ้วน", alert(screen));
        send(screen, "HN999999");
        // The error comes from the network call, so the looper is run until the dialog appears.
        waitFor(() -> dialog(screen, "ALERT_DIALOG_ERROR") != null);
        assertEquals("2001: ไม่พบข้อมูลผู้ป่วย HN999999", ((TextView) dialogView(screen, "ALERT_DIALOG_ERROR", R.id.tvTitle)).getText().toString());
        CheckDataActivity passport = open("PASSPOST");
        send(passport, "");
        assertEquals("กรุณากรอกข้อมูลในช่องว่างให้ครบถ้วน", alert(passport));
        assertNull(nextStarted());
    }

    /**
     * No logIn here: a printer name and a token the server does not accept are put in the prefs
     * directly, and the reader is attached.
     */
    @Test
    public void invalidTokenAsksToLogInAgain() throws Exception {
        SharePrefs.INSTANCE.setPrinterName("BIXOLON");
        SharePrefs.INSTANCE.setUserToken("expired-token");
        attachReader();
        send(open("PASSPOST"), "AC5550123");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The message is shown in a platform AlertDialog, not a tagged fragment, so
        // ShadowAlertDialog finds it.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("The auth token is invalid"));
        // The negative button is the one that clears the token and opens SplashScreenActivity.
        // idle(0) lets the posted work run before both are checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals("", SharePrefs.INSTANCE.getUserToken());
        assertEquals(SplashScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
