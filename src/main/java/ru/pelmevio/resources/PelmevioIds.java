/*
 * Declares a final class with no fields, methods or constructors.
 */
package ru.pelmevio.resources;

public final class PelmevioIds {
}
