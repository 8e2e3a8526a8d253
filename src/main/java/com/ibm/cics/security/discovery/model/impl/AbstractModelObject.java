/*
 * Base for named model objects. Each object holds a name, an optional description and owner, a
 * list of tags, an id and a dummy flag. Ids come from one static counter shared by every subclass,
 * so a copy gets a new id rather than its source's. Equality, hashing, ordering and toString all
 * go by name. Dummy objects are a special case: they sort last and equal any other dummy of the
 * same class.
 */
package com.ibm.cics.security.discovery.model.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractModelObject implements ModelObject, Comparable<AbstractModelObject>, Serializable {

	static final String COPYRIGHT = "Copyright Example Vendor 2023, 2025."; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	protected String name;
	private String description;
	private String owner;

	private final int id;
	private final List<String> tags = new ArrayList<>();
	/**
	 * True when the object came from the no-argument constructor, was given the name "DUMMY_", or
	 * was copied from a dummy; it never changes afterwards.
	 */
	private final boolean dummy;

	AbstractModelObject(String name) {
		this(name, null);
	}

	AbstractModelObject(String name, String description) {
		// name must not be null here, because equals is called on it.
		if (name.equals("DUMMY_")) { //$NON-NLS-1$
			this.dummy = true;
		} else {
			this.dummy = false;
		}

		this.name = name;
		this.description = description;
		this.id = getNextId();
	}

	AbstractModelObject() {
		this.dummy = true;
		this.name = "DUMMY_"; //$NON-NLS-1$
		this.id = getNextId();
	}

	AbstractModelObject(AbstractModelObject other) {
		this.name = other.name;
		this.description = other.description;
		// A copy shares its name with the source but gets a different id.
		this.id = getNextId();
		this.owner = other.owner;
		for (String tag : other.tags) {
			this.tags.add(tag);
		}
		this.dummy = other.dummy;
	}

	private static int nextID = 0;

	/**
	 * Returns the counter and then increments it, so the first object gets 0, the next 1, and so
	 * on.
	 */
	private int getNextId() {
		// TODO: concurrency
		return nextID++;
	}

	public String[] getTags() {
		String[] array = new String[tags.size()];
		return tags.toArray(array);
	}

	public void addTags(String tag) {
		tags.add(tag);
	}

	public int getId() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public boolean equals(Object v) {

		boolean retVal = false;

		if (v instanceof AbstractModelObject) {
			AbstractModelObject ptr = (AbstractModelObject) v;

			// Objects of different runtime classes are never equal, even when their names match.
			if (!this.getClass().equals(v.getClass())) {
				retVal = false;
			} else if (this.dummy && ptr.dummy) {
				// dummy objects of the same class are equal
				retVal = true;
			} else {
				retVal = this.getName().equals(ptr.getName());
			}
		}
		return retVal;
	}

	public int hashCode() {
		int hash = 7;
		// Only the name feeds the hash, matching equals, which compares names for non-dummy
		// objects of one class.
		hash = 17 * hash + (this.getName() != null ? this.getName().hashCode() : 0);
		return hash;
	}

	public String toString() {
		return this.getName();
	}
	
	public int compareTo(AbstractModelObject o) {
		// sort list such that dummy objects appear last or are equal
		if (isDummy()) {
			// A dummy compares greater than any non-dummy, so sorting puts dummies at the end; two
			// dummies compare equal.
			return o.isDummy() ? 0 : 1;
		} else if (o.isDummy()) {
			return -1;
		}
		return this.getName().compareTo(o.getName());
	}

	@Override
	public boolean isDummy() {
		return this.dummy;
	}

}
