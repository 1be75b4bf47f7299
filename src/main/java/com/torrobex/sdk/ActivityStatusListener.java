package com.torrobex.sdk;

/** Marker of an object that follows the app's activity changes; the SDK keeps it softly. */
public interface ActivityStatusListener {
}
