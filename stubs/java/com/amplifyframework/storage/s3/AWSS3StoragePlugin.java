/* Stand-in for Amplify's S3 storage plugin (com.amplifyframework.storage.s3, aws-storage-s3), which no
 * registry here serves; S3 itself cannot be had. It plugs into the served Amplify core as the storage
 * plugin "awsS3StoragePlugin" and uploads each file to the backend stand-in instead: an HTTP PUT of the
 * file's bytes to <BuildConfig.LOCAL_BACKEND>/upload/<key>, on a background thread, with the result
 * handed to the main thread, where the S3 transfer listener reports too. The other storage
 * operations are not used by the app and report a StorageException. */
package com.amplifyframework.storage.s3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amplifyframework.core.Consumer;
import com.amplifyframework.storage.StorageException;
import com.amplifyframework.storage.StoragePlugin;
import com.amplifyframework.storage.operation.StorageDownloadFileOperation;
import com.amplifyframework.storage.operation.StorageGetUrlOperation;
import com.amplifyframework.storage.operation.StorageListOperation;
import com.amplifyframework.storage.operation.StorageRemoveOperation;
import com.amplifyframework.storage.operation.StorageUploadFileOperation;
import com.amplifyframework.storage.operation.StorageUploadInputStreamOperation;
import com.amplifyframework.storage.options.StorageDownloadFileOptions;
import com.amplifyframework.storage.options.StorageGetUrlOptions;
import com.amplifyframework.storage.options.StorageListOptions;
import com.amplifyframework.storage.options.StorageRemoveOptions;
import com.amplifyframework.storage.options.StorageUploadFileOptions;
import com.amplifyframework.storage.options.StorageUploadInputStreamOptions;
import com.amplifyframework.storage.result.StorageDownloadFileResult;
import com.amplifyframework.storage.result.StorageGetUrlResult;
import com.amplifyframework.storage.result.StorageListResult;
import com.amplifyframework.storage.result.StorageRemoveResult;
import com.amplifyframework.storage.result.StorageTransferProgress;
import com.amplifyframework.storage.result.StorageUploadFileResult;
import com.amplifyframework.storage.result.StorageUploadInputStreamResult;
import com.rennolix.BuildConfig;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import org.json.JSONObject;

public final class AWSS3StoragePlugin extends StoragePlugin<Void> {
    @Override
    public String getPluginKey() {
        return "awsS3StoragePlugin";
    }

    /**
     * Empty here; Amplify's plugin reads its bucket and region from this configuration and throws
     * a StorageException when they are missing.
     */
    @Override
    public void configure(JSONObject pluginConfiguration, Context context) {
    }

    @Override
    public Void getEscapeHatch() {
        // Always null, whereas Amplify's plugin gives its S3 client here.
        return null;
    }

    @Override
    public String getVersion() {
        // A fixed text, not the library's version.
        return "stand-in";
    }

    @Override
    public StorageUploadFileOperation<?> uploadFile(String key, File local, StorageUploadFileOptions options,
                                                    Consumer<StorageUploadFileResult> onSuccess, Consumer<StorageException> onError) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                put(key, local, options);
            } catch (Exception e) {
                main.post(() -> onError.accept(new StorageException("Upload of " + key + " failed", e, "Check that the backend stand-in runs.")));
                return;
            }
            main.post(() -> onSuccess.accept(StorageUploadFileResult.fromKey(key)));
        }, "upload-" + key).start();
        // Returns null, unlike Amplify, which returns an operation the caller can pause, resume or
        // cancel; the bytes go by HTTP PUT to LOCAL_BACKEND, not to S3.
        return null;
    }

    @Override
    public StorageUploadFileOperation<?> uploadFile(String key, File local, Consumer<StorageUploadFileResult> onSuccess,
                                                    Consumer<StorageException> onError) {
        return uploadFile(key, local, StorageUploadFileOptions.defaultInstance(), onSuccess, onError);
    }

    @Override
    public StorageUploadFileOperation<?> uploadFile(String key, File local, StorageUploadFileOptions options,
                                                    Consumer<StorageTransferProgress> onProgress,
                                                    Consumer<StorageUploadFileResult> onSuccess, Consumer<StorageException> onError) {
        // onProgress is ignored and never called, whereas Amplify reports transfer progress
        // through it.
        return uploadFile(key, local, options, onSuccess, onError);
    }

    private static void put(String key, File file, StorageUploadFileOptions options) throws Exception {
        if (BuildConfig.LOCAL_BACKEND.isEmpty()) throw new IllegalStateException("No storage backend is set (LOCAL_BACKEND)");
        StringBuilder path = new StringBuilder(BuildConfig.LOCAL_BACKEND).append("/upload");
        for (String segment : key.split("/")) path.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        HttpURLConnection connection = (HttpURLConnection) new URL(path.toString()).openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            String type = options.getContentType();
            connection.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            if (options.getTargetIdentityId() != null) {
                connection.setRequestProperty("x-target-identity-id", options.getTargetIdentityId());
            }
            connection.setFixedLengthStreamingMode(file.length());
            try (OutputStream out = connection.getOutputStream()) {
                Files.copy(file.toPath(), out);
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) throw new IllegalStateException("HTTP " + code + " from " + path);
        } finally {
            connection.disconnect();
        }
    }

    private static <T> T unsupported(Consumer<StorageException> onError) {
        // Amplify's plugin carries out these operations; here every one calls onError at once on
        // the caller's thread and returns null.
        onError.accept(new StorageException("Not supported by the storage stand-in", "Only uploadFile is available."));
        return null;
    }

    @Override
    public StorageGetUrlOperation<?> getUrl(String key, Consumer<StorageGetUrlResult> onSuccess, Consumer<StorageException> onError) {
        return unsupported(onError);
    }

    @Override
    public StorageGetUrlOperation<?> getUrl(String key, StorageGetUrlOptions options, Consumer<StorageGetUrlResult> onSuccess,
                                            Consumer<StorageException> onError) {
        return unsupported(onError);
    }

    @Override
    public StorageDownloadFileOperation<?> downloadFile(String key, File local, Consumer<StorageDownloadFileResult> onSuccess,
                                                        Consumer<StorageException> onError) {
        return unsupported(onError);
    }

    @Override
    public StorageDownloadFileOperation<?> downloadFile(String key, File local, StorageDownloadFileOptions options,
                                                        Consumer<StorageDownloadFileResult> onSuccess, Consumer<StorageException> onError) {
        return unsupported(onError);
    }

    @Override
    public StorageDownloadFileOperation<?> downloadFile(String key, File local, StorageDownloadFileOptions options,
                                                        Consumer<StorageTransferProgress> onProgress,
                                                        Consumer<StorageDownloadFileResult> onSuccess, Consumer<StorageException> onError) {
        return unsupported(onError);
    }

    @Override
    public StorageUploadInputStreamOperation<?> uploadInputStream(String key, InputStream local,
                                                                  Consumer<StorageUploadInputStreamResult> onSuccess,
                                                                  Consumer<StorageException> onError) {
        return unsupported(onError);
    }

    @Override
    public StorageUploadInputStreamOperation<?> uploadInputStream(String key, InputStream local, StorageUploadInputStreamOptions options,
                                                                  Consumer<StorageUploadInputStreamResult> onSuccess,
                                                                  Consumer<StorageException> onError) {
        return unsupported(onError);
    }

    @Override
    public StorageUploadInputStreamOperation<?> uploadInputStream(String key, InputStream local, StorageUploadInputStreamOptions options,
                                                                  Consumer<StorageTransferProgress> onProgress,
                                                                  Consumer<StorageUploadInputStreamResult> onSuccess,
                                                                  Consumer<StorageException> onError) {
        return unsupported(onError);
    }

    @Override
    public StorageRemoveOperation<?> remove(String key, Consumer<StorageRemoveResult> onSuccess, Consumer<StorageException> onError) {
        return unsupported(onError);
    }

    @Override
    public StorageRemoveOperation<?> remove(String key, StorageRemoveOptions options, Consumer<StorageRemoveResult> onSuccess,
                                            Consumer<StorageException> onError) {
        return unsupported(onError);
    }

    @Override
    public StorageListOperation<?> list(String path, Consumer<StorageListResult> onSuccess, Consumer<StorageException> onError) {
        return unsupported(onError);
    }

    @Override
    public StorageListOperation<?> list(String path, StorageListOptions options, Consumer<StorageListResult> onSuccess,
                                        Consumer<StorageException> onError) {
        return unsupported(onError);
    }
}
