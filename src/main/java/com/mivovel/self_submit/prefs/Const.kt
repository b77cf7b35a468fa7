/*
 * Holds the app's shared constants in one object: string keys for saved preferences, dialogs,
 * alerts and arguments, plus integer codes for receipt printing (text attributes, alignment, size,
 * barcodes, image scaling, cutting), server flavor and screen requests. Nothing here changes at
 * run time, so editing a value changes behavior everywhere it is used.
 */
package com.mivovel.self_submit.prefs

object Const {

    // Dialog
    const val DIALOG_SELECT_SERVER = "DIALOG_SELECT_SERVER"

    //FARSI
    const val OPT_REORDER_FARSI_RTL = 0
    const val OPT_REORDER_FARSI_MIXED = 1

    const val LINE_CHARS = 44
    /**
     * The attribute values other than ATTRIBUTE_NORMAL are distinct powers of two, so they can be
     * OR-ed into one flag set: ATTRIBUTE_BOLD or ATTRIBUTE_UNDERLINE gives 8 or 16 = 24, and
     * ATTRIBUTE_NORMAL, being 0, adds no bit.
     */
    const val ATTRIBUTE_NORMAL = 0
    const val ATTRIBUTE_FONT_A = 1
    const val ATTRIBUTE_FONT_B = 2
    const val ATTRIBUTE_FONT_C = 4
    const val ATTRIBUTE_FONT_D = 64
    const val ATTRIBUTE_BOLD = 8
    const val ATTRIBUTE_UNDERLINE = 16
    const val ATTRIBUTE_REVERSE = 32

    /**
     * LEFT, CENTER and RIGHT count 0 to 2, while the ALIGNMENT_ values below are bits 1, 2 and 4,
     * so the sets are not interchangeable: CENTER is 1 but ALIGNMENT_CENTER is 2.
     */
    const val LEFT = 0
    const val CENTER = 1
    const val RIGHT = 2

    const val ALIGNMENT_LEFT = 1
    const val ALIGNMENT_CENTER = 2
    const val ALIGNMENT_RIGHT = 4

    const val COMMON = 0
    const val DOUBLE_WIDTH = 1
    const val DOUBLE_HEIGHT = 2
    /**
     * The combined size 3 equals DOUBLE_WIDTH or DOUBLE_HEIGHT (1 or 2), so the two single sizes
     * behave as bits.
     */
    const val DOUBLE_HEIGHT_AND_DOUBLE_WIDTH = 3

    /**
     * One-dimensional symbologies sit in the 100s and two-dimensional ones (PDF417, QR, MaxiCode,
     * Data Matrix) in the 200s, while the HRI positions below are negative, so no barcode type
     * value equals an HRI value.
     */
    const val BARCODE_TYPE_UPCA = 101
    const val BARCODE_TYPE_UPCE = 102
    const val BARCODE_TYPE_EAN13 = 103
    const val BARCODE_TYPE_EAN8 = 104
    const val BARCODE_TYPE_Code39 = 105
    const val BARCODE_TYPE_ITF = 106
    const val BARCODE_TYPE_Codabar = 107
    const val BARCODE_TYPE_Code93 = 108
    const val BARCODE_TYPE_Code128 = 109

    const val BARCODE_TYPE_EAN128 = 120

    const val BARCODE_TYPE_PDF417 = 201
    const val BARCODE_TYPE_QRCODE = 202
    const val BARCODE_TYPE_MAXICODE = 203
    const val BARCODE_TYPE_DATAMATRIX = 204

    const val BARCODE_HRI_NONE = -11
    const val BARCODE_HRI_ABOVE = -12
    const val BARCODE_HRI_BELOW = -13

    //image
    const val HORIZONTAL1_VERTICAL1 = 1
    const val HORIZONTAL2_VERTICAL1 = 2
    /**
     * Each value is a position in the list, not a scale factor: 2 by 2 is 3 here and 8 by 8 is 9.
     */
    const val HORIZONTAL2_VERTICAL2 = 3
    const val HORIZONTAL3_VERTICAL3 = 4
    const val HORIZONTAL4_VERTICAL4 = 5
    const val HORIZONTAL5_VERTICAL5 = 6
    const val HORIZONTAL6_VERTICAL6 = 7
    const val HORIZONTAL7_VERTICAL7 = 8
    const val HORIZONTAL8_VERTICAL8 = 9


    const val ALERT_DIALOG_ERROR = "ALERT_DIALOG_ERROR"
    const val STATUS_PRINT = "STATUS_PRINT"
    const val PRINTING_SLEEP_TIME = 150L

    const val M_FULL_CUTTING = 0
    const val M_HALF_CUTTING = 1
    const val M_CUTTING_PAPER_FEED = 2

    //PREF
    const val PREF_FLAVOR = "PREF_SERVER_FLAVOR"

    /**
     * The key strings, not the constant names, are what gets compared or stored, and they need not
     * match: PREF_FLAVOR above holds PREF_SERVER_FLAVOR.
     */
    const val PREF_LANG = "PREF_LANG"
    const val PREF_VERSION_LANG = "PREF_VERSION_LANG"
    const val PREF_MASTER_LANG_LIST = "PREF_MASTER_LANG_LIST"
    const val PREF_LANG_NAME = "PREF_LANG_NAME"
    const val PREF_LANGUAGE_FILE = "PREF_LANGUAGE_FILE"

    const val PREF_USER_NAME = "PREF_USER_NAME"
    const val PREF_STAFF_ID = "PREF_STAFF_ID"
    const val PREF_STATION_ID = "PREF_STATION_ID"
    const val PREF_STATION_NAME = "PREF_STATION_NAME"
    const val PREF_STATION_LIST = "PREF_STATION_LIST"
    const val PREF_ROOM_ID = "PREF_ROOM_ID"
    const val PREF_ROOM_NAME = "PREF_ROOM_NAME"
    const val PREF_PRINTER_NAME = "PREF_PRINTER_NAME"
    const val PREF_PRINTER_MODEL = "PREF_PRINTER_MODEL"
    const val PREF_PRINTER_CONNECTED = "PREF_PRINTER_CONNECTED"
    const val PREF_PRINTER_STATUS_CONNECTED = "PREF_PRINTER_STATUS_CONNECTED"
    const val PREF_NETWORK_CONNECTED = "PREF_NETWORK_CONNECTED"
    const val PREF_USER_TOKEN = "PREF_USER_TOKEN"
    const val PREF_HOSPITAL_NAME = "PREF_HOSPITAL_NAME"
    const val PREF_LOGO_HOSPITAL = "PREF_LOGO_HOSPITAL"
    const val PREF_ZONE_LINK_SIT = "PREF_ZONE_LINK_SIT"
    const val PREF_ZONE_LINK_UAT = "PREF_ZONE_LINK_UAT"
    /**
     * The PRD key drops the suffix the SIT and UAT keys carry, so the three zone-link keys pair
     * with the flavors by constant name only.
     */
    const val PREF_ZONE_LINK_PRD = "PREF_ZONE_LINK"
    const val PREF_SERVER = "PREF_SERVER"
    const val PREF_SERVER_NAME = "PREF_SERVER_NAME"

    const val PREF_ADS_TEXT = "PREF_ADS_TEXT"
    const val PREF_ADS_IMAGE = "PREF_ADS_IMAGE"
    const val PREF_RECEIPT_STYLE = "PREF_RECEIPT_STYLE"
    const val PREF_RECEIPT_COMMENT_LINE_1 = "PREF_RECEIPT_COMMENT_LINE_1"
    const val PREF_RECEIPT_COMMENT_LINE_2 = "PREF_RECEIPT_COMMENT_LINE_2"
    const val PREF_RECEIPT_SHOW_QR_CODE = "PREF_RECEIPT_SHOW_QR_CODE"
    const val PREF_RECEIPT_SHOW_CITIZENID = "PREF_RECEIPT_SHOW_CITIZENID"
    const val PREF_RECEIPT_SHOW_DEPARTMENT = "PREF_RECEIPT_SHOW_DEPARTMENT"
    const val PREF_RECEIPT_LOGO_PRINT = "PREF_RECEIPT_LOGO_PRINT"
    const val PREF_RECEIPT_SHOW_NAME = "PREF_RECEIPT_SHOW_NAME"
    const val PREF_RECEIPT_SHOW_ROOM= "PREF_RECEIPT_SHOW_ROOM"
    const val PREF_RECEIPT_WAIT_QUEUE = "PREF_RECEIPT_WAIT_QUEUE"
    const val PREF_RECEIPT_AMOUNT = "PREF_RECEIPT_AMOUNT"
    const val PREF_PRINT_AMOUNT = "PREF_PRINT_AMOUNT"
    const val PREF_PRINT_USER = "PREF_PRINT_USER"
    const val PREF_PRINT_REF_NO = "PREF_PRINT_REF_NO"
    const val PREF_PRINT_BARCODE = "PREF_PRINT_BARCODE"
    const val PREF_PRINT_QUE_LOGO = "PREF_PRINT_QUE_LOGO"
    const val PREF_PARAM = "PREF_PARAM"


    // Login
    const val PREF_LOGIN_REQUEST_JSON = "PREF_LOGIN_REQUEST_JSON"
    const val PREF_LOGIN_RESPONSE_JSON = "PREF_LOGIN_RESPONSE_JSON"
    const val PREF_BASE_URL = "PREF_BASE_URL"

    //Flavor   0 = Sit , 1 = Uat , 2 = PRD
    const val SIT = 0
    const val UAT = 1
    const val PRD = 2

    //scan input
    const val REQUEST_FRAGMENT_INPUT_DATA = 1002

    //barcode type
    const val TYPE_CITIZEN_ID = "CITIZEN_ID"
    const val TYPE_HN = "HN"
    const val TYPE_PASSPOST = "PASSPOST"
    const val ALERT_SCAN_INPUT = "ALERT_SCAN_INPUT"
    const val ALERT_MESSAGE = "ALERT_MESSAGE"
    const val ALERT_PRINT = "ALERT_PRINT"

    /**
     * The string ends in an empty id= parameter, so it forms a complete address only once an
     * identifier is appended.
     */
    const val QR_URL = "https://qr.example/portal?id="

    //datacard
    const val ARG_DATA_SCAN_QUEUE = "ARG_DATA_SCAN_QUEUE"
    const val REQUESTCODE_DATACARD = 1001

    // Edc
    const val REQUEST_EDC = "REQUEST_EDC"
    const val RESULT_MESSAGE_SERIAL_PORT = "RESULT_MESSAGE_SERIAL_PORT"
    const val FLAG = "FLAG"
    const val ARG_DATA_EDC = "ARG_DATA_EDC"
    /**
     * The codes 1000, 1001 and 1002 for alert citizen, data card and fragment input are distinct,
     * so each request can be told apart by its code; a new code needs another value.
     */
    const val REQUESTCODE_ALERTCITIZEN = 1000

    //parameter
    const val PARAM_PRINT_USERNAME = "PARAM_PRINT_USERNAME"

    //auto screen save
    const val AUTO_SHOW_SCREEN_SAVER_SECONDS = 60

}
