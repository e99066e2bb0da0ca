package xml.viewer.xml.file.reader.xml.editor.utils

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The home screen's busy-percent ring: a 0 to 100 progress bar whose progress can be animated.
 */
class ProgressRing(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {
    init {
        max = 100
    }

    /** Animates the progress from [from] to [to] over [duration] ms. */
    fun animateProgress(duration: Int, from: Int, to: Int) {
        ObjectAnimator.ofInt(this, "progress", from, to).setDuration(duration.toLong()).start()
    }
}
