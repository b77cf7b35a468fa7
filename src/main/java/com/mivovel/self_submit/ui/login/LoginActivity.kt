/*
 * Login screen: it goes fullscreen, connects a printer service chosen by the saved printer name,
 * and fills its labels from SharePrefs.languageFile. Once storage permission is granted, it reads
 * a saved login from file and submits it on its own. A manual login runs confirmLogin, then
 * submitLogin, then loginViewModel.login. Results come back through observableLogin; on success
 * the parameter and credentials are stored, HomeActivity is started and this screen finishes. The
 * view model lives in a Koin scope that is closed on ON_DESTROY, and a long press on txtVersion
 * switches SharePrefs.server and clears the inputs.
 */
package com.mivovel.self_submit.ui.login

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Observer
import com.google.android.exoplayer2.util.Util
import com.mivovel.self_submit.prefs.Const
import com.orhanobut.hawk.Hawk
import com.mivovel.self_submit.R
import com.mivovel.self_submit.api.model.request.LoginRequest
import com.mivovel.self_submit.prefs.Parameter
import com.mivovel.self_submit.prefs.SharePrefs
import com.mivovel.self_submit.service.printerservice.sunmi.ServiceConnectionAIDL
import com.mivovel.self_submit.service.startPrinterService
import com.mivovel.self_submit.ui.BaseActivity
import com.mivovel.self_submit.ui.dialog.AlertMessageErrorDialog
import com.mivovel.self_submit.ui.dialog.SelectServerDialog
import com.mivovel.self_submit.ui.main.HomeActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.thekhaeng.pushdownanim.PushDownAnim
import com.thekhaeng.pushdownanim.PushDownAnim.MODE_SCALE
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_login.*
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.scope.viewModel
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import timber.log.Timber

class LoginActivity : BaseActivity() {

    /**
     * Holds the permission-request subscription so onDestroy can dispose it.
     */
    private var disposable: Disposable? = null
    companion object {
        const val LOGIN_SCOPE = "LOGIN_SCOPE"
    }
    /**
     * The scope is got or created by its id, so an open scope with this id is reused rather than
     * duplicated; the lifecycle observer in onCreate closes it when this activity is destroyed.
     */
    private val loginScope: Scope = getKoin().getOrCreateScope(LOGIN_SCOPE, named(LOGIN_SCOPE))
    /**
     * Lazy delegate: the view model is resolved from loginScope on first use and owned by this
     * activity's ViewModelStore.
     */
    private val loginViewModel: LoginViewModel by loginScope.viewModel(owner = { ViewModelOwner.from(this) })
    /**
     * One dialog instance per activity, shown again on every long press; its observableServer
     * callback is replaced each time.
     */
    internal val dialogSelectServer = SelectServerDialog("")

    /**
     * isNotBlank is already false for an empty string, so this equals isNotBlank alone; for
     * example "  " gives false.
     */
    private fun String.isNotEmptyAndNotBlank(): Boolean = this.isNotEmpty() && this.isNotBlank()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_login)
        // Compares against the uppercased literal, so the stored name must match in uppercase
        // exactly; any other value takes the Sunmi branch.
        if(SharePrefs.printerName == "bixolon".toUpperCase()){
            startPrinterService(this)
        }else{
            // The callback passes each printer connection state on to the toolbar indicator.
            ServiceConnectionAIDL.getInstance().initSunmiK1PrinterService(this) {
                toolBarLogin.setStatusPrinter(it)
            }
        }
        lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) loginScope.close() })
        PushDownAnim.setPushDownAnimTo(txtSelectLanguage).setScale(MODE_SCALE, 0.87f)
        // The listeners go on now, so the first tap (or long press) already opens its popup.
        changeLanguage(txtSelectLanguage)
        // Only installs the long-click listener; nothing is shown until the user long-presses.
        changeServer(txtVersion)
        txtSelectLanguage.text =  SharePrefs.langName
        txtTopic.text = SharePrefs.languageFile?.login_page?.txt_topic_login
        txtUserName.hint = SharePrefs.languageFile?.login_page?.txt_user_name
        txtPasswords.hint = SharePrefs.languageFile?.login_page?.txt_password
        txtToken.hint = SharePrefs.languageFile?.login_page?.txt_station_code
        btnLogin.text = SharePrefs.languageFile?.login_page?.txt_btn_login

        // Bound to this activity's lifecycle; the loading dialog opened by submitLogin is
        // dismissed in every branch except LoginLoading.
        loginViewModel.observableLogin.observe(this, Observer {
            when(it) {
                is LoginState.LoginLoading -> {
                }
                is LoginState.Success -> {
                    // A null parameter is passed on as an empty string.
                    Parameter.setParam(it.response.parameter ?: "",this)
                     // The credentials are saved with the current SharePrefs.server rather than
                     // anything in the request, so the next auto login targets the server that was
                     // selected here.
                     it.request?.let { request->
                        val login = LoginRequest(
                            login_name = request.login_name,
                            password = request.password,
                            station_code = request.station_code,
                            server = SharePrefs.server
                        )
                        SharePrefs.loginRequest = login
                        SharePrefs.writeFileLogin(this,login)
                    }
                    requestMasterLanguageFile {
                        txtSelectLanguage.text =  SharePrefs.langName
                       if(it) setText()
                    }

                    // Finishing after navigation keeps Back from returning to the login screen.
                    startActivity(Intent(this@LoginActivity , HomeActivity::class.java))
                    dialogLoading.dismiss()
                    finish()
                }
                is LoginState.ErrorResponse -> {
                    // The code and message are joined with no separator; for example code "E01"
                    // and message "Bad" show as "E01Bad".
                    val dialog = AlertMessageErrorDialog( "${it.returnCode}${it.returnMessage}",
                        "ตกลง"
                    )
                    dialog.observableConfirm = { dialog.dismiss() }
                    dialog.show(supportFragmentManager, "ALERT_DIALOG_ERROR")
                    dialogLoading.dismiss()
                }
                is LoginState.Fail -> {
                    dialogLoading.dismiss()
                    // A fixed heading, a blank line, then the failure's message.
                    val dialog = AlertMessageErrorDialog( "ไม่สามารถเข้าสู่ระบบได้\n\n" + it.message,
                        "ตกลง"
                    )
                    dialog.observableConfirm = { dialog.dismiss() }
                    dialog.show(supportFragmentManager, "ALERT_DIALOG_ERROR")

                }
                is LoginState.JsonSyntaxError -> {
                    // Only the loading dialog is closed; no message is shown for this state.
                    dialogLoading.dismiss()
                }
            }
        })
        // Runs after the observer is registered, so the result of an automatic login is observed.
        requestPermission()
    }


    override fun reloadFromNetwork() {

    }
    /**
     * Called through BaseActivity; it forwards the network state to the toolbar.
     */
    override fun statusConnected(networkConnected: Boolean) {
        toolBarLogin.statusNetWork(networkConnected)
    }

    override fun setStatusPrinter(printerConnected: Boolean) {
        toolBarLogin.setStatusPrinter(printerConnected)
    }
    /**
     * The system bars are hidden again each time the window regains focus, for example after a
     * dialog closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }
    /**
     * RxPermissions emits true only when both storage permissions are granted; on false nothing
     * happens.
     */
    private fun requestPermission() {
        val rxPermissions = RxPermissions(this)
        disposable = rxPermissions
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe({
                if (it){
                    // Loads the saved login from file into SharePrefs before it is checked.
                    SharePrefs.loginRequest =SharePrefs.readFileLogin(this)
                    // Auto login runs only when the saved record has a server; that server picks
                    // the flavor prefix, and an unknown server gets the same prefix as PRD.
                    if(SharePrefs.loginRequest?.server != null){
                        SharePrefs.server = SharePrefs.loginRequest?.server!!
                        SharePrefs.flavor = when(SharePrefs.loginRequest?.server!!){
                            Const.SIT -> "S "
                            Const.UAT -> "U "
                            Const.PRD ->"V "
                            else -> "V "
                        }
                        txtVersion.text = SharePrefs.flavor+"1.1.6"
                        // The station code is uppercased, the same as in the manual path.
                        submitLogin(
                            SharePrefs.loginRequest?.login_name!!,
                            SharePrefs.loginRequest?.password!!,
                            SharePrefs.loginRequest?.station_code!!.toUpperCase()
                        )
                    }
                    // Logged even when no saved login exists, in which case it prints null.
                    Timber.i("login_name=${SharePrefs.loginRequest?.login_name}")

                }
            },{
                Timber.e(it)
            })
    }

    private fun hideSystemUI() {
        // Sticky immersive mode.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }



    fun logout(view: View) {
    }
    /**
     * Empties all three inputs so credentials from one server are not reused on another.
     */
    internal fun clearUser() {
        txtUserName.setText("")
        txtPasswords.setText("")
        txtToken.setText("")
    }
    @SuppressLint("ClickableViewAccessibility")
    fun changeServer(view: View) {
        // The listener returns true to consume the long press, so no click is delivered after it.
        view.setOnLongClickListener{
            dialogSelectServer.show(supportFragmentManager, "DIALOG_SELECT_SERVER")
            // The chosen string selects the server: SIT, UAT and PRODUCTION each set server,
            // flavor and version text, then close the dialog.
            dialogSelectServer.observableServer = {
                when(it){
                    "SIT" -> {
                      clearUser()
                        SharePrefs.server = Const.SIT
                        SharePrefs.flavor = "S "
                        txtVersion.text = SharePrefs.flavor+"1.1.6"
                        dialogSelectServer.dismiss()
                    }
                    "UAT" -> {
                        SharePrefs.server = Const.UAT
                        SharePrefs.flavor = "U "
                        txtVersion.text = SharePrefs.flavor+"1.1.6"
                        dialogSelectServer.dismiss()
                        clearUser()
                    }
                    "PRODUCTION" -> {
                        SharePrefs.server = Const.PRD
                        SharePrefs.flavor = "V "
                        txtVersion.text = SharePrefs.flavor+"1.1.6"
                        clearUser()
                        dialogSelectServer.dismiss()
                    }
                    "-1" ->{
                        clearUser()
                        Hawk.delete("PREF_SERVER")
                    }
                    else -> {
                        clearUser()
                        Hawk.delete("PREF_SERVER")
                    }
                }
                requestMasterLanguageFile {
                    setText()
                    txtSelectLanguage.text =  SharePrefs.langName
                }
            }
           true
        }
    }

    fun changeLanguage(view: View) {
        view.setOnClickListener{
            // Opens the language popup; when it finishes, setText applies the new language to
            // every label.
            showLangPopUp("loading_dialog", soundLogin){
                setText()
            }
        }
    }

    /**
     * Sets the same labels as onCreate, so a language or server change matches a fresh start.
     */
    internal fun setText() {
        txtSelectLanguage.text = SharePrefs.langName
        txtUserName.hint = SharePrefs.languageFile?.login_page?.txt_user_name
        txtPasswords.hint = SharePrefs.languageFile?.login_page?.txt_password
        txtToken.hint = SharePrefs.languageFile?.login_page?.txt_station_code
        btnLogin.text = SharePrefs.languageFile?.login_page?.txt_btn_login
        txtTopic.text = SharePrefs.languageFile?.login_page?.txt_topic_login
    }
    /**
     * The View parameter matches the signature of an XML onClick handler.
     */
    fun confirmLogin(view: View) {
        PushDownAnim.setPushDownAnimTo(view).setScale(MODE_SCALE, 0.87f)
        submitLogin(
            txtUserName.text.toString().trim(),
            txtPasswords.text.toString().trim(),
            txtToken.text.toString().trim().toUpperCase()
        )
    }

    private fun submitLogin(userName: String, password: String, station_code: String) {
        // All three fields are required after trimming; for example a password of "   " becomes ""
        // and shows the fixed alert instead.
        if (userName.isNotEmptyAndNotBlank() && password.isNotEmptyAndNotBlank() && station_code.isNotEmptyAndNotBlank()) {
            // Clears the stored parameters before the request; Success sets the new ones.
            SharePrefs.deleteParam()
            dialogLoading.show(supportFragmentManager, "loading_dialog")
            // The result arrives asynchronously through observableLogin, not as a return value.
            loginViewModel.login(LoginRequest(userName,password,42,station_code))
        } else {
            val dialog =
                AlertMessageErrorDialog("กรุณากรอกข้อมูลในช่องว่างให้ครบถ้วน\nเพื่อยืนยันเข้าสู่ระบบ",
                    "ตกลง"
                )
            dialog.observableConfirm = { dialog.dismiss() }
            dialog.show(supportFragmentManager, "ALERT_DIALOG_ERROR")
        }
    }



    override fun onPause() {
        super.onPause()
        // Above API 23, releasePlayer runs here as well; onStop calls it on every version.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        releasePlayer()
    }
    override fun onDestroy() {
       // Disposes the permission subscription before super, so its callback does not touch views
       // after destruction.
       disposable?.dispose()
        super.onDestroy()
    }

}
