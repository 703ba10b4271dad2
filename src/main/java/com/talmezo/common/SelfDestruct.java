/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.talmezo.common;

public class SelfDestruct {
}
