/*
 * Builds the result table for the Guest session from the parent table by taking column 3, the link
 * column, out of its column model.
 */
package view.control;

import java.util.Vector;

/**
 * Result table of a Guest: the result table without the link column, since a Guest has no
 * service book; the model shows warnings as ok to a Guest.
 */
public class TableResultGuestFactory extends TableResultFactory
{
	private static final long serialVersionUID = 1L;

	public TableResultGuestFactory(final Vector<String> testcaseFilter)
	{
		super(testcaseFilter);
		this.removeColumn(this.getColumnModel().getColumn(3));
	}//constructor
}//TableResultGuestFactory
