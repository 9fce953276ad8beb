/*
 * Enumerates the four HTTP request methods: GET, POST, PUT and DELETE.
 */
package com.valnoro.api.sdk;

public enum APIHttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
