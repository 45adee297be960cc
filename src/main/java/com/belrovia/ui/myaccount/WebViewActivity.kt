/*
 * Shows a web page whose address comes from the "url" intent extra, with a back button that calls
 * onBackPressed. Before loading, it removes cookies, hides the scroll bars and turns off form-data
 * saving, password saving, app cache and the HTTP cache. JavaScript and DOM storage are turned on.
 * A WebViewClient switches between the progress view and the content container as each page starts
 * and finishes.
 */
package com.belrovia.ui.myaccount

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.belrovia.R
import com.belrovia.ui.BaseActivity

import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        back.setOnClickListener {
            onBackPressed()
        }
        // The CookieManager is shared by every WebView in the app, so this clears cookies for all
        // sites, not only the one about to load.
        CookieManager.getInstance().removeAllCookie()
        web_view.isVerticalScrollBarEnabled = false
        web_view.isHorizontalScrollBarEnabled = false
        val webSettings: WebSettings = web_view.settings
        webSettings.javaScriptEnabled = true
        webSettings.saveFormData = false
        webSettings.savePassword = false
        webSettings.setAppCacheEnabled(false)
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.domStorageEnabled = true
        // Without a non-null "url" extra, nothing is loaded and the layout's initial visibility
        // remains.
        if (intent != null) {
            if (intent.hasExtra("url")) {
                val url = intent.getStringExtra("url")
                if (url != null) {
                    web_view.loadUrl(url)
                }
            }
        }
        // Each page start hides the container behind the progress view, and each finish reverses
        // it.
        web_view.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showProgressDialog()
            }
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideDialog()
            }
        }
    }

    private fun hideDialog() {
        progress.visibility = View.GONE
        container.visibility = View.VISIBLE
    }

    private fun showProgressDialog() {
        progress.visibility = View.VISIBLE
        container.visibility = View.GONE
    }
}
