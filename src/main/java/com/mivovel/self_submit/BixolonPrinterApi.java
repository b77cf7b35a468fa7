/*
 * Drives a Bixolon receipt printer to print queue tickets built from a queue check response and
 * from kiosk settings kept in SharePrefs. An instance runs the Bluetooth search. setHandelBixolon
 * creates the single printer object, which is held in a static field, and a Runnable then searches
 * for printers on a timer until disconnect clears that field. The static printQueue hands a job to
 * a background AsyncTask. That task takes a snapshot of the shared printer, prepares the images
 * and picks a wide or narrow layout from the receipt style setting. Both layouts write the ticket
 * piece by piece and repeat it for the configured number of copies, cutting after each copy.
 */
package com.mivovel.self_submit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bixolon.printer.BixolonPrinter;
import com.mivovel.self_submit.api.model.response.CheckQueueScanResponse;
import com.mivovel.self_submit.converter.UtilConvert;
import com.mivovel.self_submit.prefs.Const;
import com.mivovel.self_submit.prefs.SharePrefs;
import com.mivovel.self_submit.utils.DataQueUtilsKt;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Constructing an instance only sets up the search handler. Until setHandelBixolon has run, resume
 * and printQueue do nothing and connect(String) throws NullPointerException.
 */
public class BixolonPrinterApi {

    private static String urlBannerQR = "http://survey.example/app.quiz-hospital-opd.12260.html";
    private static final String TAG = "BixolonPrinterApi";
    private Handler handlerFindBluetooth;
    /**
     * Static, so the static print path and every instance see the same printer. setHandelBixolon
     * replaces it, and disconnect sets it to null, which also ends the search loop at its next
     * tick.
     */
    private static BixolonPrinter bixolonPrinterApi;
    private Context context;
    /**
     * The setter stores the caller's list itself rather than a copy, and the getter returns that
     * same list, so changes made through either reference show in both.
     */
    private List<String> pairedPrinters = new ArrayList<>();
    /**
     * Counts search ticks in rConnect; it climbs from 0 to 20 and then wraps back to 0.
     */
    int action = 0;
    public BixolonPrinterApi(Context context){
        this.context = context;
        if (handlerFindBluetooth != null) {
            handlerFindBluetooth.removeCallbacks(rConnect);
        }

        // The no-argument Handler binds to the looper of the calling thread, so the constructor
        // must run on a thread that has one, such as the main thread. rConnect reposts itself on
        // this handler.
        handlerFindBluetooth = new Handler();

        BluetoothUtil.startBluetooth();
        Log.e(TAG, "BixolonPrinterApi() returned: new");
    }

    /**
     * The handler passed here receives the library's callbacks and the first rConnect run, five
     * seconds later; later runs go through handlerFindBluetooth. Calling this again replaces the
     * shared printer object and posts one more rConnect.
     */
    public void setHandelBixolon(Handler handler) {
        BixolonPrinter.printLog(true);
        bixolonPrinterApi = new BixolonPrinter(context, handler, Looper.getMainLooper());
        handler.postDelayed(rConnect, 5000);
    }

    /**
     * While the shared printer exists, it ticks once a second. Ticks with counts 0 to 19 call
     * findBluetoothPrinters, and the next tick only resets the counter, so 20 of every 21 ticks
     * search. Once disconnect has cleared the printer, the next tick removes pending posts and
     * does not repost, which ends the loop.
     */
    private final Runnable rConnect = new Runnable() {
        public void run() {
            if (bixolonPrinterApi != null) {

                if (action < 20) {
                    bixolonPrinterApi.findBluetoothPrinters();
                    action = action + 1;
                } else {
                    action = 0;
                }

                handlerFindBluetooth.postDelayed(this, 1000);
            } else {
                if (bixolonPrinterApi != null) {
                    bixolonPrinterApi.disconnect();
                }
                action = 0;
                handlerFindBluetooth.removeCallbacks(rConnect);
            }
        }
    };

    public void resume() {
        if (bixolonPrinterApi != null) {
            bixolonPrinterApi.connect();
        }
    }

    /**
     * After this, later print jobs skip printing. Another setHandelBixolon call is needed before
     * anything can print again.
     */
    public void disconnect() {
        if (bixolonPrinterApi != null) {
            bixolonPrinterApi.disconnect();
        }
        bixolonPrinterApi = null;
    }

    public List<String> getPairedPrinters() {
        return pairedPrinters;
    }

    public void setPairedPrinters(List<String> pairedPrinters) {
        this.pairedPrinters = pairedPrinters;
    }

    /**
     * The job runs in doInBackground, so the printer writes and sleeps stay off the calling
     * thread. An InterruptedException from the sleeps is only logged and the task still reports
     * true; onPostExecute does nothing with the result.
     */
    public static void printQueue(Context context, CheckQueueScanResponse dataQueue, String qrCode, String hn, String name) {
        AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    print(context, dataQueue, hn, name);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }
        };
        task.execute();
    }

    private static void print(Context context, CheckQueueScanResponse dataQueue, String hn, String customerName) throws InterruptedException {
        // Read once per job; this count drives the copy loop in whichever layout is chosen.
        final int printAmount = SharePrefs.INSTANCE.getPrintAmount();
        // Taken once, so a disconnect() on the main thread during the job leaves this copy set.
        final BixolonPrinter bixolonPrinterApi = BixolonPrinterApi.bixolonPrinterApi;

        // With no printer, the whole job is dropped without printing or reporting anything.
        if (bixolonPrinterApi != null) {
            String departmentName = dataQueue.getStation_name();
            String roomName = dataQueue.getRoom_name();

            ImageFile imageFile = new ImageFile();

            Bitmap bitmapLogoPrinter = imageFile.logoPrinterBitmap();
            // decodeFile yields null when the path cannot be decoded, and that null is what the
            // banner would show when setBottomImg returns true.
            Bitmap bitmapLogoAds = BitmapFactory.decodeFile(imageFile.logoAds());

            // The ticket QR encodes a fixed portal address followed by the queue's qr_url. The
            // banner QR encodes the ads image setting string exactly as stored.
            Bitmap bitmapQR_code = CuteR.generateQRNormal("https://portal.example/QRPortal?id=" + dataQueue.getQr_url(), false, Color.BLACK);
            Bitmap bitmapQRBanner = CuteR.generateQRNormal(SharePrefs.INSTANCE.getAdsImage(), false, Color.BLACK);
            Bitmap bitmapLogoQueq = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_q);

            // The queue number barcode is drawn at 250 by 50 and the reference barcode at 300 by
            // 50. Both are built even when the settings will not print them.
            Bitmap bitmapBarCode = CuteR.generateBarcodeNormal(dataQueue.getQueue_number(), 250, 50);
            Bitmap bitmapHN_code = CuteR.generateBarcodeNormal(hn, 300, 50);

            final String receiptStyle = SharePrefs.INSTANCE.getReceiptStyle();
            int stylePaper = 0;

            // "normal" selects the wide layout and "normal57" the narrow one. Any other value
            // leaves stylePaper at 0, so an unknown style also gets the wide layout.
            switch (receiptStyle) {
                case "normal":
                    stylePaper = 0;
                    break;
                case "normal57":
                    stylePaper = 1;
                    break;
            }


            switch (stylePaper) {
                case 0:
                    // The wide layout receives empty strings for its matchWord, matchLine and
                    // ppFiled slots, so matchLine adds only a leading space to the waiting count.
                    printNormal(context, dataQueue, printAmount, roomName,
                            departmentName, bitmapLogoPrinter,
                            bitmapQR_code, bitmapLogoQueq, bitmapBarCode,
                            bitmapLogoAds, bitmapQRBanner, hn, bitmapHN_code,
                            customerName, "", "",
                            "", bixolonPrinterApi);
                    break;

                case 1:
                    // The argument order differs from printNormal: the empty string fills textHn
                    // and customerName comes after it. The narrow layout never prints the name.
                    printNarrowPaperNormal2(context, dataQueue, printAmount, roomName,
                            departmentName, bitmapLogoPrinter,
                            bitmapQR_code, bitmapLogoQueq, bitmapBarCode,
                            bitmapLogoAds, bitmapQRBanner, hn, bitmapHN_code,
                            "", customerName, "", bixolonPrinterApi);
                    break;
            }

        }
    }

    /**
     * Writes one complete ticket per copy, printAmount times, in a fixed order: logo, reference
     * number, department, queue number and barcode, waiting count, room, name, first comment, QR
     * panel, date and time, small logo, banner, then feed and cut. Each optional part is gated by
     * its own SharePrefs setting, which is read again on every copy. A null dataQueue prints
     * nothing, and so does a printAmount of zero or less.
     */
    private static void printNormal(Context context, CheckQueueScanResponse dataQueue,
                                    int printAmount, String roomName,
                                    String departmentName, Bitmap bitmapLogo,
                                    Bitmap bitmapQR_code, Bitmap bitmapLogoQueq,
                                    Bitmap myBitmapBarcode, Bitmap bitmapLogoAdvertise,
                                    Bitmap bitmapQRBanner, String hn,
                                    Bitmap bitmapHN, String customerName,
                                    String matchWord, String matchLine,
                                    String ppFiled, BixolonPrinter bixolonPrinterApi) throws InterruptedException {

        if (dataQueue != null) {

            Timber.d(TAG, "print start");
            String textDepartment = departmentName;

            for (int i = 0; i < printAmount; i++) {
                Timber.d(TAG, "print number: %s", printAmount);

                bixolonPrinterApi.setSingleByteFont(34);
                bixolonPrinterApi.printBitmap(bitmapLogo, 1, 335, 80 / 2, false);
                // The only sleep in a copy, right after the header logo. An interrupt here stops
                // the job partway through the ticket, and the remaining copies are not printed.
                Thread.sleep(Const.PRINTING_SLEEP_TIME);
                bixolonPrinterApi.lineFeed(1, false);


                // "all" prints the reference barcode and its text line, "text" prints only the
                // text, and "barcode" prints only the barcode. Any other setting, or an empty hn,
                // prints no reference.
                if (!hn.isEmpty()) {
                    if (SharePrefs.INSTANCE.getPrintRefNo().equals("all")) {
                        bixolonPrinterApi.printBitmap(bitmapHN, 1, 410, 80 / 2, false);
                        bixolonPrinterApi.lineFeed(1, false);
                        bixolonPrinterApi.printText("เลขอ้างอิง: " + hn.trim(), 1, 0, 16, false);
                        bixolonPrinterApi.lineFeed(1, false);
                        Timber.i("text HN: %s", matchWord);
                        Timber.i("HN: %s", hn);
                    } else if (SharePrefs.INSTANCE.getPrintRefNo().equals("text")) {
                        bixolonPrinterApi.lineFeed(1, false);
                        bixolonPrinterApi.printText("เลขอ้างอิง: " + hn.trim(), 1, 0, 16, false);
                        bixolonPrinterApi.lineFeed(1, false);
                    } else if (SharePrefs.INSTANCE.getPrintRefNo().equals("barcode")) {
                        bixolonPrinterApi.printBitmap(bitmapHN, 1, 410, 80 / 2, false);
                        bixolonPrinterApi.lineFeed(1, false);
                    }
                }


                if (SharePrefs.INSTANCE.getReceiptShowDepartment()) {
                    // Only a "(" after the first character triggers the split, which moves every "
                    // (" onto a new line; for example "Surgery (Clinic 2)" prints as "Surgery"
                    // above "(Clinic 2)". textDepartment lives outside the loop, so later copies
                    // reuse the already split text, which replace leaves unchanged.
                    if (textDepartment.indexOf("(") > 0) {
                        textDepartment = textDepartment.replace(" (", "\n(");
                    }

                    bixolonPrinterApi.lineFeed(1, false);
                    bixolonPrinterApi.printText(textDepartment, 1, 1, 17, false);
                    bixolonPrinterApi.lineFeed(1, false);
                    Timber.i(TAG, textDepartment);
                }

                String qNumber = dataQueue.getQueue_number().trim();
                bixolonPrinterApi.lineFeed(1, false);
                bixolonPrinterApi.printText(qNumber, 1, 0, 51, false);
                bixolonPrinterApi.lineFeed(1, false);

                // The barcode bitmap prints straight after the queue number line, with no line
                // feed of its own.
                if (SharePrefs.INSTANCE.getPrintBarcode()) {
                    bixolonPrinterApi.printBitmap(myBitmapBarcode, 1, 335, 80 / 2, false);
                }

                // With matchLine empty, the result is a space followed by the count; a waiting
                // count of 3 gives " 3", which is appended after the fixed prefix below.
                String queueWaiting = String.format("%s %s", matchLine, dataQueue.getQueue_waiting());

                if (SharePrefs.INSTANCE.getReceiptWaitQueue()) {
                    String txt_Q = "คิวก่อนหน้าคุณ " + queueWaiting;
                    bixolonPrinterApi.lineFeed(1, false);
                    bixolonPrinterApi.printText(txt_Q, 1, 0, 0, false);
                    bixolonPrinterApi.lineFeed(1, false);
                }


                // "show" prints the room whenever its name is not empty. "only_assign" prints it
                // only when the room name differs from a fixed Thai string. Any other setting
                // prints no room. Both cases split " (" onto a new line, as for the department.
                if (!roomName.isEmpty()) {
                    String txtRoom;
                    if (SharePrefs.INSTANCE.getReceiptShowRoom().equals("show")) {
                        txtRoom = roomName;
                        txtRoom = txtRoom.replace(" (", "\n(");
                        bixolonPrinterApi.lineFeed(1, false);
                        bixolonPrinterApi.printText(txtRoom, 1, 0, 16, false);
                        bixolonPrinterApi.lineFeed(1, false);
                    } else if (SharePrefs.INSTANCE.getReceiptShowRoom().equals("only_assign")) {
                        String room_name_str = dataQueue.getRoom_name().replace(" (", "\n(");
                        if (!room_name_str.equals("ยังไม่กำหนดห้องตรวจ")) {
                            txtRoom = roomName;
                            txtRoom = txtRoom.replace(" (", "\n(");
                            bixolonPrinterApi.lineFeed(1, false);
                            bixolonPrinterApi.printText(txtRoom, 1, 0, 16, false);
                            bixolonPrinterApi.lineFeed(1, false);
                        }
                    }
                }

                // The name needs both the setting to be on and a non-empty value.
                if (SharePrefs.INSTANCE.getReceiptShowName()) {
                    if (!customerName.isEmpty()) {
                        bixolonPrinterApi.lineFeed(1, false);
                        bixolonPrinterApi.printText(customerName, 1, 1, 17, false);
                        bixolonPrinterApi.lineFeed(1, false);
                    }
                }

                // checkLength can leave a trailing newline plus three spaces, which the next step
                // cuts off so no blank indented line is printed. The "   %s" format indents the
                // first line by the same three spaces as the wrapped lines, and alignment 0 keeps
                // the block to the left.
                if (!SharePrefs.INSTANCE.getReceiptCommentLine1().isEmpty()) {
                    String wrappedString = checkLength(SharePrefs.INSTANCE.getReceiptCommentLine1());
                    if (wrappedString.endsWith("\n   ")) {
                        wrappedString = wrappedString.substring(0, wrappedString.length() - 4);
                    }

                    bixolonPrinterApi.lineFeed(1, false);
                    bixolonPrinterApi.printText("____________________________________________", 1, 0, 0, false);
                    bixolonPrinterApi.lineFeed(1, false);
                    bixolonPrinterApi.printText(String.format("   %s", wrappedString), 0, 1, 17, false);
                    bixolonPrinterApi.lineFeed(1, false);
                }

                LinearLayout printlayout2 = LayoutInflater.from(context).inflate(R.layout.items_receipt_comment2, null, false).findViewById(R.id.layout_print);
                TextView tvCommand2 = printlayout2.findViewById(R.id.txtCommand2);
                if (!SharePrefs.INSTANCE.getReceiptCommentLine2().isEmpty()) {
                    tvCommand2.setText(SharePrefs.INSTANCE.getReceiptCommentLine2());
                } else {
                    tvCommand2.setText("สแกนคิวอาร์โค้ดเพื่อเช็คสถานะคิวด้วย QueQ แล้วครั้งหน้าจองออนไลน์ได้เลย");
                }


                setRenderXML(printlayout2);
                ImageView imageViewQR2 = printlayout2.findViewById(R.id.img_qr);
                imageViewQR2.setImageBitmap(bitmapQR_code);

                // The cache is copied before caching is switched off, because disabling it
                // destroys the cached bitmap that getDrawingCache returned.
                Bitmap finalBitmap2 = Bitmap.createBitmap(printlayout2.getDrawingCache());
                printlayout2.setDrawingCacheEnabled(false);

                if (SharePrefs.INSTANCE.getReceiptShowQRCode()) {
                    if (!SharePrefs.INSTANCE.getReceiptCommentLine1().isEmpty()) {
                        bixolonPrinterApi.printBitmap(finalBitmap2, 1, printlayout2.getMeasuredWidth(), 90 / 2, false);
                    } else {
                        bixolonPrinterApi.printText("____________________________________________", 1, 0, 0, false);
                        bixolonPrinterApi.lineFeed(1, false);
                        bixolonPrinterApi.printBitmap(finalBitmap2, 1, printlayout2.getMeasuredWidth(), 90 / 2, false);
                    }
                }


                String queueTime = "";
                bixolonPrinterApi.printText("____________________________________________", 1, 0, 0, false);
                bixolonPrinterApi.lineFeed(2, false);
                String displayDate = "";

                // The time keeps its first five characters, so "09:45:00" becomes "09:45". A
                // non-empty time shorter than five characters throws
                // StringIndexOutOfBoundsException.
                if (!dataQueue.getQueue_time().equals("")) {
                    queueTime = dataQueue.getQueue_time().substring(0, 5);
                }

                // The date line is built only when a date is present, giving for example "<date>
                // 09:45". With an empty date, the time is dropped as well and an empty line is
                // printed.
                if (!dataQueue.getQueue_date().equals("")) {
                    String queueDate = UtilConvert.INSTANCE.printDate(dataQueue.getQueue_date(), "th");
                    displayDate = String.format("%s   %s", queueDate, queueTime);
                }

                bixolonPrinterApi.printText(displayDate, 1, 0, 0, false);
                bixolonPrinterApi.lineFeed(1, false);

                // The small logo prints only when its logo setting is "show"; the narrow layout
                // always prints it.
                if (SharePrefs.INSTANCE.getQueqLogo().equals("show")) {
                    bixolonPrinterApi.printBitmap(bitmapLogoQueq, 1, 270 / 2, 40 / 2, false);
                }

                // The banner block runs only when the ads image setting is not empty. setBottomImg
                // applied to that setting decides the picture: true shows the decoded ads image,
                // false shows the QR built from the setting text.
                if (!SharePrefs.INSTANCE.getAdsImage().isEmpty()) {
                    bixolonPrinterApi.printText("_____________________________________________", 1, 0, 0, false);
                    bixolonPrinterApi.lineFeed(1, false);
                    LinearLayout printlayoutBanner = LayoutInflater.from(context).inflate(R.layout.items_receipt_banner, null, false).findViewById(R.id.layout_print_banner);
                    TextView tvBanner = printlayoutBanner.findViewById(R.id.txtBanner);
                    if (!SharePrefs.INSTANCE.getAdsText().isEmpty()) {
                        tvBanner.setText(SharePrefs.INSTANCE.getAdsText());
                    } else {
                        tvBanner.setText("สแกนคิวอาร์โค้ดเพื่อเช็คสถานะคิวด้วย QueQ แล้วครั้งหน้าจองออนไลน์ได้เลย");
                    }


                    setRenderXML(printlayoutBanner);

                    boolean checkLogoAds = DataQueUtilsKt.setBottomImg(SharePrefs.INSTANCE.getAdsImage());
                    ImageView imageViewQRBanner = printlayoutBanner.findViewById(R.id.img_qr_banner);

                    if (!checkLogoAds) {
                        imageViewQRBanner.setImageBitmap(bitmapQRBanner);
                    } else {
                        imageViewQRBanner.setImageBitmap(bitmapLogoAdvertise);
                    }

                    Bitmap finalBitmapBanner = Bitmap.createBitmap(printlayoutBanner.getDrawingCache());
                    printlayoutBanner.setDrawingCacheEnabled(false);

                    // The banner is printed at the QR panel's measured width rather than its own,
                    // so both panels get the same width argument.
                    bixolonPrinterApi.printBitmap(finalBitmapBanner, 1, printlayout2.getMeasuredWidth(), 90 / 2, false);

                }

                // Every copy ends with five feeds, a cut and a drawer kick, so each copy comes out
                // as a separate ticket.
                bixolonPrinterApi.lineFeed(5, false);
                bixolonPrinterApi.cutPaper(true);
                bixolonPrinterApi.kickOutDrawer(1);
                System.gc();
            }
        }
    }

    private static void printNarrowPaperNormal2(Context context, CheckQueueScanResponse dataQueue, int printAmount,
                                                String roomName, String departmentName, Bitmap bitmapLogo,
                                                Bitmap bitmapQR_code, Bitmap bitmapLogoQueq, Bitmap bitmapBarCode,
                                                Bitmap bitmapLogoAdvertise, Bitmap bitmapQRBanner, String hn,
                                                Bitmap bitmapHN, String textHn, String customerName, String ppFiled,
                                                BixolonPrinter bixolonPrinterApi) throws InterruptedException {

        if (dataQueue != null) {
            Timber.d(TAG, "print start");

            String textDepartment = departmentName;

            for (int i = 0; i < printAmount; i++) {

                Timber.d(TAG, "print number: %s", printAmount);

                bixolonPrinterApi.setSingleByteFont(34);
                bixolonPrinterApi.printBitmap(bitmapLogo, 1, 335, 80 / 2, false);
                Thread.sleep(Const.PRINTING_SLEEP_TIME);
                bixolonPrinterApi.lineFeed(1, false);

                if (!hn.isEmpty()) {
                    if (SharePrefs.INSTANCE.getPrintRefNo().equals("all")) {
                        bixolonPrinterApi.printBitmap(bitmapHN, 1, 410, 80 / 2, false);
                        bixolonPrinterApi.lineFeed(1, false);
                        bixolonPrinterApi.printText("เลขอ้างอ้างอิง: " + hn.trim(), 1, 0, 16, false);
                        bixolonPrinterApi.lineFeed(1, false);
                        Timber.i("text HN: %s", textHn);
                        Timber.i("HN: %s", hn);
                    } else if (SharePrefs.INSTANCE.getPrintRefNo().equals("text")) {
                        bixolonPrinterApi.lineFeed(1, false);
                        bixolonPrinterApi.printText("เลขอ้างอ้างอิง: " + hn.trim(), 1, 0, 16, false);
                        bixolonPrinterApi.lineFeed(1, false);
                    } else if (SharePrefs.INSTANCE.getPrintRefNo().equals("barcode")) {
                        bixolonPrinterApi.printBitmap(bitmapHN, 1, 410, 80 / 2, false);
                        bixolonPrinterApi.lineFeed(1, false);
                    }
                }

                if (SharePrefs.INSTANCE.getReceiptShowDepartment()) {
                    if (textDepartment.indexOf("(") > 0) {
                        textDepartment = textDepartment.replace(" (", "\n(");
                    }

                    bixolonPrinterApi.lineFeed(1, false);
                    bixolonPrinterApi.printText(textDepartment, 1, 0, 16, false);
                    bixolonPrinterApi.lineFeed(1, false);
                    Timber.i(TAG, textDepartment);
                }

                String qNumber = dataQueue.getQueue_number().trim();
                bixolonPrinterApi.lineFeed(1, false);
                bixolonPrinterApi.printText(qNumber, 1, 0, 51, false);
                bixolonPrinterApi.lineFeed(1, false);

                if (SharePrefs.INSTANCE.getPrintBarcode()) {
                    bixolonPrinterApi.printBitmap(bitmapBarCode, 1, 335, 80 / 2, false);
                }

                // ppFiled arrives empty, so, as in the wide layout, this is a space followed by
                // the waiting count.
                String queueWaiting = String.format("%s %s", ppFiled, dataQueue.getQueue_waiting());
                if (SharePrefs.INSTANCE.getReceiptWaitQueue()) {
                    String txt_Q = "คิวก่อนหน้าคุณ " + queueWaiting;
                    bixolonPrinterApi.lineFeed(1, false);
                    bixolonPrinterApi.printText(txt_Q, 1, 0, 0, false);
                    bixolonPrinterApi.lineFeed(1, false);
                }

                // This feed is printed even when no room line follows it.
                bixolonPrinterApi.lineFeed(1, false);
                String txtRoom;
                if (!roomName.isEmpty()) {
                    if (SharePrefs.INSTANCE.getReceiptShowRoom().equals("show")) {
                        txtRoom = roomName;
                        txtRoom = txtRoom.replace(" (", "\n(");
                        bixolonPrinterApi.printText(txtRoom, 1, 0, 16, false);
                        bixolonPrinterApi.lineFeed(1, false);
                    } else if (SharePrefs.INSTANCE.getReceiptShowRoom().equals("only_assign")) {
                        String room_name_str = dataQueue.getRoom_name().replace(" (", "\n(");
                        if (!room_name_str.equals("ยังไม่กำหนดห้องตรวจ")) {
                            txtRoom = roomName;
                            txtRoom = txtRoom.replace(" (", "\n(");
                            bixolonPrinterApi.printText(txtRoom, 1, 0, 16, false);
                            bixolonPrinterApi.lineFeed(1, false);
                        }
                    }
                }

                bixolonPrinterApi.lineFeed(1, false);
                // The first comment gets a 31-underscore divider and two feeds, then prints at
                // alignment 0 with no length wrapping.
                if (!SharePrefs.INSTANCE.getReceiptCommentLine1().isEmpty()) {
                    String command1 = SharePrefs.INSTANCE.getReceiptCommentLine1();
                    // Settings text can hold the two characters backslash and n; they become real
                    // line breaks, so "Line A\nLine B" entered in settings prints on two lines.
                    if (SharePrefs.INSTANCE.getReceiptCommentLine1().contains("\\n")) {
                        command1 = SharePrefs.INSTANCE.getReceiptCommentLine1().replace("\\n", "\n");
                    }
                    bixolonPrinterApi.printText("_______________________________", 1, 0, 0, false);
                    bixolonPrinterApi.lineFeed(2, false);
                    bixolonPrinterApi.printText(command1, 0, 0, 0, false);
                    bixolonPrinterApi.lineFeed(1, false);
                }


                LinearLayout printlayout2 = LayoutInflater.from(context).inflate(R.layout.items_receipt_comment2, null, false).findViewById(R.id.layout_print);
                TextView tvCommand2 = printlayout2.findViewById(R.id.txtCommand2);
                // The size is set in raw pixels from the dimension resource before measuring, so
                // the rendered panel is sized to the smaller text.
                tvCommand2.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen._9sdp));
                if (!SharePrefs.INSTANCE.getReceiptCommentLine2().isEmpty()) {
                    tvCommand2.setText(SharePrefs.INSTANCE.getReceiptCommentLine2());
                } else {
                    tvCommand2.setText("สแกนคิวอาร์โค้ดเพื่อเช็คสถานะคิวด้วย QueQ แล้วครั้งหน้าจองออนไลน์ได้เลย");

                }

                setRenderXML(printlayout2);
                ImageView imageViewQR2 = printlayout2.findViewById(R.id.img_qr);
                imageViewQR2.setImageBitmap(bitmapQR_code);

                Bitmap finalBitmap2 = Bitmap.createBitmap(printlayout2.getDrawingCache());
                printlayout2.setDrawingCacheEnabled(false);

                if (SharePrefs.INSTANCE.getReceiptShowQRCode()) {
                    if (!SharePrefs.INSTANCE.getReceiptCommentLine1().isEmpty()) {
                        bixolonPrinterApi.printBitmap(finalBitmap2, 1, printlayout2.getMeasuredWidth(), 90 / 2, false);
                    } else {
                        bixolonPrinterApi.printText("_______________________________", 1, 0, 0, false);
                        bixolonPrinterApi.lineFeed(1, false);
                        bixolonPrinterApi.printBitmap(finalBitmap2, 1, printlayout2.getMeasuredWidth(), 90 / 2, false);
                    }
                }


                String queueTime = "";
                bixolonPrinterApi.printText("_______________________________", 0, 0, 0, false);
                bixolonPrinterApi.lineFeed(2, false);
                if (!dataQueue.getQueue_time().equals("")) {
                    queueTime = dataQueue.getQueue_time().substring(0, 5);
                }
                // Unlike printNormal, the date is formatted even when it is empty, leaving
                // UtilConvert.printDate to handle that case.
                String queueDate = UtilConvert.INSTANCE.printDate(dataQueue.getQueue_date(), "th");
                String displayDate = String.format("%s   %s", queueDate, queueTime);
                bixolonPrinterApi.printText(displayDate, 1, 0, 0, false);
                bixolonPrinterApi.lineFeed(1, false);
                // Printed on every copy, whatever the logo setting says.
                bixolonPrinterApi.printBitmap(bitmapLogoQueq, 1, 270 / 2, 40 / 2, false);


                if (!SharePrefs.INSTANCE.getAdsImage().isEmpty()) {
                    bixolonPrinterApi.printText("_______________________________", 1, 0, 0, false);
                    bixolonPrinterApi.lineFeed(1, false);
                    LinearLayout printlayoutBanner = LayoutInflater.from(context).inflate(R.layout.items_receipt_banner, null, false).findViewById(R.id.layout_print_banner);
                    TextView tvBanner = printlayoutBanner.findViewById(R.id.txtBanner);
                    tvBanner.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen._9sdp));
                    if (!SharePrefs.INSTANCE.getAdsText().isEmpty()) {
                        tvBanner.setText(SharePrefs.INSTANCE.getAdsText());
                    } else {
                        tvBanner.setText("สแกนคิวอาร์โค้ดเพื่อเช็คสถานะคิวด้วย QueQ แล้วครั้งหน้าจองออนไลน์ได้เลย");
                    }

                    setRenderXML(printlayoutBanner);
                    boolean checkLogoAds = DataQueUtilsKt.setBottomImg(SharePrefs.INSTANCE.getAdsImage());
                    ImageView imageViewQRBanner = printlayoutBanner.findViewById(R.id.img_qr_banner);

                    if (!checkLogoAds) {
                        imageViewQRBanner.setImageBitmap(bitmapQRBanner);
                    } else {
                        imageViewQRBanner.setImageBitmap(bitmapLogoAdvertise);
                    }


                    Bitmap finalBitmapBanner = Bitmap.createBitmap(printlayoutBanner.getDrawingCache());
                    printlayoutBanner.setDrawingCacheEnabled(false);
                    bixolonPrinterApi.printBitmap(finalBitmapBanner, 1, printlayout2.getMeasuredWidth(), 90 / 2, false);

                }


                bixolonPrinterApi.lineFeed(5, false);
                bixolonPrinterApi.cutPaper(true);
                bixolonPrinterApi.kickOutDrawer(1);
                System.gc();
            }
        }
    }

    /**
     * The inflated views have no window, so this manual pass is what gives them a size. It
     * measures with UNSPECIFIED in both directions so the layout takes the size its content wants,
     * lays it out at that size from the origin, and builds the drawing cache. Callers must run it
     * before getDrawingCache and copy the result before disabling caching.
     */
    private static void setRenderXML(LinearLayout layout) {
        layout.setDrawingCacheEnabled(true);
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        layout.buildDrawingCache(true);
    }

    /**
     * Pads on the right with spaces up to num display columns, counted by getLength so Thai marks
     * do not shrink the gap. Text already num columns wide or wider comes back unchanged; "ABC"
     * with num 6 becomes "ABC   ".
     */
    private static String printTextLeft(String text, int num) {
        int size = getLength(text);
        int count = num - size;
        String msg = "";
        for (int i = 0; i < count; i++) {
            msg += " ";
        }
        return text + msg;
    }

    /**
     * Mirror of printTextLeft that puts the spaces first, so the text ends at column num.
     */
    private static String printTextRight(String text, int num) {
        int size = getLength(text);
        int count = num - size;
        String msg = "";
        for (int i = 0; i < count; i++) {
            msg += " ";
        }
        return msg + text;
    }

    /**
     * Fills with underscores instead of spaces up to max columns; "Name" with max 8 gives
     * "Name____".
     */
    private static String printTextMatch(String text, int max) {
        int size = getLength(text);
        int count = max - size;
        String msg = "";
        for (int i = 0; i < count; i++) {
            msg += "_";
        }
        return text + msg;
    }

    /**
     * Puts item and price on one line when their raw lengths plus one separator fit in
     * Const.LINE_CHARS. The padding between them is counted in display columns so the whole line
     * fills LINE_CHARS; with a 44-column line, a 10-character item and a 6-character price get 28
     * spaces. Otherwise item and price go out as two calls, with positions 0 and 2. Uses the
     * shared static printer directly, so setHandelBixolon must have run first.
     */
    private static void printTextTwoColumns(String item, String price, int font, int size) {
        int size_txt = item.length() + price.length() + 1;
        if (size_txt > Const.LINE_CHARS) {
            bixolonPrinterApi.printText(item, 0, font, size, false);
            bixolonPrinterApi.printText(price, 2, font, size, false);
        } else {
            String blankSpace = "";
            int count = getLength(item) + getLength(price);
            int spaceLeft = Const.LINE_CHARS - count;
            for (int i = 0; i < spaceLeft; i++) {
                blankSpace += " ";
            }
            bixolonPrinterApi.printText(item + blankSpace + price, 0, font, size, false);
        }
    }

    /**
     * Widths here are raw character counts, not getLength. Short text goes out in one call; longer
     * text is sent in lines of at most Const.LINE_CHARS characters, each ending in its own
     * newline. With 44, a 60-character text whose last space among its first 44 characters is at
     * index 40 sends those 40 characters, skips the space through the extra length of the added
     * newline, and sends the remaining 19 in the final call.
     */
    public static void printText(String textData, int position, int font, int size) {
        if (textData.length() <= Const.LINE_CHARS) {
            bixolonPrinterApi.printText(textData, position, font, size, false);
        } else {
            String repeatString = textData;
            while (repeatString.length() > Const.LINE_CHARS) {
                String firstLine = repeatString.substring(0, Const.LINE_CHARS);
                // Breaks at the last space within the first 44 characters; a chunk with no space
                // is broken at 44 and loses no character.
                int breakAt = firstLine.lastIndexOf(" ");
                firstLine = breakAt < 0 ? firstLine : firstLine.substring(0, breakAt).trim();
                firstLine += "\n";
                bixolonPrinterApi.printText(firstLine, position, font, size, false);
                repeatString = repeatString.substring(breakAt < 0 ? Const.LINE_CHARS : firstLine.length());
            }
            bixolonPrinterApi.printText(repeatString, position, font, size, false);
        }
    }

    //เช็ค Text ที่ทำให้นับช่องผิด
    private static int getLength(String text) {
        // Counts display columns: every character except the listed Thai vowel and tone marks,
        // which print above or below the letter before them and take no column of their own. A
        // consonant followed by a tone mark counts as 1.
        String[] textSplit = text.split("");
        int count = 0;
        for (int index = 0; index < text.length(); index++) {
            if (!textSplit[index].equals("ุ") && !textSplit[index].equals("ู")
                    && !textSplit[index].equals("ิ") && !textSplit[index].equals("ี")
                    && !textSplit[index].equals("ื") && !textSplit[index].equals("ึ")
                    && !textSplit[index].equals("ั") && !textSplit[index].equals("ํ")
                    && !textSplit[index].equals("่") && !textSplit[index].equals("้")
                    && !textSplit[index].equals("๊") && !textSplit[index].equals("๋")
                    && !textSplit[index].equals("์") && !textSplit[index].equals("ฺ")
                    && !textSplit[index].equals("็")
            ) {
                count++;
            }
        }
        return count;
    }


    /**
     * Wraps text for the wide layout's comment. A piece at least 44 characters long, with a
     * display length of at least 42 and a raw length over 50, is cut after 50 characters; its
     * remainder is wrapped again recursively, preceded by a newline and three spaces. Text with a
     * real newline or a backslash-n pair is split only at the pairs, and every piece, the last
     * included, is followed by a newline and three spaces. A 120-character line with no marks
     * becomes 50, 50 and 20 characters. Each for loop runs its body once because of the break.
     */
    private static String checkLength(String text) {
        String finalWord = "";
        if (text.contains("\n") || text.contains("\\n")) {
            String[] lines = text.split("\\\\n");
            for (String currentWord : lines) {
                int spaceLeft = 50;
                if (currentWord.length() >= 44) {
                    if (getLength(currentWord) >= 42 && currentWord.length() > spaceLeft) {
                        for (int i = 0; i < spaceLeft; i++) {
                            currentWord = currentWord.substring(0, spaceLeft) + "\n   " + checkLength(currentWord.substring(spaceLeft));
                            break;
                        }
                    }
                }
                finalWord += currentWord + "\n   ";
            }
        } else {
            int spaceLeft = 50;
            if (text.length() >= 44) {
                if (getLength(text) >= 42 && text.length() > spaceLeft) {
                    for (int i = 0; i < spaceLeft; i++) {
                        text = text.substring(0, spaceLeft) + "\n   " + checkLength(text.substring(spaceLeft));
                        break;
                    }
                }
            }
            finalWord = text;
        }
        return finalWord;
    }

    /**
     * Connects the shared printer to the given address. It throws NullPointerException until
     * setHandelBixolon has created the printer.
     */
    public void connect(String address) {
        bixolonPrinterApi.connect(address);
    }

}
