package pridalio.ui.common;

/**
 * Implemented by tab controls that need to react when View's folder selection changes.
 */
public interface Selection {
	
	/*
	 * Called when the tab holding this control gets selected.
	 */
	void select();
	
}
