/*
 * Rewrites an architecture XML file in place so that each box pointing into the given domain model
 * carries copies of that model element's ports. Boxes referring to other files are left alone, and
 * the document is written back only after every box has been handled.
 */
package architecture.sync.actions;

import java.io.File;
import java.net.URI;

import javax.xml.parsers.*;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.*;

/**
 * Gives each box of an architecture the ports of the domain model element that it refers to
 * as "platform:/resource/<project>/<file>#<element name>".
 */
public class Sync {

	private URI domainModelURI, architectureURI;
	private String workspaceLocation;

	public Sync(URI domainModelURI, URI architectureURI, String workspaceLocation) {
		this.domainModelURI = domainModelURI;
		this.architectureURI = architectureURI;
		this.workspaceLocation = workspaceLocation;
	}

	public void execute() throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		NodeList elements = builder.parse(new File(domainModelURI)).getElementsByTagName("elements");
		Document architecture = builder.parse(new File(architectureURI));
		NodeList boxes = architecture.getElementsByTagName("boxes");
		for (int i = 0; i < boxes.getLength(); i++) {
			Element box = (Element) boxes.item(i);
			// With workspaceLocation "file:/ws", "platform:/resource/demo/sort.domainmodel#Sorter"
			// becomes "file:/ws/demo/sort.domainmodel" and "Sorter", so the file part can be
			// compared with the domain model URI's string.
			String[] reference = box.getAttribute("element").replace("platform:/resource", workspaceLocation).split("#");
			if (!reference[0].equals(domainModelURI.toString())) continue;
			NodeList ports = box.getElementsByTagName("ports");
			while (ports.getLength() > 0) box.removeChild(ports.item(0));
			ports = element(elements, reference[1]).getElementsByTagName("ports");
			for (int j = 0; j < ports.getLength(); j++)
				box.appendChild(architecture.importNode(ports.item(j), true));
		}
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(architecture), new StreamResult(new File(architectureURI)));
	}

	private static Element element(NodeList elements, String name) {
		for (int i = 0; i < elements.getLength(); i++)
			if (((Element) elements.item(i)).getAttribute("name").equals(name)) return (Element) elements.item(i);
		// Throwing here stops execute before the write-back, leaving the architecture file as it
		// was.
		throw new IllegalArgumentException("No element " + name);
	}
}
