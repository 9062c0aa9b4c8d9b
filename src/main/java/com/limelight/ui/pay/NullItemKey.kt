package com.limelight.ui.pay

// Item key function for lazy lists that supplies no explicit key.
data object NullItemKey : (Any?) -> Nothing? {
    /**
     * A null key makes a lazy list fall back to position-based keys.
     */
    override fun invoke(item: Any?) = null
}
