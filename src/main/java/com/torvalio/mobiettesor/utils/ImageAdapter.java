package com.torvalio.mobiettesor.utils;

/**
 * The chat screen keeps a field of this type but never fills or reads it.
 */
public class ImageAdapter {
}
