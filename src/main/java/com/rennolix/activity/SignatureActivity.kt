/*
 * Captures a handwritten signature on a SignaturePad and returns it to the caller as PNG data in
 * the result intent, both as a Base64 string and as raw bytes. Pressing back asks for
 * confirmation, and submitting an empty pad does nothing. The companion helper turns a returned
 * Base64 string back into a Bitmap.
 */
package com.rennolix.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import com.github.gcacace.signaturepad.views.SignaturePad
import com.rennolix.R
import kotlinx.android.synthetic.main.activity_signature.*
import java.io.ByteArrayOutputStream

class SignatureActivity : BaseActivity(), SignaturePad.OnSignedListener {

    companion object {
        /**
         * Returns null when the decoded bytes are not an image BitmapFactory can read; malformed
         * Base64 makes Base64.decode throw instead.
         */
        fun signatureBitmapFromBase64String(base64: String): Bitmap? {
            val imageBytes = Base64.decode(base64, Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        }

        const val EXTRA_RESULT_SIGNATURE_BASE64 = "signatureBase64"
        const val EXTRA_RESULT_SIGNATURE_BYTES = "signatureBytes"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)
        signaturePad.setOnSignedListener(this)
    }

    override fun onStartSigning() {
    }

    override fun onClear() {
    }

    override fun onSigned() {
    }

    // Ask the user to confirm before leaving the signature screen.
    override fun onBackPressed() {
        // The positive button is labelled "No" and only dismisses the dialog, while "Yes" runs the
        // default back behaviour and ends the activity.
        AlertDialog.Builder(this)
                .setTitle("Cancel ID Verification?")
                .setPositiveButton("No") { dialog, which -> Unit }
                .setNegativeButton("Yes") { dialog, which ->
                    super.onBackPressed()
                }.create().show()
    }

    private fun encodeBase64() : String {
        val imageBytes = makeImageByteArray()
        val imageBase64String = Base64.encodeToString(imageBytes, Base64.DEFAULT)
        return imageBase64String
    }

    private fun makeImageByteArray(): ByteArray {
        val imageBitmap = signaturePad.signatureBitmap
        val byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val imageBytes = byteArrayOutputStream.toByteArray()
        return imageBytes
    }

    fun onClearClick(v: View) {
        signaturePad.clear()
    }

    fun onSubmitClick(v: View) {
        // An empty pad produces no result, and the user stays on this screen.
        if (signaturePad.isEmpty) {
            return
        }

        val resultIntent = Intent()
        // Each extra compresses the pad's bitmap again, so both carry the same PNG encoded
        // separately.
        resultIntent.putExtra(EXTRA_RESULT_SIGNATURE_BASE64, encodeBase64())
        resultIntent.putExtra(EXTRA_RESULT_SIGNATURE_BYTES, makeImageByteArray())

        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

}
