/* Stand-in for Google Play services Wallet (com.google.android.gms.wallet, play-services-wallet), which no
 * registry here serves. Billing is not rebuilt: the stand-in answers "not ready to pay".
 * Wallet.API plugs into the served GoogleApiClient; its client never connects (no wallet service here),
 * so the app's onConnectionFailed runs. */
package com.google.android.gms.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

public final class Wallet {
    public static final Api<WalletOptions> API = new Api<>("Wallet.API",
            new Api.AbstractClientBuilder<Api.Client, WalletOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, WalletOptions options,
                                              ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
                    return new UnavailableClient(looper);
                }
            }, new Api.ClientKey<>());

    public static final Payments Payments = new Payments();

    private Wallet() {
    }

    public static final class WalletOptions implements Api.ApiOptions.HasOptions {
        WalletOptions() {
        }

        public static final class Builder {
            /**
             * The environment is ignored in this stub, and so is the theme below, whereas the real
             * builder records both in the built WalletOptions.
             */
            public Builder setEnvironment(int environment) {
                return this;
            }

            public Builder setTheme(int theme) {
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }

    /** A wallet service client that reports, on the client's looper, that the service is unavailable. */
    private static final class UnavailableClient implements Api.Client {
        private final Handler handler;

        UnavailableClient(Looper looper) {
            handler = new Handler(looper);
        }

        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            handler.post(() -> callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.API_UNAVAILABLE)));
        }

        public void disconnect(String message) {
        }

        public void disconnect() {
        }

        public boolean isConnected() {
            return false;
        }

        public boolean isConnecting() {
            return false;
        }

        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
        }

        public boolean requiresSignIn() {
            return false;
        }

        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        }

        public boolean requiresAccount() {
            return false;
        }

        public boolean requiresGooglePlayServices() {
            return false;
        }

        public boolean providesSignIn() {
            return false;
        }

        public Intent getSignInIntent() {
            return null;
        }

        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        public IBinder getServiceBrokerBinder() {
            return null;
        }

        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        public String getEndpointPackageName() {
            return "com.google.android.gms";
        }

        public int getMinApkVersion() {
            return 0;
        }

        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        public String getLastDisconnectMessage() {
            return null;
        }
    }
}
