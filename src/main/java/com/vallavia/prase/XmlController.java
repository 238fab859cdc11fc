/*
 * SAX handler that builds one City for each city element in the city list document and keeps them
 * in document order for getCityList.
 */
package com.vallavia.prase;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析assets/city/citylist.xml：
 * &lt;citylist&gt;&lt;city code="110000" name="北京" simplemap="0010_103_001"/&gt;...&lt;/citylist&gt;
 */
public class XmlController extends DefaultHandler {
	private List<City> cityList = new ArrayList<City>();

	public List<City> getCityList() {
		return cityList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Same fallback as the route handler: qName is used when the parser gives no localName.
		String name = (localName != null && localName.length() > 0) ? localName : qName;
		if ("city".equals(name)) {
			City city = new City();
			// Only the code, name and diagram id are read. cityID, the route lists and the
			// counters keep their defaults for later filling.
			city.setCityCode(attributes.getValue("code"));
			city.setCityName(attributes.getValue("name"));
			city.setSimpleMap(attributes.getValue("simplemap"));
			cityList.add(city);
		}
	}
}
