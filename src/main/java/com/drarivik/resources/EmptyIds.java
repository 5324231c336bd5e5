/*
 * A final class with no declared fields or methods, so it holds no resource ids.
 */
package com.drarivik.resources;

public final class EmptyIds 
{
}
