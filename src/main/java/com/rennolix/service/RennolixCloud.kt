package com.rennolix.service

import com.parse.GetCallback
import com.parse.ParseObject
import com.parse.ParseUser

// Fetches the user, letting RennolixCloud handle session errors before passing the result on
@Suppress("UNCHECKED_CAST")
fun <T : ParseObject> ParseUser.rennolixFetchInBackground(callback: GetCallback<T>) {
    // Casting null to T? succeeds, so on failure the callback still gets a null object along with
    // the error.
    fetchInBackground(GetCallback<ParseObject> { parseObject, e ->
        if (e != null) {
            // Runs before the callback, which still receives the same error.
            RennolixCloud.handleInvalidSessionToken(e)
        }
        callback.done(parseObject as T?, e)
    })
}
