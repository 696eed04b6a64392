/*
 * Shows a list of packages as cards and lets the user subscribe to one. Each card is filled in
 * onBindViewHolder from the package at its position, using the note whose lang matches the saved
 * language for both the card label and the confirmation text. Tapping buy opens a confirmation
 * dialog. Confirming calls postSubscribePackage, which builds an encrypted request from the
 * package code and the caller-set msisdn, osVersion, deviceModel, latitude and longitude, posts
 * it, and shows the server's reply in a second dialog. The lateinit fields must be assigned before
 * any purchase is confirmed, or reading them throws UninitializedPropertyAccessException.
 */
package com.dranezo.ltcplay.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style
import com.google.gson.Gson
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.manager.APIController
import com.dranezo.ltcplay.manager.Contextor
import com.dranezo.ltcplay.manager.RSAKotlinManager
import com.dranezo.ltcplay.manager.ServiceVolley
import com.dranezo.ltcplay.model.request.ParamPackagePlayData
import com.dranezo.ltcplay.model.response.InputPackage
import com.dranezo.ltcplay.model.response.ListPackage
import com.dranezo.ltcplay.model.response.SubscribePackage
import com.dranezo.ltcplay.util.ProgressDialogUtil
import java.math.RoundingMode
import java.text.DecimalFormat
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject

class PackageAdapter(val context: Context) : RecyclerView.Adapter<PackageViewHolder>() {

    val sharedPreferences: SharedPreferences = context.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)
    /**
     * Read once when the adapter is built, with "lo" when nothing is stored, so a later change to
     * the saved preference does not reach this adapter. It decides which note is shown, which
     * fonts are used and which reply message is displayed.
     */
    val lang: String? = sharedPreferences.getString("local_key", "lo")

    /**
     * The caller replaces this list; nothing here calls notifyDataSetChanged, so assigning a new
     * list alone does not refresh the views.
     */
    var items: List<ListPackage> = ArrayList()
    lateinit var msisdn : String
    lateinit var osVersion : String
    lateinit var deviceModel : String
    /**
     * Sent unchanged in the request, so they stay 0 unless the caller sets a location.
     */
    var latitude: Float = 0.0F
    var longitude: Float = 0.0F

    private val rsaKotlinManager = RSAKotlinManager()
    private val service = ServiceVolley()
    private val apiController = APIController(service)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageViewHolder {
        return PackageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_item_package, parent, false))
    }

    override fun getItemCount() = items.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {

        val notes = items[position].notes
        // If several notes share the language, the last one wins. If none match, the name stays
        // empty.
        holder.tvPackage.text = ""
        for (item in notes){
            if (lang == item.lang){
                holder.tvPackage.text = item.value
            }
        }

        // A period of 24 or more is shown in days as period / 24, so 48 shows "2" with the day
        // unit. Anything below that is shown as is in hours, so 5 shows "5" with the hour unit.
        if (items[position].period >= 24){
            holder.tvUnit.text = context.resources.getString(R.string.day)
            holder.tvDuration.text = (items[position].period / 24).toString()
            holder.tvHour.text = context.resources.getString(R.string.watch_hour) + " " + (items[position].period / 24).toString() + " " + context.resources.getString(R.string.day)
        }else{
            holder.tvUnit.text = context.resources.getString(R.string.hour)
            holder.tvDuration.text = items[position].period.toString()
            holder.tvHour.text = context.resources.getString(R.string.watch_hour) + " " + items[position].period.toString() + " " + context.resources.getString(R.string.hour)
        }

        // Lao text uses the Noto Sans Lao fonts, and every other language uses the Highland Gothic
        // ones, with the same bold and light split.
        if (lang == "lo"){
            holder.tvBalance.typeface = ResourcesCompat.getFont(context, R.font.notosanslao_bold)
            holder.tvPackage.typeface = ResourcesCompat.getFont(context, R.font.notosanslao_light)
            holder.tvHour.typeface = ResourcesCompat.getFont(context, R.font.notosanslao_light)
            holder.tvDuration.typeface = ResourcesCompat.getFont(context, R.font.notosanslao_bold)
            holder.tvUnit.typeface = ResourcesCompat.getFont(context, R.font.notosanslao_light)
        }else{
            holder.tvBalance.typeface = ResourcesCompat.getFont(context, R.font.highland_gothic_bold)
            holder.tvPackage.typeface = ResourcesCompat.getFont(context, R.font.highland_gothic_light)
            holder.tvHour.typeface = ResourcesCompat.getFont(context, R.font.highland_gothic_light)
            holder.tvDuration.typeface = ResourcesCompat.getFont(context, R.font.highland_gothic_bold)
            holder.tvUnit.typeface = ResourcesCompat.getFont(context, R.font.highland_gothic_light)
        }

        // The formatted amount is followed directly by the kip string, with no space added here.
        holder.tvBalance.text = balanceToFormatNumber(items[position].balance) + context.resources.getString(R.string.kip)

        // The note search is repeated at tap time, and its text goes to the dialog together with
        // the package code. If no note matches the saved language, tapping opens nothing.
        holder.btnBuyPackage.setOnClickListener {
            for((i, item) in items[position].notes.withIndex()){
                if (lang == item.lang){
                    showDialogPackage(items[position].notes[i].value, items[position].code)
                }
            }
        }
    }

    /**
     * Groups thousands using the default locale's symbols and keeps no decimals, rounding up. For
     * example, 15000.2 becomes "15,001" in an English locale.
     */
    private fun balanceToFormatNumber(balance: Double): String = DecimalFormat("#,###").apply {
        roundingMode = RoundingMode.CEILING
    }.format(balance)

    /**
     * Only the positive button starts the subscription; cancelling only dismisses the dialog and
     * sends nothing.
     */
    private fun showDialogPackage(msg: String, code: String) {
        MaterialStyledDialog.Builder(context)
            .setTitle(context.resources.getString(R.string.question_package))
            .setDescription(msg)
            .setHeaderColor(R.color.colorAccent)
            .setIcon(R.drawable.ic_play_arrow_white_24dp)
            .setStyle(Style.HEADER_WITH_ICON)
            .setPositiveText(context.resources.getString(R.string.ok))
            .onPositive { dialog, _ ->
                dialog.dismiss()
                postSubscribePackage(code)
            }.setNegativeText(context.resources.getString(R.string.cancel))
            .onNegative { dialog, _ ->
                dialog.dismiss()
            }.show()
    }

    /**
     * Has one dismiss button and is used for every reply from the subscribe call.
     */
    private fun showDialogResponse(msg: String, title : String){
        MaterialStyledDialog.Builder(context)
            .setTitle(title)
            .setDescription(msg)
            .setHeaderColor(R.color.colorAccent)
            .setIcon(R.drawable.ic_play_arrow_white_24dp)
            .setStyle(Style.HEADER_WITH_ICON)
            .setPositiveText(context.resources.getString(R.string.ok))
            .onPositive { dialog, _ ->
                dialog.dismiss()
            }.show()
    }

    @SuppressLint("HardwareIds")
    private fun postSubscribePackage(code: String){
        // The progress dialog is hidden either in the response callback or in the catch block.
        val progressDialog = ProgressDialogUtil(context)
        progressDialog.showDialog()

        // The package request is RSA-encrypted and wrapped with the caller's identifiers
        val data = Gson().toJson(InputPackage(code, latitude, longitude, "", osVersion, deviceModel, "App"))
        val encryptToBaseData = rsaKotlinManager.encrypt(data)
        // ANDROID_ID serves as the device identifier sent with the request.
        val deviceID: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // An empty string is sent when no FCM token has been saved.
        val token = sharedPreferences.getString("fcm_token", "")
        val jsonEncrypt = Gson().toJson(ParamPackagePlayData(encryptToBaseData, msisdn, token, deviceID))
        // Round-trips through Gson so the request becomes the JSONObject that apiController.post
        // takes.
        val params = JSONObject(jsonEncrypt)

        try {
            // The callback turns the response into a string before parsing it into
            // SubscribePackage.
            apiController.post("SubscribePackage", params) {
                progressDialog.hideDialog()
                val sp = Gson().fromJson(it.toString(), SubscribePackage::class.java)

                // A reply containing "msgla" is treated as a structured message, showing msgla for
                // Lao and msgen for any other language. Any other reply is shown as raw text.
                if (it.toString().contains("msgla")){
                    if (lang == "lo"){
                        showDialogResponse(sp.msgla, context.resources.getString(R.string.display))
                    }else{
                        showDialogResponse(sp.msgen, context.resources.getString(R.string.display))
                    }
                }else{
                    showDialogResponse(it.toString(), context.resources.getString(R.string.display))
                }
            }

        }catch (e: Exception){
            // When posting throws inside the try, the spinner is hidden and a long toast is shown
            // using the context held by Contextor.instance.
            progressDialog.hideDialog()
            Toast.makeText(Contextor.instance.context, context.resources.getString(R.string.system_error), Toast.LENGTH_LONG).show()
        }
    }
}
