/*
 * Drives an ID verification flow on a session, turning its step list into flags and its uploads
 * into callbacks. The flags mean nothing until start completes, because the step list comes from
 * the start response. Each successful upload removes its step from that shared list, so
 * noMoreUploadsNeeded turns true once every requested step is done.
 */
package com.rennolix.model

import android.content.Context
import android.os.Handler
import com.rennolix.model.response.IDVerificationResultResponse
import com.rennolix.model.response.StartScannerResponse
import io.reactivex.Observable
import retrofit2.Response
import java.io.File
import java.io.InputStream

class IDVerifier(
    val context: Context,
    val session: IDVerificationSession
) {

    val needsFrontOfID: Boolean get() {
        return session.steps.contains(IDVerificationSession.Step.FRONT)
    }

    val needsBackOfID: Boolean get() {
        return session.steps.contains(IDVerificationSession.Step.BACK)
    }

    val needsSignature: Boolean get() {
        return session.steps.contains(IDVerificationSession.Step.SIGNATURE)
    }

    /**
     * Also true before start has run, while the step list is still empty.
     */
    val noMoreUploadsNeeded: Boolean get() {
        return !(needsFrontOfID || needsBackOfID || needsSignature)
    }

    fun start(): Observable<StartScannerResponse> {
        return session.start(context)
    }

    fun finish(): Observable<Response<Void>> {
        return session.finish()
    }

    fun uploadFrontOfID(
        file: File,
        success: () -> Unit,
        failure: (exception: Exception?) -> Unit
    ) {

        // The key is fixed per scan, so for scan "abc" the file goes to "abc/id_front.jpg", and a
        // repeat upload reuses that key.
        session.uploadFile(
            file = file,
            name = "${session.scanID}/id_front.jpg",
            success = {
                try {
                    // MutableList.remove returns false instead of throwing when the step is
                    // already gone.
                    session.steps.remove(IDVerificationSession.Step.FRONT)
                } catch (e: Exception) {

                }

                success()
            },
            failure = failure
        )
    }

    fun uploadBackOfID(
        file: File,
        barcode: String,
        success: () -> Unit,
        failure: (exception: Exception?) -> Unit
    ) {

        // BACK is removed only after both the upload and sendBackOfID succeed. A non-2xx response,
        // or a Throwable that is not an Exception, reaches failure as null.
        session.uploadFile(
            file = file,
            name = "${session.scanID}/id_back.jpg",
            success = { fileURL ->
                session
                    .sendBackOfID(
                        fileURL,
                        barcode = barcode
                    )
                    .subscribe(
                        { response ->
                            if (response.isSuccessful) {
                                try {
                                    session.steps.remove(IDVerificationSession.Step.BACK)
                                } catch (e: Exception) {

                                }
                                success()
                            } else {
                                failure(null)
                            }
                        },
                        { throwable ->
                            failure(throwable as? Exception)
                        }
                    )
            },
            failure = failure
        )
    }

    fun uploadSignature(
        context: Context,
        inputStream: InputStream,
        success: () -> Unit,
        failure: (exception: Exception?) -> Unit
    ) {
        // The signature arrives as a stream, so it goes through the temp-file path. This context
        // decides where the temp file is written.
        session.uploadInputStream(
            context = context,
            stream = inputStream,
            name = "${session.scanID}/signature.jpg",
            success = {
                try {
                    session.steps.remove(IDVerificationSession.Step.SIGNATURE)
                } catch (e: Exception) {

                }

                success()
            },
            failure = failure
        )
    }

    fun checkVerificationResults(
        success: (response: IDVerificationResultResponse) -> Unit,
        failure: (exception: Exception?) -> Unit
    ) {
        // Handler() binds to the calling thread's Looper, and the session delivers responses on
        // the main thread, so retries are posted there. Polling repeats until completedProcess is
        // true or a request errors.
        session
            .checkVerificationResults()
            .subscribe(
                { response ->
                    if (response.completedProcess) success(response)
                    else {
                        // Poll again until the verification process has completed
                        Handler().postDelayed({
                            checkVerificationResults(success, failure)
                        }, 5000)
                    }
                },
                { throwable ->
                    failure(throwable as? Exception)
                }
            )
    }
}
