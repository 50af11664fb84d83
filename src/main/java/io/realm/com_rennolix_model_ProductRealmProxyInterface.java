/*
 * Declares the accessor pairs for a stored product. It covers catalog text, image links, prices
 * and tax amounts, ordering values, and availability flags. It also covers one linked analytics
 * object and three RealmList collections for ingredients, volume variants and tagged categories.
 * Each getter has a matching setter of the same type. Several fields mix nullable boxed types with
 * primitives, which decides whether null can be stored.
 */
package io.realm;

import com.rennolix.model.AlgoliaAnalytics;
import com.rennolix.model.Category;
import com.rennolix.model.Ingredient;
import com.rennolix.model.VolumeVariant;

public interface com_rennolix_model_ProductRealmProxyInterface {
    public String realmGet$parentCompany();
    public void realmSet$parentCompany(String value);
    public String realmGet$company();
    public void realmSet$company(String value);
    /**
     * updated and created are Strings here, not Date like the order timestamps, so any date
     * parsing happens outside this interface.
     */
    public String realmGet$updated();
    public void realmSet$updated(String value);
    public String realmGet$created();
    public void realmSet$created(String value);
    public String realmGet$varietal();
    public void realmSet$varietal(String value);
    public String realmGet$featuredImage();
    public void realmSet$featuredImage(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    /**
     * This is a single linked AlgoliaAnalytics object, not a list.
     */
    public AlgoliaAnalytics realmGet$algoliaAnalytics();
    public void realmSet$algoliaAnalytics(AlgoliaAnalytics value);
    /**
     * Ingredients and volume variants are RealmList collections of linked objects.
     */
    public RealmList<Ingredient> realmGet$ingredients();
    public void realmSet$ingredients(RealmList<Ingredient> value);
    public RealmList<VolumeVariant> realmGet$volumeVariants();
    public void realmSet$volumeVariants(RealmList<VolumeVariant> value);
    /**
     * ordinal is a boxed Integer and may be null. secondaryOrdinal, further down, is a primitive
     * int and cannot be null.
     */
    public Integer realmGet$ordinal();
    public void realmSet$ordinal(Integer value);
    public boolean realmGet$disabled();
    public void realmSet$disabled(boolean value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$imageLarge();
    public void realmSet$imageLarge(String value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$fullURL();
    public void realmSet$fullURL(String value);
    public boolean realmGet$isSpecialOrder();
    public void realmSet$isSpecialOrder(boolean value);
    /**
     * rating is a boxed Integer, so a product without a rating can hold null.
     */
    public Integer realmGet$rating();
    public void realmSet$rating(Integer value);
    public String realmGet$abv();
    public void realmSet$abv(String value);
    public String realmGet$brand();
    public void realmSet$brand(String value);
    /**
     * All price and tax values from here through postSaleTax are boxed Double and may be null.
     * packageCostsY, at the end, is a primitive double.
     */
    public Double realmGet$regularPrice();
    public void realmSet$regularPrice(Double value);
    public Double realmGet$price();
    public void realmSet$price(Double value);
    public Double realmGet$saleTax();
    public void realmSet$saleTax(Double value);
    public Double realmGet$preSaleTax();
    public void realmSet$preSaleTax(Double value);
    public Double realmGet$postSaleTax();
    public void realmSet$postSaleTax(Double value);
    /**
     * soldout is a primitive boolean. The happyHour, noTax and deliveryAvailable flags below are
     * boxed Boolean and can be null as a third state.
     */
    public boolean realmGet$soldout();
    public void realmSet$soldout(boolean value);
    public String realmGet$style();
    public void realmSet$style(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$urlLastPath();
    public void realmSet$urlLastPath(String value);
    public Integer realmGet$v();
    public void realmSet$v(Integer value);
    public boolean realmGet$isShipping();
    public void realmSet$isShipping(boolean value);
    public String realmGet$image();
    public void realmSet$image(String value);
    public boolean realmGet$isRecipe();
    public void realmSet$isRecipe(boolean value);
    /**
     * Boxed Boolean: callers reading this must handle null before unboxing, or a
     * NullPointerException follows.
     */
    public Boolean realmGet$happyHour();
    public void realmSet$happyHour(Boolean value);
    public String realmGet$skuId();
    public void realmSet$skuId(String value);
    public Boolean realmGet$noTax();
    public void realmSet$noTax(Boolean value);
    /**
     * The quantity is a primitive int and cannot be null.
     */
    public int realmGet$qty();
    public void realmSet$qty(int value);
    public Boolean realmGet$deliveryAvailable();
    public void realmSet$deliveryAvailable(Boolean value);
    public int realmGet$secondaryOrdinal();
    public void realmSet$secondaryOrdinal(int value);
    public String realmGet$region();
    public void realmSet$region(String value);
    /**
     * regularSaleTax is another boxed Double, so it may be null.
     */
    public Double realmGet$regularSaleTax();
    public void realmSet$regularSaleTax(Double value);
    public String realmGet$volume();
    public void realmSet$volume(String value);
    public String realmGet$upcCode();
    public void realmSet$upcCode(String value);
    /**
     * freeShipping and isTobacco are primitive booleans and cannot be null.
     */
    public boolean realmGet$freeShipping();
    public void realmSet$freeShipping(boolean value);
    public boolean realmGet$isTobacco();
    public void realmSet$isTobacco(boolean value);
    /**
     * The fee override is a boxed Integer, so null can represent the absence of an override value.
     */
    public Integer realmGet$serviceFeeOverride();
    public void realmSet$serviceFeeOverride(Integer value);
    public String realmGet$watermarkImageURL();
    public void realmSet$watermarkImageURL(String value);
    public String realmGet$subtitle();
    public void realmSet$subtitle(String value);
    public String realmGet$vintage();
    public void realmSet$vintage(String value);
    public String realmGet$featuredImageWeb();
    public void realmSet$featuredImageWeb(String value);
    /**
     * Tagged categories are a RealmList of linked Category objects.
     */
    public RealmList<Category> realmGet$taggedCategories();
    public void realmSet$taggedCategories(RealmList<Category> value);
    /**
     * This buy-X/costs-Y pair matches the one in the order item interface: an int count and a
     * double amount, both primitive and never null.
     */
    public int realmGet$packageBuyX();
    public void realmSet$packageBuyX(int value);
    public double realmGet$packageCostsY();
    public void realmSet$packageCostsY(double value);
}
