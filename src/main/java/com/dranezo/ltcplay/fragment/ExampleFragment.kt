/*
 * Inflates the fragment_home layout and does nothing with its views. newInstance stores the given
 * msisdn string in the arguments bundle under the key "id", and no code here reads it back.
 */
package com.dranezo.ltcplay.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.dranezo.ltcplay.R

class ExampleFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_home, container, false)
        initInstance(rootView)
        return rootView
    }

    private fun initInstance(rootView: View) {

    }

    companion object {
        private const val ARG_MSISDN = "id"

        /**
         * Passing the value through the arguments Bundle lets it survive the framework recreating
         * the fragment with its no-argument constructor.
         */
        fun newInstance(msisdn: String) =
            ExampleFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_MSISDN, msisdn)

                }
            }
    }
}
