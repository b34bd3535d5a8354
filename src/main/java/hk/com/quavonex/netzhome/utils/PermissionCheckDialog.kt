package hk.com.quavonex.netzhome.utils

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import hk.com.quavonex.netzhome.R

/**
 * Says why the app needs some permissions, then asks the system for them and reports the answer.
 * When they are all granted already, it reports at once and shows nothing.
 */
class PermissionCheckDialog : DialogFragment() {

    interface OnPermissionResult {
        fun onGranted()
        fun onDenied()
    }

    interface OnAllPermissionResult {
        fun onGranted(grantResults: IntArray)
        fun onMustDenied(dialog: PermissionCheckDialog)
    }

    private var permissions: Array<String> = emptyArray()
    private var reason = 0
    private var onResult: OnPermissionResult? = null
    private var onAllResult: OnAllPermissionResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A copy that the system rebuilds, after a rotation say, has lost its reason and listeners:
        // it goes at once, and the screen asks again.
        if (savedInstanceState != null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext()).setMessage(reason)
            .setPositiveButton(android.R.string.ok, null).create()
    }

    override fun onStart() {
        super.onStart()
        // The dialog stays until the system's answer arrives, so this fragment gets it.
        (dialog as AlertDialog?)?.getButton(AlertDialog.BUTTON_POSITIVE)
            ?.setOnClickListener { requestPermissions(permissions, REQUEST_CODE) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An interrupted request comes back empty: it is no answer, so the dialog stays to ask again.
        if (requestCode != REQUEST_CODE || grantResults.isEmpty()) return
        onDismiss()
        val denied = permissions.indices.filter { grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED }
        onResult?.let { if (denied.isEmpty()) it.onGranted() else it.onDenied() }
        onAllResult?.let {
            if (denied.any { i -> permissions[i] in REQUIRED_AT_START }) it.onMustDenied(this) else it.onGranted(grantResults)
        }
    }

    fun onDismiss() {
        if (isAdded) dismissAllowingStateLoss()
    }

    companion object {
        private const val REQUEST_CODE = 41
        private val ASKED_AT_START = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        /** The pictures the app caches live on external storage: it can't run without it. */
        private val REQUIRED_AT_START = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        fun showDialog(activity: FragmentActivity, fm: FragmentManager, case: PermissionCases, listener: OnPermissionResult) {
            if (granted(activity, case.permissions)) listener.onGranted()
            else show(fm, case.permissions, case.reason) { onResult = listener }
        }

        fun showDialog(activity: FragmentActivity, fm: FragmentManager, listener: OnAllPermissionResult) {
            if (granted(activity, ASKED_AT_START)) listener.onGranted(IntArray(ASKED_AT_START.size))
            else show(fm, ASKED_AT_START, R.string.permission_reason_start) { onAllResult = listener }
        }

        private fun granted(activity: FragmentActivity, permissions: Array<String>) = permissions.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }

        private fun show(fm: FragmentManager, permissions: Array<String>, reason: Int, listen: PermissionCheckDialog.() -> Unit) {
            val dialog = PermissionCheckDialog()
            dialog.permissions = permissions
            dialog.reason = reason
            dialog.listen()
            dialog.show(fm, PermissionCheckDialog::class.java.name)
        }
    }
}
