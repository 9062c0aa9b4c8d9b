/*
 * Declares an empty abstract base type for payment attempts, with no members of its own.
 */
package com.android.xcompute.synos.core.model.payment;

public abstract class PaymentAttempt {
}
