package com.mivovel.self_submit;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.mivovel.self_submit.api.model.EDCResponse;
import com.mivovel.self_submit.api.model.response.CheckQueueScanResponse;
import com.mivovel.self_submit.prefs.SharePrefs;
import com.mivovel.self_submit.ui.cardqueue.DataCardQueueActivity;
import com.mivovel.self_submit.ui.dialog.AlertcitiZenActivity;
import com.mivovel.self_submit.ui.main.HomeActivity;
import com.mivovel.self_submit.ui.main.ScreenSaverActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Queue ticket screen, the citizen-card alert after it, and the screen saver. */
public class TicketJobsTest extends AppTest {

    /** A check-queue answer as the stand-in server gives it (date "dd MMM yyyy"). */
    static CheckQueueScanResponse ticket() {
        CheckQueueScanResponse q = new CheckQueueScanResponse();
        q.setQueue_number("A001");
        q.setQueue_date(LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)));
        q.setQueue_time("09:30:15");
        q.setHn_code("HN000101");
        q.setAppointment_timeslot("09:00-10:00");
        q.setStation_name("อายุรกรรม");
        q.setRoom_name("ห้องตรวจ 3 (อายุรกรรม)");
        q.setQueue_waiting(3);
        q.setQr_url("qr/1");
        return q;
    }

    static DataCardQueueActivity openTicket(CheckQueueScanResponse q, String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataCardQueueActivity.class)
                .putExtra("ARG_DATA_SCAN_QUEUE", q).putExtra("ARG_DATA_EDC", new EDCResponse()).putExtra("FLAG", flag);
        return Robolectric.buildActivity(DataCardQueueActivity.class, intent).setup().get();
    }

    @Test
    public void ticketScreenShowsTheQueueAndCancelAfterACardGoesToTheCardAlert() throws Exception {
        DataCardQueueActivity screen = openTicket(ticket(), "resultEDC");
        assertEquals("A001", text(screen, R.id.txtQueueNo));
        assertEquals("อายุรกรรม", text(screen, R.id.stationName));
        assertEquals("ห้องตรวจ 3 (อายุรกรรม)", text(screen, R.id.roomName));
        assertEquals("คิวก่อนหน้าคุณ 3", text(screen, R.id.txtWaitingQueue));
        assertEquals("HN HN000101", text(screen, R.id.txtRefNo));
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(screen, R.id.txtDate));
        assertEquals("09:30:15", text(screen, R.id.txtTime));
        assertEquals("นัดหมาย: 09:00-10:00 น.", text(screen, R.id.txtAppointment));

        screen.findViewById(R.id.btnCancelPrintQueue).performClick();
        assertTrue(screen.isFinishing());
        Activity alert = startNext();
        assertTrue(alert instanceof AlertcitiZenActivity);
        assertEquals("ทำรายการสำเร็จ", text(alert, R.id.txtTitleSuccess));
        assertEquals("กรุณารับบัตรประชาชนคืน", text(alert, R.id.txtFooter));
        alert.findViewById(R.id.alertCitizen).performClick();
        assertTrue(alert.isFinishing());
    }

    @Test
    public void ticketWithoutHnOrAppointmentHidesThoseRowsAndTheScreenClosesByItself() throws Exception {
        CheckQueueScanResponse q = ticket();
        q.setHn_code("");
        q.setAppointment_timeslot("");
        DataCardQueueActivity screen = openTicket(q, "scan");
        assertEquals(View.GONE, screen.findViewById(R.id.txtRefNo).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.txtAppointment).getVisibility());
        screen.findViewById(R.id.btnCancelPrintQueue).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        screen = openTicket(ticket(), "scan");
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());

        screen = openTicket(ticket(), "scan");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cardAlertClosesAfter15Seconds() {
        Activity alert = Robolectric.buildActivity(AlertcitiZenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(alert.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(alert.isFinishing());
    }

    @Test
    public void screenSaverOpensOverTheHomePageAndATapClosesIt() throws Exception {
        SharePrefs.INSTANCE.setUserToken("token");
        bindUsbService();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Activity saver = startNext();
        assertTrue(saver instanceof ScreenSaverActivity);
        saver.findViewById(R.id.screenSaver).performClick();
        assertTrue(saver.isFinishing());
        assertFalse(home.isFinishing());
    }
}
