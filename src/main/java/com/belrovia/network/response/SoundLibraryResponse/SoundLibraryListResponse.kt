/*
 * Sound library reply: an optional list of audio file names and an optional s3Url.
 */
package com.belrovia.network.response.SoundLibraryResponse

class SoundLibraryListResponse(val sound_libraries: SoundLibraries?)

class SoundLibraries(val audio: ArrayList<AudioTypeObject>?, val s3Url: String?)

class AudioTypeObject(val file_name: String)
