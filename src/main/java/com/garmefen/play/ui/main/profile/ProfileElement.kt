package com.garmefen.play.ui.main.profile

/**
 * One row of the profile list; the subclasses tell the row kinds apart.
 */
abstract class ProfileElement(open val id: String, open val name: String)
