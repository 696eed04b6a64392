package com.dranezo.ltcplay.activity

import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.fragment.UsageFragment

/**
 * A screen that hosts UsageFragment, the subscriber's own package.
 */
class ProfileActivity : FragmentHostActivity(R.string.tab_usage, { UsageFragment.newInstance() })
