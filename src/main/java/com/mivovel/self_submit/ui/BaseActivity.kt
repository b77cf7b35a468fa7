/*
 * Provides the shared base for the app's screens. It tracks network state and asks the subclass to
 * reload once after connectivity returns, binds a USB service and reacts to USB broadcasts, plays
 * sounds through an ExoPlayer, downloads language files over HTTP and applies the chosen locale,
 * and passes printer status arriving on EventBus to subclasses. Lifecycle callbacks manage the
 * shared state. onCreate sets up crash reporting and the USB handler, onStart builds the player
 * and subscribes to connectivity, and onResume enables Bluetooth and registers on EventBus when
 * the configured printer is used. onPause and onStop release the player and drop the
 * subscriptions. Subclasses implement the three abstract callbacks, which receive reload, network
 * and printer status.
 */
package com.mivovel.self_submit.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.result.Result
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.mivovel.self_submit.prefs.Const
import com.orhanobut.hawk.Hawk
import com.polidea.rxandroidble2.RxBleClient
import com.mivovel.self_submit.R
import com.mivovel.self_submit.SelfSubmit
import com.mivovel.self_submit.api.URL
import com.mivovel.self_submit.api.model.request.DataLanguageFile
import com.mivovel.self_submit.api.model.request.MasterLangFileConfig
import com.mivovel.self_submit.prefs.SharePrefs
import com.mivovel.self_submit.service.startPrinterService
import com.mivovel.self_submit.service.stopPrinterService
import com.mivovel.self_submit.service.UsbService
import com.mivovel.self_submit.service.printerservice.bixolon.PrinterEventType
import com.mivovel.self_submit.service.printerservice.bixolon.PrinterStatus
import com.mivovel.self_submit.service.printerservice.bixolon.PrinterWrapper
import com.mivovel.self_submit.ui.dialog.AlertMessageDialog
import com.mivovel.self_submit.ui.dialog.AlertMessageErrorDialog
import com.mivovel.self_submit.ui.dialog.LoadingDialog
import com.mivovel.self_submit.ui.language.BottomSheetView
import com.mivovel.self_submit.ui.login.LoginActivity
import com.mivovel.self_submit.ui.main.HandlerUSB
import com.mivovel.self_submit.utils.TokenInvalidException
import com.mivovel.self_submit.utils.alertDialogNegative
import com.mivovel.self_submit.utils.dataConfigLanguage
import com.mivovel.self_submit.utils.toastLong
import com.mivovel.self_submit.utils.versionName
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import kotlin.LazyThreadSafetyMode
import kotlin.experimental.xor

@SuppressLint("Registered")
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Both player fields are lateinit and are assigned in onStart, so initializePlayer and
     * releasePlayer throw UninitializedPropertyAccessException if they are called before the first
     * onStart.
     */
    private lateinit var mDataSourceFactory: DataSource.Factory
    private lateinit var mSimpleExoPlayer: SimpleExoPlayer
    /**
     * Both network subscriptions are created in onStart by observableNetwork and disposed in
     * onStop.
     */
    private var disposableNetwork: Disposable? = null
    private var disposableInternet: Disposable? = null
    private var flowDisposableBle: Disposable? = null

    /**
     * Starts as true, so the first CONNECTED event does not trigger a reload. Only a CONNECTED
     * event that follows a DISCONNECTED event, which resets the flag to false, calls
     * reloadFromNetwork.
     */
    private val fetchedOnce = AtomicBoolean(true)

    abstract fun reloadFromNetwork()
    abstract fun statusConnected(networkConnected: Boolean)
    abstract fun setStatusPrinter(printerConnected: Boolean)

    /**
     * Tracks the last printer connection state that observablePrinter received. printerQueue reads
     * it to decide whether a print job is posted.
     */
    var isBixolonPrinterConnect: Boolean = false
    /**
     * Created in onCreate and handed to UsbService when the binding connects, so the service has a
     * handler to talk to this screen.
     */
    private var mHandler: HandlerUSB? = null
    /**
     * Non-null only while the USB service is bound. requestEDC writes nothing while it is null.
     */
    var usbService: UsbService? = null

    /**
     * Marked non-cancelable so that a back press or an outside touch cannot close it.
     * showLangPopUp and bottomSheet dismiss it explicitly.
     */
    val dialogLoading = LoadingDialog().apply {
        this.isCancelable = false
    }

    private val crashlytics by lazy { FirebaseCrashlytics.getInstance() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this activity with the application object. onDestroy undoes this through
        // doForFinish.
        SelfSubmit.instance.doForCreate(this)
        // The Firebase app must be initialized before setupCrashlytics obtains a Crashlytics
        // instance.
        FirebaseApp.initializeApp(this)
        setupCrashlytics()
        // Created before any USB binding can complete, so that onServiceConnected passes a
        // non-null handler to the service.
        mHandler = HandlerUSB(this)
        // Starts from the config returned by dataConfigLanguage until requestLanguageFile replaces
        // it with a downloaded file.
        SharePrefs.languageFile = dataConfigLanguage(this)
    }

    private fun checkStatusNetwork(isConnected: Boolean) {
        if (isConnected) {
            // compareAndSet makes repeated CONNECTED events reload only once. For example, the
            // sequence DISCONNECTED, CONNECTED, CONNECTED sets the flag to false, then flips it to
            // true and reloads, and the third event finds true and does nothing.
            if (fetchedOnce.compareAndSet(false, true)) {
                reloadFromNetwork()
            }
        } else {
            fetchedOnce.set(false)
        }
    }

    /**
     * Tags crash reports with the login and station values stored in SharePrefs. The user ID is
     * the flavor prefix concatenated with the app's version name.
     */
    fun setupCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        crashlytics.setUserId(SharePrefs.flavor + versionName(this))
        crashlytics.setCustomKey("Hospital", SharePrefs.hospitalName)
        crashlytics.setCustomKey("Version", SharePrefs.flavor + "1.1.6")
        crashlytics.setCustomKey("baseUrl", SharePrefs.baseUrl)
        crashlytics.setCustomKey("Server", SharePrefs.serverName)
        crashlytics.setCustomKey("User Login", SharePrefs.userName)
        crashlytics.setCustomKey("Department", SharePrefs.stationName)
        crashlytics.setCustomKey("DepartmentID", SharePrefs.stationId.toString())
        crashlytics.setCustomKey("Param", SharePrefs.param)
    }

    private fun observableNetwork() {
        // Compares the connectivity state by its enum name. States other than CONNECTED and
        // DISCONNECTED only reach the log line.
        disposableNetwork = ReactiveNetwork
            .observeNetworkConnectivity(this.applicationContext)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { connectivity ->
                when (connectivity.state().name) {
                    "CONNECTED" -> {
                        // The flag is stored in SharePrefs so that requestMasterLanguageFile and
                        // observableErrorException can read the latest state outside this
                        // subscription.
                        SharePrefs.isNetworkConnected = true
                        statusConnected(SharePrefs.isNetworkConnected)
                        checkStatusNetwork(SharePrefs.isNetworkConnected)
                    }
                    "DISCONNECTED" -> {
                        SharePrefs.isNetworkConnected = false
                        statusConnected(SharePrefs.isNetworkConnected)
                        // An error dialog is shown for each DISCONNECTED event. Its confirm action
                        // only dismisses it.
                        AlertMessageErrorDialog("ไม่มีการเชื่อมต่ออินเทอร์เน็ต", "ตกลง").apply {
                            observableConfirm = {
                                this.dismiss()
                            }
                            show(supportFragmentManager, "ALERT_DIALOG_ERROR")
                        }
                    }
                }
                Timber.d("isConnectedToHost ${SharePrefs.isNetworkConnected}")
            }

        // Only logs the internet-reachability result. It does not change isNetworkConnected.
        disposableInternet = ReactiveNetwork
            .observeInternetConnectivity()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isConnectedToInternet ->
                Timber.d("isConnectedToHost $isConnectedToInternet")
            }
    }

    //Bluetooth On/Off
    private fun observableBluetoothStateChange() {
        // Shows a toast when the adapter becomes ready or is turned off. Other states are only
        // logged. The subscription is disposed in onPause.
        flowDisposableBle =
            SelfSubmit.rxBleClient
                .observeStateChanges()
                .subscribe { state ->
                    when (state) {
                        RxBleClient.State.READY -> {
                            Toast.makeText(this, "Bluetooth On", Toast.LENGTH_LONG).show()
                        }
                        RxBleClient.State.BLUETOOTH_NOT_ENABLED -> {
                            Toast.makeText(this, "Bluetooth Off", Toast.LENGTH_LONG).show()
                        }
                        else -> {
                            Timber.d("observeStateChanges: $state")
                        }
                    }
                }
    }

    /**
     * Registers mUsbReceiver for the USB service's custom actions and for the platform attach and
     * detach actions. Actions left out of this filter never reach the receiver.
     */
    fun connectUSB() {
        val filter = IntentFilter()
        filter.addAction("com.felhr.usbservice.USB_PERMISSION_GRANTED")
        filter.addAction("com.felhr.usbservice.NO_USB")
        filter.addAction("com.felhr.usbservice.USB_DISCONNECTED")
        filter.addAction("com.felhr.usbservice.USB_NOT_SUPPORTED")
        filter.addAction("com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED")
        filter.addAction("com.felhr.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING")
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED")
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED")
        registerReceiver(mUsbReceiver, filter)
    }

    /**
     * Shows a toast for each USB action. The no-USB, disconnected and not-working actions also
     * unbind usbConnection, which ends the binding made by startService.
     */
    val mUsbReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                when (intent.action) {
                    "com.felhr.usbservice.USB_PERMISSION_GRANTED" ->
                        toastLong(this@BaseActivity, "USB Ready")
                    "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED" ->
                        toastLong(this@BaseActivity, "USB Permission not granted")
                    "com.felhr.usbservice.NO_USB" -> {
                        toastLong(this@BaseActivity, "No USB connected")
                        unbindService(usbConnection)
                    }
                    "com.felhr.usbservice.USB_DISCONNECTED" -> {
                        toastLong(this@BaseActivity, "USB disconnected")
                        unbindService(usbConnection)
                    }
                    "com.felhr.usbservice.USB_NOT_SUPPORTED" ->
                        toastLong(this@BaseActivity, "USB device not supported")
                    "android.hardware.usb.action.USB_DEVICE_ATTACHED" ->
                        toastLong(this@BaseActivity, "USB device attached")
                    "android.hardware.usb.action.USB_DEVICE_DETACHED" ->
                        toastLong(this@BaseActivity, "USB device detached")
                    "com.felhr.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING" -> {
                        toastLong(this@BaseActivity, "USB device not working")
                        unbindService(usbConnection)
                    }
                }
            }
        }

    /**
     * The binder is cast to UsbService.UsbBinder, so the bound service must return that type. The
     * handler is attached as soon as the service is available.
     */
    val usbConnection: ServiceConnection =
        object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                usbService = (binder as UsbService.UsbBinder).service
                usbService!!.setHandler(mHandler)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                usbService = null
            }
        }

    /**
     * Builds a progressive source from the data source factory created in onStart and starts
     * playback as soon as the player is ready. With looping set, the source repeats without end.
     */
    fun initializePlayer(pathSound: String, view: PlayerView, looping: Boolean) {
        val mediaSource =
            ProgressiveMediaSource.Factory(mDataSourceFactory)
                .createMediaSource(Uri.parse(pathSound))

        if (looping) {
            // Prepare the player with the source.
            mSimpleExoPlayer.prepare(
                LoopingMediaSource(
                    mediaSource
                )
            )
        } else {
            // Prepare the player with the source.
            mSimpleExoPlayer.prepare(mediaSource)
        }

        // The shutter colour is what the view shows before the first frame is rendered.
        view.setShutterBackgroundColor(Color.WHITE)
        mSimpleExoPlayer.playWhenReady = true
        view.player = mSimpleExoPlayer
        // Hide the controller
        view.setUseController(false)
    }

    /**
     * Called from onPause and onStop on API levels above M. onStart later builds a new player.
     */
    fun releasePlayer() {
        mSimpleExoPlayer.release()
    }

    /**
     * Folds every byte together with XOR, starting from the first byte. For example, 0x01, 0x02
     * and 0x04 give 0x07. The array must be non-empty, because first() throws
     * NoSuchElementException on an empty array.
     */
    private fun checkSum(content: ByteArray): Byte {
        var checkSumByte = content.first()
        for (index in 1 until content.size) {
            checkSumByte = checkSumByte xor content[index]
        }
        return checkSumByte
    }

    /**
     * Fixed payload that requestEDC frames and writes to the USB service.
     */
    private val requestData =byteArrayOf(0x00, 0x43, 0x36, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31, 0x30, 0x38, 0x30, 0x30, 0x30, 0x31, 0x1C, 0x55, 0x31, 0x00, 0x20, 0x32, 0x30, 0x32, 0x30, 0x30, 0x38, 0x32, 0x34, 0x34, 0x31, 0x33, 0x35, 0x33, 0x35, 0x33, 0x20, 0x20, 0x20, 0x20, 0x20, 0x1C, 0x03)

    /**
     * Frames the payload as a leading 0x02 byte, then the payload, then the XOR checksum. The
     * checksum covers only the payload, not the leading byte. If no USB service is bound, the
     * write is skipped.
     */
    fun requestEDC() {
        val checkSumByte =
            checkSum(requestData)
        val dataToWrite = byteArrayOf( 0x02) + requestData + byteArrayOf(checkSumByte)
        usbService?.write(dataToWrite)
    }

    /**
     * The service is started only when UsbService reports it is not yet connected, and it is bound
     * in every case. BIND_AUTO_CREATE creates the service if it is not running.
     */
    fun startService(service: Class<*>, serviceConnection: ServiceConnection, extras: Bundle?) {
        if (!UsbService.SERVICE_CONNECTED) {
            val serviceIntent = Intent(this, service)
            if (extras != null && !extras.isEmpty) {
                val keys = extras.keySet()
                for (key in keys) {
                    // Only String values are copied. Bundle.getString returns null for a key whose
                    // value has another type, so that key is put as a null extra.
                    val extra = extras.getString(key)
                    serviceIntent.putExtra(key, extra)
                }
            }
            // Resolves to Context.startService(Intent), not to this overload, because the argument
            // is an Intent.
            startService(serviceIntent)
        }
        val bindingIntent = Intent(this, service)
        bindService(bindingIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    fun requestMasterLanguageFile(callBack: (isSuccess: Boolean) -> Unit) {
        if (SharePrefs.isNetworkConnected) {
            // The current time in milliseconds is appended as a query parameter, so every request
            // URL is different.
            Fuel.get("${URL.urlFileLanguage}?t=${Date().time}").responseString { _, _, result ->
                // check your response
                when (result) {
                    is Result.Failure -> {
                        // A transport or HTTP failure reports false once and leaves the stored
                        // list unchanged.
                        callBack(false)
                    }
                    is Result.Success -> {
                        // A list that is not JSON is reported as a failure.
                        SharePrefs.masterLangList = try {
                            Gson().fromJson(result.get(), MasterLangFileConfig::class.java)
                        } catch (e: JsonSyntaxException) {
                            return@responseString callBack(false)
                        }
                        // callBack runs once for each entry whose code equals langCode. If no
                        // entry matches, it runs once with true. When offline, only the bundled
                        // config is loaded and it runs with false.
                        SharePrefs.masterLangList.lang.forEach {
                            if (it.code == SharePrefs.langCode) {
                                SharePrefs.langName = it.label
                                // A download happens only when the versions differ. For example, a
                                // stored version of 1 against an entry version of 2 fetches the
                                // entry's link, and callBack(true) runs after requestLanguageFile
                                // completes.
                                if (it.version != SharePrefs.versionLang) {
                                    requestLanguageFile(it.link){
                                        callBack(true)
                                    }
                                    Timber.i(
                                        "check version language true: ${it.link} , ${it.version} , ${SharePrefs.versionLang} "
                                    )
                                } else {
                                    callBack(true)
                                    Timber.i(
                                        "check version language false: ${it.version} , ${SharePrefs.versionLang}"
                                    )
                                }
                            }
                        }
                        // Covers a langCode that is absent from the downloaded list, so the caller
                        // still receives an answer.
                        if (SharePrefs.masterLangList.lang.none { it.code == SharePrefs.langCode }) callBack(true)
                    }
                }
            }
        } else {
            // Offline, the bundled config replaces the current language file without any request.
            SharePrefs.languageFile =
                dataConfigLanguage(this)
            callBack(false)
        }
    }

    private fun requestLanguageFile(langLink: String, callBack: () -> Unit) {
        // Calls back on HTTP failure and on a JSON parse error. On success it calls back only
        // after the parsed file and its version have been stored. If the network flag is false
        // when the response arrives, it loads the bundled config and does not call back.
        Fuel.get(langLink).responseString { _, _, result ->
            when (result) {
                is Result.Failure -> {
                    callBack()
                }
                is Result.Success -> {
                    try {
                        // The cached entry is removed before the new file is parsed and stored.
                        Hawk.delete("PREF_LANGUAGE_FILE")
                        if (SharePrefs.isNetworkConnected) {
                            SharePrefs.languageFile =
                                Gson().fromJson(result.get(), DataLanguageFile::class.java)
                            // Storing the version lets requestMasterLanguageFile skip the download
                            // next time if the master list reports the same version.
                            SharePrefs.versionLang = SharePrefs.languageFile.version
                            callBack()
                        } else {
                            SharePrefs.languageFile =
                                dataConfigLanguage(this)
                        }
                    } catch (e: JsonSyntaxException) {
                        Timber.i("requestLanguageFile error: $e")
                        e.printStackTrace()
                        callBack()
                    }

                }
            }
        }
    }

    fun setDefaultLanguage() {
        // Maps the stored language code to a locale, and any other code falls back to Thai. For
        // example, "zh-Hant" becomes zh_TW and "lo" becomes a locale with an empty country.
        val locale: Locale = when (SharePrefs.langCode) {
            "lo" -> Locale("lo", "")
            "en" -> Locale("en", Locale.ENGLISH.country)
            "ja" -> Locale("ja", Locale.JAPAN.country)
            "zh-Hant" -> Locale("zh", Locale.TAIWAN.country)
            else -> Locale("th", "")
        }

        val config = this.resources.configuration
        config.setLocale(locale)
        // Writes the locale into the resources returned by getResources, which this class
        // overrides to return the base context's resources.
        this.resources.updateConfiguration(config, resources.displayMetrics)
        Timber.d("setDefaultLanguage : ${SharePrefs.langCode}")
    }

    /**
     * Shows the loading dialog, plays the language prompt on API levels above M, and then fetches
     * the master list. On success the loading dialog is closed when the bottom sheet opens. On
     * failure it is closed after the alert is shown.
     */
    fun showLangPopUp(tag:String, view: PlayerView, changeText: () -> Unit){
        dialogLoading.show(supportFragmentManager, tag)

        // Playback shares the SDK check used by onPause and onStop to release the player.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer(
                "asset:///sound/woman_select_language.mp3",
                view,
                false
            )
        }
        requestMasterLanguageFile { isSuccess ->
            if (isSuccess) {
                bottomSheet {
                    changeText()
                }
            }else{
                AlertMessageDialog("Please check the file format", "OK").apply {
                    setClickConfirm {
                        this.dismiss()
                    }
                }.show(supportFragmentManager, "ALERT_MESSAGE")
                dialogLoading.dismiss()
            }
        }
    }

    private fun bottomSheet(callBack: () -> Unit) {
        dialogLoading.dismiss()
        // The locale is applied before the result is checked, so it is updated even when loading
        // failed. An empty error message is replaced by a generic one.
        BottomSheetView(SharePrefs.masterLangList.lang) { isSuccess, errorMsg ->
            setDefaultLanguage()
            if (isSuccess) {
                callBack()
            } else if (errorMsg.isEmpty()) {
                alertDialogNegative(this@BaseActivity, "Can't load language packages")
            } else {
                alertDialogNegative(this@BaseActivity, errorMsg)
            }
        }.run {
            show(supportFragmentManager, tag)
        }
    }

    /**
     * Stops the printer service, waits one second, then starts it again. The coroutine runs in
     * lifecycleScope, so it is cancelled if the activity is destroyed during the wait.
     */
    private fun reconnectPrinter() {
        //Restart Print Service
        lifecycleScope.launch {
            stopPrinterService(this@BaseActivity)
            delay(1000L)
            startPrinterService(this@BaseActivity)
        }
    }

    /**
     * Receives TokenInvalidException events on the main thread and shows the exception message.
     * Its only action button runs reLogin.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun observableInvalidToken(tokeninvalid: TokenInvalidException) {
        Timber.e(tokeninvalid)
        val builder = AlertDialog.Builder(this)
        builder.setMessage(tokeninvalid.message)

        builder.setNegativeButton(R.string.txt_yes) { dialog, which ->
            reLogin()
        }
        builder.setIcon(R.drawable.ic_warning)

        val dialog = builder.create()
        dialog.show()

        val positiveButton: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // Both buttons are switched off all-caps after show(), because the button views are looked
        // up only once the dialog has been shown.
        positiveButton.setAllCaps(false)

        val negativeButton: Button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        negativeButton.setAllCaps(false)
    }

    /**
     * Receives any Throwable posted on EventBus and logs it. Only UnknownHostException refreshes
     * the subclass's network status, using the stored flag rather than a new check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun observableErrorException(throwable: Throwable) {
        Timber.e(throwable)
        if (throwable is UnknownHostException) {
            statusConnected(SharePrefs.isNetworkConnected)
        }

    }

    /**
     * Clears the stored login response, params and token, and reloads the login request from its
     * file. It then opens the splash screen, finishes this activity and asks the application to
     * clear its tracked activities.
     */
    private fun reLogin() {
        Hawk.delete("PREF_LOGIN_RESPONSE_JSON")
        SharePrefs.deleteParam()
        Hawk.delete("PREF_USER_TOKEN")
        SharePrefs.loginRequest = SharePrefs.readFileLogin(this)

        SplashScreenActivity.open(this)
        this.finish()
        SelfSubmit.instance.clearActivity()
    }

    @SuppressLint("MissingSuperCall")
    override fun getResources(): Resources {
        return baseContext.resources
    }

    override fun onResume() {
        super.onResume()

        // The printer-specific work runs only when the stored printer name equals the upper-cased
        // constant.
        if (SharePrefs.printerName == "bixolon".toUpperCase()) {

            // Assumes the device has a Bluetooth adapter, since the non-null assertions throw
            // NullPointerException when the lazy adapter is null. The printer service is restarted
            // only after Bluetooth has just been enabled.
            if (!bluetoothAdapter!!.isEnabled) {
                bluetoothAdapter!!.enable()

                reconnectPrinter()
            }

            // Replays the stored connection state through observablePrinter, so the subclass shows
            // the printer status before any new event arrives.
            observablePrinter(PrinterStatus.PrinterConnected(SharePrefs.printerConnected))

            EventBus.getDefault().register(this);
        }
    }

    /**
     * Posts the job to EventBus only when the printer is known to be connected or the caller
     * forces it with connectPrinter. Otherwise the job is not posted.
     */
    fun printerQueue(prints: PrinterWrapper, connectPrinter: Boolean) {
        if(isBixolonPrinterConnect || connectPrinter) {
            EventBus.getDefault().post(prints)
        }
    }

    //printer
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun observablePrinter(status: PrinterStatus) {
        // A connection event updates isBixolonPrinterConnect and forwards it to the subclass.
        // Other event types are only logged or passed to showPrinterMessage.
        when (status) {
            is PrinterStatus.PrinterConnected -> {
                isBixolonPrinterConnect = status.isConnect
                setStatusPrinter(isBixolonPrinterConnect)
            }
            is PrinterStatus.PrinterEvent -> {
                Timber.d("PrinterStatus: $status")
                status.eventType.showPrinterMessage()
            }
            is PrinterStatus.Error -> {
                Timber.e("PrinterStatus: error code ${status.error}")
            }
            else -> {
                Timber.d("PrinterStatus: Unknown")
            }
        }
    }

    // Printer events currently produce no message
    private fun PrinterEventType.showPrinterMessage() {
        // Each listed event type maps to Unit, and the else branch covers any remaining types.
        when (this) {
            PrinterEventType.PRINTER_PROCESS -> Unit
            PrinterEventType.PRINTER_DONE -> Unit
            PrinterEventType.PRINTER_OFF_LINE -> Unit
            PrinterEventType.PRINTER_ON_LINE -> Unit
            PrinterEventType.RECEIPT_PAPER_NEAR_EMPTY -> Unit
            PrinterEventType.RECEIPT_PAPER_EMPTY -> Unit
            PrinterEventType.POWER_OFF -> Unit
            PrinterEventType.POWER_ON -> Unit
            else -> Unit
        }
    }

    /**
     * NONE is enough because only lifecycle callbacks on the main thread read it.
     */
    private val bluetoothAdapter by lazy(LazyThreadSafetyMode.NONE) {
        // BluetoothManager.getAdapter returns null on devices without Bluetooth, so this lazy
        // value can be null.
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothManager.adapter
    }

    override fun onPause() {
        super.onPause()
        // Both calls run on every pause.
        flowDisposableBle?.dispose()
        EventBus.getDefault().unregister(this);

        // Above API level M, the player is released both here and in onStop.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }

    override fun onStart() {
        // Hides the system bars before the screen becomes visible on each start.
        hideSystemUI()
        super.onStart()
        observableNetwork()

        // A fresh player and data source factory are created on every start, matching the release
        // in onStop, so initializePlayer always uses the current instance.
        mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this)
        mDataSourceFactory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, "selfSubmit")
        )
    }

    override fun onStop() {
        super.onStop()
        // Disposing both subscriptions stops network callbacks while the screen is not visible.
        // onStart subscribes again.
        disposableNetwork?.dispose()
        disposableInternet?.dispose()

        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }

    override fun onDestroy() {
        // Removes this activity from the application's tracking before the platform tears it down.
        SelfSubmit.instance.doForFinish(this)
        super.onDestroy()
    }

    fun clear(){
        // Calling super.finish() runs the AppCompatActivity implementation directly, so any
        // finish() override in a subclass is not run.
        super.finish()
    }

    // Immersive full screen: hide status and navigation bars
    private fun hideSystemUI() {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly, after which they hide again without
        // extra code.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Makes a long press on the given view ask for logout confirmation. The message is the logout
     * string formatted with the stored user name.
     */
    fun armLogout(view: View) {
        view.setOnLongClickListener {

            val message = resources.getString(R.string.txt_logout).format(SharePrefs.userName)

            val alert = AlertDialog.Builder(this)
            alert.setMessage(message)
            // The "no" label sits on the positive button with no action, so choosing it only
            // closes the dialog.
            alert.setPositiveButton(R.string.txt_no, null)
            alert.setNegativeButton(R.string.txt_yes) { _, _ ->
                SharePrefs.deleteParam()
                Hawk.delete("PREF_USER_TOKEN")
                SharePrefs.clearCacheFile()
                // Logging out resets the server to PRD and the flavor prefix to "V ", the same
                // prefix setupCrashlytics uses for the user ID.
                SharePrefs.server = Const.PRD
                SharePrefs.flavor = "V "
                val intent = Intent(this, LoginActivity::class.java)
                // CLEAR_TOP together with SINGLE_TOP reuses an existing LoginActivity in the task
                // and removes the activities above it.
                intent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
                finish()
            }
            alert.setIcon(R.drawable.ic_warning)
            val dialog = alert.create()
            dialog.show()
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false

            // Returning false leaves the long click unconsumed.
            return@setOnLongClickListener false
        }

    }
}
