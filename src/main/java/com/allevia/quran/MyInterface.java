package com.allevia.quran;

/**
 * Declares no members, so it is an empty type.
 */
public interface MyInterface {
}
