/*
 * Sets up the top bar, shows the title extra and loads the url extra in a JavaScript-enabled
 * WebView.
 */
package app.ui.core.net

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import app.util.core.TopBarHelper
import com.renrarex.dfgdgc.yuhjjk.BaseActivity
import com.ys.callshow.sound.wave.R

/** The app's web-view screen: shows the "url" extra under the "title" extra. */
class WebActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_web

    override fun initView(savedInstanceState: Bundle?) {
        TopBarHelper.setupTopBar(this, findViewById(R.id.rl_web_top))
        // The back icon finishes the screen; it does not step back in web history.
        findViewById<ImageView>(R.id.iv_web_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_web_title).text = intent.getStringExtra("title")
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // Setting a WebViewClient keeps clicked links loading inside this view rather than in an
        // external browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
