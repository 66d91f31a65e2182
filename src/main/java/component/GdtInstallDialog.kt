/*
 * Offers to install the file passed to setApk, showing its name without the extension: Install
 * hands the file to GdtInstallUtil and closes the dialog, Later only closes it, and any dismissal
 * resets the stored pool flag.
 */
package component

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import com.cynemex.weather.R
import com.zm.common.Kue
import utils.GdtInstallUtil
import java.io.File

/**
 * Offers to install an app whose download an ad started and that is not installed yet.
 */
class GdtInstallDialog : DialogFragment() {
    private var style = 0
    /**
     * Stays null until setApk is called; the name then shows empty and Install only closes the
     * dialog.
     */
    private var apk: File? = null

    fun setDialogStyle(style: Int) {
        this.style = style
    }

    /**
     * Call this before the view is created, because onViewCreated reads the name only once.
     */
    fun setApk(apk: File) {
        this.apk = apk
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_gdt_install, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_apk_name).text = apk?.nameWithoutExtension ?: ""
        view.findViewById<View>(R.id.btn_install).setOnClickListener {
            apk?.let { GdtInstallUtil.install(requireContext(), it) }
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.btn_later).setOnClickListener { dismissAllowingStateLoss() }
    }

    /**
     * Runs on every dismissal, whether from a button or not, so the flag is reset however the
     * dialog goes away.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // the next install event may queue the dialog again
        Kue.instance.sharedPreferences.edit { putBoolean("gdksdkdialog_add_pool", false) }
    }

    companion object {
        fun newInstance() = GdtInstallDialog()
    }
}
