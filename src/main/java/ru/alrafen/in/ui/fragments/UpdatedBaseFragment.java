package ru.alrafen.in.ui.fragments;

/**
 * Fragment whose views can be refreshed through {@link #updateViews()}.
 */
public interface UpdatedBaseFragment {

	/**
	 * Refreshes this fragment's views; the caller decides when.
	 */
	public void updateViews();
}
