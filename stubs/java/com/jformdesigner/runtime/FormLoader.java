/*
 * Stand-in for the JFormDesigner runtime (com.jformdesigner.runtime), which no package registry
 * serves. It reads a plain XML form file from the class path, not the designer's own format:
 *
 *   <form>
 *     <component class="javax.swing.JWindow" name="this">
 *       <property name="size" value="360,80"/>          (setter setSize(int, int))
 *       <component class="model.J_OwnXBusyLabel" name="label2">
 *         <property name="text" value="Loading ..."/>   (setter setText(String))
 *       </component>
 *     </component>
 *   </form>
 *
 * Only the members the program calls are here.
 */
package com.jformdesigner.runtime;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class FormLoader
{
	/**
	 * Loads the form file at the given class-path location; returns its top-level component
	 * element.
	 */
	public static Element load(String resourceName) throws Exception
	{
		InputStream in = FormLoader.class.getClassLoader().getResourceAsStream(resourceName);
		if (in == null)
		{
			throw new IllegalArgumentException("form not found: " + resourceName);
		}
		try
		{
			Element form = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			// getElementsByTagName walks in document order, so item(0) is the outermost component.
			// The JFormDesigner runtime's load returns a FormModel instead.
			return (Element) form.getElementsByTagName("component").item(0);
		}
		finally
		{
			in.close();
		}
	}
}
