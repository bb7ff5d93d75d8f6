/*
 * What the user did in the single-input dialog: closed it, or submitted the typed text.
 */
package android.gpswox.com.gpswoxclientv3.base

import android.app.Dialog

sealed class SingleInputDialogEvent {
    object OnCloseClick : SingleInputDialogEvent()
    class OnSubmitClick(val value: String, val dialog: Dialog) : SingleInputDialogEvent()
}
