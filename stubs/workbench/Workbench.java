// Stand-in for the Eclipse workbench: starts the plug-in and runs its action on the files
// given after the workspace folder.
package workbench;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.*;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.eclipse.core.resources.*;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.osgi.framework.*;
import org.w3c.dom.Element;

public class Workbench {

	public static void main(String[] args) throws Exception {
		URL plugin = Workbench.class.getResource("/plugin.xml");
		String activator = new Manifest(new URL(plugin, "META-INF/MANIFEST.MF").openStream()).getMainAttributes().getValue("Bundle-Activator");
		((BundleActivator) Class.forName(activator).getConstructor().newInstance()).start(stand(BundleContext.class, stand(Bundle.class)));
		Element action = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(plugin.openStream()).getElementsByTagName("action").item(0);
		var delegate = (IObjectActionDelegate) Class.forName(action.getAttribute("class")).getConstructor().newInstance();
		// Eclipse hands the delegate its action's IAction, but this stub passes null as the action
		// to setActivePart, selectionChanged and run.
		delegate.setActivePart(null, stand(IWorkbenchPart.class, stand(IWorkbenchPartSite.class, new Shell(Display.getDefault()))));
		File root = new File(args[0]).getAbsoluteFile();
		var location = URI.create(root.toURI().toString().replaceFirst("/$", ""));
		var workspace = stand(IWorkspace.class, stand(IWorkspaceRoot.class, location));
		Object[] files = Stream.of(args).skip(1).map(name -> new File(root, name)).map(file -> stand(IFile.class, file.getName(), file.toURI(), workspace)).toArray();
		delegate.selectionChanged(null, new StructuredSelection(files));
		delegate.run(null);
	}

	/** An interface stand-in whose methods answer with the answer of their return type. */
	private static <T> T stand(Class<T> type, Object... answers) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> Stream.of(answers).filter(method.getReturnType()::isInstance).findFirst().orElse(null)));
	}
}
