/*
 * Plays the installer engine's part with the stand-ins of this folder: builds a source folder
 * into a setup archive with a Files action, installs it into a target folder, prints each path
 * installed, uninstalls it and prints what is left in the target folder.
 * Run: java standin.Example <source folder> <target folder>
 */
package standin;

import com.installshield.product.Product;
import com.installshield.product.ProductActionEvent;
import com.installshield.product.ProductActionListener;
import com.installshield.product.actions.Files;
import com.installshield.product.actions.SourceFile;

import java.io.File;

public class Example {

	public static void main(String[] args) throws Exception {
		File source = new File(args[0]).getAbsoluteFile();
		File target = new File(args[1]).getAbsoluteFile();
		LocalServices services = new LocalServices();
		LocalArchive archive = new LocalArchive(java.nio.file.Files.createTempDirectory("archive").toFile(), services);
		services.setArchive(archive);
		LocalRuntime runtime = new LocalRuntime(services, target.getPath());

		Files files = new Files();
		files.setBeanId("files");
		files.setServices(services);
		files.setProductTree(runtime);
		files.setParentComponent(new Product());
		SourceFile folder = new SourceFile(source.getPath());
		folder.setEntryType(2);
		folder.setIncludeSubdirs(true);
		files.addFile(folder);
		archive.build(files);

		files.addProductActionListener(new ProductActionListener() {
			public void productActionPerformed(ProductActionEvent event) {
				if (Files.CREATE_FILE.equals(event.getType())) {
					System.out.println("installed " + event.getTarget());
				}
			}
		});
		files.install(runtime);
		files.uninstall(runtime);

		if (target.exists()) {
			System.out.println("left in " + target + ":");
			printTree(target);
		}
		else {
			System.out.println("nothing left: the uninstall removed " + target);
		}
	}

	private static void printTree(File dir) {
		File[] children = dir.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			System.out.println("  " + children[i]);
			printTree(children[i]);
		}
	}
}
