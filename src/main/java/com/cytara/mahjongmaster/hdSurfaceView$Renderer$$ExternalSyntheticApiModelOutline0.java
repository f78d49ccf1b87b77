/*
 * Declares an empty final class with no members in this package.
 */
package com.cytara.mahjongmaster;

public final class hdSurfaceView$Renderer$$ExternalSyntheticApiModelOutline0 {}
