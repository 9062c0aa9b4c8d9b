/*
 * Maps an index to the JSONObject at that position; getJSONObject throws JSONException if the
 * entry is missing or not an object.
 */
package com.limelight.ui.hud

import org.json.JSONArray
import org.json.JSONObject

internal class SynosVirtualControlsViewApplyGameInputDefaultsActiveProfileId9(
    private val items: JSONArray,
) : (Int) -> JSONObject {
    override fun invoke(i: Int): JSONObject = items.getJSONObject(i)
}
