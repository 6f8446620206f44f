package architecture.sync.actions;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.*;

import java.nio.file.*;

import org.eclipse.swt.widgets.*;
import org.junit.*;

import workbench.Workbench;

public class SyncActionTest {

	private Path demo = Path.of("target/workspace/demo");

	@Before
	public void copySample() throws Exception {
		Files.createDirectories(demo);
		for (String name : new String[] { "sort.domainmodel", "sort.architecture" })
			Files.copy(Path.of("stubs/workspace/demo", name), demo.resolve(name), REPLACE_EXISTING);
	}

	@Test
	public void synchronizesTheArchitectureWithTheDomainModel() throws Exception {
		assertEquals("Done", run("demo/sort.archd demo/sort.domainmodel"));
		// Dropping whitespace between tags keeps the checks independent of how the file is
		// indented.
		String architecture = Files.readString(demo.resolve("sort.architecture")).replaceAll(">\\s+<", "><");
		assertTrue(architecture.contains("Sorter\"><ports kind=\"input\" name=\"in\"/><ports kind=\"output\" name=\"out\"/></boxes>"));
		assertTrue(architecture.contains("Store\"><ports kind=\"input\" name=\"data\"/></boxes>"));
	}

	@Test
	public void reportsMistakes() throws Exception {
		assertEquals("Invalid Selection", run("demo/sort.architecture"));
		assertEquals("Invalid Selection", run("demo/sort.architecture demo/sort.archd"));
		Files.writeString(demo.resolve("sort.domainmodel"), "<domainModel/>");
		assertEquals("Error", run("demo/sort.architecture demo/sort.domainmodel"));
	}

	/** Runs the action on the copy and closes its dialog. */
	private String run(String selection) throws Exception {
		// A one-slot array lets the lambda hand back the title.
		String[] title = new String[1];
		// Queued before the run, this executes once the display handles events while the dialog is
		// open; the stub's own shell has no title, so it is skipped.
		Display.getDefault().asyncExec(() -> {
			for (Shell shell : Display.getDefault().getShells())
				if (!shell.getText().isEmpty()) {
					title[0] = shell.getText();
					shell.close();
				}
		});
		Workbench.main(("target/workspace " + selection).split(" "));
		return title[0];
	}
}
