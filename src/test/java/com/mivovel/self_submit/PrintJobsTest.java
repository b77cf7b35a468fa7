/*
 * Robolectric tests that open a ticket screen and press print, then check what reaches the Bixolon
 * or Sunmi printer path and what the screen reports. For Bixolon, a bonded Bluetooth device is
 * faked and the started PrinterService is run by hand, and printed lines are read from the log tag
 * BixolonPrinter. For Sunmi, the bitmaps recorded in sunmi.printed are inspected. The @Before step
 * sets one copy per print and turns on the receipt fields the Bixolon line checks expect, and it
 * enables Bluetooth. The connected flag in SharePrefs is awaited before printing, because the
 * print result depends on it.
 */
package com.mivovel.self_submit;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mivovel.self_submit.api.model.EDCResponse;
import com.mivovel.self_submit.prefs.Parameter;
import com.mivovel.self_submit.prefs.SharePrefs;
import com.mivovel.self_submit.service.printerservice.bixolon.PrinterService;
import com.mivovel.self_submit.service.printerservice.sunmi.ServiceConnectionAIDL;
import com.mivovel.self_submit.ui.dialog.DialogPrinterSetting;
import com.mivovel.self_submit.ui.dialog.PrinterSettingDialog;
import com.mivovel.self_submit.ui.cardqueue.DataCardQueueActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kotlin.Unit;

import static com.mivovel.self_submit.TicketJobsTest.openTicket;
import static com.mivovel.self_submit.TicketJobsTest.ticket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Printing the ticket on the Bixolon (Bluetooth, through PrinterService) and Sunmi (bound service) printers. */
public class PrintJobsTest extends AppTest {
    /**
     * Robolectric's application, used to set parameters and to read the services the app started
     * or stopped.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void ticketSettings() {
        Parameter.INSTANCE.setParam("receipt_show_room:show,receipt_wait_queue:true,print_amount:1,print_ref_no:text,"
                + "receipt_show_department:true,receipt_show_qrcode:true", app);
        // Bluetooth is enabled for every test, so only a missing bonded device makes the Bixolon
        // path fail.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** A Bixolon printer paired with the kiosk, as the settings store its name. */
    private static void pairBixolon() {
        SharePrefs.INSTANCE.setPrinterName("BIXOLON");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The address given here is the one the printer info print must later show.
        shadowOf(adapter).setBondedDevices(Set.of(adapter.getRemoteDevice("00:11:22:33:44:55")));
    }

    /** Runs the printer service the app asked to start last, as the system would. */
    private ServiceController<PrinterService> runPrinterService() {
        // Robolectric only queues started services, so the queued intent is taken and the service
        // is created and started by hand with start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PrinterService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(PrinterService.class, started).create().startCommand(0, 1);
    }

    private static List<String> printed() {
        // Each log message under this tag is one chunk sent to the Bixolon printer, kept in order.
        return ShadowLog.getLogsForTag("BixolonPrinter").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static String printDialogText(DataCardQueueActivity screen) {
        // Pending main-thread work must run before the dialog fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ALERT_PRINT")).getDialog();
        return ((TextView) dialog.findViewById(R.id.txtDetailPrint)).getText().toString();
    }

    private static int printerIcon(DataCardQueueActivity screen) {
        // Icons are compared by the drawable resource they were created from.
        return shadowOf(((ImageView) screen.findViewById(R.id.imgIconPrinter)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bixolonPrintsTheTicketOnceThroughThePrinterService() throws Exception {
        pairBixolon();
        DataCardQueueActivity screen = openTicket(ticket(), "scan");
        runPrinterService();
        waitFor(SharePrefs.INSTANCE::getPrinterConnected);

        screen.findViewById(R.id.btnPrintQueue).performClick();
        assertEquals("พิมพ์บัตรคิวสำเร็จ\nกรุณารับบัตรคิว", printDialogText(screen));
        // "[drawer 1]" is awaited as the last output, so the snapshot that follows holds the whole
        // ticket.
        waitFor(() -> printed().contains("[drawer 1]"));
        List<String> lines = printed();
        // The date line uses today's date in dd/MM/yyyy and the ticket's fixed time, 09:30.
        String date = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        for (String line : new String[]{"A001", "เลขอ้างอิง: HN000101", "อายุรกรรม", "คิวก่อนหน้าคุณ  3", "ห้องตรวจ 3\n(อายุรกรรม)", date + "   09:30"}) {
            assertTrue(line + " in " + lines, lines.contains(line));
        }

        // A second press within 500 ms must add no log lines, which proves the ticket prints once.
        screen.findViewById(R.id.btnPrintQueue).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(lines.size(), printed().size());

        // A long line with no space (a link) is cut at 44 columns, losing nothing.
        String link = "https://survey.example/q/" + "0123456789".repeat(3);
        // The link is 25 + 30 = 55 characters, so it comes out as its first 44 characters plus a
        // newline, then the remaining 11.
        BixolonPrinterApi.printText(link, 0, 0, 0);
        assertEquals(List.of(link.substring(0, 44) + "\n", link.substring(44)), printed().subList(printed().size() - 2, printed().size()));
    }

    @Test
    public void bixolonWithoutAPairedPrinterShowsThePrintErrorAndPrintsNothing() throws Exception {
        // The printer name is set but no device is bonded, so the service cannot connect.
        SharePrefs.INSTANCE.setPrinterName("BIXOLON");
        DataCardQueueActivity screen = openTicket(ticket(), "scan");
        runPrinterService();
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.btnPrintQueue).performClick();
        assertEquals("พิมพ์บัตรคิวไม่สำเร็จ\nเนื่องจากเครื่องพิมพ์ไม่พร้อมใช้งาน", printDialogText(screen));
        // The wait gives any late print time to reach the log before its absence is asserted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(printed().contains("A001"));
    }

    @Test
    public void sunmiGetsOneRenderedTicketPerPrintAmount() throws Exception {
        // With print_amount 2, one press must hand the Sunmi printer two bitmaps.
        Parameter.INSTANCE.setParam("print_amount:2", app);
        DataCardQueueActivity screen = openTicket(ticket(), "scan");
        waitFor(SharePrefs.INSTANCE::getPrinterConnected);

        screen.findViewById(R.id.btnPrintQueue).performClick();
        assertEquals(2, sunmi.printed.size());
        Bitmap ticket = sunmi.printed.get(0);
        assertTrue(ticket.getHeight() > ticket.getWidth());
        int[] pixels = new int[ticket.getWidth() * ticket.getHeight()];
        ticket.getPixels(pixels, 0, ticket.getWidth(), 0, 0, ticket.getWidth(), ticket.getHeight());
        // A black pixel shows that something was drawn, not just a blank page.
        assertTrue("drawn", Arrays.stream(pixels).anyMatch(p -> p == Color.BLACK));
        assertEquals("พิมพ์บัตรคิวสำเร็จ\nกรุณารับบัตรคิว", printDialogText(screen));
    }

    @Test
    public void printDialogDueWhileTheScreenIsAwayClosesOnceItIsBack() throws Exception {
        // The intent is built by hand to keep the ActivityController, which is needed to pause,
        // stop and resume the screen.
        Intent intent = new Intent(app, DataCardQueueActivity.class).putExtra("ARG_DATA_SCAN_QUEUE", ticket())
                .putExtra("ARG_DATA_EDC", new EDCResponse()).putExtra("FLAG", "scan");
        ActivityController<DataCardQueueActivity> screen = Robolectric.buildActivity(DataCardQueueActivity.class, intent).setup();
        waitFor(SharePrefs.INSTANCE::getPrinterConnected);
        screen.get().findViewById(R.id.btnPrintQueue).performClick();
        screen.pause().stop();
        // Five seconds pass while the screen is stopped, and the print dialog's close must not
        // finish the activity yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(screen.get().isFinishing());
        screen.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Once resumed, the delayed close runs: the activity finishes and the ALERT_PRINT dialog
        // is gone.
        assertTrue(screen.get().isFinishing());
        assertEquals(null, screen.get().getSupportFragmentManager().findFragmentByTag("ALERT_PRINT"));
    }

    @Test
    public void sunmiNotConnectedShowsThePrintFailureToast() {
        // Binding to the Sunmi service action fails, so the printer never connects and only the
        // toast is shown.
        shadowOf(app).declareActionUnbindable("com.sunmi.extprinterservice.PrinterService");
        DataCardQueueActivity screen = openTicket(ticket(), "scan");

        screen.findViewById(R.id.btnPrintQueue).performClick();
        assertEquals("พิมพ์บัตรคิวไม่สำเร็จ \nเนื่องจากเครื่องพิมพ์ไม่พร้อมใช้งาน", ShadowToast.getTextOfLatestToast());
        assertTrue(sunmi.printed.isEmpty());
    }

    @Test
    public void sunmiReleasedWhileTheFlagStillSaysConnectedShowsTheFailureToast() throws Exception {
        DataCardQueueActivity screen = openTicket(ticket(), "scan");
        waitFor(SharePrefs.INSTANCE::getPrinterConnected);
        // The service is released after the connected flag was set, so printing must still detect
        // that it is gone.
        ServiceConnectionAIDL.Companion.getInstance().deInitSunmiK1PrinterService(screen);

        screen.findViewById(R.id.btnPrintQueue).performClick();
        assertEquals("พิมพ์บัตรคิวไม่สำเร็จ \nเนื่องจากเครื่องพิมพ์ไม่พร้อมใช้งาน", ShadowToast.getTextOfLatestToast());
        assertTrue(sunmi.printed.isEmpty());
    }

    /** The height of the Sunmi ticket printed with the given comment line. */
    private int sunmiTicketHeight(String comment) throws Exception {
        // Each call opens a new screen and prints once, so the newest bitmap belongs to this
        // comment.
        SharePrefs.INSTANCE.setReceiptCommentLine1(comment);
        DataCardQueueActivity screen = openTicket(ticket(), "scan");
        waitFor(SharePrefs.INSTANCE::getPrinterConnected);
        screen.findViewById(R.id.btnPrintQueue).performClick();
        return sunmi.printed.get(sunmi.printed.size() - 1).getHeight();
    }

    @Test
    public void sunmiCommentOf44To49CharactersPrintsAndATypedBreakStartsANewLine() throws Exception {
        String note = "Please keep this ticket until you are called.";  // 45 characters
        int oneLine = sunmiTicketHeight(note);
        // "\\n" is the two typed characters backslash and n, which must break the line and make
        // the ticket taller than one line.
        assertTrue(sunmiTicketHeight(note + "\\n" + "Thank you") > oneLine);
        assertTrue(sunmiTicketHeight("Please keep this ticket" + "\\n" + "until you are called.") > oneLine);
        // With one copy per print from @Before, the three calls leave exactly three bitmaps.
        assertEquals(3, sunmi.printed.size());
    }

    @Test
    public void printerSettingStoresTheModelRestartsTheServiceAndPrintsItsInfo() throws Exception {
        pairBixolon();
        DataCardQueueActivity screen = openTicket(ticket(), "scan");
        ServiceController<PrinterService> service = runPrinterService();
        waitFor(SharePrefs.INSTANCE::getPrinterConnected);

        screen.findViewById(R.id.txtPrinter).performLongClick();
        Dialog setting = ShadowDialog.getLatestDialog();
        assertEquals("BIXOLON", ((TextView) setting.findViewById(R.id.txtPrint)).getText().toString());
        assertTrue(setting.findViewById(R.id.layoutChildModel).isShown());
        NumberPicker picker = setting.findViewById(R.id.printerNamePicker);
        picker.setValue(1);
        // NumberPicker.setValue does not notify listeners, so the change listener is called
        // directly to store the model.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 1);
        assertEquals("SRP-350III", SharePrefs.INSTANCE.getPrinterModel());

        setting.findViewById(R.id.btnConfirm).performClick();
        // Confirming must stop PrinterService, and the controller is then destroyed and a
        // restarted service run, as the system would do.
        assertEquals(PrinterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        runPrinterService();
        waitFor(SharePrefs.INSTANCE::getPrinterConnected);

        // Both setting dialog classes must show the stored printer, one as the raw name and one as
        // the string resource.
        new PrinterSettingDialog(screen, message -> Unit.INSTANCE).showDialog(() -> Unit.INSTANCE);
        assertEquals("BIXOLON", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtPrint)).getText().toString());
        new DialogPrinterSetting(screen, message -> Unit.INSTANCE).showDialog(() -> Unit.INSTANCE);
        assertEquals(screen.getString(R.string.txt_bixolon), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtPrint)).getText().toString());

        screen.findViewById(R.id.txtPrinter).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnInfo).performClick();
        // The info button prints the model chosen above and the bonded address.
        waitFor(() -> printed().contains("Printer: SRP-350III\n") && printed().contains("Address: 00:11:22:33:44:55\n\n\n"));
    }

    @Test
    public void printerIconFollowsTheBixolonServiceAndTheSunmiBind() throws Exception {
        pairBixolon();
        DataCardQueueActivity screen = openTicket(ticket(), "scan");
        // The icon shows not connected until the service runs, and it returns to not connected
        // once the service is destroyed.
        assertEquals(R.drawable.icon_printer_not_connect, printerIcon(screen));
        ServiceController<PrinterService> service = runPrinterService();
        waitFor(() -> printerIcon(screen) == R.drawable.icon_printer_connect);
        service.destroy();
        waitFor(() -> printerIcon(screen) == R.drawable.icon_printer_not_connect);

        // With the name switched to SUNMI, a new screen binds the Sunmi service and shows the
        // connected icon.
        SharePrefs.INSTANCE.setPrinterName("SUNMI");
        DataCardQueueActivity sunmiScreen = openTicket(ticket(), "scan");
        waitFor(() -> printerIcon(sunmiScreen) == R.drawable.icon_printer_connect);
    }
}
