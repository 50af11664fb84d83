/*
 * Event carrying a gift invite's JSON properties, which may be null.
 */
package com.rennolix.model

import org.json.JSONObject

class DidReceiveGiftInviteEvent(val inviteProperties: JSONObject?): Event() {
}
