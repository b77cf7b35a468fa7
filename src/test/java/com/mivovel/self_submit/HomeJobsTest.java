/*
 * Tests HomeActivity and InputDataQueueActivity as a user meets them: the texts shown, the
 * hand-over to the screen saver after idle time, inserting and removing a card in the reader, the
 * SCAN_INPUT_DIALOG for a card the server cannot serve, and the menu's three entries into
 * CheckDataActivity. Time moves in two ways. idle() advances the main looper clock, which drives
 * the home page's timers. rxClock advances the Rx computation scheduler that KioskTest routes
 * there, which drives the menu's idle close. KioskTest.nextStarted takes each started intent off
 * the queue, so each check sees only what came after the previous one.
 */
package com.mivovel.self_submit;

import android.content.Intent;

import com.felhr.usbserial.EdcReader;
import com.mivovel.self_submit.api.model.EDCResponse;
import com.mivovel.self_submit.api.model.response.CheckQueueScanResponse;
import com.mivovel.self_submit.prefs.SharePrefs;
import com.mivovel.self_submit.ui.cardqueue.DataCardQueueActivity;
import com.mivovel.self_submit.ui.main.HomeActivity;
import com.mivovel.self_submit.ui.main.ScreenSaverActivity;
import com.mivovel.self_submit.ui.scanqueuue.CheckDataActivity;
import com.mivovel.self_submit.ui.scanqueuue.InputDataQueueActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page and the input-type menu. */
public class HomeJobsTest extends KioskTest {

    /**
     * Checks the home page texts, then the screen saver timing, then the input button, then a card
     * insert that ends at the ticket screen.
     */
    @Test
    public void homeShowsTextsOpensMenuTakesCardAndSleeps() throws Exception {
        logIn();
        attachReader();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("กรุณาเสียบบัตรประชาชนเพื่อรับบัตรคิว", text(home, R.id.txtTopic));
        assertEquals("เสียบบัตรประชาชน", text(home, R.id.txtInsertIdCard));
        assertEquals("กรอกข้อมูล", text(home, R.id.btnInputData));

        // 59 seconds of looper time start nothing; one more second starts ScreenSaverActivity, so
        // the home page hands over after 60 idle seconds.
        idle(59);
        assertNull(nextStarted());
        idle(1);
        assertEquals(ScreenSaverActivity.class.getName(), nextStarted().getComponent().getClassName());

        home.findViewById(R.id.btnInputData).performClick();
        assertEquals(InputDataQueueActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Three seconds of looper time follow the insert before waiting, so the page's delayed
        // work can reach the reader.
        EdcReader.insertCard("1100700123455");
        idle(3);
        Intent ticket = waitForStarted();
        assertEquals(DataCardQueueActivity.class.getName(), ticket.getComponent().getClassName());
        // FLAG "resultEDC" marks a ticket reached from an inserted card. It is "inputData" for a
        // typed citizen ID and "scan" or "HN" for the other paths.
        assertEquals("resultEDC", ticket.getStringExtra("FLAG"));
        CheckQueueScanResponse queue = (CheckQueueScanResponse) ticket.getSerializableExtra("ARG_DATA_SCAN_QUEUE");
        assertEquals("1100700123455", queue.getCitizen_id());
        // The queue number is passed as the assertion message, so a failure shows the number
        // received. Card tickets start with "A".
        assertTrue(queue.getQueue_number(), queue.getQueue_number().startsWith("A"));
        assertEquals("สมชาย", ((EDCResponse) ticket.getSerializableExtra("ARG_DATA_EDC")).getFirstName());
        // Builds the ticket screen from the same intent to check it shows the queue number that
        // was passed to it.
        DataCardQueueActivity screen = Robolectric.buildActivity(DataCardQueueActivity.class, ticket).setup().get();
        assertEquals(queue.getQueue_number(), text(screen, R.id.txtQueueNo));
    }

    /**
     * A card the server has no data for brings up SCAN_INPUT_DIALOG. So does a card sent while the
     * zone link points at a closed port.
     */
    @Test
    public void unknownCardOrUnreachableServerShowsScanInputDialog() throws Exception {
        logIn();
        attachReader();
        // The controller is kept so the page can be paused, stopped and resumed later in this
        // test.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        EdcReader.insertCard("1234567890121");
        idle(3);
        waitFor(() -> dialog(home, "SCAN_INPUT_DIALOG") != null);
        // The dialog's input button closes it and opens the input-type menu. idle(0) lets the
        // dismissal commit before the checks.
        dialogView(home, "SCAN_INPUT_DIALOG", R.id.btnInputData).performClick();
        idle(0);
        assertNull(dialog(home, "SCAN_INPUT_DIALOG"));
        assertEquals(InputDataQueueActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Once closed, the reader is asked again: the same card shows the dialog again.
        idle(3);
        waitFor(() -> dialog(home, "SCAN_INPUT_DIALOG") != null);
        // The scan button closes the dialog and starts nothing.
        dialogView(home, "SCAN_INPUT_DIALOG", R.id.btnScan).performClick();
        idle(0);
        assertNull(dialog(home, "SCAN_INPUT_DIALOG"));
        assertNull(nextStarted());

        idle(3);
        waitFor(() -> dialog(home, "SCAN_INPUT_DIALOG") != null);
        // With the card removed, the dialog is still there after nine seconds and gone after the
        // tenth.
        EdcReader.removeCard();
        idle(9);
        assertFalse(dialog(home, "SCAN_INPUT_DIALOG") == null);
        idle(1);
        assertNull(dialog(home, "SCAN_INPUT_DIALOG"));

        // A server that cannot be reached: the dialog too. Its time running out while the page is
        // away, it closes once the page is back.
        SharePrefs.INSTANCE.setZoneLinkProduction(LoginJobsTest.closedPort());
        EdcReader.insertCard("1100700123455");
        idle(3);
        waitFor(() -> dialog(home, "SCAN_INPUT_DIALOG") != null);
        EdcReader.removeCard();
        // The page is stopped, and ten seconds pass while it is away.
        screen.pause().stop();
        idle(10);
        assertFalse(dialog(home, "SCAN_INPUT_DIALOG") == null);
        screen.start().resume();
        idle(0);
        assertNull(dialog(home, "SCAN_INPUT_DIALOG"));
    }

    /**
     * Each of the three menu buttons must show its label, start CheckDataActivity with the
     * matching TYPE_INPUT, and lead to a screen with the matching topic. Back finishes the menu. A
     * second menu must close itself after 60 seconds on rxClock.
     */
    @Test
    public void inputTypeMenuOpensEachEntryAndCloses() throws Exception {
        logIn();
        attachReader();
        InputDataQueueActivity menu = Robolectric.buildActivity(InputDataQueueActivity.class).setup().get();
        assertEquals("เลือกข้อมูลที่ต้องการกรอก\nเพื่อพิมพ์บัตรคิวหรือตรวจสอบข้อมูล", text(menu, R.id.txtTitle));
        int[] buttons = {R.id.btnCitizenID, R.id.btnHN, R.id.btnPassport};
        String[] types = {"CITIZEN_ID", "HN", "PASSPOST"};
        String[] labels = {"เลขบัตรประชาชน", "เลขประจำตัวผู้ป่วย (HN)", "หนังสือเดินทาง (Passport)"};
        String[] topics = {"กรอกเลขบัตรประชาชน 13 หลัก", "กรอกเลขประจำตัวผู้ป่วย (HN)", "กรอกเลขหนังสือเดินทาง"};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], text(menu, buttons[i]));
            menu.findViewById(buttons[i]).performClick();
            // Peeking leaves the intent queued, so startNext can take it and build the screen.
            Intent next = shadowOf(menu).peekNextStartedActivity();
            assertEquals(CheckDataActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getStringExtra(CheckDataActivity.TYPE_INPUT));
            CheckDataActivity entry = (CheckDataActivity) startNext();
            assertEquals(topics[i], text(entry, R.id.txtTopic));
        }
        menu.findViewById(R.id.btnBack).performClick();
        assertTrue(menu.isFinishing());

        InputDataQueueActivity idleMenu = Robolectric.buildActivity(InputDataQueueActivity.class).setup().get();
        // The menu's idle close runs on rxClock, not the looper. idle(0) after each step lets the
        // finish that the timer posts run on the main thread.
        rxClock.advanceTimeBy(59, TimeUnit.SECONDS);
        idle(0);
        assertFalse(idleMenu.isFinishing());
        rxClock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(0);
        assertTrue(idleMenu.isFinishing());
    }
}
