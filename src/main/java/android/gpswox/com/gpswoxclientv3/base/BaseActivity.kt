/*
 * Gives the app's activities one shared way to ask for a single text value in a modal dialog. The
 * dialog's two buttons are reported to the caller as SingleInputDialogEvent values, so each screen
 * decides what a submitted value means.
 */
package android.gpswox.com.gpswoxclientv3.base

import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.smartgpsclient.rastrear.R

open class BaseActivity : AppCompatActivity() {

    /**
     * The close icon dismisses the dialog before OnCloseClick; a submit leaves dismissing to onEvent.
     */
    fun showSingleInputFieldDialog(title: String, hint: String, onEvent: (SingleInputDialogEvent) -> Unit) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_single_input, null)
        // With setCancelable(false), neither back nor a touch outside dismisses the dialog, so the
        // close icon or the caller's handling of OnSubmitClick is the only way out.
        val dialog = AlertDialog.Builder(this).setTitle(title).setCancelable(false).setView(view).create()
        val etValue = view.findViewById<EditText>(R.id.etValue)
        etValue.hint = hint
        view.findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            dialog.dismiss()
            onEvent(SingleInputDialogEvent.OnCloseClick)
        }
        view.findViewById<Button>(R.id.btnPositive).setOnClickListener {
            // The dialog travels with the value so the caller can check the text first and keep
            // the dialog open on bad input.
            onEvent(SingleInputDialogEvent.OnSubmitClick(etValue.text.toString(), dialog))
        }
        dialog.show()
    }
}
