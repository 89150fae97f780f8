package com.lanbenix.lededge.ultis

import android.net.Uri

/** Stored background links: a file path, or a file: Uri that stands for one. */
object PathUtils {
    @JvmStatic
    fun shouldResolve(link: String): Boolean = link.startsWith("file:")

    @JvmStatic
    fun resolve(link: String): String? = Uri.parse(link).path
}
