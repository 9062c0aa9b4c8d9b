/*
 * Key lookup that yields null for every item, of any type.
 */
package com.limelight.ui.pay

internal val defaultItemKey: (Any) -> Any? = { null }
