package com.ibm.cics.security.discovery.model.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The transaction section of the SDD file for one resource: which transactions, started
 * from which origin transactions, reached the resource, and with which access.
 * The transactions, origins and accesses are parallel lists.
 */
public class ResourceAccess implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String resourceName;
	private final String classType;
	private final List<Resource> transactions = new ArrayList<>();
	private final List<Resource> origins = new ArrayList<>();
	private final List<Access> accesses = new ArrayList<>();

	public ResourceAccess(String resourceName, String classType) {
		this.resourceName = resourceName;
		this.classType = classType;
	}

	public ResourceAccess(ResourceAccess other) {
		this(other.resourceName, other.classType);
		for (int i = 0; i < other.transactions.size(); i++) {
			addAccess(new Resource(other.transactions.get(i)), new Resource(other.origins.get(i)), other.accesses.get(i) == null ? null : new Access(other.accesses.get(i)));
		}
	}

	/**
	 * Record the access of a transaction started from an origin; the access of a pair
	 * that is already recorded is collated with it
	 */
	public void addAccess(Resource transaction, Resource origin, Access access) {
		for (int i = 0; i < transactions.size(); i++) {
			if (transactions.get(i).equals(transaction) && origins.get(i).equals(origin)) {
				accesses.set(i, ModelUtil.collateAccess(accesses.get(i), access));
				return;
			}
		}
		transactions.add(transaction);
		origins.add(origin);
		accesses.add(access);
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getClassType() {
		return classType;
	}

	public List<Resource> getTransactions() {
		return transactions;
	}

	public List<Resource> getOrigins() {
		return origins;
	}

	/**
	 * @param resource this resource, or a transaction that reached it
	 * @return the origins from which the resource was reached
	 */
	public List<Resource> getOrigins(Resource resource) {
		if (resourceName.equals(resource.getName()) && classType.equals(resource.getClassType())) {
			return origins;
		}
		List<Resource> transactionOrigins = new ArrayList<>();
		for (int i = 0; i < transactions.size(); i++) {
			if (transactions.get(i).equals(resource)) {
				transactionOrigins.add(origins.get(i));
			}
		}
		return transactionOrigins;
	}

	public List<Access> getAccesses() {
		return accesses;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ResourceAccess)) {
			return false;
		}
		ResourceAccess other = (ResourceAccess) o;
		return resourceName.equals(other.resourceName) && classType.equals(other.classType);
	}

	@Override
	public int hashCode() {
		return 31 * resourceName.hashCode() + classType.hashCode();
	}
}
