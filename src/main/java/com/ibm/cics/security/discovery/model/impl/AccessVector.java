package com.ibm.cics.security.discovery.model.impl;

import java.util.Arrays;
import java.util.List;

/**
 * Represents the user access of one {@link User} for one {@link Role} on a
 * single {@link Resource} across multiple {@link ESMClass}es.
 *
 * <h2>What is an access vector</h2>
 *
 * <pre>
 * ESM        XEJB    XPCT      XHFS
 *
 * GRANT    --------------------------
 *             R/W     -      RESET
 *          --------------------------
 * </pre>
 *
 * This is the access vector represents the extent to which a user has access to
 * a single resource, over one or more CLASSes
 */
public class AccessVector {

    /**
     * Each position is one ESM class. Entries may be null, and every method here treats null as no
     * recorded access.
     */
    protected final Access[] accessRow;
    private final User user;
    private final Role role;

    public AccessVector(AccessVector other, User user, Role role) {
        // The clone is shallow. Collating into the new vector leaves the source array unchanged,
        // but the Access elements are shared.
        this(other.accessRow.clone(), user, role);
    }

    /**
     * Creates a new AccessVector
     *
     * @param accessRow
     *            Each element is the access on a Resource across all ClassTypes
     * @param user
     *            The user this AccessVector concerns
     * @param role
     *            The role on behalf this AccessVector concerns
     */
    public AccessVector(Access[] accessRow, User user, Role role) {
        // The array is kept as given, not copied, so set and collate write into the caller's
        // array.
        this.accessRow = accessRow;
        this.user = user;
        this.role = role;
    }

    public AccessVector(AccessVector other) {
        this(other.accessRow.clone(), other.user, other.role);
    }

    /**
     * Creates a new AccessVector
     *
     * @param accessRow
     *            Each element is the access on a Resource across all ClassTypes
     */
    public AccessVector(Access[] accessRow) {
        // Uses the dummy user and role. This matters only to getUser and getRole, since equality
        // ignores them.
        this(accessRow, User.DUMMY_USER, Role.DUMMY_ROLE);
    }

    /**
     * <p>
     * collapses (collates) the source AccessVector into the current
     * AccessVector dst.
     * </p>
     *
     * @param other
     *            The source AccessVector
     */
    public void collate(AccessVector other) {
        // Walks the other vector's length. If other is longer, this throws
        // ArrayIndexOutOfBoundsException; if it is shorter, the tail here stays unchanged.
        int index = 0;

        for (Access otherAccess : other.accessRow) {
            this.accessRow[index] = ModelUtil.collateAccess(this.accessRow[index], otherAccess);
            index++;
        }

    }

    /**
     * <p>
     * collapses (collates) the source AccessVector into the current
     * AccessVector dst.
     * </p>
     * <p>
     * It also retains whether this AccessVector originally had a grouping
     * inferred (i.e. from SDD or profiles) rather than from an ESM directly.
     * This prevents the 'higher' level inference from overwriting it when
     * collating.
     * </p>
     *
     * @param other
     *            The source AccessVector
     */
    public void collatePlus(AccessVector other) {
        int index = 0;

        for (Access otherAccess : other.accessRow) {

            final Access thisAccess = this.accessRow[index];

            // Read before collateAccess replaces this slot, so an inferred flag from either input
            // survives the merge.
            boolean inferred = false;
            if ((thisAccess != null && thisAccess.isGroupInferred()) || (otherAccess != null &&
                    otherAccess.isGroupInferred())) {
                inferred = true;
            }

            this.accessRow[index] = ModelUtil.collateAccess(thisAccess, otherAccess);
            // A null merge result has nothing to mark.
            if (this.accessRow[index] == null) {
                index++;
                continue;
            }
            // Marks the merged access as group-inferred when either input was inferred, or when it
            // holds SDD access but no ESM access.
            if (inferred || (this.accessRow[index].hasSDDAccess() && !this.accessRow[index].hasESMAccess()) ) {
                Access.AccessType highestAccessType = this.accessRow[index].getHighestESMOrSDDorGroup();
                this.accessRow[index].setGroupInferred(highestAccessType);
            }



            index++;
        }

    }

    /**
     * Returns true when every non-null entry of other has an equal entry here. Null entries of
     * other are ignored, so an all-null vector is contained by any vector. A null other gives
     * false.
     */
    public boolean contains(AccessVector other) {
        if (other == null) {
            return false;
        }
        boolean ret = true;
        for(int i=0;i<other.size();i++) {
            final Access otherAccess = other.get(i);
            if(otherAccess != null) {
                final Access thisAccess = this.get(i);
                if(Access.noAccess(thisAccess)) {
                    ret = false;
                    break;
                }
                if(!thisAccess.equals(otherAccess)) {
                    ret =false;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Sets to null each entry here that equals the entry at the same index in other.
     */
    public void deleteMatchingAccesses(AccessVector other) {
        for(int i=0;i<other.size();i++) {
            final Access otherAccess = other.get(i);
            if(other != null) {
                final Access thisAccess = this.get(i);
                if(thisAccess != null) {
                    if(thisAccess.equals(otherAccess)) {
                        this.set(i, null);
                    }
                }
            }
        }
    }

    /**
     * <p>
     * Provides the vector distance between two AccessVectors
     * </p>
     *
     * <p>
     * TODO: deeper inspection as to what this is for and to describe it in more
     * intuitive terms
     * </p>
     *
     * @param other
     *            another AccessVector
     * @return virtual distance between the current AccessVector and dst
     */
    public double distance(AccessVector other) {
        // Counts the positions that differ, where null equals only null, and returns the square
        // root. For example, 4 differing positions give 2.0. Only this vector's length is walked.
        int total = 0;
        int i = 0;
        for (Access access : this.accessRow) {
            if (!nullSafeEquals(access, other.get(i))) {
                total += 1;
            }
            i++;
        }
        return Math.sqrt(total);
    }

    public Access get(int index) {
        return accessRow[index];
    }

    public void set(int index,Access access) {
        accessRow[index] = access;
    }

    public int getAccessCount() {
        int count = 0;
        for (Access access : this.accessRow) {
            if (!Access.noAccess(access)) {
                count++;
            }
        }
        return count;
    }

    public int size() {
        return accessRow.length;
    }

    public User getUser() {
        return user;
    }

    public Role getRole() {
        return role;
    }

    /**
     * Compares accesses position by position over this vector's length. User and role are ignored,
     * as in hashCode.
     */
    public boolean equals(Object o) {
        boolean ret = true;
        if (o instanceof AccessVector) {
            for (int i = 0; i < accessRow.length; i++) {
                if (!nullSafeEquals(accessRow[i], ((AccessVector) o).accessRow[i])) {
                    ret = false;
                    break;
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public int hashCode() {
        int result = 1;
        int prime = 31;
        // ignore user, role
        for (int i = 0; i < accessRow.length; i++) {
            final Access access = accessRow[i];
            if (access != null) {
                // Null entries add nothing. The update works out to result = 32 * result + hash,
                // so one entry with hash 5 gives 1 + 31 + 5 = 37.
                result += prime * result + access.hashCode();
            }
        }
        return result;
    }

    protected boolean nullSafeEquals(Access first, Access second) {
        if (first == null) {
            if (second == null) {
                return true;
            } else {
                return false;
            }
        } else {
            return first.equals(second);
        }
    }

    public List<Access> getAccessList() {
        // The list has a fixed size and is backed by the array. set writes through, while add and
        // remove throw UnsupportedOperationException.
        return Arrays.asList(accessRow);
    }
    
    public String toString() {
        String retValue = ""; //$NON-NLS-1$
        for (final Access access : accessRow) {
            if (access != null) {
                // Null entries are skipped, and the texts are joined with no separator.
                retValue += access.getDisplayText(false);
            }
        }
        return retValue;
    }

}
