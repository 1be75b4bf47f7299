/*
 * Node of an in-memory XML tree: a name, a path string set by its builder, the last non-blank
 * trimmed text, and children in insertion order, which getChildrenByName groups by name.
 */
package lornevia.theme;

import java.util.ArrayList;
import java.util.HashMap;

public class XmlTag {
	private ArrayList<XmlTag> children;
	private String name, path, text;
 
	public XmlTag(String path, String name) {
		children = new ArrayList<XmlTag>();
		text = null;
 
		this.path = path;
		this.name = name;
	}
 
	public void addChild(XmlTag child) {
		children.add(child);
	}
 
	/**
	 * Null or blank values are ignored, so whitespace between child elements never clears earlier
	 * text.
	 */
	public void setText(String value) {
		if (value != null) {
			value = value.trim();
			if (!value.isEmpty()) {
				text = value;
			}
		}
	}
 
	public String getName() {
		return name;
	}
 
	public String getText() {
		return text;
	}
 
	public boolean hasChildren() {
		return children.size() > 0;
	}
 
	/**
	 * Builds a fresh map on each call; names come out in HashMap order, while each list keeps
	 * document order.
	 */
	public HashMap<String, ArrayList<XmlTag>> getChildrenByName() {
		HashMap<String, ArrayList<XmlTag>> hm = new HashMap<String, ArrayList<XmlTag>>();
		for (XmlTag child : children) {
			String childName = child.getName();
			ArrayList<XmlTag> hm_children = hm.get(childName);
			if (hm_children == null) {
				hm_children = new ArrayList<XmlTag>();
				hm.put(childName, hm_children);
			}
			hm_children.add(child);
		}
		return hm;
	}
 
	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return "XmlTag: " + name + ", " + children.size() + " children, Content: " + text;
	} 
}
