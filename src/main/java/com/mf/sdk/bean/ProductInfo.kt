/*
 * Identifies a product by its code alone: equals and hashCode use only productCode, so instances
 * differing just in variant, version or channel are equal and collide as hash keys.
 */
package com.mf.sdk.bean

class ProductInfo(val productCode: String) {

    var variant: String = "default"

    var version: String = ""

    var channel: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductInfo) return false

        if (productCode != other.productCode) return false

        return true
    }

    override fun hashCode(): Int {
        return productCode.hashCode()
    }

    override fun toString(): String {
        return "ProductInfo(productCode=$productCode)"
    }

}
