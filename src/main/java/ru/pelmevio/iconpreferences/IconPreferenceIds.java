/*
 * Declares a final class with no fields, methods or constructors.
 */
package ru.pelmevio.iconpreferences;

public final class IconPreferenceIds {
}
