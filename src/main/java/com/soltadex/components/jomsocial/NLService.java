/*
 * Declares an empty public class with no fields or methods.
 */
package com.soltadex.components.jomsocial;

public class NLService {
}
