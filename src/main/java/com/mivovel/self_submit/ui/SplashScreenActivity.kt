/*
 * Splash screen that waits two seconds, then picks the next screen from the START_INTENT extra and
 * the saved user token. If the extra is true, which is also the default when it is absent, a null
 * or empty token leads to login after loading the language config, and any other token leads to
 * home. If the extra is false, no screen is opened. In every case the splash then finishes itself.
 */
package com.mivovel.self_submit.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.mivovel.self_submit.R
import com.mivovel.self_submit.prefs.SharePrefs
import com.mivovel.self_submit.ui.login.LoginActivity
import com.mivovel.self_submit.ui.main.HomeActivity
import com.mivovel.self_submit.utils.dataConfigLanguage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashScreenActivity : AppCompatActivity() {

    /**
     * lifecycleScope cancels this job when the activity is destroyed, so a splash closed before
     * the two-second delay ends navigates nowhere.
     */
    private var jobDelay : Job? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen)
        val startLogin = intent.getBooleanExtra(START_INTENT, true)
        jobDelay = lifecycleScope.launch {
            delay(2000)
            if (startLogin) {
                if (SharePrefs.userToken.isNullOrEmpty()){
                    // Only the login path refreshes languageFile; the home path keeps whatever
                    // value is already stored.
                    SharePrefs.languageFile = dataConfigLanguage(this@SplashScreenActivity)
                    startActivity(Intent(this@SplashScreenActivity, LoginActivity::class.java))
                }else this@SplashScreenActivity.startActivity(Intent(this@SplashScreenActivity, HomeActivity::class.java))
            }
            this@SplashScreenActivity.finish()
        }
    }

    override fun onStart() {
        super.onStart()
        hideSystemUI()
    }

    private fun hideSystemUI() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    companion object {
        private const val START_INTENT = "START_INTENT"

        /**
         * A null context starts nothing, and isStartLogin false gives a splash that simply closes
         * after two seconds.
         */
        fun open(context: Context?, isStartLogin: Boolean = true) {
            context?.run {
                this.startActivity(
                    Intent(this, SplashScreenActivity::class.java)
                        .apply {
                            this.putExtra(START_INTENT, isStartLogin)
                        })
            }


        }
    }
}
