package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.AbstractModelObject;

/**
 * An issue used to indicate that the model should be loaded/re-loaded
 */
public class LoadModelIssue extends AbstractIssue {

	private static final long serialVersionUID = 1L;

	public LoadModelIssue(AbstractModel analysis) {
		super(analysis);
	}

	/**
	 * Always valid, because it depends on no model object that could go away.
	 */
	@Override
	protected boolean isValid() {
		return true;
	}

	/**
	 * It concerns the model as a whole, so it never refers to a single object in it.
	 */
	@Override
	public boolean references(AbstractModelObject modelObject) {
		return false;
	}

	@Override
	public boolean canBeHidden() {
		return false;
	}

	@Override
	public IssueType getIssueType() {
		return IssueType.LOAD_MODEL_ISSUE;
	}

	@Override
	public String getIssueName() {
		return Messages.loadModelIssueName;
	}

	@Override
	public String getIssueDescription() {
		return Messages.loadModelIssueDesc;
	}
	
	@Override
	public String getIssueTypeName() {
		return Messages.loadModelTypeName;
	}

	/**
	 * Holds no state of its own, so there is nothing to take over from a newer issue.
	 */
	@Override
	protected void update(AbstractIssue newIssue) {
		// no-op
	}
	
	/**
	 * Every LoadModelIssue matches every other one, whatever its state. Null never matches.
	 */
	@Override
	public boolean matches(AbstractIssue otherIssue) {
		if (otherIssue == null) {
			return false;
		}
		
		if (this.equals(otherIssue)) {
			return true;
		}
		
		return otherIssue instanceof LoadModelIssue;
	}

}
