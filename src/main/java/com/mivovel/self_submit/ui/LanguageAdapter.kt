/*
 * Lists the languages and switches the app to the one tapped. Binding a row checks and colours it
 * only when its code equals the stored SharePrefs.langCode. A tap downloads that language's file
 * with Fuel and parses it with Gson. On success it saves the file, version, code and name, then
 * rewrites the login file with the new language. callBack reports true with an empty message on
 * success, and false on a parse error or when no data is returned.
 */
package com.mivovel.self_submit.ui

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
import com.mivovel.self_submit.api.model.request.MasterLanguageList
import com.mivovel.self_submit.api.model.request.LoginRequest
import com.mivovel.self_submit.prefs.SharePrefs

import java.io.File
import java.util.Date

import timber.log.Timber

class LanguageAdapter(
    private val context: Context,
    private val dataLang: DataLanguageFile,
    private val dataLanguageList: ArrayList<MasterLanguageList>
    ,private val callBack: (Boolean,  String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Written only on click, where it picks the row to refresh; the check mark itself follows
     * SharePrefs.langCode.
     */
    private var selectPosition = 0
    var lang = "th"
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HolderLanguage(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_item_choice_language_login, parent, false
            )
        )
    }

    override fun getItemCount(): Int = dataLanguageList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder: HolderLanguage = holder as HolderLanguage

        // Only the last row hides its divider. With three items, position 2 is GONE and 0 and 1
        // are VISIBLE. Both branches are needed because row views are recycled.
        if(position == dataLanguageList.size-1) {
            itemHolder.viewLine.visibility = View.GONE
        }else {
            itemHolder.viewLine.visibility = View.VISIBLE
        }

        itemHolder.item.text = dataLanguageList[position].label


        if (SharePrefs.langCode == dataLanguageList[position].code) {

            itemHolder.item.setTextColor(context.resources.getColor(R.color.colorTypeA))
            itemHolder.iconCheck.visibility = View.VISIBLE
        } else {

            itemHolder.item.setTextColor(context.resources.getColor(R.color.colorBlack))
            itemHolder.iconCheck.visibility = View.GONE
        }

        itemHolder.lineLangLogin.setOnClickListener {
            reQuestConfig(dataLanguageList[position].link,dataLanguageList[position].code,
                dataLanguageList[position].label)
            selectPosition = position
            Timber.d(" responseLanguage : $position")
            // Only the tapped row is rebound. The download finishes later, so the row may redraw
            // before langCode changes, and the previously checked row is not refreshed here.
            notifyItemChanged(selectPosition)
        }

    }

    private fun reQuestConfig(url: String , langCode: String,langName :String) {

        // Appends "?t=" plus the current epoch milliseconds, so each request URL differs and the
        // request is not served from a cache.
        val urlTimeStamp = url +"?t="+Date().time
        Timber.d("urlTimeStamp : $urlTimeStamp")
        Fuel.get(urlTimeStamp)
            .responseString { _, _, result ->
                val (data) = result

                if (data != null) {
                    try {
                        // Parsing comes first, so a JsonSyntaxException leaves every preference
                        // below unchanged.
                        SharePrefs.languageFile = Gson().fromJson(data, DataLanguageFile::class.java)
                        // The version stored is the one from the file passed into the adapter, not
                        // from the downloaded file.
                        SharePrefs.versionLang = dataLang.version
                        SharePrefs.langCode = langCode

                        SharePrefs.langName = langName

                        val userAuthFile = File(Environment.getExternalStoragePublicDirectory("QQ_Self_Submit/").absoluteFile, "user_auth.txt")
                        // The old user_auth.txt is deleted, then writeFileLogin writes a new one
                        // with the new lang. The other fields are copied from the stored login and
                        // are null if none is stored.
                        userAuthFile.delete()
                        val loginRequest = LoginRequest()
                        loginRequest.lang = langCode
                        loginRequest.login_name = SharePrefs.loginRequest?.login_name
                        loginRequest.password=  SharePrefs.loginRequest?.password
                        loginRequest.server= SharePrefs.loginRequest?.server
                        loginRequest.staff_type=SharePrefs.loginRequest?.staff_type
                        loginRequest.station_code = SharePrefs.loginRequest?.station_code
                        SharePrefs.writeFileLogin(context,loginRequest)
                        callBack(true,"")
                    }catch (e : JsonSyntaxException){
                        e.printStackTrace()
                        // substringAfter returns the whole URL when "hp/" does not occur in it.
                        val urlPrint = url.substringAfter("hp/")
                        Timber.d("reQuestConfig JsonSyntaxException: $e")
                        callBack(false,"Please check the format : $urlPrint ")
                    }
                } else {
                    Timber.d("reQuestConfig Data : Null")
                    callBack(false,"")
                }
        }

    }



}
