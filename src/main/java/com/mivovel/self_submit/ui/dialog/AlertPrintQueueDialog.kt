/*
 * Full-screen dialog that reports either a print result or a USB error, chosen by the text passed
 * in. onCreateDialog builds the dialog once and hands its decor view to viewAlertPrinter. That
 * method creates the ExoPlayer and data source factory, then sets the icon, message and text size
 * for the case. Only a successful print on a newer SDK goes through initializePlayer to play a
 * bundled sound, and onDestroy releases the player.
 */
package com.mivovel.self_submit.ui.dialog

import android.app.Dialog
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.mivovel.self_submit.R
import com.mivovel.self_submit.prefs.SharePrefs

class AlertPrintQueueDialog(val text: String) : DialogFragment() {

    private var mDialog: Dialog? = null

    /**
     * Assigned in viewAlertPrinter for every text value; releasePlayer relies on that assignment
     * having already happened.
     */
    private lateinit var mSimpleExoPlayer: SimpleExoPlayer
    private lateinit var mDataSourceFactory: DataSource.Factory

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        if (mDialog == null) {
            mDialog = Dialog(context!!, R.style.Dialog)
            mDialog?.apply {
                window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

                setContentView(R.layout.dialog_print_queue)

                window?.decorView?.apply {
                    setBackgroundResource(R.color.alphaColorRaisinBlack)

                }

                window?.decorView?.apply {
                    viewAlertPrinter(this)
                }
            }

        }

        return mDialog!!
    }

    private fun viewAlertPrinter(view : View){
        val txtDetailPrint = view.findViewById<TextView>(R.id.txtDetailPrint)
        val imgAlertPrint  = view.findViewById<ImageView>(R.id.imgAlertPrint)
        val soundAlertPrint = view.findViewById<PlayerView>(R.id.soundAlertPrint)
        // The player is created whatever the text is, even when no sound gets prepared, so every
        // case leaves a player for onDestroy to release.
        context!!.let { context ->
            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(context)
            val userAgent =  Util.getUserAgent(context, "selfSubmit")
            mDataSourceFactory = DefaultDataSourceFactory(context, userAgent)
        }
        // Any text other than the two cases leaves the icon and message at their layout defaults,
        // though the player is still created.
        when(text){
            "print" ->{
                // When printerConnected is false, a print request shows the error icon and error
                // text at a fixed 18sdp size, which getDimension converts to pixels.
                if (SharePrefs.printerConnected){
                    imgAlertPrint.setBackgroundResource(R.drawable.alert_print_icon)
                    txtDetailPrint.text = SharePrefs.languageFile.alert_print_q.txt_print_success
                    // Sound plays only above SDK 23; onDestroy releases the player on every SDK.
                    if (Util.SDK_INT > Build.VERSION_CODES.M) {
                        initializePlayer(soundAlertPrint)
                    }
                }else{
                    imgAlertPrint.setBackgroundResource(R.drawable.alert_icon)
                    txtDetailPrint.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtDetailPrint.context.resources.getDimension(R.dimen._18sdp))
                    txtDetailPrint.text = SharePrefs.languageFile.alert_print_q.txt_print_error
                }
            }
            "error code usb" -> {
                imgAlertPrint.setBackgroundResource(R.drawable.alert_icon)

                txtDetailPrint.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtDetailPrint.context.resources.getDimension(R.dimen._18sdp))
                // This is fixed text rather than a value from languageFile, so it does not follow
                // the language setting.
                txtDetailPrint.text = "คุณเสียบบัตรประชาชนไม่ถูกต้อง\nกรุณาเสียบใหม่อีกครั้ง"
            }
        }

    }

    private fun initializePlayer(soundAlertPrint: PlayerView) {

        val mediaSource: MediaSource = ProgressiveMediaSource.Factory(mDataSourceFactory)
            .createMediaSource(Uri.parse("asset:///sound/woman_print_q.mp3"))
        mSimpleExoPlayer.prepare(mediaSource)

        // With playWhenReady set to true, playback starts as soon as prepare has buffered enough,
        // and nothing here stops it before release.
        mSimpleExoPlayer.playWhenReady = true
        soundAlertPrint.setShutterBackgroundColor(ContextCompat.getColor(context!!,R.color.alphaColorRaisinBlack))
        soundAlertPrint.player = mSimpleExoPlayer

        // Without controls, the PlayerView only hosts the audio player, and its shutter is painted
        // with the dialog's dim background colour.
        soundAlertPrint.useController = false
    }

    private fun releasePlayer() {
        mSimpleExoPlayer.release()
    }


    override fun onStart() {
        super.onStart()
        dialog?.window?.attributes?.windowAnimations = R.style.DialogFragmentAnim
        // MATCH_PARENT in both directions makes this dialog cover the screen, unlike the centred
        // wrap-content alert dialog.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }
}
