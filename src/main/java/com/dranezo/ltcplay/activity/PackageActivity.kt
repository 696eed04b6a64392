package com.dranezo.ltcplay.activity

import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.fragment.PackageFragment

/**
 * A screen that hosts PackageFragment, the packages on sale.
 */
class PackageActivity : FragmentHostActivity(R.string.tab_package, { PackageFragment.newInstance() })
