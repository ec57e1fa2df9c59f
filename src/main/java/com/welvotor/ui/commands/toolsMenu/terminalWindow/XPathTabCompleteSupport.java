/*
 * Completes the last space-separated word of a console command as an XPath into the schema
 * document. For new input it lists the element children of the typed parent path whose names start
 * with the typed leaf, sorts them ignoring case and caches them; later presses with the same input
 * cycle through that cache by the caller's index.
 */
package com.welvotor.ui.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.data.impl.QueryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;

public abstract class XPathTabCompleteSupport extends ConsoleCommand  {

	private List<String> cachedMatches = new ArrayList<String>();
	private String lastMatch;
	
	public XPathTabCompleteSupport(ConsoleDocument doc) {
		super(doc);
	}

	@Override
	public void tabPressed(String parm, int index) {
		Document schema = QueryUtil.getSchemaDocument();
		int lastSpaceAt = parm.lastIndexOf(' ');
		if (lastSpaceAt != -1) {
			if (!parm.equals(lastMatch)) {
				String prefix=parm.substring(0, lastSpaceAt+1);
				String path = parm.substring(lastSpaceAt+1);
				cachedMatches.clear();
				int lastSlashIndex = path.lastIndexOf("/");
				if (lastSlashIndex != -1) {	
					String searchPath = path.substring(0, lastSlashIndex+1)+"*";
					searchPath = searchPath.replaceAll("\\[[0-9]*\\]", "");
					String leafPrefix = path.substring(lastSlashIndex+1);
					List<Node> nodes = schema.selectNodes(searchPath);
					for (Node node : nodes) {
						if (node.getName().startsWith(leafPrefix)) {
							cachedMatches.add(prefix+path.substring(0, lastSlashIndex+1)+ node.getName());
						}
					}
				}
				Collections.sort(cachedMatches, String.CASE_INSENSITIVE_ORDER);
				lastMatch = parm;
			}
			if (!cachedMatches.isEmpty()) {
				// The index wraps, so with three matches index 4 picks entry 1.
				index = index%cachedMatches.size();
				if (cachedMatches.size()>index) {
					replaceText(cachedMatches.get(index));
				}
			}
		}
	}
}
