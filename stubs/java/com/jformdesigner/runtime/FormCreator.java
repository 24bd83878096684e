/*
 * Stand-in for the JFormDesigner runtime (com.jformdesigner.runtime), which no package registry
 * serves: builds the Swing components of a form read by FormLoader (see there for the format).
 * Components are created by their no-argument constructors, properties set through public
 * setters that take String, int or boolean values, children added to the parent's content pane.
 */
package com.jformdesigner.runtime;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.RootPaneContainer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FormCreator
{
	private final Element model;
	private final HashMap<String, Component> components = new HashMap<String, Component>();
	private Object target;

	/**
	 * Takes the DOM element that FormLoader.load returns, where the JFormDesigner runtime's
	 * FormCreator is built from a FormModel.
	 */
	public FormCreator(Element model)
	{
		this.model = model;
	}

	/** The object the form belongs to; forms without event bindings only keep it. */
	public void setTarget(Object target)
	{
		this.target = target;
	}

	public Component create() throws Exception
	{
		return build(this.model);
	}

	public Component getComponent(String name)
	{
		return this.components.get(name);
	}

	private Component build(Element element) throws Exception
	{
		Component component = (Component) Class.forName(element.getAttribute("class")).newInstance();
		this.components.put(element.getAttribute("name"), component);
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!(n instanceof Element))
			{
				continue;
			}
			Element child = (Element) n;
			if (child.getTagName().equals("property"))
			{
				setProperty(component, child.getAttribute("name"), child.getAttribute("value").split(","));
			}
			else if (child.getTagName().equals("component"))
			{
				Container parent = (component instanceof RootPaneContainer)
						? ((RootPaneContainer) component).getContentPane() : (Container) component;
				parent.add(build(child));
			}
		}
		return component;
	}

	private static void setProperty(Component component, String name, String[] values) throws Exception
	{
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method method : component.getClass().getMethods())
		{
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(setter) || types.length != values.length)
			{
				continue;
			}
			Object[] args = new Object[values.length];
			for (int i = 0; i < values.length && args != null; i++)
			{
				String v = values[i].trim();
				args[i] = types[i] == String.class ? v : types[i] == int.class ? (Object) Integer.valueOf(v)
						: types[i] == boolean.class ? (Object) Boolean.valueOf(v) : null;
				if (args[i] == null)
				{
					args = null;
				}
			}
			if (args != null)
			{
				method.invoke(component, args);
				return;
			}
		}
		throw new NoSuchMethodException(setter);
	}
}
