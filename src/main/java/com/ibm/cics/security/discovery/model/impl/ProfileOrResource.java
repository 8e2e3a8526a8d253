/*
 * Marker type with no members of its own, implemented by Profile and Resource.
 */
package com.ibm.cics.security.discovery.model.impl;
public interface ProfileOrResource extends ModelObject {
}
