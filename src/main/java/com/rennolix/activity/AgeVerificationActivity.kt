/*
 * Runs an age check and falls back to a multi-part ID upload when the check alone is not enough. A
 * tap on the action button calls the age-verification API. A success returns true to the caller. A
 * failure that carries a scan ID and token starts an IDVerifier session: the front of the ID comes
 * from the camera, the back from a barcode scanner, then SignatureActivity collects a signature,
 * and finally the verifier is asked for a verdict. Assigning `step` or either ID photo state
 * re-renders the screen, so callbacks drive the UI only through those properties. Camera, scanner
 * and signature results all come back through onActivityResult, keyed by three request codes.
 */
package com.rennolix.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.FileProvider

import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.parse.GetCallback
import com.parse.ParseUser
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.model.IDVerificationSession
import com.rennolix.model.IDVerifier
import com.rennolix.service.API
import com.rennolix.service.rennolixFetchInBackground
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_age_verification.*

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AgeVerificationActivity : BaseActivity() {

    /**
     * Progress of one required image. In layoutForPhotoStates, NONE and PICKING show no indicator,
     * UPLOADING shows a spinner, SUCCESS a check image and FAILURE a failure image.
     */
    private enum class PhotoState {
        NONE,
        PICKING,
        UPLOADING,
        SUCCESS,
        FAILURE
    }

    /**
     * Screen phases; each one fixes the body text, the button label and state, and which panels
     * layoutForStep shows.
     */
    enum class Step {
        INTRO,
        VERIFYING,
        UNABLE_TO_VERIFY,
        ID_UPLOAD,
        VERIFY_UPLOADS
    }

    /**
     * A Kotlin property initializer does not call the setter, so the first INTRO layout comes from
     * onResume. Every later assignment re-renders the whole screen.
     */
    private var step: Step = Step.INTRO
        set(value) {
            field = value
            layoutForStep(value)
        }

    /**
     * Both ID state setters redraw all photo indicators, so even intermediate assignments such as
     * those in sessionStarted reach the screen.
     */
    private var frontOfIDState: PhotoState = PhotoState.NONE
        set(value) {
            field = value
            layoutForPhotoStates()
        }

    private var backOfIDState: PhotoState = PhotoState.NONE
        set(value) {
            field = value
            layoutForPhotoStates()
        }

    /**
     * Unlike the two ID states, this has no setter and no indicator; only sessionStarted writes
     * it.
     */
    private var signatureState: PhotoState = PhotoState.NONE

    /**
     * Set just before the camera is launched and read when its result arrives; if it is null,
     * uploadFrontOfID does nothing and the front stays PICKING.
     */
    private var currentPhotoFile: File? = null
    private var currentPhotoPath: String? = null

    /**
     * Stays null until verifyAge fails with a scan ID and token. While it is null, uploads and
     * verifyUploads do nothing.
     */
    private var verifier: IDVerifier? = null

    /////////////////////////////////////////
    // Lifecycle
    /////////////////////////////////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_age_verification)

    }

    override fun onResume() {
        super.onResume()
        // Re-applies the layout for the current step, covering the first display and returns from
        // the camera, scanner or signature screens.
        layoutForStep(step)
    }

    ////////////////////////////////////////
    // View Click Handlers
    ////////////////////////////////////////
    fun actionButtonClick(v: View) {
        // Logs the button's current label. Only INTRO starts work; taps in other steps are only
        // tracked.
        trackActionTapped(buttonVerify.text.toString())
        when (step) {
            Step.INTRO -> {
                verifyMeClick(v)
            }
            else -> Unit
        }
    }

    private fun verifyMeClick(v: View) {
        // Drops any earlier session before a new verifyAge request.
        verifier = null
        step = Step.VERIFYING
        // The request runs on a new thread and is observed on the main thread, so the step setter
        // touches views on the UI thread; the subscription is tied to `scope`.
        val single = API.menuService!!.verifyAge().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
        single.`as`(AutoDispose.autoDisposable(scope)).subscribe({

            // The current user is re-fetched before the response is read. The fetch's own result
            // and error are ignored, and `it` is still the verifyAge response.
            ParseUser.getCurrentUser()!!.rennolixFetchInBackground(GetCallback { _, _ ->
                run {
                    // a response here does not by itself mean success, so isSuccess is checked
                    if (it.isSuccess) {

                        AnalyticsTracker.instance.trackEvent(this, "Age Verification Succeeded")
                        val data = Intent()
                        data.putExtra(EXTRA_RESULT_VERIFICATION_SUCCESS, true)
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    } else {
                        AnalyticsTracker.instance.trackEvent(this, "Age Verification Failed", hashMapOf(Pair("message", it.message)))
                        // An ID session needs both a scan ID and a token; with either missing
                        // there is no upload path and the user gets UNABLE_TO_VERIFY.
                        if (it.scanID != null && it.token != null) {
                            verifier = IDVerifier(this, IDVerificationSession(it.scanID!!, it.token!!))
                            // ID_UPLOAD is shown before the session starts, with the button
                            // disabled. If start() fails the step becomes UNABLE_TO_VERIFY; if it
                            // succeeds, sessionStarted sets the photo states.
                            step = Step.ID_UPLOAD
                            val theVerifier = verifier as IDVerifier
                            theVerifier.start().`as`(AutoDispose.autoDisposable(scope)).subscribe({ sessionStarted(verifier!!) }) { error: Throwable? -> step = Step.UNABLE_TO_VERIFY }
                        } else {
                            step = Step.UNABLE_TO_VERIFY
                        }
                    }
                }
            })
        }, { e ->
            step = Step.UNABLE_TO_VERIFY
            // A request error goes straight to UNABLE_TO_VERIFY without re-fetching the user.
            AnalyticsTracker.instance.trackEvent(this, "Age Verification Failed", hashMapOf(Pair("error", e.toString())))
        })
    }

    fun keepBrowsingClick(v: View) {
        // Keep Browsing and Get Help both return RESULT_OK with the extra set to false, so callers
        // must read the extra rather than the result code.
        trackActionTapped("Keep Browsing")
        val data = Intent()
        data.putExtra(EXTRA_RESULT_VERIFICATION_SUCCESS, false)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    fun getHelpClick(v: View) {
        trackActionTapped("Get Help")
        val data = Intent()
        data.putExtra(EXTRA_RESULT_VERIFICATION_SUCCESS, false)
        setResult(Activity.RESULT_OK, data)
        finish()
        // finish() only schedules teardown, so the email chooser can still be launched from here.
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null)), "Send email..."))
    }

    fun uploadFrontClick(v: View) {
        // The front of the ID is a full photo taken by the camera; the back goes through the
        // barcode scanner instead.
        frontOfIDState = PhotoState.PICKING
        dispatchTakePictureIntent()
    }

    fun uploadBackClick(v: View) {
        backOfIDState = PhotoState.PICKING
        val integrator = IntentIntegrator(this)
        // The scanner saves the image it decoded; uploadBackOfID reads it from barcodeImagePath.
        // The custom request code sends the result to the REQUEST_IMAGE_CAPTURE_BACK branch.
        integrator.setBarcodeImageEnabled(true)
        integrator.setRequestCode(REQUEST_IMAGE_CAPTURE_BACK)
        integrator.initiateScan()
    }

    private fun sessionStarted(verifier: IDVerifier) {
        // Parts the verifier does not need are marked SUCCESS so the upload callbacks, which each
        // check the other side, can move on. Example: needsBackOfID is false, so back is SUCCESS,
        // and a finished front upload goes straight to captureSignature.
        frontOfIDState = if (verifier.needsFrontOfID) PhotoState.NONE else PhotoState.SUCCESS
        backOfIDState = if (verifier.needsBackOfID) PhotoState.NONE else PhotoState.SUCCESS
        signatureState = if (verifier.needsSignature) PhotoState.NONE else PhotoState.SUCCESS

        if (!verifier.needsFrontOfID) {
            frontOfIDState = PhotoState.SUCCESS
        }
        if (!verifier.needsBackOfID) {
            backOfIDState = PhotoState.SUCCESS
        }
        if (!verifier.needsSignature) {
            signatureState = PhotoState.SUCCESS
        }

        // With nothing left to upload, the flow skips directly to the verification check.
        if (verifier.noMoreUploadsNeeded) {
            verifyUploads()
        }
    }

    ///////////////////////////////////////////////
    // Handle result of activities we launched
    ///////////////////////////////////////////////
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_IMAGE_CAPTURE_FRONT -> {
                // A cancelled camera leaves the front state at PICKING, which shows no indicator,
                // so the user can simply tap again.
                if (resultCode == RESULT_OK) {
                    uploadFrontOfID()
                }
            }
            REQUEST_IMAGE_CAPTURE_BACK -> {
                if (resultCode == RESULT_OK) {
                    // A scan that returns OK but has no contents resets the back state to NONE. A
                    // cancelled scan leaves it at PICKING.
                    val result = IntentIntegrator.parseActivityResult(resultCode, data)
                    result?.let {
                        if (result.contents == null) {
                            backOfIDState = PhotoState.NONE
                        } else {
                            uploadBackOfID(it)
                        }
                    }
                }
            }
            REQUEST_SIGNATURE_CAPTURE -> {
                if (resultCode == RESULT_OK) {
                    // SignatureActivity returns the image bytes under "signatureBytes". A
                    // successful upload goes on to the verdict check; a failed one shows
                    // UNABLE_TO_VERIFY.
                    val signatureBytes = data?.getByteArrayExtra("signatureBytes")
                    val signatureStream = ByteArrayInputStream(signatureBytes)
                    verifier?.uploadSignature(this, signatureStream, {
                        verifyUploads()
                    }, {
                        step = Step.UNABLE_TO_VERIFY
                    })
                } else {
                    // no signature given: leave verification as unsuccessful
                    val data = Intent()
                    data.putExtra(EXTRA_RESULT_VERIFICATION_SUCCESS, false)
                    // Declining to sign ends the flow with RESULT_CANCELED, whereas Keep Browsing
                    // uses RESULT_OK.
                    setResult(Activity.RESULT_CANCELED, data)
                    finish()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun uploadFrontOfID() {
        // Needs both the photo file and a session. Whichever side finishes uploading second starts
        // the signature step. Example: back succeeds first while front is UPLOADING, so nothing
        // happens; when front then succeeds it sees back SUCCESS and calls captureSignature.
        currentPhotoFile?.let {
            verifier?.let { theVerifier ->
                frontOfIDState = PhotoState.UPLOADING
                theVerifier.uploadFrontOfID(it, {
                    frontOfIDState = PhotoState.SUCCESS
                    if (backOfIDState == PhotoState.SUCCESS) {
                        captureSignature()
                    }
                }, {
                    frontOfIDState = PhotoState.FAILURE
                })
            }
        }

    }

    private fun uploadBackOfID(result: IntentResult) {
        // The back upload sends the decoded barcode contents together with the scanner's saved
        // image. A null image path makes the File constructor throw, which is caught here and
        // shown as FAILURE.
        backOfIDState = PhotoState.UPLOADING
        try {
            val file = File(result.barcodeImagePath)
            verifier?.uploadBackOfID(file, result.contents, {
                backOfIDState = PhotoState.SUCCESS
                if (frontOfIDState == PhotoState.SUCCESS) {
                    captureSignature()
                }
            }, {
                backOfIDState = PhotoState.FAILURE
            })
        } catch (e: Exception) {
            backOfIDState = PhotoState.FAILURE
        }

    }

    private fun verifyUploads() {
        // Shows the spinner step while the verifier is asked for its verdict. A verified result
        // closes the session, re-fetches the user and returns true to the caller.
        step = Step.VERIFY_UPLOADS
        verifier?.let { verifier ->
            verifier.checkVerificationResults({ result ->
                if (result.isVerified) {
                    val context = this
                    verifier.finish().`as`(AutoDispose.autoDisposable(scope)).subscribe({
                        ParseUser.getCurrentUser()!!.rennolixFetchInBackground(GetCallback<ParseUser> { _, _ ->
                            run {
                                AnalyticsTracker.instance.trackEvent(context, "Age Verification Succeeded")
                                val data = Intent()
                                data.putExtra(EXTRA_RESULT_VERIFICATION_SUCCESS, true)
                                setResult(Activity.RESULT_OK, data)
                                finish()
                            }
                        })
                    }, { e: Throwable? ->
                        ParseUser.getCurrentUser()!!.rennolixFetchInBackground(GetCallback<ParseUser> { _, _ ->
                            run {
                                AnalyticsTracker.instance.trackEvent(context, "Age Verification Succeeded")
                                val data = Intent()
                                data.putExtra(EXTRA_RESULT_VERIFICATION_SUCCESS, true)
                                setResult(Activity.RESULT_OK, data)
                                finish()
                            }
                        })
                    })
                } else {
                    // The verifier answered but did not verify the ID.
                    step = Step.UNABLE_TO_VERIFY
                }
            }, { step = Step.UNABLE_TO_VERIFY })
        }
    }

    private fun captureSignature() {
        // The check is `== false`, so a null verifier takes the else branch and still opens the
        // signature screen.
        if (verifier?.needsSignature == false) {
            verifyUploads()
        } else {
            val intent = Intent(this, SignatureActivity::class.java)
            startActivityForResult(intent, REQUEST_SIGNATURE_CAPTURE)
        }
    }

    ///////////////////////////////////////////////
    // Camera-Related stuff
    ///////////////////////////////////////////////
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // This is the app's own external pictures directory; the FileProvider below turns the file
        // into a URI that the camera app can write to.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!

        // createTempFile adds its own unique part, so two photos taken in the same second still
        // get distinct names.
        val image = File.createTempFile(
            "JPEG_${timeStamp}_",
            ".jpg",
            storageDir
        )

        currentPhotoPath = image.absolutePath
        return image
    }

    private fun dispatchTakePictureIntent() {
        // Camera permission is requested first; if it is denied, the front returns to NONE so its
        // indicators clear.
        val rxPermissions = RxPermissions(this)
        rxPermissions.request(Manifest.permission.CAMERA).`as`(AutoDispose.autoDisposable(scope)).subscribe({ granted ->
            if (!granted) {
                frontOfIDState = PhotoState.NONE
                return@subscribe
            }
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(packageManager) != null) {
                    // Create the File where the photo should go
                    val photoFile: File? = try {
                        createImageFile()
                    } catch (ex: IOException) {
                        null
                    }
                    // Continue only if the File was successfully created
                    photoFile?.also {
                        currentPhotoFile = it
                        // The authority string must match the app's declared FileProvider. The
                        // camera writes the full image into this URI through EXTRA_OUTPUT, so the
                        // result intent's data is not used.
                        val photoURI: Uri = FileProvider.getUriForFile(
                            this,
                            "com.rennolix.android.fileprovider",
                            it
                        )
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                        try {
                            // The result comes back as REQUEST_IMAGE_CAPTURE_FRONT and triggers
                            // uploadFrontOfID.
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE_FRONT)
                        } catch (e: Exception) {
                            Log.e(tag, "Failed to start take picture intent.")
                        }

                    }
                }
            }
        }) { throwable -> throwable.printStackTrace() }
    }


    ///////////////////////////////////////////////
    // Business Logic for view controls
    ///////////////////////////////////////////////
    private fun layoutForStep(step: Step) {
        // Body copy text
        bodyTextForStep(step)?.let {body ->
            textViewBody.visibility = View.VISIBLE
            textViewBody.text = body
        } ?: run {
            textViewBody.visibility = View.GONE
        }

        // Progress bar spinner
        progressBarVerifying.visibility = if (step == Step.VERIFY_UPLOADS) {
            // Only VERIFY_UPLOADS shows this spinner; VERIFYING instead shows its label on the
            // disabled button.
            View.VISIBLE
        } else {
            View.GONE
        }

        // text for button
        actionButtonTextForStep(step)?.let {buttonText ->
            buttonVerify.text = buttonText
            // A label exists only for INTRO and VERIFYING. Other steps use INVISIBLE, which hides
            // the button but keeps its space in the layout.
            buttonVerify.visibility = View.VISIBLE
        } ?: run {
            buttonVerify.visibility = View.INVISIBLE
        }

        // enable/disable and color button
        buttonVerify.isEnabled = when (step) {
            // Example: VERIFYING shows a visible but disabled button with the dimmed background.
            // UNABLE_TO_VERIFY and VERIFY_UPLOADS leave it enabled, but it is invisible there.
            Step.VERIFYING,
            Step.ID_UPLOAD
            -> false
            else -> true
        }
        if (buttonVerify.isEnabled) {
            buttonVerify.setBackgroundResource(R.drawable.background_age_verification_bar)
        } else {
            buttonVerify.setBackgroundResource(R.drawable.background_age_verification_bar_disable)
        }

        // show the get help/keep browsing buttons
        when (step) {
            // Get Help and Keep Browsing are the flow's exits once verification has failed.
            Step.UNABLE_TO_VERIFY -> linearLayoutButtons.visibility = View.VISIBLE
            else -> linearLayoutButtons.visibility = View.GONE
        }

        when (step) {
            // The upload panel is hidden again once VERIFY_UPLOADS begins.
            Step.ID_UPLOAD -> linearLayoutIDUpload.visibility = View.VISIBLE
            else -> linearLayoutIDUpload.visibility = View.GONE
        }
    }

    private fun layoutForPhotoStates() {
        // Each side is drawn independently from its own state, so one side can show a failure
        // while the other shows success.
        progressBarFrontOfID.visibility = if (frontOfIDState == PhotoState.UPLOADING) View.VISIBLE else View.GONE
        progressBarBackOfID.visibility = if (backOfIDState == PhotoState.UPLOADING) View.VISIBLE else View.GONE
        imageViewFrontOfIDSuccess.visibility = if (frontOfIDState == PhotoState.SUCCESS) View.VISIBLE else View.GONE
        imageViewBackOfIDSuccess.visibility = if (backOfIDState == PhotoState.SUCCESS) View.VISIBLE else View.GONE
        imageViewFrontOfIDFailure.visibility = if (frontOfIDState == PhotoState.FAILURE) View.VISIBLE else View.GONE
        imageViewBackOfIDFailure.visibility = if (backOfIDState == PhotoState.FAILURE) View.VISIBLE else View.GONE
    }

    private fun bodyTextForStep(step: Step) =
        when (step) {
            // VERIFYING reuses the intro text; only the button label changes.
            Step.INTRO,
            Step.VERIFYING
                -> getString(R.string.age_verification_text_intro)
            Step.ID_UPLOAD -> getString(R.string.age_verification_text_id_upload_instruction)
            Step.UNABLE_TO_VERIFY
                -> getString(R.string.age_verification_text_unable_to_verify)
            Step.VERIFY_UPLOADS
                -> getString(R.string.age_verification_text_verifying_uploads)
        }

    private fun actionButtonTextForStep(step: Step): String? =
        when (step) {
            // A null label hides the button in layoutForStep.
            Step.INTRO -> getString(R.string.age_verification_button_verify_me)
            Step.VERIFYING -> getString(R.string.age_verification_button_verifying)
            else -> null
        }


    companion object {
        /**
         * Callers must start the activity for a result to read this boolean.
         */
        const val EXTRA_RESULT_VERIFICATION_SUCCESS = "verificationSuccess"
        fun newIntent(context: Context) = Intent(context, AgeVerificationActivity::class.java)

        /**
         * These codes separate the camera, scanner and signature results in onActivityResult; any
         * other code is passed to the superclass.
         */
        private const val REQUEST_IMAGE_CAPTURE_FRONT = 1
        private const val REQUEST_IMAGE_CAPTURE_BACK = 2
        private const val REQUEST_SIGNATURE_CAPTURE = 3
        const val tag = "AgeVerificationActivity"
    }
}
