/*
 * Stores a radio station as a Realm object and converts it to and from the domain RadioStation,
 * one field at a time. The empty primary constructor lets Realm create instances itself. The
 * secondary constructor builds a new, unmanaged object from a RadioStation. toRadioStation reads
 * the stored fields back into a new RadioStation. Neither direction copies lastPlayedAt.
 */
package com.garmefen.play.data.realm.model

import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

/**
 * Radio station data model for MongoDB Realm
 */
class Station() : RealmObject {
    var description: String? = ""
    /**
     * Realm keys records by id, so it must differ between stored stations; objects still holding
     * the empty default all share one key.
     */
    @PrimaryKey
    var id: String = ""
    /**
     * stationuuid is kept apart from id and copied unchanged both ways; nothing here derives one
     * from the other.
     */
    var stationuuid: String = ""

    var name: String = ""
    var url: String = ""
    var urlResolved: String = ""
    var homepage: String = ""
    var favicon: String = ""
    var tags: String = ""
    var country: String = ""
    var countrycode: String = ""
    var state: String = ""
    var language: String = ""
    var votes: Int = 0
    var lastchangetime: String = ""
    var codec: String = ""
    var bitrate: Int = 0
    var hls: Boolean = false
    var lastcheckok: Boolean = false
    var lastchecktime: String = ""
    var clicktimestamp: String = ""
    var clickcount: Int = 0
    var imported: Boolean = false
    var isFavorite: Boolean = false
    var isRecent: Boolean = false
    var lastPlayedAt: String = ""
    // Ajout au modèle RadioStation pour les nouveaux champs
    var priority: Int? = 0
    var phone: String? = ""
    var showCount: Int = 0

    // Constructeur pour convertir depuis l'entité domaine
    constructor(station: RadioStation) : this() {
        // Every field is assigned by hand, so a field added to both classes must also be added
        // here and in toRadioStation, or it keeps its default.
        this.id = station.id
        this.description = station.description
        this.stationuuid = station.stationuuid
        this.name = station.name
        this.url = station.url
        this.urlResolved = station.urlResolved
        this.homepage = station.homepage
        this.favicon = station.favicon
        this.tags = station.tags
        this.country = station.country
        this.countrycode = station.countrycode
        this.state = station.state
        this.language = station.language
        this.votes = station.votes
        this.lastchangetime = station.lastchangetime
        this.codec = station.codec
        this.bitrate = station.bitrate
        this.hls = station.hls
        this.lastcheckok = station.lastcheckok
        this.lastchecktime = station.lastchecktime
        this.clicktimestamp = station.clicktimestamp
        this.clickcount = station.clickcount
        this.imported = station.imported
        this.isFavorite = station.isFavorite
        this.isRecent = station.isRecent
        this.priority = station.priority

        this.phone = station.phone
        this.showCount = station.showCount
    }

    // Méthode pour convertir vers l'entité domaine
    fun toRadioStation(): RadioStation {
        // lastPlayedAt is not passed, so the result takes whatever default RadioStation declares
        // for it, if any, rather than the stored value.
        return RadioStation(
            id = this.id,
            stationuuid = this.stationuuid,
            name = this.name,
            url = this.url,
            urlResolved = this.urlResolved,
            homepage = this.homepage,
            favicon = this.favicon,
            tags = this.tags,
            country = this.country,
            countrycode = this.countrycode,
            state = this.state,
            language = this.language,
            votes = this.votes,
            lastchangetime = this.lastchangetime,
            codec = this.codec,
            bitrate = this.bitrate,
            hls = this.hls,
            lastcheckok = this.lastcheckok,
            lastchecktime = this.lastchecktime,
            clicktimestamp = this.clicktimestamp,
            clickcount = this.clickcount,
            imported = this.imported,
            isFavorite = this.isFavorite,
            isRecent = this.isRecent,
            priority = this.priority,
            description = this.description,
            phone = this.phone,
            showCount = this.showCount
        )
    }
}
