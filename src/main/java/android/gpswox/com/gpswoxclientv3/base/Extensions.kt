package android.gpswox.com.gpswoxclientv3.base

import android.widget.CompoundButton

// Sets the state without calling the listener, then leaves the listener attached for user toggles.
fun CompoundButton.checkChangeWithNoEvent(checked: Boolean, listener: CompoundButton.OnCheckedChangeListener) {
    setOnCheckedChangeListener(null)
    isChecked = checked
    setOnCheckedChangeListener(listener)
}
