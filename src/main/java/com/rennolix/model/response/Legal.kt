/*
 * Legal block from a reply: links, info text and display text. Each is null when the reply omits
 * it, and every field is marked @Expose for Gson.
 */
package com.rennolix.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.rennolix.model.Link

class Legal {
    @Expose
    @SerializedName("links")
    var links: ArrayList<Link>? = null

    @Expose
    @SerializedName("info")
    var info: String? = null

    @Expose
    @SerializedName("display_text")
    var display_text: String? = null
}
