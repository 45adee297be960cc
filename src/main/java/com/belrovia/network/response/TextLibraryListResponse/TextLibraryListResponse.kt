/*
 * Text library replies: entries with an id and a file name, plus a specific-content reply that
 * adds JSON data as text and an s3Url.
 */
package com.belrovia.network.response.TextLibraryListResponse

class TextLibraryListResponse(val text_libraries: TextLibraries)

class TextLibraries(val json: ArrayList<TextLibraryJson>)

class TextLibraryJson(val id: String, val file_name: String)

class TextLibrarySpecificContentResponse(val textLibrary: List<TextLibraryJson>, val jsonData: String, val s3Url: String)
