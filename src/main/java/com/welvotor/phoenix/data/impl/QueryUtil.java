/*
 * Answers questions about data paths from an XML schema that setSchemaFile loads into static
 * state, so it must run before any static query. resolvePath turns a path into every concrete
 * indexed path the schema allows and caches the result per request path. The other getters read
 * one attribute of the matching schema node, falling back to a fixed default when it is absent.
 */
package com.welvotor.phoenix.data.impl;

import com.welvotor.phoenix.common.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class QueryUtil {

	private static Log logger = LogFactory.getLog(QueryUtil.class);

	private static Document document = null;

	/**
	 * Keyed by the slash-prefixed request path with its indices kept; replaced by an empty map on
	 * each successful load, so results from an earlier schema are dropped.
	 */
	private static Map<String, List<String>> cache;

	public void setSchemaFile(String schemaFile) {
		SAXReader saxReader = new SAXReader();
		// If reading fails, the error is logged and the earlier document and cache stay as they
		// were.
		try {
			document = saxReader.read(QueryUtil.class.getResourceAsStream(schemaFile));
			Constants.refreshUsingQueryUtil();
			cache = new HashMap<String, List<String>>();
		} catch (DocumentException e) {
			logger.error("Failed to load xml schema from " + schemaFile, e);
		}
	}

	public static Document getSchemaDocument() {
		return document;
	}

	public static List<String> resolvePath(String path) {
		return resolvePath(path, true);
	}

	public static List<String> resolvePath(String path, boolean onlyLeafElements) {
		if (!path.startsWith("/")) {
			path = "/" + path;
		}

		if (!cache.containsKey(path)) {
			// The schema holds one node per element, so indices are stripped for the XPath, while
			// the original path still pins indices later. If b has Min 1 and Max 3, /a/b[2]/c
			// yields only /a/b[2]/c, while /a/b/c yields b[1], b[2] and b[3].
			String unqualifiedPath = path.replaceAll("\\[[0-9]*\\]", "");

			try {
				List<Node> ns = document.selectNodes(unqualifiedPath);
				List<String> resolvedValues = getAllPathsFromNodes(path, ns, onlyLeafElements);

				cache.put(path, resolvedValues);
				return resolvedValues;
			} catch (Exception e) {
				logger.error("Coulnt not resolve paths for " + path, e);
			}
			return new ArrayList<String>();
		} else {
			return cache.get(path);
		}

	}

	private static List<String> getAllPathsFromNodes(String path, List<Node> nodes, boolean onlyLeafElements) {
		String[] split = path.split("/");
		// A leading slash gives an empty first piece, which is skipped so that piece startIndex
		// lines up with the root element.
		int startIndex = split[0].equals("") ? 1 : 0;

		List<String> allPaths = new ArrayList<String>();

		for (Node node : nodes) {

			if (onlyLeafElements == false || !node.hasContent()) {
				List<String> paths = new ArrayList<String>();
				List<Node> nodePath = new ArrayList<Node>();

				// Create list to use instead of backwards traversal
				while (node != null) {
					nodePath.add(0, node);
					node = node.getParent();
				}

				int index = startIndex;
				for (Node n : nodePath) {
					String elem = "";
					int firstBracket = -1;
					int lastBracket = -1;
					// Pieces are matched to ancestors by depth only, not by name; an ancestor
					// deeper than the request path gets no piece and so no quantifier.
					if (index < split.length) {
						elem = split[index++];
						firstBracket = elem.indexOf("[");
						lastBracket = elem.indexOf("]");
					}

					Node minNode = n.selectSingleNode("@Min");
					Node maxNode = n.selectSingleNode("@Max");

					Integer quantifier = null;
					// A piece such as b[] or one with non-digits fails to parse and is ignored,
					// which leaves the full Min to Max range.
					try {
						if (firstBracket != -1 && lastBracket != -1) {
							firstBracket++;

							quantifier = Integer.parseInt(elem.substring(firstBracket, lastBracket));
						}
					} catch (Exception e) {

					}

					if (minNode != null && maxNode != null) {
						if (quantifier != null) {
							// we have a quantifier, use it:

							int min = quantifier;
							int max = quantifier;
							addToPaths(n.getName(), min, max, paths);
						} else {
							int min = Integer.parseInt(minNode.getText());
							int max = Integer.parseInt(maxNode.getText());
							addToPaths(n.getName(), min, max, paths);
						}
					} else {
						addToPaths(n.getName(), null, null, paths);
					}
				}

				allPaths.addAll(paths);
			}
		}
		return allPaths;
	}

	/**
	 * Extends every current prefix by one element: each original entry is taken from the front and
	 * re-added at the end once per index. From [/a] with b, min 1 and max 2, the list becomes
	 * [/a/b[1], /a/b[2]].
	 */
	private static void addToPaths(String elem, Integer min, Integer max, List<String> paths) {
		// The single empty prefix lets the root element start the first path.
		if (paths.isEmpty()) {
			paths.add("");
		}

		if (min != null && max != null) {
			int pathsToUpdate = paths.size();
			for (int i = 0; i < pathsToUpdate; ++i) {
				String s = paths.remove(0);
				for (int x = min; x <= max; ++x) {
					paths.add(s + "/" + elem + "[" + x + "]");
				}
			}
		} else {
			int pathsToUpdate = paths.size();
			for (int i = 0; i < pathsToUpdate; ++i) {
				String s = paths.remove(0);
				paths.add(s + "/" + elem);
			}
		}
	}

	/**
	 * Defaults to 1 when there is no Min attribute; a non-numeric value throws
	 * NumberFormatException.
	 */
	public static int getMinOccurrences(String path) {
		String minPath = path.replaceAll("\\[[0-9]*\\]", "") + "/@Min";
		Node minNode = document.selectSingleNode(minPath);
		int minOccurs = 1;
		if (minNode != null) {
			minOccurs = Integer.parseInt(minNode.getText());
		}
		return minOccurs;
	}

	public static int getMaxOccurrences(String path) {
		String maxPath = path.replaceAll("\\[[0-9]*\\]", "") + "/@Max";
		Node maxNode = document.selectSingleNode(maxPath);
		int maxOccurs = 1;
		if (maxNode != null) {
			maxOccurs = Integer.parseInt(maxNode.getText());
		}
		return maxOccurs;
	}

	/**
	 * Indices are dropped first, so every index of a repeated element gets the same answer. A
	 * missing attribute means true; otherwise only a case-insensitive true counts as true.
	 */
	public static boolean isPersistentPath(String path) {
		String persistentPath = path.replaceAll("\\[[0-9]*\\]", "") + "/@Persistent";
		Node persistentNode = document.selectSingleNode(persistentPath);
		Boolean persistent = true;
		if (persistentNode != null) {
			persistent = new Boolean(persistentNode.getText());
		}
		return persistent;
	}

	/**
	 * Unlike the other flags, a missing attribute here means false.
	 */
	public static boolean isReadOnlyPath(String path) {
		String readOnlyPath = path.replaceAll("\\[[0-9]*\\]", "") + "/@ReadOnly";
		Node readOnlyNode = document.selectSingleNode(readOnlyPath);
		boolean readOnly = false;
		if (readOnlyNode != null) {
			readOnly = new Boolean(readOnlyNode.getText());
		}
		return readOnly;
	}

	public static boolean isDefaultablePath(String path) {
		String defaultablePath = path.replaceAll("\\[[0-9]*\\]", "") + "/@Defaultable";
		Node defaultableNode = document.selectSingleNode(defaultablePath);
		boolean defaultable = true;
		if (defaultableNode != null) {
			defaultable = new Boolean(defaultableNode.getText());
		}
		return defaultable;
	}

	public static boolean isVolatilePath(String path) {
		String volatilePath = path.replaceAll("\\[[0-9]*\\]", "") + "/@Volatile";
		Node volatileNode = document.selectSingleNode(volatilePath);
		boolean isVolatile = true;
		if (volatileNode != null) {
			isVolatile = new Boolean(volatileNode.getText());
		}
		return isVolatile;
	}

	/**
	 * Returns the empty string when there is no Type attribute.
	 */
	public static String getTypeForPath(String path) {
		String typePath = path.replaceAll("\\[[0-9]*\\]", "") + "/@Type";
		Node typeNode = document.selectSingleNode(typePath);
		String type = "";
		if (typeNode != null) {
			type = typeNode.getText();
		}
		return type;
	}
}
