package com.jx.duoduo.ldx.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jx.duoduo.ldx.ui.MainActivity

/**
 * Launcher. It opens MainActivity, which finishes this screen once it is up.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, MainActivity::class.java))
    }
}
