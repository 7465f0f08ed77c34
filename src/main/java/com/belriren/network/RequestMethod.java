/*
 * Picks the branch AsyncWebServiceLoader takes: a plain GET or a form-encoded POST.
 */
package com.belriren.network;

public enum RequestMethod {
	GET, POST
}
