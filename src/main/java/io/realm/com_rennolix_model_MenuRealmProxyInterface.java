/*
 * Accessor contract for a Menu proxy: getter and setter pairs for a string id, a linked Store, a
 * linked Availability and a list of Category links.
 */
package io.realm;

import com.rennolix.model.Availability;
import com.rennolix.model.Category;
import com.rennolix.model.Store;

public interface com_rennolix_model_MenuRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public Store realmGet$store();
    public void realmSet$store(Store value);
    public Availability realmGet$availability();
    public void realmSet$availability(Availability value);
    public RealmList<Category> realmGet$menu();
    public void realmSet$menu(RealmList<Category> value);
}
