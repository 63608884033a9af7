/*
 * Declares an empty final class with no fields or methods.
 */
package com.mivorio.dev22397.app142262;

public final class Placeholder {
}
