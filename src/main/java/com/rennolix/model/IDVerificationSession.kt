/*
 * Holds the state of one ID verification scan and wraps the backend and cloud storage calls it
 * needs. start must run first, because its response fills the step list, bucket name, token and
 * identity ID, and configures Amplify Auth and Storage plus a TransferUtility. Later calls depend
 * on that state: uploads target the stored identity ID, and sendBackOfID sends the stored bucket
 * name. Network methods return Observables that run on a new thread and deliver results on the
 * Android main thread, while uploads report through success and failure callbacks.
 */
package com.rennolix.model

import android.content.Context
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.util.IOUtils
import com.amplifyframework.auth.AuthCategoryConfiguration
import com.amplifyframework.core.Amplify
import com.amplifyframework.storage.StorageCategoryConfiguration
import com.amplifyframework.storage.StorageException
import com.amplifyframework.storage.options.StorageUploadFileOptions
import com.amplifyframework.storage.s3.AWSS3StoragePlugin
import com.google.gson.Gson
import com.rennolix.model.request.SendBackOfIDRequest
import com.rennolix.model.response.IDVerificationResultResponse
import com.rennolix.model.response.StartScannerResponse
import com.rennolix.service.API
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Locale

class IDVerificationSession(
    val scanID: String,
    val token: String
) {
    var identityID: String? = null
    var awsToken: String? = null
    var bucketName: String? = null
    /**
     * Steps still required for this scan, parsed from the start response. IDVerifier removes each
     * step once its upload succeeds, so the list shrinks as the scan progresses.
     */
    var steps: MutableList<Step> = mutableListOf()

    /**
     * Set only by tryEscapeHatch, on an S3 client that gets its credentials from the Cognito
     * developer identity provider.
     */
    private var transferUtility: TransferUtility? = null

    enum class Step {
        FRONT,
        BACK,
        SIGNATURE
    }

    companion object {
        const val tag = "IDVerificationSession"
    }

    /**
     * The flatMap runs onScannerStart on an io thread before it re-emits the unchanged response. A
     * subscriber therefore sees the response on the main thread only after the session state and
     * Amplify are configured.
     */
    fun start(context: Context): Observable<StartScannerResponse> {
        val observable = API.scannerAPI!!.start(scanID)
            .subscribeOn(Schedulers.newThread())
            .observeOn(Schedulers.io())
            .flatMap { scannerResponse ->
                onScannerStart(scannerResponse, context)
                Observable.just(scannerResponse)
            }
            .observeOn(AndroidSchedulers.mainThread())


        return observable
    }

    private fun onScannerStart(scannerResponse: StartScannerResponse, context: Context) {
        // Step names are upper-cased with Locale.ROOT and matched to Step. For example, "back"
        // becomes BACK. A name with no matching constant makes valueOf throw and is skipped. Steps
        // are appended, so a second start call adds duplicates.
        scannerResponse.data.steps.forEach { step ->
            try {
                steps.add(Step.valueOf(step.toUpperCase(Locale.ROOT)))
            } catch (e: Exception) {

            }
        }

        bucketName = scannerResponse.data.s3BucketName
        awsToken = scannerResponse.data.awsToken
        identityID = scannerResponse.data.identityID


        // Auth and Storage are configured before tryEscapeHatch, which looks up the storage
        // plugin. Each map goes through Gson into a JSONObject because populateFromJSON takes
        // org.json.
        val authDataJSON = makeAuthConfigurationJSON(scannerResponse)
        val authDataJSONObject = JSONObject(Gson().toJson(authDataJSON))
        val authCategoryConfiguration = AuthCategoryConfiguration()
        authCategoryConfiguration.populateFromJSON(authDataJSONObject)
        Amplify.Auth.configure(authCategoryConfiguration, context)

        val storageDataJSON = makeStorageConfigurationJSON(scannerResponse)
        val storageDataJSONObject = JSONObject(Gson().toJson(storageDataJSON))
        val storageCategoryConfiguration = StorageCategoryConfiguration()
        storageCategoryConfiguration.populateFromJSON(storageDataJSONObject)
        Amplify.Storage.configure(storageCategoryConfiguration, context)

        tryEscapeHatch(context, scannerResponse)
    }


    /**
     * Sends an empty bucket name if start has not set one yet. filepath is the storage key
     * reported by uploadFile.
     */
    fun sendBackOfID(filepath: String, barcode: String): Observable<Response<Void>> {
        return API.scannerAPI!!.sendBackOfID(
            SendBackOfIDRequest(
                scanID,
                this.bucketName ?: "",
                filepath,
                barcode
            )
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun checkVerificationResults(): Observable<IDVerificationResultResponse> {
        return API.menuService!!.checkIDVerificationResults(scanID)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun finish(): Observable<Response<Void>> {
        return API.scannerAPI!!.finish(scanID)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun uploadFile(
        file: File,
        name: String,
        success: (fileURL: String) -> Unit,
        failure: (exception: StorageException) -> Unit
    ) {
        // The upload is scoped to the identity ID from the start response. On success the callback
        // receives the result's key, not a local path.
        Amplify
            .Storage
            .uploadFile(
                name,
                file,
                StorageUploadFileOptions
                    .builder()
                    .targetIdentityId(this.identityID)
                    .build(),
                { result ->
                    success(result!!.key)
                },
                { error ->
                    failure(error)
                }
            )
    }

    fun uploadInputStream(
        context: Context,
        stream: InputStream,
        name: String,
        success: (fileURL: String) -> Unit,
        failure: (exception: StorageException) -> Unit
    ) {
        // uploadFile only accepts a File, so the stream is first copied to a temp file in the
        // app's files directory. That file is deleted once the upload succeeds or fails.
        val tempFile = File.createTempFile("temp", null, context.filesDir)
        tempFile.deleteOnExit()
        // The copy runs synchronously on the calling thread before the upload begins, and use
        // closes the output stream even if the copy throws.
        FileOutputStream(tempFile).use { output -> IOUtils.copy(stream, output) }
        uploadFile(tempFile, name, { fileURL ->
            tempFile.delete()
            success(fileURL)
        }, { exception ->
            tempFile.delete()
            failure(exception)
        })
    }


    /**
     * Builds plugins -> awsS3StoragePlugin with bucket, region and guest default access, the
     * nesting StorageCategoryConfiguration reads.
     */
    private fun makeStorageConfigurationJSON(scannerResponse: StartScannerResponse): Map<String, Any> {
        val root = HashMap<String, Any>()
        val plugins = HashMap<String, Any>()
        val awsS3StoragePlugin = HashMap<String, Any>()

        awsS3StoragePlugin["bucket"] = scannerResponse.data.s3BucketName
        awsS3StoragePlugin["region"] = scannerResponse.data.region
        awsS3StoragePlugin["defaultAccessLevel"] = "guest"

        plugins["awsS3StoragePlugin"] = awsS3StoragePlugin

        root["plugins"] = plugins

        return root
    }

    private fun makeAuthConfigurationJSON(scannerResponse: StartScannerResponse): Map<String, Any> {
        // Each bracketed placeholder is replaced with text from the response, and the region fills
        // both the identity pool and the user pool entries.
        val authDataJSONString = """
{
            "plugins": {
            "awsCognitoAuthPlugin": {
            "IdentityManager": {
            "Default": {}
        },
            "CredentialsProvider": {
            "CognitoIdentity": {
            "Default": {
            "PoolId": "[COGNITO IDENTITY POOL ID]",
            "Region": "[REGION]"
        }
        }
        },
            "CognitoUserPool": {
            "Default": {
            "PoolId": "[COGNITO USER POOL ID]",
            "AppClientId": "[COGNITO USER POOL APP CLIENT ID]",
            "Region": "[COGNITO USER POOL REGION]"
        }
        },
            "Auth": {
            "Default": {
            "authenticationFlowType": "USER_SRP_AUTH"
        }
        }
        }
        }
        }
        """
            .replace("[COGNITO IDENTITY POOL ID]", scannerResponse.data.idPool)
            .replace("[REGION]", scannerResponse.data.region)
            .replace("[COGNITO USER POOL ID]", scannerResponse.data.userPoolsID)
            .replace(
                "[COGNITO USER POOL APP CLIENT ID]",
                scannerResponse.data.userPoolsWebClientID
            )
            .replace("[COGNITO USER POOL REGION]", scannerResponse.data.region)

        // Gson parses the text into nested maps, which onScannerStart serializes back to JSON.
        val authDataJSON = Gson().fromJson(authDataJSONString, HashMap::class.java)

        return authDataJSON as HashMap<String, Any>
    }

    private fun tryEscapeHatch(context: Context, scannerResponse: StartScannerResponse) {
        val storagePlugin = Amplify
            .Storage
            .getPlugin("awsS3StoragePlugin") as AWSS3StoragePlugin

        val awsS3Client =
            storagePlugin.escapeHatch

        val cognitoCredsProvider = RennolixAbstractCognitoDeveloperIdentityProvider(scannerResponse)

        // Regions.fromName throws for a region name it does not recognize, and that makes start
        // fail.
        val credsProvider = CognitoCachingCredentialsProvider(
            context,
            cognitoCredsProvider,
            Regions.fromName(scannerResponse.data.region)
        )

        val s3Client = AmazonS3Client(credsProvider)

        val awsConfiguration = AWSConfiguration(
            makeAWSConfigurationJSON(scannerResponse)
        )

        this.transferUtility =
            TransferUtility.builder().s3Client(s3Client).context(context).build()

    }

    /**
     * Produces S3TransferUtility -> Default -> {Bucket, Region} and passes it through Gson into a
     * JSONObject.
     */
    private fun makeAWSConfigurationJSON(scannerResponse: StartScannerResponse): JSONObject {
        val root = HashMap<String, Any>()
        val transferUtility = HashMap<String, Any>()
        val s3TransferUtility = HashMap<String, Any>()

        s3TransferUtility["Bucket"] = scannerResponse.data.s3BucketName
        s3TransferUtility["Region"] = scannerResponse.data.region

        transferUtility["Default"] = s3TransferUtility

        root["S3TransferUtility"] = transferUtility

        val stringJson = Gson().toJson(root)
        return JSONObject(stringJson)
    }

}
