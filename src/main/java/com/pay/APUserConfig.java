/*
 * Loads a packaged raw XML resource once into a DOM document held by a shared instance, then reads
 * or replaces the text of elements under the first "root" element. getInstance creates the
 * instance, gets the resource id from APTools.reflectResouce and parses the stream; if any step
 * fails it logs the error and keeps the instance without a document. getConfFile and its named
 * wrappers return the first matching element's text, or "" when the document, root, element or
 * text is missing.
 */
package com.pay;

import com.pay.tool.APLog;
import com.pay.tool.APTools;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 用户配置文件:ap_userConfig.xml的返回数据对象
 */
public class APUserConfig {
	public static APUserConfig instance = null;

	private Document mdoc;

	public static APUserConfig getInstance() {
		if (instance == null) {
			// The instance is stored before parsing, so a failed load is never retried: later
			// calls get the same instance with mdoc null.
			instance = new APUserConfig();
			try {
				int path_id = APTools.reflectResouce(
						AndroidPay.game_R_className, "raw", "ap_user_config");

				InputStream is = AndroidPay.singleton().GetContext()
						.getResources().openRawResource(path_id);

				try {
					instance.mdoc = DocumentBuilderFactory.newInstance()
							.newDocumentBuilder().parse(is);
				} finally {
					// Closed in finally so the stream is released even when parsing throws.
					is.close();
				}
			} catch (Exception e) {
				APLog.i("APConfig", e.toString());
			}
			return instance;
		}
		return instance;
	}

	public String getConfFile(String nodeName) {
		String ret = "";

		if (mdoc == null) {
			return ret;
		}

		NodeList nodesRoot = mdoc.getElementsByTagName("root");

		if (nodesRoot == null || nodesRoot.getLength() <= 0) {
			return ret;
		}

		Element elementRoot = (Element) nodesRoot.item(0);

		// Searches all descendants of root, not only direct children; item(0) is the first match
		// in document order.
		NodeList nodesObj = elementRoot.getElementsByTagName(nodeName);

		if (nodesObj == null || nodesObj.getLength() <= 0) {
			return ret;
		}

		Element elementObj = (Element) nodesObj.item(0);

		// 空节点没有子节点
		Node firstChild = elementObj.getFirstChild();
		// An element whose first child is another element has a null node value, so this also
		// yields "".
		String sValue = firstChild != null ? firstChild.getNodeValue() : null;

		if (sValue != null) {
			ret = sValue;
		} else {
			APLog.i("APUserConfig", "can't get " + nodeName
					+ " value in ap_userConfig.xml file");
			ret = "";
		}

		return ret;
	}

	public String getEnv() {
		return getConfFile("configFile");
	}

	public String getLogEnable() {
		return getConfFile("logEnable");
	}

	public String getOfferId() {
		return getConfFile("offerId");
	}

	/**
	 * Replaces the text of the first matching element, an empty one included. The change is made
	 * only in the parsed document held in memory, and the method always returns "".
	 */
	public String setConfFile(String nodeName, String item) {
		String ret = "";

		if (mdoc == null) {
			return ret;
		}

		NodeList nodesRoot = mdoc.getElementsByTagName("root");

		if (nodesRoot == null || nodesRoot.getLength() <= 0) {
			return ret;
		}

		Element elementRoot = (Element) nodesRoot.item(0);

		NodeList nodesObj = elementRoot.getElementsByTagName(nodeName);

		if (nodesObj == null || nodesObj.getLength() <= 0) {
			return ret;
		}

		Element elementObj = (Element) nodesObj.item(0);

		elementObj.setTextContent(item);

		return ret;
	}
}
