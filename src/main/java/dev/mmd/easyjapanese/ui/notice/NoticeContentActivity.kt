/*
 * Shows the body of one notice in a WebView. The Notice passed under the "notice" extra supplies
 * the id that the view model loads, and each value it publishes replaces the page.
 */
package dev.mmd.easyjapanese.ui.notice

import android.os.Bundle
import android.webkit.WebView
import androidx.activity.viewModels
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.model.notice.Notice
import dev.mmd.easyjapanese.ui.base.BaseActivity
import app.notice.viewmodel.NoticeContentViewModel

class NoticeContentActivity : BaseActivity() {

    private val viewModel by viewModels<NoticeContentViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra skips loading, so the WebView stays empty. The load starts before the
        // layout exists, which is fine because results only arrive through the observer set up
        // below.
        intent.getParcelableExtra<Notice>("notice")?.let { viewModel.loadContent(it.id) }

        setContentView(R.layout.activity_notice_detail)
        val view = findViewById<WebView>(R.id.notice_content_webview)

        viewModel.noticeContent.observe(this, {
            view.loadDataWithBaseURL(null, "<html><body>${it.html}</body></html>", "text/html",
                "UTF-8", null)
        })
    }
}
