/*
 * Wraps Parse cloud functions in callbacks and adds an Rx layer that turns those callbacks into
 * Observables. Every call goes through call(). That helper first checks an error for an invalid
 * session, so the user is signed out, and then hands the error and result on. Results become app
 * models (Promo, CreditCard). Orders are written into Realm by saveOrders, so callers get only
 * order ids and read the rows from Realm. Card changes are tokenised by Stripe and then refetch
 * the Parse user.
 */
package com.rennolix.service

import com.google.gson.Gson
import com.parse.FunctionCallback
import com.parse.GetCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseUser
import com.rennolix.MainApplication
import com.rennolix.manager.UserSessionManager
import com.rennolix.model.Address
import com.rennolix.model.CreditCard
import com.rennolix.model.Order
import com.rennolix.model.Promo
import com.stripe.android.Stripe
import com.stripe.android.TokenCallback
import com.stripe.android.model.Card
import com.stripe.android.model.Token
import io.reactivex.Observable
import io.realm.Realm
import org.json.JSONObject

// Fetches the user, letting RennolixCloud handle session errors before passing the result on
@Suppress("UNCHECKED_CAST")
fun <T : ParseObject> ParseUser.rennolixFetchInBackground(callback: GetCallback<T>) {
    // The inner callback is typed to ParseObject and its result is cast to T unchecked, so a wrong
    // T fails only where the caller uses the value.
    fetchInBackground(GetCallback<ParseObject> { parseObject, e ->
        if (e != null) {
            RennolixCloud.handleInvalidSessionToken(e)
        }
        // The caller hears back in every case, with or without an error, after the session check.
        callback.done(parseObject as T?, e)
    })
}

/**
 * The app's Parse cloud functions (names and answers in the backend's cloud code). Callbacks run on
 * the main thread; orders are written to Realm before the caller hears of them.
 */
@Suppress("UNCHECKED_CAST")
object RennolixCloud {
    private fun <T> call(name: String, params: Map<String, Any?> = mapOf(), callback: (ParseException?, T?) -> Unit) {
        // T is never checked at runtime, so a result of another shape shows up as a
        // ClassCastException where the callback first uses it.
        ParseCloud.callFunctionInBackground(name, params, FunctionCallback<T> { result, e ->
            e?.let { handleInvalidSessionToken(it) }
            callback(e, result)
        })
    }

    // An invalid session signs the user out, with the dialog
    fun handleInvalidSessionToken(e: ParseException) {
        // Any other error code is left for the caller to handle.
        if (e.code == ParseException.INVALID_SESSION_TOKEN) {
            // This passes the current token, or null when no user is signed in.
            UserSessionManager.onInvalidParseSessionToken(ParseUser.getCurrentUser()?.sessionToken)
        }
    }

    /**
     * The Promo gets its code from "code" and is then filled from the whole map.
     */
    private fun Map<String, Any>.toPromo() = Promo(this["code"] as? String).also { it.updateWithResponse(this) }

    /**
     * On error the flag is false and the list empty; a null result without error also gives an
     * empty list.
     */
    fun getPromoCodes(callback: (Exception?, Boolean, List<Promo>) -> Unit) =
            call<List<Map<String, Any>>>("getPromoCodes") { e, result -> callback(e, e == null, result?.map { it.toPromo() } ?: listOf()) }

    fun addPromoCode(code: String, callback: (Exception?, Boolean, Promo?) -> Unit) =
            call<Map<String, Any>>("addPromoCode", mapOf("code" to code)) { e, result -> callback(e, e == null, result?.toPromo()) }

    // The third value is the id of the user's default card
    fun getCards(callback: (Exception?, List<CreditCard>, String?) -> Unit) = call<Map<String, Any>>("getCards") { e, result ->
        val cards = (result?.get("cards") as? List<*>)?.map { Gson().run { fromJson(toJson(it), CreditCard::class.java) } }
        // Each card map round-trips through Gson JSON into a CreditCard. A missing "cards" list
        // gives an empty list, and a missing or non-string default id gives null.
        callback(e, cards ?: listOf(), result?.get("defaultCardID") as? String)
    }

    // The card is tokenised by Stripe; only the token and the card's description reach the backend
    fun addCard(card: Card, callback: (Exception?, Boolean) -> Unit) {
        // Token creation is asynchronous and the backend call starts only in onSuccess. A Stripe
        // error reaches the callback with false and makes no backend call.
        Stripe(MainApplication.context, "YOUR_STRIPE_PUBLISHABLE_KEY").createToken(card, object : TokenCallback {
            override fun onError(error: Exception) = callback(error, false)
            override fun onSuccess(token: Token) = updateCards("addCard", mapOf("token" to token.id, "brand" to card.brand,
                    "last4" to card.last4, "exp_month" to card.expMonth, "exp_year" to card.expYear), callback)
        })
    }

    /**
     * This and makePrimaryCard go through updateCards, so they also refetch the user before
     * reporting success.
     */
    fun deleteCard(id: String, callback: (Exception?, Boolean) -> Unit) = updateCards("deleteCard", mapOf("cardID" to id), callback)

    fun makePrimaryCard(id: String, callback: (Exception?, Boolean) -> Unit) = updateCards("makePrimaryCard", mapOf("cardID" to id), callback)

    // The backend may change the user's default card (defSource), so the user is fetched before
    // the caller redraws its rows.
    private fun updateCards(name: String, params: Map<String, Any?>, callback: (Exception?, Boolean) -> Unit) = call<Any>(name, params) { e, _ ->
        if (e != null) callback(e, false)
        else ParseUser.getCurrentUser().rennolixFetchInBackground(GetCallback<ParseUser> { _, _ -> callback(null, true) })
    }

    fun saveAddress(address: Address, callback: ((Exception?, Boolean) -> Unit)?) {
        // The address is converted to the request model, then to JSON, then into a map of its
        // top-level keys. Nested objects therefore reach Parse as JSONObject or JSONArray values.
        val json = JSONObject(Gson().toJson(com.rennolix.model.request.Address(address)))
        // The callback is optional, and the call is made even when it is null.
        call<Any>("saveAddress", json.keys().asSequence().associateWith { json.get(it) }) { e, _ -> callback?.invoke(e, e == null) }
    }

    /**
     * The result type is inferred as Any from the callback and passed through unconverted; a null
     * pin is sent as null.
     */
    fun pinVerification(mobile: String, pin: String?, callback: (Exception?, Any?) -> Unit) =
            call("pinVerification", mapOf("mobile" to mobile, "pin" to pin), callback)

    fun rateAndTip(orderID: String, tip: Double, rating: Int, callback: (Exception?, Boolean, String?) -> Unit) =
            call<Map<String, Any>>("rateAndTip", mapOf("orderID" to orderID, "tip" to tip, "rating" to rating)) { e, result ->
                callback(e, e == null, result?.get("message") as? String)
            }

    /**
     * Reports the id of the saved order. Tracking state is always updated here, since false is
     * passed.
     */
    fun getOrderHistoryDetails(orderID: String, callback: (Exception?, Boolean, String?) -> Unit) =
            getOrder("getOrderHistoryDetail", orderID, false) { e, id -> callback(e, e == null, id) }

    fun refreshOrder(orderID: String, callback: (Exception?, Boolean) -> Unit) =
            getOrder("refreshOrder", orderID, false) { e, _ -> callback(e, e == null) }

    /**
     * This saves the single order map and reports its id; an error leaves the result null, which
     * gives a null id.
     */
    private fun getOrder(name: String, orderID: String, skipTrackingState: Boolean, callback: (Exception?, String?) -> Unit) =
            call<Map<String, Any>>(name, mapOf("orderID" to orderID)) { e, result ->
                callback(e, result?.let { saveOrders(listOf(it), skipTrackingState).first() })
            }

    // Writes each order map into its Order row (created when new); gives the order ids
    private fun saveOrders(orders: List<*>?, skipTrackingState: Boolean = false): List<String> {
        // The ids are collected inside the transaction but returned only after it has committed.
        val ids = ArrayList<String>()
        // Each getDefaultInstance must be matched by a close, and this one is closed right after
        // the transaction.
        val realm = Realm.getDefaultInstance()
        // executeTransaction commits all the orders together, or cancels all of them if any one
        // throws.
        realm.executeTransaction { transactionRealm ->
            orders?.forEach { data ->
                data as Map<String, Any>
                // A map without a string "_id" throws here, which cancels the whole transaction.
                val id = data["_id"] as String
                // An existing row is updated in place; otherwise a new one is created with the id
                // as its primary key.
                val order = Order.getOrderWithID(id, transactionRealm) ?: transactionRealm.createObject(Order::class.java, id)
                order.updateWithData(data, transactionRealm, skipTrackingState)
                ids.add(id)
            }
        }
        realm.close()
        return ids
    }

    object Rx {
        /**
         * Turns a callback starter into an Observable that starts the call on each subscription. A
         * null value with no error is reported as "No result". tryOnError does not route the error
         * to the global handler if the subscriber has already disposed.
         */
        private fun <T> observe(start: ((Exception?, T?) -> Unit) -> Unit): Observable<T> = Observable.create { emitter ->
            start { e, value ->
                if (e != null || value == null) emitter.tryOnError(e ?: Exception("No result"))
                else { emitter.onNext(value); emitter.onComplete() }
            }
        }

        // Emits the total number of orders
        fun getOrderHistory(page: Int, size: Int): Observable<Int> = observe { callback ->
            call<Map<String, Any>>("getOrderHistory", mapOf("page" to page, "size" to size)) { e, result ->
                callback(e, result?.let { saveOrders(it["orders"] as? List<*>); it["total"] as? Int ?: 0 })
            }
        }

        /**
         * Emits the saved order's id once and then completes.
         */
        fun getOrderHistoryDetail(orderID: String): Observable<String> = observe { getOrder("getOrderHistoryDetail", orderID, false, it) }

        /**
         * skipTrackingState is passed on to Order.updateWithData, whereas the callback version
         * always passes false.
         */
        fun refreshOrder(orderID: String, skipTrackingState: Boolean = false): Observable<String> =
                observe { getOrder("refreshOrder", orderID, skipTrackingState, it) }

        // Emits the ids of the user's active and recent orders
        fun getLatestOrders(): Observable<List<String>> = observe { callback ->
            call<Map<String, Any>>("getLatestOrders") { e, result -> callback(e, result?.let { saveOrders(it["orders"] as? List<*>) }) }
        }
    }
}
