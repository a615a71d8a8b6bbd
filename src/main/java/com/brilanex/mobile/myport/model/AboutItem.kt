/*
 * Data holder pairing an integer id with an integer name value.
 */
package com.brilanex.mobile.myport.model

data class AboutItem(
        val id: Int,
        val name: Int
)
