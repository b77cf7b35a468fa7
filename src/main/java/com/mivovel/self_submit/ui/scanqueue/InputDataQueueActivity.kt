/*
 * Runs a kiosk screen where a patient number is typed and checked through InputDataQueueViewModel,
 * and opens DataCardQueueActivity with the result on success. Every touch, edit, clear or failed
 * request calls runScreenSaver. That call restarts a single 60 second Rx timer, and when the timer
 * fires the activity closes itself through handlerFinishActivity. A toggle button switches the
 * field between text and number input and saves the choice in SharePrefs.typeKeyboard. The
 * button's label names the mode a tap would switch to. The keyboard observer started in onStart
 * shows that button only while the keyboard is visible after the field has been touched or
 * focused.
 */
package com.mivovel.self_submit.ui.scanqueue

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Observer
import com.mivovel.self_submit.prefs.Const
import com.orhanobut.hawk.Hawk
import com.mivovel.self_submit.R
import com.mivovel.self_submit.api.model.request.CheckQueueScanRequest
import com.mivovel.self_submit.prefs.SharePrefs
import com.mivovel.self_submit.ui.BaseActivity
import com.mivovel.self_submit.ui.cardqueue.DataCardQueueActivity
import com.mivovel.self_submit.ui.dialog.AlertMessageDialog
import com.mivovel.self_submit.ui.dialog.AlertMessageErrorDialog
import com.mivovel.self_submit.ui.dialog.LoadingDialog
import com.mivovel.self_submit.ui.login.LoginActivity
import com.mivovel.self_submit.utils.StateConnected
import com.mivovel.self_submit.widget.KeyboardObserve
import com.thekhaeng.pushdownanim.PushDownAnim
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_input_data_queue.*
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope
import timber.log.Timber

class InputDataQueueActivity : BaseActivity() {

    /**
     * getOrCreateScope reuses an existing Koin scope with this id, so every instance of this
     * activity that asks for "data_queue_scan" shares the same scope.
     */
    private val inputDataScope: Scope = getKoin().getOrCreateScope("data_queue_scan", TypeQualifier(
        InputDataQueueActivity::class))
    /**
     * Created on first access in onCreate, and tied to this activity's ViewModelStore through
     * ViewModelOwner.from, so the same view model and its LiveData survive a configuration change.
     */
    private val inputDataViewModel: InputDataQueueViewModel by lazy {
        inputDataScope.getViewModel<InputDataQueueViewModel>(owner = { ViewModelOwner.from(this) })
    }

    private var checkQueueScan: CheckQueueScanRequest? = null
    /**
     * Holds the single pending idle timer; runScreenSaver disposes it before replacing it, and
     * onDestroy disposes the last one.
     */
    private var disposable: Disposable? = null
    /**
     * Becomes true once the field is touched or focused and is not reset in this class, so after
     * the first touch the keyboard observer alone decides whether the toggle button shows.
     */
    private var showKeyBoard = false
    /**
     * Kept as one instance so that removeCallbacks in the timer, onStop, onDestroy and logout can
     * match and cancel the exact runnable that was posted.
     */
    val finishActivityRunnable: () -> Unit = { finish() }
    var handlerFinishActivity: Handler = Handler()
    /**
     * Idle time in milliseconds before the screen closes itself, which is 60 seconds.
     */
    private var DELAY: Long = 60000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_data_queue)

        PushDownAnim.setPushDownAnimTo(
            sendData, btnChangeTypeEditText
        ).setScale(PushDownAnim.MODE_SCALE, 0.87f)
        backHome.text = "กลับสู่หน้าหลัก"
        txtTitle.text = "กรอกเลขประจำตัวผู้ป่วย\nเพื่อพิมพ์บัตรคิวหรือตรวจสอบข้อมูล"
        sendData.text = "ยืนยัน"

        // Starts the idle countdown at once, so an untouched screen closes after DELAY.
        runScreenSaver()

        // Each emitted state ends the loading shown by sendData, except the else branch, which
        // only restarts the idle timer.
        inputDataViewModel.getCheckQueueObservable().observe(this,
            Observer {

                when (it) {
                    is StateConnected.Success -> {
                        dialogLoading.dismiss()
                        val intent = Intent(this, DataCardQueueActivity::class.java)
                        intent.putExtra("ARG_DATA_SCAN_QUEUE", it.value)
                        // The timer is not restarted here. Request code REQUESTCODE_DATACARD makes
                        // onActivityResult finish this screen when the card screen returns.
                        startActivityForResult(intent, Const.REQUESTCODE_DATACARD)
                    }
                    is StateConnected.Fail -> {
                        // The request has ended without a result, so the idle countdown starts
                        // again while the error dialog is showing.
                        runScreenSaver()
                        dialogLoading.dismiss()
                        val errorDialog =
                            AlertMessageErrorDialog(
                                it.throwable.toString(),
                                "ตกลง"
                            )
                        errorDialog.observableConfirm = {
                            errorDialog.dismiss()
                        }
                        errorDialog.show(supportFragmentManager, "ALERT_DIALOG_ERROR")
                        dialogLoading.dismiss()
                    }
                    is StateConnected.ErrorResponse -> {
                        // The message reads returnCode and returnMessage joined by a colon; for
                        // example code 500 with "error" shows "500: error".
                        runScreenSaver()
                        val errorDialog =
                            AlertMessageErrorDialog(
                                "${it.returnCode}: ${it.returnMessage}",
                                "ตกลง"
                            )

                        errorDialog.observableConfirm = {
                            errorDialog.dismiss()
                        }
                        errorDialog.show(supportFragmentManager, "ALERT_DIALOG_ERROR")
                        dialogLoading.dismiss()
                    }
                    else -> {
                        runScreenSaver()

                    }
                }
            })

        // The idle timer is not restarted on submit; it runs on from the last edit until a Fail or
        // ErrorResponse restarts it. Empty input shows AlertMessageDialog and sends no request.
        sendData.setOnClickListener {
            val inputData = txtInputQueue.text.toString()
            btnChangeTypeEditText.visibility = View.GONE
            if (inputData.isNotEmpty()) {
                dialogLoading.show(supportFragmentManager, "LOADING_DIALOG")
                inputDataViewModel.requestDataCheckQueue(inputData, "th", "HN")
            } else {
                val alertMessageDialog = AlertMessageDialog()
                alertMessageDialog.show(supportFragmentManager, "ALERT_MESSAGE")
            }
        }

        btnClear.setOnClickListener {
            runScreenSaver()
            // Clearing the text also fires afterTextChanged, which restarts the timer a second
            // time; this is harmless because each restart disposes the previous timer.
            txtInputQueue.text.clear()
        }

        backHome.setOnClickListener {
            // Hides the keyboard before finishing so it does not stay open over the screen below.
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
            finish()
        }

        // The label names the target mode. Tapping "ABC" or "กขค" saves text mode and shows "123",
        // while tapping "123" saves number mode and shows a label picked from the keyboard locale.
        // Any other label switches to text without saving it to SharePrefs.
        btnChangeTypeEditText.setOnClickListener {
            runScreenSaver()
            if (btnChangeTypeEditText.text == "ABC" || btnChangeTypeEditText.text == "กขค") {
                SharePrefs.typeKeyboard = InputType.TYPE_CLASS_TEXT
                txtInputQueue.inputType = SharePrefs.typeKeyboard!!
                btnChangeTypeEditText.text = "123"
            } else {
                if (btnChangeTypeEditText.text == "123") {
                    SharePrefs.typeKeyboard = InputType.TYPE_CLASS_NUMBER
                    txtInputQueue.inputType = SharePrefs.typeKeyboard!!
                    when (checkLangKeyboard()) {
                        "th" -> btnChangeTypeEditText.text = "กขค"
                        "en_US" -> btnChangeTypeEditText.text = "ABC"
                        else -> {
                            btnChangeTypeEditText.text = "ABC"
                        }
                    }
                } else {
                    txtInputQueue.inputType = InputType.TYPE_CLASS_TEXT
                    btnChangeTypeEditText.text = "123"
                }
            }
        }

        txtInputQueue.hint = "เลขประจำตัวผู้ป่วย (HN)"
        txtInputQueue.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                runScreenSaver()
                showKeyBoard = true
            }
        }

        // Reapplies the saved input type on every touch; a null or unmatched
        // SharePrefs.typeKeyboard leaves the field and label unchanged.
        txtInputQueue.setOnTouchListener { v, event ->
            showKeyBoard = true
            runScreenSaver()
            btnChangeTypeEditText.visibility = View.VISIBLE
            btnChangeTypeEditText.visibility = View.VISIBLE

            when (SharePrefs.typeKeyboard) {
                InputType.TYPE_CLASS_TEXT -> {
                    SharePrefs.typeKeyboard = InputType.TYPE_CLASS_TEXT
                    txtInputQueue.inputType = SharePrefs.typeKeyboard!!
                    btnChangeTypeEditText.text = "123"
                }
                InputType.TYPE_CLASS_NUMBER -> {
                    SharePrefs.typeKeyboard = InputType.TYPE_CLASS_NUMBER
                    txtInputQueue.inputType = SharePrefs.typeKeyboard!!
                    when (checkLangKeyboard()) {
                        "th" -> btnChangeTypeEditText.text = "กขค"
                        "en_US" -> btnChangeTypeEditText.text = "ABC"
                        else -> {
                            btnChangeTypeEditText.text = "ABC"
                        }
                    }
                }
            }
            // Returning false leaves the touch unconsumed, so the EditText still gains focus,
            // places the cursor and opens the keyboard.
            false
        }

        txtInputQueue.addTextChangedListener(object : TextWatcher {
            // Each edit counts as activity, so typing keeps pushing the idle close back by a full
            // DELAY.
            override fun afterTextChanged(s: Editable) {
                runScreenSaver()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Timber.i("")
            }

        })
    }

    /**
     * Reads the locale of the current input method subtype, or an empty string when there is none.
     * Only "th" and "en_US" are matched by callers, and any other value, including "", gets the
     * "ABC" label.
     */
    private fun checkLangKeyboard(): String {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val ims = imm.currentInputMethodSubtype
        return ims?.locale ?: ""
    }

    override fun onResume() {
        super.onResume()
        // Each time the screen returns to the foreground, the field starts out empty.
        txtInputQueue.text.clear()
    }

    override fun onStart() {
        super.onStart()
        // Each emission tells whether the soft keyboard is visible. The toggle is shown and synced
        // with the saved input type only when showKeyBoard is set and the keyboard is visible, and
        // it is hidden in every other case.
        KeyboardObserve(this).listen().subscribe({ isvisable ->
            if (showKeyBoard) {
                if (isvisable) {
                    btnChangeTypeEditText.visibility = View.VISIBLE

                    when (SharePrefs.typeKeyboard) {
                        InputType.TYPE_CLASS_TEXT -> {
                            SharePrefs.typeKeyboard = InputType.TYPE_CLASS_TEXT
                            txtInputQueue.inputType = SharePrefs.typeKeyboard!!
                            btnChangeTypeEditText.text = "123"

                        }
                        InputType.TYPE_CLASS_NUMBER -> {
                            SharePrefs.typeKeyboard = InputType.TYPE_CLASS_NUMBER
                            txtInputQueue.inputType = SharePrefs.typeKeyboard!!
                            when (checkLangKeyboard()) {
                                "th" -> btnChangeTypeEditText.text = "กขค"

                                "en_US" -> btnChangeTypeEditText.text = "ABC"

                                else -> {
                                    btnChangeTypeEditText.text = "ABC"
                                }
                            }


                        }
                    }
                } else {
                    btnChangeTypeEditText.visibility = View.GONE
                }
            } else {
                btnChangeTypeEditText.visibility = View.GONE
            }

        }, { e ->
            e.printStackTrace()
        }, { })

    }

    override fun onStop() {
        super.onStop()
        // Cancels a finish that was already posted but has not run yet. The Rx timer itself stays
        // alive until the next runScreenSaver or onDestroy.
        handlerFinishActivity.removeCallbacks(finishActivityRunnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        handlerFinishActivity.removeCallbacks(finishActivityRunnable)
        // Disposing here stops a countdown that is still pending, so it cannot post finish after
        // the activity is gone.
        disposable?.dispose()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(txtInputQueue.windowToken, 0)
    }

    override fun statusConnected(networkConnected: Boolean) {
        // Forwards the network state reported by BaseActivity to the toolbar indicator.
        toolBarInputData.statusNetWork(networkConnected)
    }

    override fun setStatusPrinter(printerConnected: Boolean) {
        toolBarInputData.setStatusPrinter(printerConnected)
    }

    override fun reloadFromNetwork() {

    }

    /**
     * Calling this only installs a long-click listener on the view, so the confirmation dialog
     * opens on a later long press, not on the call itself.
     */
    fun logout(view: View) {
        view.setOnLongClickListener {
            val msg = "ยืนยันการออกจากระบบของ (${SharePrefs.userName}) ?"
            val builder = AlertDialog.Builder(this)
            builder.setMessage(msg)
            builder.setPositiveButton(R.string.txt_no, null)
            // Confirmation is the negative button labelled txt_yes. It clears the stored session,
            // resets the server to Const.PRD and cancels a pending idle finish so it cannot fire
            // during the switch. It then opens LoginActivity with CLEAR_TOP and SINGLE_TOP, and
            // finishes this screen.
            builder.setNegativeButton(R.string.txt_yes) { dialogInterface, i ->
                SharePrefs.deleteParam()
                Hawk.delete("PREF_USER_TOKEN")
                SharePrefs.clearCacheFile()
                SharePrefs.server = Const.PRD
                handlerFinishActivity.removeCallbacks(finishActivityRunnable)
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                val intent = Intent(this, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
                finish()
            }
            builder.setIcon(R.drawable.ic_warning)
            val dialog = builder.create()
            dialog.show()
            // AlertDialog buttons can be fetched only after show, which is why the caps setting
            // comes after dialog.show.
            val btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            btnPositive.setAllCaps(false)
            val btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            btnNegative.setAllCaps(false)
            // Returning false leaves the long click unconsumed, so other handling of that event
            // still runs.
            false
        }
    }

    /**
     * Restarts the idle countdown from zero. For example, with the last edit at 30 s, the previous
     * timer is disposed and finish is posted at 90 s unless there is more activity.
     */
    private fun runScreenSaver() {
        if (disposable != null)
            disposable?.dispose()

        disposable =
            Observable.timer(DELAY, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // Removing before posting leaves at most one queued finish.
                    handlerFinishActivity.removeCallbacks(finishActivityRunnable)
                    handlerFinishActivity.post(finishActivityRunnable)
                }
    }

    // This snippet hides the system bars.
    private fun hideSystemUI() {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Reapplies the immersive flags whenever the window regains focus, for example after a dialog
     * closes, so the system bars stay hidden.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are ignored.
        when (requestCode) {
            // Finishes on any result code for REQUESTCODE_DATACARD, so the user comes back to the screen below
            // this one.
            Const.REQUESTCODE_DATACARD -> {
                finish()
            }
        }
    }
}
