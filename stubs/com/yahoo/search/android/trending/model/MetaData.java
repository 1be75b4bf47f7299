/*
 * Stand-in of the Yahoo Search Buzz SDK's response metadata
 * (com.yahoo.search.android.trending.model.MetaData) for this project. The project's code only
 * holds it as a type. Not the SDK's own code.
 */
package com.yahoo.search.android.trending.model;

public class MetaData {
}
