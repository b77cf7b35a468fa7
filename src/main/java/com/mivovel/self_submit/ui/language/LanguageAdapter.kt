/*
 * Lists languages in a RecyclerView and switches the app language when a row is tapped. Binding
 * highlights the row whose code matches SharePrefs.langCode and hides the divider on the last row.
 * A tap fetches that language's file from its link and stores it in SharePrefs with the code and
 * name. It then rewrites the login file with the new language and reports success or an error
 * message through callBack.
 */
package com.mivovel.self_submit.ui.language

import android.content.Context
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.github.kittinunf.fuel.Fuel
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.mivovel.self_submit.R
import com.mivovel.self_submit.api.model.request.DataLanguageFile
import com.mivovel.self_submit.api.model.request.LoginRequest
import com.mivovel.self_submit.api.model.request.MasterLanguageList
import com.mivovel.self_submit.prefs.SharePrefs

import java.io.File
import java.util.Date

import timber.log.Timber

class LanguageAdapter(
    private val context: Context,
    private val dataLang: DataLanguageFile,
    private val dataLanguageList: ArrayList<MasterLanguageList>,
    private val callBack: (status: Boolean, errorMessage: String) -> Unit

) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Last tapped row, used only to choose which row is redrawn after a tap.
     */
    private var selectPosition : Int = 0
    var lang = "th"
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_item_choice_language_login, parent, false)

        return HolderLanguage(view)
    }

    override fun getItemCount(): Int {
        return dataLanguageList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast assumes HolderLanguage from onCreateViewHolder is the only holder type. Rows
        // are recycled, so each branch below sets both states; dropping one would let a reused row
        // keep an earlier row's divider, color or check mark.
        val itemHolder: HolderLanguage = holder as HolderLanguage

        //Set hide view last item at Recycle view
        if(position == dataLanguageList.size-1){
            // With three languages, only position 2 loses its divider.
            itemHolder.viewLine.visibility = View.GONE
        }else{
            itemHolder.viewLine.visibility = View.VISIBLE
        }
        //set Data item
        itemHolder.item.text  = dataLanguageList[position].label

        //Highlight the currently selected language
        if(SharePrefs.langCode == dataLanguageList[position].code ){
            itemHolder.item.setTextColor(context.resources.getColor(R.color.colorTypeA))
            itemHolder.iconCheck.visibility = View.VISIBLE
        }else{
            itemHolder.item.setTextColor(context.resources.getColor(R.color.colorBlack))
            itemHolder.iconCheck.visibility = View.GONE
        }

        itemHolder.lineLangLogin.setOnClickListener {
            reQuestConfig(dataLanguageList[position].link,dataLanguageList[position].code,dataLanguageList[position].label)
            selectPosition = position
            Timber.d(" responseLanguage : $position")

            // Rebinds only the tapped row, which rereads SharePrefs.langCode to decide its
            // highlight.
            notifyItemChanged(selectPosition)
        }
    }

    private fun reQuestConfig(url:String,code:String,langName:String) {
        // Date().time is milliseconds since the epoch, so repeated taps never request the same URL
        // twice.
        val urlTimeStamp = "$url?t=${Date().time}"
        Timber.d("urlTimeStamp : $urlTimeStamp")
        Fuel.get(urlTimeStamp).responseString { _, _, result ->
            val (data, _) = result
            if ( data != null) {
                try{
                    // Parsing finishes before the assignment, so a malformed body throws before
                    // SharePrefs is touched; versionLang is then read from the file just stored.
                    SharePrefs.languageFile = Gson().fromJson(data, DataLanguageFile::class.java)
                    SharePrefs.versionLang = SharePrefs.languageFile.version
                    SharePrefs.langCode = code
                    SharePrefs.langName = langName

                    val externalStorageDirectory = Environment.getExternalStoragePublicDirectory("QQ_Self_Submit/")
                    val externalFile = externalStorageDirectory.absoluteFile
                    val userAuthLogin = File(externalFile, "user_auth.txt")
                    // The old user_auth.txt is removed before the login data is written again
                    // through writeFileLogin.
                    userAuthLogin.delete()

                    //Write File user_auth
                    val logIn = LoginRequest()
                    // Only lang takes the new code. The other fields are copied from the stored
                    // login request and become null if none is stored.
                    logIn.lang = code
                    logIn.login_name = SharePrefs.loginRequest?.login_name
                    logIn.password = SharePrefs.loginRequest?.password
                    logIn.server = SharePrefs.loginRequest?.server
                    logIn.staff_type = SharePrefs.loginRequest?.staff_type
                    logIn.station_code = SharePrefs.loginRequest?.station_code
                    SharePrefs.writeFileLogin(context,logIn)

                    callBack(true,"")
                }catch (e: JsonSyntaxException){
                    e.printStackTrace()
                    // For a link ending in hp/lang/en.json this yields lang/en.json; without hp/
                    // the whole URL is kept.
                    val failPath = url.substringAfter("hp/")

                    Timber.d("reQuestConfig JsonSyntaxException: $e")
                    callBack(false,"Please check the format : $failPath ")
                }
            }else{
                Timber.d("reQuestConfig Data : Null")
                // An empty message marks a failed request, unlike the parse error above, which
                // carries the file path.
                callBack(false,"")
            }
        }
    }
}
