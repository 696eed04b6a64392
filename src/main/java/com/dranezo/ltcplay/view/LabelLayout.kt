package com.dranezo.ltcplay.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The label area of a channel card.
 */
class LabelLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
