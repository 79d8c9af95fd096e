/*
 * Bundles three read-only strings, name, description and ID, that are set once by the constructor.
 */
package com.evroto.myoffice

class Channels_Details {
    val name: String
    val description: String
    val ID: String

    constructor(name: String, description: String, id: String) {
        this.name = name
        this.description = description
        this.ID = id
    }
}
