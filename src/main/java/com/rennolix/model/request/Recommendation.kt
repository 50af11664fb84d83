/*
 * Request holding a mutable list of SKU strings, initially empty.
 */
package com.rennolix.model.request

import java.util.ArrayList

class Recommendation {
    var skus: ArrayList<String> = arrayListOf()
}
