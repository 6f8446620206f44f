/*
 * Eclipse object action that synchronizes a selected domain model with a selected architecture.
 * The workbench supplies the shell through setActivePart and the selected elements through
 * selectionChanged, and run reads both. run checks for exactly two files and sorts them by
 * extension. It maps the diagram extensions .archd and .dmd to their .architecture and
 * .domainmodel files, then hands the URIs and the workspace location to Sync. Every outcome is
 * reported in a dialog, and every failure is also logged through the Activator.
 */
package architecture.sync.actions;

import architecture.sync.Activator;

import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Object contribution action that synchronizes a selected domain model
 * with a selected architecture.
 */
public class SyncAction implements IObjectActionDelegate {

	/**
	 * Only used by the first invalid-selection dialog; the other dialogs use the current display's
	 * active shell.
	 */
	private Shell shell;

	public SyncAction() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
	}
	
	/**
	 * Holds the selected elements as a list; a non-structured selection becomes an empty list, so
	 * run reports an invalid selection.
	 */
	private List selection;
	
	/*
	 * (non-Javadoc)
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			this.selection = ((IStructuredSelection)selection).toList();
		} else
			this.selection = new LinkedList();
	}
	

	/*
	 * (non-Javadoc)
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// Only the count is checked here; the types and extensions are checked after the casts.
		if (selection.size() != 2) {
			Status status = new Status(Status.ERROR, "ArchitectureModels.diagram", "Please select exactly one DxT Domain Model and one Architecture.");
			ErrorDialog.openError(shell, "Invalid Selection", null, status);
			Activator.getInstance().getLog().log(status);
		} else {
			try {
				// A selected element that is not an IFile throws ClassCastException, which ends up
				// in the generic error branch below.
				IFile arg1 = (IFile) selection.get(0);
				IFile arg2 = (IFile) selection.get(1);

				IFile architecture = null;
				IFile domainModel = null;
				
				// Later checks overwrite earlier ones, so for a.archd and b.architecture the
				// architecture is b and no domain model is found.
				if ((arg1.getName().endsWith(".architecture")) || (arg1.getName().endsWith(".archd"))) architecture = arg1;
				if ((arg2.getName().endsWith(".architecture")) || (arg2.getName().endsWith(".archd"))) architecture = arg2;
				
				if ((arg1.getName().endsWith(".domainmodel")) || (arg1.getName().endsWith(".dmd"))) domainModel = arg1;
				if ((arg2.getName().endsWith(".domainmodel")) || (arg2.getName().endsWith(".dmd"))) domainModel = arg2;
				
				if ((architecture != null) && (domainModel != null)) {
					URI architectureURI;
					URI domainModelURI;
					
					if (architecture.getName().endsWith(".archd")) {
						// The escaped dot and the $ anchor replace only the trailing extension, so
						// .../m.archd becomes .../m.architecture.
						architectureURI = new URI(architecture.getLocationURI().toString().replaceFirst("\\.archd$", ".architecture"));
					} else
						architectureURI = architecture.getLocationURI();
					
					if (domainModel.getName().endsWith(".dmd")) {
						domainModelURI = new URI(domainModel.getLocationURI().toString().replaceFirst("\\.dmd$", ".domainmodel"));
					} else 
						domainModelURI = domainModel.getLocationURI();
					
					// The workspace root comes from the first file; both selected files belong to
					// the same workspace.
					String workspaceLocation = arg1.getWorkspace().getRoot().getLocationURI().toString();
					Sync sync = new Sync(domainModelURI, architectureURI, workspaceLocation);
					sync.execute();
					
					MessageDialog.openInformation(
							Display.getCurrent().getActiveShell(), 
							"Done",
					"Model synchronization finished without errors.\n(NOTE: You may need to close and reopen the architecture file to see the changes.)");
				} else {
					Status status = new Status(Status.ERROR, "ArchitectureModels.diagram", "Please select exactly a DxT Domain Model and an Architecture.");
					ErrorDialog.openError(Display.getCurrent().getActiveShell(), "Invalid Selection", null, status);
					Activator.getInstance().getLog().log(status);
				}
				
			} catch (Exception e) {
				// Catches URISyntaxException from the URI rewrites as well as any failure inside
				// Sync.execute.
				e.printStackTrace();
				Status status = new Status(Status.ERROR, "ArchitectureModels.diagram", "An unknown error occured during model synchronization.", e);
				ErrorDialog.openError(Display.getCurrent().getActiveShell(), "Error", null, status);
				Activator.getInstance().getLog().log(status);
			}
		}
	}
	
}
