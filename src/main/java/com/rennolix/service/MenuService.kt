/*
 * Retrofit declarations for the menu, search, category, recommendation, availability and
 * verification endpoints. All but one return cold RxJava Observables. synchronousGet instead
 * returns a Call, which the caller must execute or enqueue itself. Methods with a bare @GET and a
 * @Url parameter take their URL at call time, and Retrofit resolves it against the base URL.
 */
package com.rennolix.service

import com.google.gson.JsonObject
import com.rennolix.model.Availability
import com.rennolix.model.CategoryFilter
import com.rennolix.model.Filterset
import com.rennolix.model.Menu
import com.rennolix.model.Product
import com.rennolix.model.SessionInfo
import com.rennolix.model.request.Filter
import com.rennolix.model.request.Recommendation
import com.rennolix.model.request.Search
import com.rennolix.model.response.AgeVerifyResponse
import com.rennolix.model.response.CategoryURLResponse
import com.rennolix.model.response.IDVerificationResultResponse
import com.rennolix.model.response.RelatedProducts
import com.rennolix.model.response.SearchResponse
import io.reactivex.Observable
import io.realm.RealmList
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import java.util.ArrayList
import java.util.HashMap

interface MenuService {
    @GET("/main/v3")
    fun menu(): Observable<Menu>

    @GET
    fun copyInfo(@Url url: String): Observable<SessionInfo.CopyInfo>

    @GET
    fun deliveryZoneFile(@Url fileURL: String): Observable<HashMap<String, Any>>

    @POST("/search/v3")
    fun search(@Body search: Search): Observable<SearchResponse>

    /**
     * All the SKUs travel as one string in a single path segment, and the reply is a list of
     * products.
     */
    @GET("/product/{skus}")
    fun product(@Path("skus") skus: String): Observable<ArrayList<Product>>

    @POST("/category/{id}/filter")
    fun filter(@Path("id") categoryId: String, @Body filter: Filter): Observable<CategoryFilter>
    
    @GET("/category/{id}/filter")
    fun filterset(@Path("id") categoryId: String): Observable<RealmList<Filterset>>

    @POST("/search/v3/categories")
    fun category(@Body ids: HashMap<String, Any>): Observable<JsonObject>

    @GET("/category-url/{url}")
    fun categoryURL(@Path("url") url: String): Observable<CategoryURLResponse>

    @GET("/category-tags/{tag}")
    fun categoryTag(@Path("tag") tag: String): Observable<CategoryURLResponse>

    @GET("/category/{id}")
    fun getRemoteCategory(@Path("id") categoryID: String): Observable<CategoryURLResponse>

    @GET
    fun genericGet(@Url url: String): Observable<Any>

    @GET
    fun synchronousGet(@Url url: String): Call<Any>

    @POST("/recommendation/checkout")
    fun recommendation(@Body recommendation: Recommendation): Observable<ArrayList<Product>>

    @GET("/recommendation/user/{userID}")
    fun topPicks(@Path("userID") userID: String): Observable<ArrayList<Product>>

    @GET("/recommendation/related/{sku}")
    fun related(@Path("sku") sku: String, @Query(value = "fbt") frequentlyBoughtTogether: Boolean, @Query(value = "similar") similar: Boolean, @Query(value = "brands") brands: Boolean): Observable<RelatedProducts>

    @GET("/availability")
    fun availability(@Query(value="address") address: String): Observable<Availability>

    @POST("/cart/verify")
    fun verifyAge(): Observable<AgeVerifyResponse>

    @GET("/verify/result/{scanID}")
    fun checkIDVerificationResults(@Path("scanID") scanID: String): Observable<IDVerificationResultResponse>
}
