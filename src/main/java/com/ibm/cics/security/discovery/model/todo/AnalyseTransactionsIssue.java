/*
 * Model-wide issue that carries two counts, unresolved users and ungrouped transactions, instead
 * of a model object. Any two issues of this class match, so differing counts never block a match,
 * and update then copies the newer counts over the held ones.
 */
package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.AbstractModelObject;

import java.text.MessageFormat;

public class AnalyseTransactionsIssue extends AbstractIssue {

	private static final long	serialVersionUID	= 1L;

	private int unresolvedUserCount  = 0;
	private int ungroupedTransactionsCount = 0;

	public AnalyseTransactionsIssue(AbstractModel model, int unresolvedUserCount, int ungroupedTransactionsCount) {
		super(model);
		this.ungroupedTransactionsCount = ungroupedTransactionsCount;
		this.unresolvedUserCount = unresolvedUserCount;
	}

	@Override
	protected boolean isValid(){
		// Valid only with at least one unresolved user, while the ungrouped transaction count may
		// be zero. For example, counts of 3 unresolved and 0 ungrouped are valid, but 0 unresolved
		// and 5 ungrouped are not.
		if(unresolvedUserCount > 0 && ungroupedTransactionsCount >= 0){
			return true;
		}else {
			return false;
		}
	}

	@Override
	public String toString() {
		return super.toString() + " " + unresolvedUserCount + "/" + ungroupedTransactionsCount;
	}

	@Override
	public boolean references(AbstractModelObject modelObject) {
		// Never reports a reference to any model object, since only counts are held.
		return false;
	}

	public int getUngroupedTransactionsCount() {
		return ungroupedTransactionsCount;
	}

	@Override
	protected void update(AbstractIssue newIssue) {
		if (newIssue instanceof AnalyseTransactionsIssue) {
			AnalyseTransactionsIssue issue = (AnalyseTransactionsIssue) newIssue;
			this.ungroupedTransactionsCount = issue.getUngroupedTransactionsCount();
			this.unresolvedUserCount = issue.getUnresolvedUserCount();
		}
	}

	public int getUnresolvedUserCount() {
		return unresolvedUserCount;
	}

	@Override
	public IssueType getIssueType() {
		return IssueType.ANALYSE_TRANSACTION_ISSUE;
	}

	@Override
	public String getIssueName() {
		return Messages.analyseTransactionIssueName;
	}

	@Override
	public String getIssueDescription() {
		// Argument order differs from the constructor: placeholder {0} receives the ungrouped
		// transaction count and {1} the unresolved user count.
		return MessageFormat.format(Messages.analyseTransactionIssueDesc, ungroupedTransactionsCount, unresolvedUserCount);
	}

	@Override
	public String getIssueTypeName() {
		return Messages.analyseTransactionIssueTypeName;
	}

	@Override
	public boolean matches(AbstractIssue otherIssue) {
		if (otherIssue == null) {
			return false;
		}
		if (this.equals(otherIssue)) {
			return true;
		}
		return otherIssue instanceof AnalyseTransactionsIssue;
	}

}
