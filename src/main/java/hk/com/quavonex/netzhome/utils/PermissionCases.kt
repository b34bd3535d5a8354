package hk.com.quavonex.netzhome.utils

import android.Manifest
import hk.com.quavonex.netzhome.R

/** What a feature asks for, and why (shown before the system asks). */
enum class PermissionCases(val permissions: Array<String>, val reason: Int) {
    AccessCoarseLocation(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), R.string.permission_reason_location),
    Camera(arrayOf(Manifest.permission.CAMERA), R.string.permission_reason_camera),
    CameraAndReadExternalStorage(
        arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), R.string.permission_reason_photo
    )
}
