/*
 * Declares an empty public class that has no fields, methods or state.
 */
package com.pelrivo.regional.datastore;

public class SubscriptionStore {
}
