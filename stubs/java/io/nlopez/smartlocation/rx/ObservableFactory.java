/* Stand-in for smart-location-lib's rx module (io.nlopez.smartlocation.rx), which no registry here serves.
 * Hands on to the served smart-location library: each location update becomes an RxJava 2 item, and
 * disposing stops the updates. */
package io.nlopez.smartlocation.rx;

import android.location.Location;
import io.nlopez.smartlocation.SmartLocation;
import io.reactivex.Observable;

public final class ObservableFactory {
    private ObservableFactory() {
    }

    public static Observable<Location> from(SmartLocation.LocationControl locationControl) {
        return Observable.create(emitter -> {
            emitter.setCancellable(locationControl::stop);
            locationControl.start(emitter::onNext);
        });
    }
}
