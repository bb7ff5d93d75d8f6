/*
 * A switch that records which AlertType it stands for, null until set. It keeps SwitchCompat's
 * context-and-attributes constructor so it can be declared in layouts.
 */
package android.gpswox.com.gpswoxclientv3.widget

import android.content.Context
import android.gpswox.com.gpswoxclientv3.AlertType
import android.util.AttributeSet

import androidx.appcompat.widget.SwitchCompat

class AddAlertSwitch(context: Context, attrs: AttributeSet?) : SwitchCompat(context, attrs) {
    var eventType: AlertType? = null
}
