/*
 * Runs when the image source sheet closes and reads the option the sheet recorded. It launches a
 * capture or pick intent from the fragment's activity, using a request code from RequestCodes so
 * the activity can tell the results apart. Any option other than 0 or 1 starts nothing.
 */
package sb.view.cliente

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import sb.enums.RequestCodes
import sb.view.dialogs.SelectImageSourceBottomSheetDialog

/**
 * [DialogInterface.OnDismissListener] que abre a câmera (opção 0, pedindo a permissão se preciso) ou a galeria (opção 1) conforme a opção escolhida no [SelectImageSourceBottomSheetDialog]
 */
internal class SelecionarImagemDismissListener(private val fragment: PerfilClienteFormFragment, private val bottomSheetDialog: SelectImageSourceBottomSheetDialog): DialogInterface.OnDismissListener
{
    override fun onDismiss(dialog: DialogInterface?) {
        when (bottomSheetDialog.getSelectedOption())
        {
            0 -> {
                val hasPermission =
                    ContextCompat.checkSelfPermission(fragment.context!!, Manifest.permission.CAMERA)
                // If permission is already granted, the capture intent starts right away.
                // Otherwise only the permission request is sent, under the same CAMERA code, and
                // no capture starts from this dismissal.
                if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                    fragment.activity?.startActivityForResult(
                        Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                        RequestCodes.CAMERA.code
                    )
                } else {
                    ActivityCompat.requestPermissions(
                        fragment.activity!!,
                        arrayOf(Manifest.permission.CAMERA),
                        RequestCodes.CAMERA.code
                    )
                }
            }
            1 -> {
                val getGalleryIntent = Intent(Intent.ACTION_PICK)
                getGalleryIntent.type = "image/*"

                fragment.activity?.startActivityForResult(
                    getGalleryIntent,
                    RequestCodes.GALLERY.code
                )
            }
        }
    }

}
