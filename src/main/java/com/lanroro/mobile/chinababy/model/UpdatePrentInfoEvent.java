/*
 * Empty marker type with no fields; only its class carries meaning.
 */
package com.lanroro.mobile.chinababy.model;

public class UpdatePrentInfoEvent {
}
