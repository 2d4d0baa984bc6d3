/*
 * Provides stateless string helpers that strip region prefixes from titles, build loose matching
 * keys, pick a group label and flag filler entries.
 */
package com.example.iptvplayer.network

object ClientDisplaySanitizer {
    /**
     * Lowercases first so the lowercase-only patterns apply; for example "US | ESPN HD" becomes
     * "espn | espn hd" → "espn hd" → "espn " → "espn".
     */
    fun normalizeForMatching(input: String?): String {
        if (input.isNullOrBlank()) return ""
        return input.lowercase()
            .replace(Regex("^us\\s*\\|\\s*"), "") // Strip leading "US | "
            .replace(Regex("^usa?\\s*:\\s*"), "") // Strip leading "US: "
            .replace(Regex("\\b(hd|raw|fhd|uhd|4k|60fps|sd|1080p|720p)\\b"), "") // Strip grading quality flags
            .replace(Regex("[^a-z0-9.]"), "") // Remove spaces and special symbols
            .trim()
    }

    fun cleanChannelTitle(input: String?): String {
        if (input.isNullOrBlank()) return ""
        return input.replace(Regex("^us\\s*\\|\\s*", RegexOption.IGNORE_CASE), "")
                    .replace(Regex("^usa?\\s*:\\s*", RegexOption.IGNORE_CASE), "")
                    .trim()
    }

    /**
     * A null, blank or case-insensitive "General" group falls back to one fixed label; any other
     * group is returned trimmed.
     */
    fun extractCleanGroup(rawGroup: String?, title: String): String {
        if (!rawGroup.isNullOrBlank() && !rawGroup.equals("General", ignoreCase = true)) {
            return rawGroup.trim()
        }
        // Fallback for missing or generic groups
        return "General Stream Pack"
    }

    /**
     * Matching is a case-insensitive substring check.
     */
    fun isFillerChannel(title: String): Boolean {
        val lowTitle = title.lowercase()
        return lowTitle.contains("test channel") || lowTitle.contains("offline stream")
    }

    // Alias for cleanChannelTitle
    fun cleanTitle(input: String?): String = cleanChannelTitle(input)
}
