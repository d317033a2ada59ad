/*
 * Wraps a popup whose content holds a Material bottom sheet, so showing and dismissing are driven
 * by the sheet's expand and hide states while the popup's animations only supply timing.
 * onViewCreated must bind bottomSheetBehavior from the bottomSheetRoot view before the show or
 * dismiss hooks read or set its state.
 */
package dev.mmd.easyjapanese.ui.component

import android.content.Context
import android.view.View
import android.view.animation.Animation
import com.google.android.material.bottomsheet.BottomSheetBehavior
import dev.mmd.easyjapanese.R
import razerdp.basepopup.BaseLazyPopupWindow

abstract class MyBottomSheet(context: Context) : BaseLazyPopupWindow(context) {
    /**
     * Reading this before onViewCreated has run throws, since it is lateinit.
     */
    lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    // The animation only sets how long the popup waits while the sheet slides away
    override fun onCreateDismissAnimation(): Animation {
        // If the sheet is already hidden, for example after a swipe down, only a short wait is
        // needed; otherwise it is hidden here and given 500 ms to slide out.
        return if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
            DurationAnimation(200)
        } else {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            DurationAnimation(500)
        }
    }

    override fun onCreateShowAnimation(): Animation {
        // Expanding the sheet starts its slide in, and the 300 ms animation covers it.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        return DurationAnimation(300)
    }

    override fun onViewCreated(contentView: View) {
        bottomSheetBehavior = BottomSheetBehavior.from(contentView.findViewById<View>(R.id.bottomSheetRoot))
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }

    /**
     * No transformation is applied, so this changes nothing on screen and only carries a duration.
     */
    inner class DurationAnimation : Animation {
        constructor(duration: Long) : super() {
            setDuration(duration)
        }
    }
}
