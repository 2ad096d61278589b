/*
 * Declares a checked exception type with no members of its own.
 */
package com.tallelio.api;

public class ApiException extends Exception {

}
