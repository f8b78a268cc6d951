/*
 * Keeps one shared ProgressDialog bound to the context most recently passed to showProgress,
 * holding that context only weakly. Showing with a different context closes the old dialog if its
 * activity is still alive, builds a new dialog and attaches the stored dismiss listener.
 * setMessage and dismiss act on whichever dialog is current, so setMessage throws until
 * showProgress has run.
 */
package com.peltator.photo.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import java.lang.ref.WeakReference

object ProgressDialogUtil {
    var contextReference: WeakReference<Context>? = null
    var progress: ProgressDialog? = null

    fun showProgress(context: Context, message: String) {
        showProgress(context)
        setMessage(message)
    }

    fun setMessage(message: String) {
        progress!!.setMessage(message)
    }

    fun showProgress(context: Context) {
        if (contextReference == null || contextReference!!.get() !== context) {
            // The previous screen's dialog closes here; a destroyed screen's window is already gone.
            if ((contextReference?.get() as? Activity)?.isDestroyed == false) dismiss()
            contextReference = WeakReference<Context>(context)
            // The listener is read only here, so setDismissListener takes effect only for dialogs
            // created after it is called.
            progress = ProgressDialog(contextReference!!.get())
            if (progress != null) {
                progress!!.setOnDismissListener(dismissListener)
            }
        }
        progress!!.setCanceledOnTouchOutside(false)
        // Calling again with the same context reuses the dialog without showing it twice.
        if (!progress!!.isShowing()) {
            progress!!.show()
        }
    }

    fun dismiss() {
        if ((progress != null) && (progress!!.isShowing())) {
            progress!!.dismiss()
        }
    }

    val isShowing: Boolean
        get() = progress?.isShowing() == true

    fun setDismissListener(dismissListener: DialogInterface.OnDismissListener) {
        ProgressDialogUtil.dismissListener = dismissListener
    }

    private var dismissListener: DialogInterface.OnDismissListener? = null
}
