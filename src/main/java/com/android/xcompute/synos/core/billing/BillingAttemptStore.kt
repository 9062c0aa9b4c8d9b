/*
 * Persists billing purchase attempts as a JSON array in private SharedPreferences, so that a
 * purchase coming back from Play can be matched to the attempt that launched it. recordLaunch adds
 * a record with status "launched". The other public methods move that record to token_received,
 * verified, verify_failed or launch_failed through updateRecord, which reads, maps and rewrites
 * the whole list. Every public method is @Synchronized on the instance, so the read-modify-write
 * cycles of one store never interleave, and every write passes through prune.
 */
package com.android.xcompute.synos.core.billing

import android.content.Context
import android.content.SharedPreferences
import com.android.billingclient.api.Purchase
import org.json.JSONArray
import org.json.JSONObject

class BillingAttemptStore(context: Context) {
    /**
     * purchaseToken and googleOrderId stay empty until recordPurchaseToken fills them. status
     * holds one of the five status strings written by this class.
     */
    private data class BillingAttemptRecord(
        val attemptUuid: String,
        val orderUuid: String,
        val productUuid: String,
        val googleProductId: String,
        val productType: String,
        val purchaseToken: String = "",
        val googleOrderId: String = "",
        val createdAtMillis: Long,
        val updatedAtMillis: Long,
        val status: String,
    )

    /**
     * Uses the application context, so holding the store does not keep the passed Context alive.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("synos_billing_attempts", Context.MODE_PRIVATE)

    @Synchronized
    fun recordLaunch(
        attemptUuid: String,
        orderUuid: String,
        productUuid: String,
        googleProductId: String,
        productType: BillingProductType,
    ) {
        /**
         * Blank ids are never stored, and readRecords drops them as well, so every record has a
         * usable key.
         */
        if (attemptUuid.isBlank()) return
        val now = System.currentTimeMillis()
        /**
         * Removing any record with the same id first means a relaunch replaces the old record,
         * which resets createdAtMillis and status instead of adding a duplicate.
         */
        val records = readRecords().filterNot { it.attemptUuid == attemptUuid }.toMutableList()
        records += BillingAttemptRecord(
            attemptUuid = attemptUuid,
            orderUuid = orderUuid,
            productUuid = productUuid,
            googleProductId = googleProductId,
            productType = productType.playProductType,
            createdAtMillis = now,
            updatedAtMillis = now,
            status = "launched",
        )
        writeRecords(prune(records))
    }

    /**
     * The account id is returned as soon as it is non-blank, without checking that a stored record
     * exists for it. Otherwise the newest record with the same product type and a matching product
     * id that is not yet verified wins. For example, launches at 1000 and 2000 for one product
     * return the attempt created at 2000.
     */
    @Synchronized
    fun findAttemptUuidForPurchase(
        purchase: Purchase,
        productType: BillingProductType,
    ): String? {
        // The attempt id passed to the billing flow comes back as the obfuscated account id.
        purchase.accountIdentifiers?.obfuscatedAccountId
            ?.takeIf { it.isNotBlank() }
            ?.let { return it }

        // Purchase product ids are trimmed and empty ones dropped, so a purchase with no usable
        // ids returns null.
        val productIds = purchase.products.map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        if (productIds.isEmpty()) return null
        return readRecords()
            .asSequence()
            .filter { it.productType == productType.playProductType }
            .filter { it.googleProductId in productIds }
            .filterNot { it.status == "verified" }
            .sortedByDescending { it.createdAtMillis }
            .firstOrNull()
            ?.attemptUuid
    }

    @Synchronized
    fun recordPurchaseToken(
        attemptUuid: String,
        purchaseToken: String,
        googleOrderId: String?,
    ) {
        // A null googleOrderId is stored as an empty string. An unknown attemptUuid leaves the
        // records unchanged, but they are still pruned and written back.
        updateRecord(attemptUuid) { record ->
            record.copy(
                purchaseToken = purchaseToken,
                googleOrderId = googleOrderId.orEmpty(),
                updatedAtMillis = System.currentTimeMillis(),
                status = "token_received",
            )
        }
    }

    @Synchronized
    fun markVerified(attemptUuid: String) {
        updateRecord(attemptUuid) { record ->
            record.copy(
                status = "verified",
                updatedAtMillis = System.currentTimeMillis(),
            )
        }
    }

    @Synchronized
    fun markVerifyFailed(attemptUuid: String) {
        updateRecord(attemptUuid) { record ->
            record.copy(
                status = "verify_failed",
                updatedAtMillis = System.currentTimeMillis(),
            )
        }
    }

    @Synchronized
    fun markLaunchFailed(attemptUuid: String) {
        updateRecord(attemptUuid) { record ->
            record.copy(
                status = "launch_failed",
                updatedAtMillis = System.currentTimeMillis(),
            )
        }
    }

    /**
     * Callers hold the instance lock, so the read and the write here are not interleaved with
     * other calls on this store.
     */
    private fun updateRecord(
        attemptUuid: String,
        transform: (BillingAttemptRecord) -> BillingAttemptRecord,
    ) {
        if (attemptUuid.isBlank()) return
        val records = readRecords().map { record ->
            if (record.attemptUuid == attemptUuid) transform(record) else record
        }
        writeRecords(prune(records))
    }

    private fun readRecords(): List<BillingAttemptRecord> {
        // A missing key means nothing has been recorded yet, so the result is an empty list.
        val raw = prefs.getString("attempt_records", null) ?: return emptyList()
        // Any parse failure yields an empty list. The next write then replaces the stored array
        // with only the records written from that point.
        return runCatching {
            val array = JSONArray(raw)
            buildList {
                for (index in 0 until array.length()) {
                    // Entries that are not objects are skipped. Missing timestamps read as 0
                    // through optLong, which sorts them as oldest in prune.
                    val item = array.optJSONObject(index) ?: continue
                    val attemptUuid = item.optString("attempt_uuid")
                    if (attemptUuid.isBlank()) continue
                    add(
                        BillingAttemptRecord(
                            attemptUuid = attemptUuid,
                            orderUuid = item.optString("order_uuid"),
                            productUuid = item.optString("product_uuid"),
                            googleProductId = item.optString("google_product_id"),
                            productType = item.optString("product_type"),
                            purchaseToken = item.optString("purchase_token"),
                            googleOrderId = item.optString("google_order_id"),
                            createdAtMillis = item.optLong("created_at_millis"),
                            updatedAtMillis = item.optLong("updated_at_millis"),
                            status = item.optString("status", "launched"),
                        ),
                    )
                }
            }
        }.getOrElse { emptyList() }
    }

    private fun writeRecords(records: List<BillingAttemptRecord>) {
        val array = JSONArray()
        records.forEach { record ->
            array.put(
                JSONObject()
                    .put("attempt_uuid", record.attemptUuid)
                    .put("order_uuid", record.orderUuid)
                    .put("product_uuid", record.productUuid)
                    .put("google_product_id", record.googleProductId)
                    .put("product_type", record.productType)
                    .put("purchase_token", record.purchaseToken)
                    .put("google_order_id", record.googleOrderId)
                    .put("created_at_millis", record.createdAtMillis)
                    .put("updated_at_millis", record.updatedAtMillis)
                    .put("status", record.status),
            )
        }
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // the next readRecords already sees this array.
        prefs.edit().putString("attempt_records", array.toString()).apply()
    }

    // Keeps the 200 newest records, oldest first.
    private fun prune(records: List<BillingAttemptRecord>): List<BillingAttemptRecord> {
        // For example, creation times 5, 3 and 9 sort to 9, 5, 3, then reverse to 3, 5, 9. With
        // 201 records, the oldest one is dropped.
        return records
            .sortedByDescending { it.createdAtMillis }
            .take(200)
            .asReversed()
    }
}
