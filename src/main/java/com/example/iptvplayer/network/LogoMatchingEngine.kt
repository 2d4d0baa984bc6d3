package com.example.iptvplayer.network

import java.util.Locale

object LogoMatchingEngine {

    private const val LOGO_BASE_URL = "https://githubusercontent.com"

    fun resolveHighResLogo(cleanName: String, fallbackUrl: String): String {
        val nameUpper = cleanName.uppercase()
        
        // Match broadcast network callsigns like WKRC or KABC, written in capitals, so that a
        // word such as "Kids" or "West" is not taken for one
        val callsignRegex = Regex("\\b([KW][A-Z]{3})\\b")
        val callsignMatch = callsignRegex.find(cleanName)
        if (callsignMatch != null) {
            val callsign = callsignMatch.value.lowercase()
            return "$LOGO_BASE_URL/affiliates/$callsign.png"
        }

        // General networks matching
        return when {
            nameUpper.contains("HBO") -> "$LOGO_BASE_URL/premium/hbo.png"
            nameUpper.contains("ESPN") -> "$LOGO_BASE_URL/sports/espn.png"
            nameUpper.contains("DISCOVERY") -> "$LOGO_BASE_URL/entertainment/discovery.png"
            nameUpper.contains("DISNEY") -> "$LOGO_BASE_URL/kids/disney.png"
            nameUpper.contains("CNN") -> "$LOGO_BASE_URL/news/cnn.png"
            nameUpper.contains("FOX") -> "$LOGO_BASE_URL/networks/fox.png"
            fallbackUrl.isBlank() -> "$LOGO_BASE_URL/default/generic_tv.png"
            else -> fallbackUrl
        }
    }
}
