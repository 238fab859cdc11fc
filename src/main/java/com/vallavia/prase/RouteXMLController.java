/*
 * SAX handler that adds one Route to its list for each route element, in document order. After
 * parsing, the caller reads the list with getRouteList.
 */
package com.vallavia.prase;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析assets/city/&lt;城市code&gt;.xml：
 * &lt;routelist&gt;&lt;route imgid="0010_103_001" imgname="全市路况" imgtype="全市简图" firstletter="Q"/&gt;...&lt;/routelist&gt;
 */
public class RouteXMLController extends DefaultHandler {
	private List<Route> routeList = new ArrayList<Route>();

	public List<Route> getRouteList() {
		return routeList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// localName is empty when the parser is not namespace-aware, so the qualified name is used
		// instead.
		String name = (localName != null && localName.length() > 0) ? localName : qName;
		if ("route".equals(name)) {
			Route route = new Route();
			// Attributes.getValue returns null for any attribute that is absent, so a Route may
			// carry null fields.
			route.setImgid(attributes.getValue("imgid"));
			route.setImgname(attributes.getValue("imgname"));
			route.setImgtype(attributes.getValue("imgtype"));
			route.setFirstletter(attributes.getValue("firstletter"));
			// The list is never cleared, so reusing one handler for a second document appends to
			// the first document's results.
			routeList.add(route);
		}
	}
}
