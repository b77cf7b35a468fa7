/*
 * Shows a bottom sheet that lists the languages in dataLang and closes once one is chosen. The
 * RecyclerView is built in onStart with a LanguageAdapter, using the language file read from Hawk
 * and the header text from SharePrefs. When the adapter reports a result, the sheet passes it
 * unchanged to the caller's callBack and then dismisses itself. While the sheet lives, the
 * activity's system bars are kept hidden: a delayed runnable on a Handler applies the immersive
 * flags, and it is re-posted whenever the bars become visible. That listener is removed in
 * onDestroy.
 */
package com.mivovel.self_submit.ui.language

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.orhanobut.hawk.Hawk
import com.mivovel.self_submit.R
import com.mivovel.self_submit.api.model.request.DataLanguageFile
import com.mivovel.self_submit.api.model.request.MasterLanguageList
import com.mivovel.self_submit.prefs.SharePrefs
import java.util.ArrayList
import kotlin.properties.Delegates

class BottomSheetView(
    private val dataLang : ArrayList<MasterLanguageList>,
    private val callBack : (
    isSuccess:Boolean,errorMessage:String)->Unit): BottomSheetDialogFragment() {
    /**
     * Assigned only in setAdapter, so reading it before the first onStart throws.
     */
    private var languageAdapter : LanguageAdapter by Delegates.notNull()
    private var string : DataLanguageFile by Delegates.notNull()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(inflater.context)
            .inflate(R.layout.bottom_sheet_language, container, false)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppThemeBottomSheet)
        hideNavigationBar()
        // SYSTEM_UI_FLAG_VISIBLE means the system bars have come back, for example after a swipe, so
        // they are hidden again.
        activity?.window?.decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                hideNavigationBar()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener set on the activity's window in onCreate is removed with the sheet.
        activity?.window?.decorView?.setOnSystemUiVisibilityChangeListener(null)
    }

    override fun onStart() {
        super.onStart()
        // onStart can run more than once, and each run builds a new adapter and click listener.
        // requireView succeeds here because onCreateView has already returned the inflated layout.
        setAdapter()
        requireView().findViewById<TextView>(R.id.txtHeadLang).text = SharePrefs.languageFile.menu_language.txt_select_language
        hideNavigationBar()
    }

    private fun setAdapter() {
        val langFile : DataLanguageFile = Hawk.get("PREF_LANGUAGE_FILE")

        languageAdapter =
            LanguageAdapter(context!!, langFile,  dataLang) { isSuccess, errorMessage ->
            callBack(isSuccess, errorMessage)
            // Dismissing after the callback means that any result from the adapter closes the
            // sheet.
            dismiss()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerLanguageLogin).layoutManager =
            LinearLayoutManager(context!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerLanguageLogin).adapter =
            languageAdapter
        requireView().findViewById<ImageView>(R.id.closeLang).setOnClickListener {
            dismiss()
        }


    }

    private fun hideNavigationBar() {
        // Removing the pending runnable first means calls that come close together leave a single
        // hide, 200 ms after the last call.
        mHandler.removeCallbacks(mHideNavigationRunnable)
        mHandler.postDelayed(mHideNavigationRunnable, 200)
    }

    /**
     * The no-argument Handler runs posted work on the looper of the thread that created the
     * fragment.
     */
    private val mHandler = Handler()
    // Immersive full screen: hides status and navigation bars
    private val mHideNavigationRunnable = Runnable {
        // These flags draw the window full screen and hide both bars, which come back only for a
        // while after a swipe.
        activity?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }


}
