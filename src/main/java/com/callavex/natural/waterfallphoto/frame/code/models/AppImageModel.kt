/*
 * Holds three mutable, nullable strings (name, image, app link), each starting as null.
 */
package com.callavex.natural.waterfallphoto.frame.code.models

class AppImageModel {
    var name: String? = null
    var image: String? = null
    var appLink: String? = null
}
