// Stand-in for BasePopup 2's BaseLazyPopupWindow, on top of the served BasePopup 3.1.8: the
// subclass gives its content from onCreateContentView(), which is set as the content view before
// the popup is first shown.
package razerdp.basepopup

import android.content.Context
import android.view.View

abstract class BaseLazyPopupWindow(context: Context) : BasePopupWindow(context) {
    private var contentCreated = false

    abstract fun onCreateContentView(): View

    override fun showPopupWindow() {
        if (!contentCreated) {
            contentCreated = true
            setContentView(onCreateContentView())
        }
        super.showPopupWindow()
    }
}
