package com.allatia;

/**
 * The lock that the render threads and the views that drive them synchronise on.
 */
final class AccessMarker {
}
