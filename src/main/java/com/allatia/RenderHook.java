package com.allatia;

/**
 * The type of JNexusSurfaceView.renderHook; nothing is asked of it yet.
 */
interface RenderHook {
}
