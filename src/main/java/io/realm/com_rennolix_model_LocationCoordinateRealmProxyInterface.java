/*
 * Accessor pair the LocationCoordinate proxy implements for reading and replacing its coordinates
 * list.
 */
package io.realm;

import com.rennolix.model.RealmDouble;

public interface com_rennolix_model_LocationCoordinateRealmProxyInterface {
    public RealmList<RealmDouble> realmGet$coordinates();
    public void realmSet$coordinates(RealmList<RealmDouble> value);
}
