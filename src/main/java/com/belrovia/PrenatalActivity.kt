/*
 * Entry activity that starts SplashActivity and then finishes itself, so it stays off the back
 * stack.
 */
package com.belrovia

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.belrovia.ui.splash.SplashActivity

class PrenatalActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this@PrenatalActivity,SplashActivity::class.java))
        finish()
    }
}
