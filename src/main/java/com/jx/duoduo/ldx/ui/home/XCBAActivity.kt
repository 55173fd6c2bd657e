package com.jx.duoduo.ldx.ui.home

import androidx.appcompat.app.AppCompatActivity

/** Base of the app's overlay screens (see [XCAActivity]); they set their own content in onCreate. */
open class XCBAActivity : AppCompatActivity()
