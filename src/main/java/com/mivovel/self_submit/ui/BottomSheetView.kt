/*
 * Shows the language choices in a bottom sheet and keeps the host activity's system bars hidden
 * while it is alive. The rows come from LanguageAdapter. When a row reports back, the sheet passes
 * its status and message on to the caller's callBack and then dismisses itself. The bars are
 * hidden in onCreate, again in onStart, and again whenever the decor view reports them visible.
 * Each hide request goes through one Handler: it cancels any pending request and posts a new one
 * 200 ms later. onDestroy removes the visibility listener that onCreate set on the activity's
 * window.
 */
package com.mivovel.self_submit.ui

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

import kotlin.properties.Delegates

class BottomSheetView(private val dataLang :ArrayList<MasterLanguageList>
                      ,private val callBack: (Boolean,  String) -> Unit) : BottomSheetDialogFragment(){
    private var languageAdapter : LanguageAdapter by Delegates.notNull()
    private var string: DataLanguageFile by Delegates.notNull()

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
        // setStyle only takes effect if it is called before the dialog is built, so it belongs
        // here rather than in onStart.
        setStyle(STYLE_NORMAL, R.style.AppThemeBottomSheet)
        hideNavigationBar()
        activity?.window?.decorView?.setOnSystemUiVisibilityChangeListener { visibility: Int ->
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {  // system bars became visible again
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
        // The list is built in onStart because it looks up views with requireView(), which throws
        // before onCreateView has returned a view.
        setAdapter()
        requireView().findViewById<TextView>(R.id.txtHeadLang).text = SharePrefs.languageFile.menu_language.txt_select_language
        hideNavigationBar()
    }

    private fun setAdapter() {
        // The language file stored in Hawk under this key is handed to the adapter, which saves
        // its version after a successful switch.
        var dataLangauge = Hawk.get<DataLanguageFile>("PREF_LANGUAGE_FILE")
        languageAdapter = LanguageAdapter(context!!,
            dataLangauge
            ,dataLang) { status: Boolean,message: String ->
            callBack(status,message)
            // Dismisses after both success and failure, once the result has been forwarded.
            dismiss()

        }
        requireView().findViewById<RecyclerView>(R.id.recyclerLanguageLogin).layoutManager = LinearLayoutManager(context!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerLanguageLogin).adapter =  languageAdapter
        // Closing with the icon dismisses without calling callBack.
        requireView().findViewById<ImageView>(R.id.closeLang).setOnClickListener {
            dismiss()
        }
    }

    private fun hideNavigationBar() {
        // Removing the pending runnable first means repeated calls within 200 ms collapse into a
        // single hide.
        mHandler.removeCallbacks(mHideNavigationRunnable)
        mHandler.postDelayed(mHideNavigationRunnable,200)
    }

    /**
     * The no-argument Handler posts to the looper of the thread that constructs the sheet.
     */
    private val mHandler = Handler()
    /**
     * The activity is looked up when the runnable runs, so if the sheet is detached by then it
     * does nothing.
     */
    private val mHideNavigationRunnable : Runnable = Runnable {
        activity?.window?.decorView?.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)    }

}
