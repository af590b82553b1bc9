/*
 * Converts between country names, ISO codes and flag drawables. Two lowercase maps are filled from
 * the LOCATION tags that refreshCountries fetches and hands to updateCountries. Until that
 * happens, or for names the server never sent, getIsoByName falls back to a built-in table of
 * normalized spellings. getNameByIso reads only the server-filled map, so before the first
 * successful refresh it always returns its fallback. The flag helpers turn an ISO code into an
 * ic_flag_ resource name and leave the actual lookup to Utils.getDrawableResourceId.
 */
package com.garmefen.play.ui

import android.util.Log
import com.garmefen.play.Common
import com.garmefen.play.Utils
import com.garmefen.play.api.TagsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.model.Tag
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.Locale

object CountryUtils {

    /**
     * Maps a lowercase ISO code to a lowercase country name and is written only by
     * updateCountries. It is never cleared, so entries from earlier refreshes stay, and a code
     * sent twice keeps the last name seen.
     */
    private val mapIsoName = HashMap<String, String>()
    /**
     * Reverse map from the lowercase name exactly as the server sent it, spaces included, to the
     * lowercase ISO code. A name that appears twice keeps the code written last.
     */
    private val mapNameIso = HashMap<String, String>()

    // Fallback lookup for names that are not (yet) known from the server tags
    private fun getOldIsoByCountryName(countryName: String): String {

        // The name is compared after removing spaces, apostrophes, ampersands, hyphens and
        // parentheses, trimming and lowercasing. So 'Trinidad & Tobago' becomes trinidadtobago and
        // 'Korea (South)' becomes koreasouth. Several entries map alternative spellings of one
        // country to the same code, and any name not listed yields an empty string.
        when (countryName.replace(" ", "")
                .replace("'", "")
                .replace("&", "")
                .replace("-", "")
                .replace("(", "")
                .replace(")", "")
                .trim().toLowerCase()) {
            "albania" -> return "al"
            "andorra" -> return "ad"
            "austria" -> return "at"
            "belarus" -> return "by"
            "belgium" -> return "be"
            "bosniaandherzegovina" -> return "ba"
            "bosniaherzegovina" -> return "ba"
            "bulgaria" -> return "bg"
            "croatia" -> return "hr"
            "cyprus" -> return "cy"
            "czechrepublic" -> return "cz"
            "denmark" -> return "dk"
            "estonia" -> return "ee"
            "finland" -> return "fi"
            "france" -> return "fr"
            "germany" -> return "de"
            "greece" -> return "gr"
            "greatbritain" -> return "gb"
            "gibraltar" -> return "gi"
            "hungary" -> return "hu"
            "iceland" -> return "is"
            "ireland" -> return "ie"
            "isleofman" -> return "im"
            "italy" -> return "it"
            "jersey" -> return "je"
            "latvia" -> return "lv"
            "liechtenstein" -> return "li"
            "lithuania" -> return "lt"
            "luxembourg" -> return "lu"
            "macedonia" -> return "mk"
            "malta" -> return "mt"
            "moldova" -> return "md"
            "monaco" -> return "mc"
            "montenegro" -> return "me"
            "netherlands" -> return "nl"
            "norway" -> return "no"
            "poland" -> return "pl"
            "portugal" -> return "pt"
            "romania" -> return "ro"
            "russia" -> return "ru"
            "sanmarino" -> return "sm"
            "serbia" -> return "rs"
            "republicofserbia" -> return "rs"
            "slovakia" -> return "sk"
            "slovenia" -> return "si"
            "spain" -> return "es"
            "svalbardandjanmayen" -> return "sj"
            "sweden" -> return "se"
            "switzerland" -> return "ch"
            "turkey" -> return "tr"
            "ukraine" -> return "ua"
            "unitedkingdom" -> return "gb"
            "vaticancitystate" -> return "va"
            "ålandislands" -> return "ax"
            "alandislands" -> return "ax"
            "afganistan" -> return "af"
            "bahrain" -> return "bh"
            "bangladesh" -> return "bd"
            "bhutan" -> return "bt"
            "brunei" -> return "bn"
            "cambodia" -> return "kh"
            "china" -> return "cn"
            "georgia" -> return "ge"
            "hongkong" -> return "hk"
            "india" -> return "in"
            "indonesia" -> return "id"
            "iran" -> return "ir"
            "iraq" -> return "iq"
            "israel" -> return "il"
            "japan" -> return "jp"
            "jordan" -> return "jo"
            "kazakhstan" -> return "kz"
            "koreasouth" -> return "kr"
            "southkorea" -> return "kr"
            "northkorea" -> return "kp"
            "koreasout" -> return "kr"
            "koreanort" -> return "kp"
            "koreanorth" -> return "kp"
            "kyrgyzstan" -> return "kg"
            "kuwait" -> return "kw"
            "laos" -> return "la"
            "lebanon" -> return "lb"
            "macau" -> return "mo"
            "malaysia" -> return "my"
            "maldives" -> return "mv"
            "mongolia" -> return "mn"
            "nepal" -> return "np"
            "oman" -> return "om"
            "pakistan" -> return "pk"
            "palestine" -> return "ps"
            "philippines" -> return "ph"
            "phillipines" -> return "ph"
            "qatar" -> return "qa"
            "saudiarabia" -> return "sa"
            "singapore" -> return "sg"
            "srilanka" -> return "lk"
            "syria" -> return "sy"
            "taiwan" -> return "tw"
            "tajikistan" -> return "tj"
            "thailand" -> return "th"
            "turkmenistan" -> return "tm"
            "unitedarabemirates" -> return "ae"
            "unitedaraberimates" -> return "ae"
            "uzbekistan" -> return "uz"
            "vietnam" -> return "vn"
            "yemen" -> return "ye"
            "angola" -> return "ao"
            "botswana" -> return "bw"
            "mauritius" -> return "mu"
            "mozambique" -> return "mz"
            "namibia" -> return "na"
            "southafrica" -> return "za"
            "tanzania" -> return "tz"
            "zambia" -> return "zm"
            "zimbabwe" -> return "zw"
            "canada" -> return "ca"
            "usa" -> return "us"
            "unitedstates" -> return "us"
            "unitedstatesofamerica" -> return "us"
            "americansamoa" -> return "as"
            "guam" -> return "gu"
            "puertorico" -> return "pr"
            "virginislands" -> return "vi"
            "virginislandsus" -> return "vi"
            "virginislandsusa" -> return "vi"
            "northernmarianaislands" -> return "mp"
            "greenland" -> return "gl"
            "bermuda" -> return "bm"
            "britishindianoceanterritory" -> return "io"
            "britishindianoceanter" -> return "io"
            "bailiwickofguernsey" -> return "gg"
            "faroeislands" -> return "fo"
            "vaticancity" -> return "va"
            "unitedstatesminoroutlyingislands" -> return "um"
            "wakeisland" -> return "um"
            "heardislandandmcdonaldislands" -> return "hm"
            "virginislandsbrit" -> return "vg"
            "virginislandsgb" -> return "vg"
            "anguilla" -> return "ai"
            "antarctica" -> return "aq"
            "antiguaandbarbuda" -> return "ag"
            "antiguabarbuda" -> return "ag"
            "aruba" -> return "aw"
            "bahamas" -> return "bs"
            "barbados" -> return "bb"
            "belize" -> return "bz"
            "caymanislands" -> return "ky"
            "costarica" -> return "cr"
            "cuba" -> return "cu"
            "curacao" -> return "cw"
            "dominica" -> return "dm"
            "dominicanrepublic" -> return "do"
            "elsalvador" -> return "sv"
            "grenada" -> return "gd"
            "guadeloupe" -> return "gp"
            "guatemala" -> return "gt"
            "haiti" -> return "ht"
            "honduras" -> return "hn"
            "jamaica" -> return "jm"
            "mexico" -> return "mx"
            "montserrat" -> return "ms"
            "nicaragua" -> return "ni"
            "saintbarthelemy" -> return "bl"
            "saintkittsandnevis" -> return "kn"
            "stkittsnevis" -> return "kn"
            "stlucia" -> return "lc"
            "saintlucia" -> return "lc"
            "saintmartin" -> return "mf"
            "saintpierreandmiquelon" -> return "pm"
            "martinique" -> return "mq"
            "stvincentgrenadines" -> return "vc"
            "saintvincentandthegrenadines" -> return "vc"
            "trinidadtobago" -> return "tt"
            "trinidadandtobago" -> return "tt"
            "netherlandantilles" -> return "an"
            "bouvetisland" -> return "bv"
            "cocosislands" -> return "cc"
            "cocosisland" -> return "cc"
            "christmasisland" -> return "cx"
            "caboverde" -> return "cv"
            "capeverde" -> return "cv"
            "chile" -> return "cl"
            "argentina" -> return "ar"
            "bolivia" -> return "bo"
            "brazil" -> return "br"
            "colombia" -> return "co"
            "paraguay" -> return "py"
            "peru" -> return "pe"
            "myanmar" -> return "mm"
            "newcaledonia" -> return "nc"
            "newzealand" -> return "nz"
            "australia" -> return "au"
            "madagascar" -> return "mg"
            "falklandislands" -> return "fk"
            "frenchguiana" -> return "gf"
            "suriname" -> return "sr"
            "guyana" -> return "gy"
            "mayotte" -> return "yt"
            "marshallislands" -> return "mh"
            "micronesia" -> return "fm"
            "palau" -> return "pw"
            "seychelles" -> return "sc"
            "comoros" -> return "km"
            "armenia" -> return "am"
            "azerbaijan" -> return "az"
            "afghanistan" -> return "af"
            "democraticrepublicofthecongo" -> return "cd"
            "tunisia" -> return "tn"
            "togo" -> return "tg"
            "malawi" -> return "mw"
            "southsudan" -> return "ss"
            "niue" -> return "nu"
            "cookislands" -> return "ck"
            "fiji" -> return "fj"
            "frenchpolynesia" -> return "pf"
            "wallisandfutuna" -> return "wf"
            "turksandcaicosis" -> return "tc"
            "turkscaicosislands" -> return "tc"
            "turksandcaicosislands" -> return "tc"
            "timorleste" -> return "tl"
            "southgeorgiaandthesouthsandwichislands" -> return "gs"
            "frenchsouthernandantarcticlands" -> return "tf"
            "sainthelena" -> return "sh"
            "cotedivoire" -> return "ci"
            "ivorycoast" -> return "ci"
            "liberia" -> return "lr"
            "sierraleone" -> return "sl"
            "burkinafaso" -> return "bf"
            "sintmaarten" -> return "sx"
            "stmaarten" -> return "sx"
            "venezuela" -> return "ve"
            "caribbeannetherlands" -> return "bq"
            "tokelau" -> return "tk"
            "samoa" -> return "ws"
            "pitcairnisland" -> return "pn"
            "pitcairnislands" -> return "pn"
            "guinea" -> return "gn"
            "equatorialguinea" -> return "gq"
            "papuanewguinea" -> return "pg"
            "bruneidarussalam" -> return "bn"
            "congo" -> return "cg"
            "gambia" -> return "gm"
            "republicofthecongo" -> return "cg"
            "centralafricanrepublic" -> return "cf"
            "chad" -> return "td"
            "gabon" -> return "ga"
            "ghana" -> return "gh"
            "guineabissau" -> return "gw"
            "benin" -> return "bj"
            "burundi" -> return "bi"
            "djibouti" -> return "dj"
            "ethiopia" -> return "et"
            "eritrea" -> return "er"
            "kenya" -> return "ke"
            "lesotho" -> return "ls"
            "libya" -> return "ly"
            "mali" -> return "ml"
            "mauritania" -> return "mr"
            "morocco" -> return "ma"
            "niger" -> return "ne"
            "nigeria" -> return "ng"
            "northmacedonia" -> return "mk"
            "rwanda" -> return "rw"
            "réunion" -> return "re"
            "reunion" -> return "re"
            "nauru" -> return "nr"
            "norfolkisland" -> return "nf"
            "kiribati" -> return "ki"
            "vanuatu" -> return "vu"
            "sudan" -> return "sd"
            "somalia" -> return "so"
            "saotomeandprincipe" -> return "st"
            "solomonislands" -> return "sb"
            "senegal" -> return "sn"
            "tonga" -> return "to"
            "uganda" -> return "ug"
            "tuvalu" -> return "tv"
            "eswatini" -> return "sz"
            "swaziland" -> return "sz"
            "algeria" -> return "dz"
            "westernsahara" -> return "eh"
            "ecuador" -> return "ec"
            "panama" -> return "pa"
            "uruguay" -> return "uy"
            "uraguay" -> return "uy"
            "egypt" -> return "eg"
            "cameroon" -> return "cm"
            else -> return ""
        }
    }

    /**
     * Builds the resource name from the code lowercased with Locale.ROOT, so 'GB' and 'gb' both
     * ask for ic_flag_gb. What comes back when no such drawable exists is decided by
     * Utils.getDrawableResourceId.
     */
    fun getFlagByIso(iso: String): Int {
        return Utils.getDrawableResourceId(Common.instance.context, "ic_flag_${iso.toLowerCase(Locale.ROOT)}")
    }

    /**
     * Works like getFlagByIso after resolving the name through getIsoByName. A name known to
     * neither the maps nor the table resolves to an empty code, so the requested resource name is
     * just ic_flag_.
     */
    fun getFlagByCountryName(countryName: String): Int {
        val iso = getIsoByName(countryName)
        return Utils.getDrawableResourceId(Common.instance.context, "ic_flag_${iso.toLowerCase(Locale.ROOT)}")
    }

    /**
     * Server data takes priority over the built-in table. Here the name is only lowercased, not
     * stripped, so 'United Kingdom' can hit a server entry 'united kingdom'. 'UnitedKingdom'
     * misses the map but is still matched by the table as unitedkingdom.
     */
    fun getIsoByName(countryName: String): String {

        val isoCode = mapNameIso[countryName.toLowerCase()]
        if (isoCode != null)
            return isoCode
        // Reached whenever the map has no entry, including every call before the first refresh. It
        // returns the table's code or an empty string.
        return getOldIsoByCountryName(countryName)
    }

    /**
     * Only the server-filled map is consulted, and the stored lowercase name comes back with its
     * first letter upper-cased: 'united kingdom' becomes 'United kingdom'. A null iso, an unknown
     * code or a call before any refresh returns fallback, and a null fallback becomes an empty
     * string.
     */
    fun getNameByIso(iso: String?, fallback: String? = ""): String {
        val isoCode = iso?.toLowerCase()

        val name = mapIsoName[isoCode]
        if (name != null)
            return name.capitalize()
        return fallback ?: ""
    }


    /**
     * Fetches the tag list asynchronously. The request runs on the io scheduler and the result is
     * delivered on the Android main thread, where updateCountries fills the maps. If the service
     * is null the safe-call chain does nothing. On error only a log line is written, and the maps
     * keep their previous contents.
     */
    fun refreshCountries() {
        val retrofit = ANRetrofit(Common.instance.apiUrl, TagsApi::class.java)
        retrofit.service?.get()?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
            updateCountries(it)
        }, {
            Log.e("Error", "error")
        })
    }

    /**
     * Only the children of LOCATION tags are read; the top-level tags themselves and tags of other
     * types add nothing. For each child both maps are written together, with name and code
     * lowercased in the default locale. This matches the lowercasing done by getIsoByName and
     * getNameByIso.
     */
    fun updateCountries(tagsList: List<Tag>) {
        for (tag in tagsList) {
            if (tag.type == Tag.TypeEnum.LOCATION) {
                // A LOCATION tag whose children list is null or empty is skipped and leaves the
                // maps unchanged.
                if (tag.children != null && tag.children.isNotEmpty()) {
                    tag.children.forEach {
                        mapIsoName[it.isoCode.toLowerCase()] = it.name.toLowerCase()
                        mapNameIso[it.name.toLowerCase()] = it.isoCode.toLowerCase()
                    }
                }
            }
        }
    }

}
