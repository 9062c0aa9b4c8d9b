/*
 * Content type function that returns null for every item it is given.
 */
package com.limelight.ui.saves

private object SaveListNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
