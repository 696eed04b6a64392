/*
 * Shows a countdown to a fixed moment as separate day, hour, minute and second labels, and fills a
 * RecyclerView through ListPackageNormalAdapter. onCreate reads the saved language into lang.
 * onCreateView inflates the layout and calls initInstance. initInstance binds the four labels and
 * the list, works out the milliseconds left and starts a CountDownTimer whose ticks write into
 * those labels. The labels must be bound before start runs, because onTick writes to them
 * directly.
 */
package com.dranezo.ltcplay.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.adapter.ListPackageNormalAdapter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class DataFragment : Fragment() {

    private lateinit var tvDay: TextView
    private lateinit var tvHour: TextView
    private lateinit var tvMinute: TextView
    private lateinit var tvSecond: TextView

    private lateinit var listPackageNormalAdapter: ListPackageNormalAdapter
    private lateinit var rvPackageNormal: RecyclerView
    /**
     * Nullable because init may run without a context, in which case no preferences are read.
     */
    private var sharedPreferences: SharedPreferences? = null
    private var lang: String? = null

    companion object {
        /**
         * Returns the fragment with an empty arguments bundle, since DataFragment takes no
         * parameters.
         */
        fun newInstance(): DataFragment {
            val args = Bundle()
            val fragment = DataFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_data, container, false)
        initInstance(rootView)
        return rootView
    }

    private fun init() {
        // This runs from onCreate, when the fragment is attached, so the context is normally
        // present. If the context is null, lang stays null rather than falling back to "lo".
        this.sharedPreferences = context?.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)
        this.lang = sharedPreferences?.getString("local_key", "lo")
    }

    private fun initInstance(rootView: View) {

        tvDay = rootView.findViewById(R.id.tv_day)
        tvHour = rootView.findViewById(R.id.tv_hour)
        tvMinute = rootView.findViewById(R.id.tv_minute)
        tvSecond = rootView.findViewById(R.id.tv_second)
        rvPackageNormal = rootView.findViewById(R.id.rv_list_package)

        setFont()

        // The target is parsed in the device's default time zone. If it has already passed,
        // millisLeft is zero or negative, CountDownTimer calls only the empty onFinish, and the
        // labels keep their layout text.
        val millisLeft = convertDateToLong("2019.09.24 10:30:00") - currentTimeToLong()
        start(millisLeft, 1000)

        // context!! relies on onCreateView running while the fragment is attached, and throws
        // otherwise.
        listPackageNormalAdapter = ListPackageNormalAdapter(context!!)
        rvPackageNormal.layoutManager = LinearLayoutManager(context!!)

        rvPackageNormal.adapter = listPackageNormalAdapter
    }

    private fun setFont() {
    }

    fun currentTimeToLong(): Long {
        return System.currentTimeMillis()
    }

    @SuppressLint("SimpleDateFormat")
    fun convertDateToLong(date: String): Long {
        // The formatter uses the device's default locale and time zone. A string that does not
        // match the pattern makes parse throw ParseException.
        val format = SimpleDateFormat("yyyy.MM.dd HH:mm:ss")
        val mDate = format.parse(date)
        // Returns epoch milliseconds, so the result can be subtracted directly from
        // currentTimeToLong.
        return mDate.time
    }

    /**
     * Formats the receiver as UTC text with milliseconds. The trailing Z is quoted literal text,
     * so it is accurate only because the next line sets the formatter's zone to GMT.
     */
    fun  Date.getStringTimeStampWithDate(): String {

        val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        dateFormatter.timeZone = TimeZone.getTimeZone("GMT")
        return dateFormatter.format(this)
    }

    fun start(millisInFuture: Long, interval: Int){
        // With an interval of 1000, onTick fires about once per second until millisInFuture has
        // run out.
        object : CountDownTimer(millisInFuture,interval.toLong())
        {
            override fun onFinish() {

            }

            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {

                // Each unit is removed before the next is computed, so each label holds only its
                // remainder. For example, 93,784,000 ms gives 1 day. The remaining 7,384,000 ms
                // gives 2 hours, 184,000 ms gives 3 minutes and 4,000 ms gives 4 seconds.
                val days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
                val afterDays = millisUntilFinished - TimeUnit.DAYS.toMillis(days)

                val hours = TimeUnit.MILLISECONDS.toHours(afterDays)
                val afterHours = afterDays - TimeUnit.HOURS.toMillis(hours)

                val minutes = TimeUnit.MILLISECONDS.toMinutes(afterHours)
                val afterMinutes = afterHours - TimeUnit.MINUTES.toMillis(minutes)

                // toSeconds truncates, so 4,999 ms shows as 4. The numbers are written without
                // zero padding.
                val seconds = TimeUnit.MILLISECONDS.toSeconds(afterMinutes)

                tvDay.text = days.toString()
                tvHour.text = hours.toString()
                tvMinute.text = minutes.toString()
                tvSecond.text = seconds.toString()

            }

        }.start()
    }

}
