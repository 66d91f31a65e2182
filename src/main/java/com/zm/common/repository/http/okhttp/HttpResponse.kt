package com.zm.common.repository.http.okhttp

/**
 * A server reply: its HTTP status and its body.
 */
class HttpResponse(val code: Int, val body: String)
