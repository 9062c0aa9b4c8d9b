/*
 * Keys a transaction by id and createdAt, so id 7 at 100 gives ledger_7_100.
 */
package com.limelight.ui.pay

import com.limelight.backend.CloudGameV1Client

internal val transactionLedgerKey: (CloudGameV1Client.PaymentTransaction) -> Any = { transaction ->
    "ledger_${transaction.id}_${transaction.createdAt}"
}
